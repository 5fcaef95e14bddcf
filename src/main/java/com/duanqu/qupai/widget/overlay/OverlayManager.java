/*
 * Hosts a list of overlays in a full-screen, no-input dialog fragment and drives each overlay's
 * lifecycle from the fragment's. The activity must forward onResume and onPause to it. The
 * fragment is shown while the activity is resumed and the list is non-empty, and it is dismissed
 * on pause or when the last overlay is removed. Fragment callbacks create, start, stop and destroy
 * every listed overlay, and an overlay added or removed later is brought straight to the same
 * stage. _View and _OverlayStarted record that stage, and the started state implies that a view
 * exists.
 */
package com.duanqu.qupai.widget.overlay;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.duanqu.qupai.common.R;
import com.duanqu.qupai.utils.Assert;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.widget.FrameLayout;

import java.util.ArrayList;

/**
 * Will be used as Dialog and FrameLayout container
 * Please ensure add/remove any sub-view after onCreateView callback
 */
public class OverlayManager {

    /**
     * Dialog fragment that forwards its callbacks to the owning manager; setOverlayManager must
     * run before it is shown, since every callback uses the manager.
     */
    public static class OverlayFragment extends DialogFragment
    {
        private OverlayManager _OverlayManager;

        public void setOverlayManager(OverlayManager om) {
            _OverlayManager = om;
        }

        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState) {

            // The subclass forwards focus changes so the manager can reapply its system UI flags.
            return new Dialog(getActivity(), getTheme()) {
                @Override
                public void onWindowFocusChanged(boolean hasFocus) {
                    super.onWindowFocusChanged(hasFocus);

                    _OverlayManager.onWindowFocusChanged(hasFocus);
                }
            };
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            // Inflated against the container but not attached; the root must be the widget
            // package's FrameLayout or the cast fails.
            FrameLayout view = (FrameLayout) FontUtil.applyFontByInflate(getActivity(),
                    R.layout.qupai_common_overlay_manager_fragment,
                    container, false);

            _OverlayManager.onFragmentCreateView(view);

            // Returning false leaves every key, back included, to the dialog's default handling.
            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return false;
                }
            });

            return view;
        }

        @Override
        public void onStart() {
            // Overlays start before super.onStart shows the dialog, so their margins are set when
            // it first appears.
            _OverlayManager.onFragmentStart();
            super.onStart();
        }

        @Override
        public void onStop() {
            super.onStop();
            _OverlayManager.onFragmentStop();
        }

        @Override
        public void onDestroyView() {
            // Overlays remove their views while the container is still held, before super tears
            // the view down.
            _OverlayManager.onFragmentDestroyView();
            super.onDestroyView();
        }
    }

    /**
     * Registration order, which is also the order of creating, starting and stopping.
     */
    private final ArrayList<Overlay> _OverlayList = new ArrayList<>();
    /**
     * Mirrors the activity state forwarded through onResume and onPause; it gates both showing the
     * fragment and starting overlays.
     */
    private boolean _Resumed                      = false;
    /**
     * Fragment container, non-null only between the fragment's create-view and destroy-view
     * callbacks.
     */
    private FrameLayout _View;
    private boolean _OverlayStarted               = false;
    private final Activity _Activity;
    private OverlayFragment _Fragment;
    private int _SystemUiVisibility;

    public Activity getActivity() {
        return _Activity;
    }

    public OverlayManager(Fragment fragment) {
        this(fragment.getActivity(), fragment);
    }

    public OverlayManager(Activity activity) {
        this(activity, null);
    }

    private OverlayManager(Activity activity, Fragment fragment) {

        _Activity = activity;
        _Fragment = new OverlayFragment();

        // STYLE_NO_INPUT keeps the dialog window from receiving touches or input focus, so the
        // activity below stays usable.
        _Fragment.setStyle(OverlayFragment.STYLE_NO_INPUT,  R.style.Theme_Dialog_Overlay_Fullscreen);
        _Fragment.setOverlayManager(this);

        _SystemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    }

    public void setSystemUiVisibility(int value) {
        _SystemUiVisibility = value;
    }

    /**
     * setStyle only affects a dialog built after the call.
     */
    public void setTheme(int theme) {
        _Fragment.setStyle(OverlayFragment.STYLE_NO_INPUT,
                theme);
    }

    public void onResume() {

        if (!_OverlayList.isEmpty()) {
            final FragmentManager fm = _Activity.getFragmentManager();
            _Fragment.show(fm, null);
        }
        _Resumed = true;
    }

    public void onPause() {
        if (!_OverlayList.isEmpty()) {
            _Fragment.dismiss();
        }
        _Resumed = false;
    }

    public void addOverlay(Overlay item) {
        Assert.assertNotNull(item);

        // Shown only on the first add while resumed; when not resumed, onResume shows it later.
        if (_OverlayList.isEmpty() && _Resumed) {
            final FragmentManager fm = _Activity.getFragmentManager();

            _Fragment.show(fm, null);
        }
        _OverlayList.add(item);

        // If the container exists, the new overlay is created now and started if the others are;
        // otherwise onFragmentCreateView creates it.
        if (_View != null) {
            item.onCreateView(this, _View);
            if (_OverlayStarted) {
                item.onStart(this);
            }
        }
        else {
            Assert.assertFalse(_OverlayStarted);
        }
    }

    public void removeOverlay(Overlay item) {
        // Removes the first equal item; an item that is not in the list fails the assertion.
        boolean succ = _OverlayList.remove(item);

        Assert.assertTrue(succ);

        // Teardown mirrors addOverlay: stop it if started, then destroy its view.
        if (_View != null) {
            if (_OverlayStarted) {
                item.onStop(this);
            }
            item.onDestroyView(this, _View);
        }
        else {
            Assert.assertFalse(_OverlayStarted);
        }
        if (_OverlayList.isEmpty() && _Resumed) {
            _Fragment.dismiss();
        }
    }

    public FrameLayout getView() {
        return _View;
    }

    /**
     * A copy is iterated so that an overlay's onClick can add or remove overlays during the loop.
     */
    public void onClick() {
        //prevent ConcurrentModificationException
        for (final Overlay item : _OverlayList.toArray(new Overlay[0])) {
            item.onClick();
        }
    }

    /**
     * Runs before the fragment returns its view; every overlay queued so far inflates into the
     * container here.
     */
    private void onFragmentCreateView(FrameLayout view) {
        _View = view;

        for (final Overlay item : _OverlayList) {
            item.onCreateView(this, _View);
        }
    }

    private void onFragmentStart() {

        // Overlays start only while resumed; if the fragment starts otherwise, onFragmentStop
        // skips them as well.
        if (_Resumed) {
            _OverlayStarted = true;
            for (final Overlay item : _OverlayList) {
                item.onStart(this);
            }
        }
    }

    private void onFragmentStop() {

        if (_OverlayStarted) {
            for (final Overlay item : _OverlayList) {
                item.onStop(this);
            }
            _OverlayStarted = false;
        }
    }

    private void onFragmentDestroyView() {

        // _View is cleared only after the loop, so each overlay can still remove its content from
        // it.
        for (final Overlay item : _OverlayList) {
            item.onDestroyView(this, _View);
        }
        _View = null;
    }

    private void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            // Runs on every focus gain so that the flags set on the fragment's view are applied
            // again whenever the window regains focus.
            _Fragment.getView().setSystemUiVisibility(_SystemUiVisibility);
        }
    }

    /**
     * Needs _View, so it is valid only between the fragment's create-view and destroy-view
     * callbacks.
     */
    public LayoutInflater getLayoutInflater(){
        return LayoutInflater.from(_View.getContext());
    }
}
