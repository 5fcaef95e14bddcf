/*
 * Shows a fixed set of tappable tag views, listed by the resource array res_login_tag_list, and
 * lets the user toggle them on and off up to a selection limit. The tag views' activated state is
 * the selection itself, and _SelectedCount mirrors how many are activated. The container stays
 * disabled until setData fills in the labels. setSelection and getSelection convert between that
 * activated state and label strings, and onTouch changes it one tap at a time.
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

public class TagChooserControl implements View.OnTouchListener {

    /**
     * Container of all tag views; its enabled flag serves as the control's enabled state.
     */
    private final View _Layout;
    /**
     * Tag views in the same order as the resource array, so index i of setData lands on entry i.
     */
    private final TagView[] _TextList;
    private int _MaxSelectionCount = 5;
    private int _SelectedCount = 0;

    public TagChooserControl(final View layout) {
        _Layout = layout;
        _Layout.setEnabled(false);

        final TypedArray list = layout.getResources().obtainTypedArray(R.array.res_login_tag_list);

        final int length = list.length();
        _TextList = new TagView[length];

        for (int i = 0; i < length; ++i) {
            // A missing id gives a null here, and the next line then throws.
            _TextList[i] = (TagView) layout.findViewById(list.getResourceId(i, 0));
            _TextList[i].setOnTouchListener(this);
        }
        list.recycle();
    }

    public boolean isEnabled() {
        return _Layout.isEnabled();
    }

    public void setEnabled(boolean value) {
        _Layout.setEnabled(value);
    }

    public void setData(String[] data) {

        // Extra labels are dropped, and tags past the end of data keep whatever text they already
        // had.
        final int length = Math.min(data.length, _TextList.length);
        for (int i = 0; i < length; ++i) {
            _TextList[i].setText(data[i]);
        }
        _Layout.setEnabled(true);
    }

    /**
     * Clears every tag, then activates the first tag whose text equals each requested label,
     * stopping once the limit is reached; labels with no match are skipped.
     */
    public void setSelection(String[] selection) {

        for (final TagView i : _TextList) {
            i.setActivated(false);
        }
        _SelectedCount = 0;

        if (null != selection) {
            for (final String it : selection) {
                for (final TagView l : _TextList) {
                    final CharSequence label = l.getText();
                    if (null != label && label.equals(it)) {
                        l.setActivated(true);
                        ++_SelectedCount;
                        break;
                    }
                }
                if (_SelectedCount >= _MaxSelectionCount) {
                    break;
                }
            }
        }
    }

    /**
     * Returns the activated labels in view order; the array is empty when nothing is selected.
     */
    public String[] getSelection() {

        final ArrayList<String> list = new ArrayList<String>();
        for (final TagView i : _TextList) {
            if (i.isActivated()) {
                final CharSequence label = i.getText();
                if (null != label) {
                    list.add(label.toString());
                }
            }
        }
        return list.toArray(new String[0]);
    }

    /**
     * Both sides are doubled so no division is needed, and the diameter is the shorter side: for
     * w=100 and h=60, r=60; a touch at (80,30) gives hypot(60,0)=60, which is not less than 60, so
     * it is rejected.
     */
    private static boolean isInsideCircle(final View v, final float x, final float y) {

        final int w = v.getWidth();
        final int h = v.getHeight();
        final int r = Math.min(w, h);

        return Math.hypot(2.0f * x - w, 2.0f * y - h) < r;
    }

    public boolean onTouch(View v, final MotionEvent me) {

        switch (me.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            // A press outside the round area returns false, so this listener does not consume that
            // event.
            return isInsideCircle(v, me.getX(), me.getY());

        // A release toggles the tag, but only activates it while the count is below the limit;
        // otherwise the formatted limit message is shown as a toast.
        case MotionEvent.ACTION_UP:
            UmengTrackingAgent.getInstance(
                    _Layout.getContext()).sendEvent("info_tag");
            if (v.isActivated()) {
                v.setActivated(false);
                --_SelectedCount;
            } else if (_SelectedCount < _MaxSelectionCount) {
                v.setActivated(true);
                ++_SelectedCount;
            } else {
                final Resources res = _Layout.getResources();
                final String msg = res.getString(R.string.login_tag_select_max_fmt, _MaxSelectionCount);
                Toast.makeText(_Layout.getContext(), msg, Toast.LENGTH_SHORT).show();
            }
            break;
        default:
            break;
        }
        return true;
    }
}
