/*
 * Lets the user toggle up to a fixed number of tag views in a layout, whose ids come from a
 * resource array, and reports the selected count through a callback. The constructor makes this
 * object the touch listener of every tag and keeps the layout disabled until setData fills the
 * texts. setSelection and getSelection convert between strings and the activated state of the
 * views. onTouch accepts a press only inside the tag's inscribed circle and toggles the tag on
 * release. _SelectedCount is the shared state that ties these together.
 */
package com.duanqu.qupai.ui.login;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.duanqu.qupai.R;
import com.duanqu.qupai.tracking.UmengTrackingAgent;

import java.util.ArrayList;

public class NewTagChooserControl implements
        View.OnTouchListener {

    /**
     * Receives the new selected count after each toggle made by touch.
     */
    public interface selectTagCount{
        public void getTagCount(int count);
    }

    /**
     * Set this before tags can be tapped, because onTouch calls it on every toggle.
     */
    private selectTagCount _callBack;

    private int _MaxSelectionCount = 5;
    /**
     * Kept in step with the activated views by setSelection and onTouch, and capped at
     * _MaxSelectionCount.
     */
    private int _SelectedCount = 0;
    private final TagView[] _TextList;
    private final View _Layout;

    public void setCallBack(selectTagCount callBack) {
        _callBack = callBack;
    }

    public NewTagChooserControl(View layout) {
        _Layout = layout;
        _Layout.setEnabled(false);
        // Each id in the array must resolve to a TagView inside the layout.
        final TypedArray ta = layout.getResources().obtainTypedArray(R.array.qupai_tag_chooser_list);
        final int N = ta.length();
        _TextList = new TagView[N];

        for (int i = 0; i < N; ++i) {
            _TextList[i] = (TagView)layout.findViewById(ta.getResourceId(i, 0));
            _TextList[i].setOnTouchListener(this);
        }
        ta.recycle();
    }

    public boolean isEnabled () {
        return _Layout.isEnabled();
    }

    public void setEnabled (boolean value) {
        _Layout.setEnabled(value);
    }

    public void setData(String[] data) {
        // Strings beyond the number of views are ignored, and views beyond the data keep their
        // existing text.
        final int N = Math.min(data.length, _TextList.length);
        for (int i = 0; i < N; ++i) {
            _TextList[i].setText(data[i]);
        }
        _Layout.setEnabled(true);
    }

    /**
     * Clears all tags, then activates the first view whose text equals each string, stopping at
     * the limit, so seven matching strings with a limit of 5 activate only five; null just clears.
     */
    public void setSelection (final String[] selection) {
        for (final TagView pod : _TextList) {
            pod.setActivated(false);
        }
        _SelectedCount = 0;
        if (null != selection) {
            for (final String txt : selection) {
                for (int i = 0; i < _TextList.length; ++i) {
                    final TagView pod = _TextList[i];
                    final CharSequence word = pod.getText();
                    if (null != word && word.equals(txt)) {
                        pod.setActivated(true);
                        _SelectedCount++;
                        break;
                    }
                }
                if (_SelectedCount >= _MaxSelectionCount) {
                    break;
                }
            }
        }
    }

    public String[] getSelection () {
        final ArrayList<String> selection = new ArrayList<>();
        for (int i = 0; i < _TextList.length; ++i) {
            final TagView pod = _TextList[i];
            if (pod.isActivated()) {
                final CharSequence word = _TextList[i].getText();
                if (null != word) {
                    selection.add(word.toString());
                }
            }
        }
        return selection.toArray(new String[0]);
    }

    // True if the point lies inside the circle inscribed in the view.
    private static boolean isInsideCircle (final View v, final float x, final float y) {
        final int W = v.getWidth();
        final int H = v.getHeight();
        final int D = Math.min(W, H);
        // Compares twice the offset from the centre with the shorter side: W=100, H=60 gives D=60,
        // and (50,30) gives 0, which is inside, while (0,30) gives 100, which is outside.
        return D > Math.hypot(x * 2 - W, y * 2 - H);
    }

    @Override
    public boolean onTouch (final View v, final MotionEvent e) {
        boolean ret = true;
        final int actionIndex = e.getActionMasked();
        switch (actionIndex) {
            case MotionEvent.ACTION_DOWN:
                // Returning false declines the gesture, so the release is never delivered.
                ret = isInsideCircle(v, e.getX(), e.getY());
                break;
            case MotionEvent.ACTION_UP:
                // The tracking event is sent on every release, even one blocked by the limit.
                UmengTrackingAgent.getInstance( _Layout.getContext()).sendEvent("info_tag");
                if (v.isActivated()) {
                    v.setActivated(false);
                    _SelectedCount--;
                    _callBack.getTagCount(_SelectedCount);
                } else if (_SelectedCount < _MaxSelectionCount) {
                    v.setActivated(true);
                    _SelectedCount++;
                    _callBack.getTagCount(_SelectedCount);
                } else {
                    final Resources res = _Layout.getResources();
                    final String msg = res.getString(R.string.qupai_toast_tag_selection_limit, _MaxSelectionCount);
                    Toast.makeText(_Layout.getContext(), msg, Toast.LENGTH_SHORT).show();
                }
                break;
        }
        return ret;
    }
}
