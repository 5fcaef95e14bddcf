/*
 * An ImageView that keeps a checked flag, flips it on every click through its own internal
 * listener, and exposes the flag as the android state_checked drawable state so state-list
 * drawables can follow it. setChecked notifies the optional OnCheckedChangeListener and refreshes
 * the drawable state only when the value really changes. Outside click listeners are refused.
 */
package com.duanqu.qupai.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;

public class CheckableImageView
        extends ImageView
        implements Checkable {

    private final static int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };

    public CheckableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Calls the superclass method because this class's own setOnClickListener throws. The
        // field initializers have already run, so the listener is non-null here. The other two
        // constructors both end up in this one.
        super.setOnClickListener(_OnClickListener);

    }

    public CheckableImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckableImageView(Context context) {
        this(context, null);
    }


    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Generate the new state array
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    private final View.OnClickListener _OnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            toggle();
        }
    };

    private OnCheckedChangeListener _OnCheckedChangeListener;

    private boolean _Checked = false;

    @Override
    public boolean isChecked() {
        return _Checked;
    }

    @Override
    public void setChecked(boolean checked) {
        if (_Checked != checked) {
            // The flag is updated before the listener runs, so a listener that reads isChecked
            // sees the new value. The drawable state is refreshed after the callback.
            _Checked = checked;
            if(_OnCheckedChangeListener != null)
                _OnCheckedChangeListener.onCheckedChanged(this, _Checked);
            refreshDrawableState();
        }
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Clicks are reserved for toggling, so any attempt to replace the click listener fails
        // with UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }

    @Override
    public void toggle() {
        setChecked(!_Checked);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this._OnCheckedChangeListener = listener;
    }
}
