/*
 * Dialog that lets the user pick a live theme from a two-column grid. onCreate turns two parallel
 * resource arrays of theme ids and icons into LiveThemeForm items, marking as checked the one
 * whose id matches the argument passed to newInstance. Confirm reads the adapter's current theme,
 * stores its id and hands it to the registered OnThemeChangeListener; cancel just closes the
 * dialog.
 */
package com.duanqu.qupai.ui.dialog;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.LiveThemeForm;
import com.duanqu.qupai.ui.adapter.LiveThemeAdapter;
import com.duanqu.qupai.ui.decoration.LiveThemeItemDecoration;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.widget.GridLayoutQuirksFixedManager;

import java.util.ArrayList;
import java.util.List;

public class ChangeLiveThemeDialog extends BaseDialogFragment implements View.OnClickListener {
    public static final String TAG = ChangeLiveThemeDialog.class.getName();
    private static final String EXTRA_THEME_ID = "theme_id";
    private RecyclerView mRvTheme;
    private TextView mTvCancel;
    private TextView mTvConfirm;
    private LiveThemeAdapter mAdapter;
    private List<LiveThemeForm> mThemeList;
    private int mCurrThemeId;
    private OnThemeChangeListener mThemeChangeListener;
    private TypedArray mThemeIconReses;
    private TypedArray mThemeIds;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return FontUtil.applyFontByInflate(getActivity(), R.layout.dialog_change_live_theme, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be read before loadResources, which uses it to choose the checked item.
        mCurrThemeId = getArguments().getInt(EXTRA_THEME_ID);
        loadResources();
    }

    private void loadResources() {
        TypedValue value = new TypedValue();
        // Entries are paired by index and the loop runs over the id array's length. The theme id
        // stored is each entry's resource id, or 0 when it has none.
        mThemeIds = getResources().obtainTypedArray(R.array.live_theme_id_list);
        mThemeIconReses = getResources().obtainTypedArray(R.array.live_theme_icon_list);
        mThemeList = new ArrayList<>();
        for (int i = 0; i < mThemeIds.length(); i++) {
            LiveThemeForm liveTheme = new LiveThemeForm();
            liveTheme.setChecked(mCurrThemeId == mThemeIds.getResourceId(i, 0));
            liveTheme.setThemeIconResId(mThemeIconReses.getResourceId(i, 0));
            liveTheme.setThemeId(mThemeIds.getResourceId(i, 0));
            mThemeList.add(liveTheme);
        }
        // The arrays are released right after use; only the built mThemeList is kept.
        mThemeIds.recycle();
        mThemeIconReses.recycle();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRvTheme = (RecyclerView) view.findViewById(R.id.rv_theme_list);
        mTvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        mTvConfirm = (TextView) view.findViewById(R.id.tv_confirm);
        GridLayoutQuirksFixedManager layoutManager = new GridLayoutQuirksFixedManager(getActivity(), 2);
        mAdapter = new LiveThemeAdapter(mThemeList, getActivity());
        mRvTheme.setLayoutManager(layoutManager);
        mRvTheme.setAdapter(mAdapter);
        mRvTheme.addItemDecoration(new LiveThemeItemDecoration());
        mTvCancel.setOnClickListener(this);
        mTvConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.tv_confirm:
                // Without a listener or adapter the choice is dropped, but the dialog still
                // closes.
                if (mThemeChangeListener != null && mAdapter != null) {
                    mCurrThemeId = mAdapter.getCurrLiveTheme().getThemeId();
                    mThemeChangeListener.onThemeChanged(mCurrThemeId);
                }
                dismiss();
                break;
        }
    }

    /**
     * Confirm reports to the listener only if one was set here before the click.
     */
    public void setOnThemeChangeListener(OnThemeChangeListener listener) {
        mThemeChangeListener = listener;

    }

    /**
     * Changes only the stored id. The checked flags built in onCreate are not updated, and confirm
     * overwrites this value with the adapter's choice.
     */
    public void setCurrThemeId(int themeId) {
        mCurrThemeId = themeId;
    }

    /**
     * Creation path that supplies the argument onCreate reads. Without it, getArguments() is null
     * and onCreate throws.
     */
    public static ChangeLiveThemeDialog newInstance(int currThemeID) {
        ChangeLiveThemeDialog dialog = new ChangeLiveThemeDialog();
        Bundle args = new Bundle();
        args.putInt(EXTRA_THEME_ID, currThemeID);
        dialog.setArguments(args);
        return dialog;
    }

    public interface OnThemeChangeListener {
        void onThemeChanged(int currThemeId);
    }
}
