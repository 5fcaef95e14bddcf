/*
 * Shows tutorial overlays keyed by integer id, remembering in SharedPreferences which one-time
 * tips have been shown. Subclasses supply overlays through onCreateOverlay; each created overlay
 * is kept in a SparseArray and handed to the OverlayManager, and removeOverlay undoes both steps,
 * so the array mirrors what the manager holds from this object.
 */
package com.duanqu.qupai.tutorial;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.SparseArray;

import com.duanqu.qupai.utils.Assert;
import com.duanqu.qupai.widget.overlay.Overlay;
import com.duanqu.qupai.widget.overlay.OverlayManager;

public class Tutorial
{
  private static final String PREF_SAVE_COMPLETION_TIP = "com.duanqu.qupai.tutorial.RecordTutorial.SAVE_COMPLETION_TIP";
  private final SparseArray<Overlay> _OverlayList;
  private Activity _Activity;
  private OverlayManager _OverlayManager;
  private SharedPreferences _Prefs;

  protected SharedPreferences getPrefs()
  {
    return this._Prefs;
  }

  protected Activity getActivity()
  {
    return this._Activity;
  }

  public Tutorial(Activity activity, OverlayManager om, SharedPreferences prefs)
  {
    this._OverlayList = new SparseArray<>();

    this._Activity = activity;
    this._OverlayManager = om;
    this._Prefs = prefs;
  }

  /**
   * Returns true only the first time a name is checked; the stored flag is then set to false with
   * a synchronous commit.
   */
  public boolean getOnce(String name)
  {
    boolean value = this._Prefs.getBoolean(name, true);//第一次进来时，此值为true; //第2次进来时，此值变为false；

    if (value == true)
    {
      this._Prefs.edit().putBoolean(name, false).commit();//向sharepreference中保存值，此值为false，下次再来也就不满足条件了；
    }
    return value;

  }

  public void addOverlayOnce(String key, int id)
  {
    // getOnce runs first, so the flag is consumed even for the save-completion tip key, which
    // passes on every call anyway.
    if ((getOnce(key)) || (key.equals(PREF_SAVE_COMPLETION_TIP)))
    {
      Assert.assertNull(this._OverlayList.get(id));
      addOverlay(id);//加悬浮窗， id值
      return;
    }
  }

  public void addOverlay(int id)
  {
    Overlay overlay = this._OverlayList.get(id);//如果overlay为 null,说明我们可以直接添加；
    if (overlay == null)//如果不为空，我们就不能随意添加悬浮窗
    {
      overlay = onCreateOverlay(id);//创建悬浮窗
      this._OverlayList.put(id, overlay);//向悬浮窗列表中加；
      this._OverlayManager.addOverlay(overlay);//向其相应的界面中添加悬浮窗
    }
  }

  public Overlay findOverlay(int id)
  {
    return this._OverlayList.get(id);
  }

  public void removeOverlay(int id)
  {
    Overlay overlay = this._OverlayList.get(id);
    if (overlay != null)
    {
      this._OverlayList.remove(id);
      this._OverlayManager.removeOverlay(overlay);
    }
  }

  /**
   * Base hook returns null; subclasses map ids to overlays.
   */
  protected Overlay onCreateOverlay(int id)
  {
    return null;
  }
}
