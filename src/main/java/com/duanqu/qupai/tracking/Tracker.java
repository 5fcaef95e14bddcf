/*
 * Base tracker whose hooks all do nothing, so subclasses override only the events they report. An
 * optional parent gets sendEvent and onCreate forwarded to it. The other hooks do not forward.
 * setVisibility also changes the view, and it reports only a real change.
 */
package com.duanqu.qupai.tracking;

import android.app.Fragment;
import android.view.View;
import android.widget.CompoundButton;

public class Tracker implements CompoundButton.OnCheckedChangeListener {

    /**
     * May be null. Only sendEvent and onCreate forward to it.
     */
    private final Tracker _Parent;

    public Tracker(Tracker parent) {
        _Parent = parent;
    }

    public Tracker() { this(null); }

    public void onResume() {}

    public void onPause() {}

    public void setVisibility(View view, int visibility) {
        int old_visibility = view.getVisibility();
        // Setting a view that is already VISIBLE to VISIBLE does nothing and fires no
        // onVisibilityChange callback.
        if (old_visibility != visibility) {
            view.setVisibility(visibility);
            onVisibilityChange(view, visibility, old_visibility);
        }
    }

    public void onDestroy() {}

    public void onVisibilityChange(View view, int visibility, int old_visibility) {}

    public void onActivatedChange(View view) {}

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {}

    /**
     * These final one-argument forms pass a null extra, so a subclass overrides only the
     * two-argument versions.
     */
    public final void onClick(View v) {
        onClick(v, null);
    }

    public void onClick(View v, Object extra) {}

    public void onTouch() {}

    public void onDoubleTap(View view) {}

    public final void track(int event) {
        track(event, null);
    }

    public void track(int event, Object extra) {}

    public void sendEvent(String event) {
        if(_Parent != null) _Parent.sendEvent(event);
    }

    public void onCreate(Fragment fragment) {
        if(_Parent != null) _Parent.onCreate(fragment);
    }
}
