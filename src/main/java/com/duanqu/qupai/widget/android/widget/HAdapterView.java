package com.duanqu.qupai.widget.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * Base of the horizontal list: an adapter, item clicks and an empty view, as AdapterView has
 * them for vertical lists.
 */
public abstract class HAdapterView<T extends Adapter> extends ViewGroup {

    public static final int INVALID_POSITION = -1;

    public interface OnItemClickListener {
        void onItemClick(HAdapterView<?> parent, View view, int position, long id);
    }

    private OnItemClickListener mOnItemClickListener;
    private View mEmptyView;

    public HAdapterView(Context context) {
        super(context);
    }

    public HAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HAdapterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public abstract T getAdapter();

    public abstract void setAdapter(T adapter);

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public final OnItemClickListener getOnItemClickListener() {
        return mOnItemClickListener;
    }

    public boolean performItemClick(View view, int position, long id) {
        if (mOnItemClickListener != null) {
            playSoundEffect(SoundEffectConstants.CLICK);
            mOnItemClickListener.onItemClick(this, view, position, id);
            return true;
        }
        return false;
    }

    public Object getItemAtPosition(int position) {
        T adapter = getAdapter();
        return (adapter == null || position < 0) ? null : adapter.getItem(position);
    }

    /**
     * The empty view shows instead of this list while its adapter is empty.
     */
    public void setEmptyView(View emptyView) {
        mEmptyView = emptyView;
        updateEmptyStatus();
    }

    public View getEmptyView() {
        return mEmptyView;
    }

    protected void updateEmptyStatus() {
        T adapter = getAdapter();
        boolean empty = adapter == null || adapter.isEmpty();
        if (mEmptyView != null) {
            mEmptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
            setVisibility(empty ? View.GONE : View.VISIBLE);
        }
    }
}
