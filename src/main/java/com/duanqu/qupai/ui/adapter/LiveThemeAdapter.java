/*
 * Displays a single-choice list of live themes, each as a bare ImageView whose background is the
 * theme's icon. A checked theme gets a check overlay image. Binding a checked form records it as
 * the current theme. A tap checks the tapped form, unchecks the previous current one and redraws
 * every row. The selection lives on the LiveThemeForm objects, so it survives rebinding, and
 * getCurrLiveTheme reports it.
 */
package com.duanqu.qupai.ui.adapter;

import com.duanqu.qupai.R;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.duanqu.qupai.bean.LiveThemeForm;
import com.duanqu.qupai.ui.dialog.ChangeLiveThemeDialog;

import java.util.List;

public class LiveThemeAdapter extends RecyclerView.Adapter {

    private List<LiveThemeForm> mThemeList;
    private Context mContext;
    /**
     * The checked theme. It is null until a checked form is bound or a row is tapped. If several
     * forms arrive checked, the last one bound wins.
     */
    private LiveThemeForm mCurrLiveTheme;
    private ChangeLiveThemeDialog.OnThemeChangeListener onThemeChangeListener;

    public LiveThemeAdapter(List<LiveThemeForm> themeList, Context context) {
        this.mThemeList = themeList;
        mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is built in code rather than inflated. MATRIX scaling draws the overlay at its
        // own size instead of fitting it to the view.
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        ViewHolder viewHolder = new ViewHolder(imageView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final LiveThemeForm liveThemeForm = getItem(position);
        if (liveThemeForm != null) {
            holder.itemView.setBackgroundResource(liveThemeForm.getThemeIconResId());
            if (liveThemeForm.isChecked()) {
                mCurrLiveTheme = liveThemeForm;
                ((ImageView) holder.itemView).setImageResource(R.drawable.live_theme_item_icon);
            } else {
                ((ImageView) holder.itemView).setImageDrawable(null);
            }

            // Only the previous current theme is unchecked, so single selection holds only if at
            // most one form started checked. notifyDataSetChanged rebinds every row so the old and
            // new overlays both update.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    liveThemeForm.setChecked(true);
                    if (mCurrLiveTheme != null && mCurrLiveTheme != liveThemeForm) {
                        mCurrLiveTheme.setChecked(false);
                    }
                    mCurrLiveTheme = liveThemeForm;
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Returns the same field as getCurrLiveTheme.
     */
    public LiveThemeForm getmCurrLiveTheme() {
        return mCurrLiveTheme;
    }

    private LiveThemeForm getItem(int position) {
        if (mThemeList != null && position >= 0 && position < mThemeList.size()) {
            return mThemeList.get(position);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return mThemeList == null ? 0 : mThemeList.size();
    }

    public LiveThemeForm getCurrLiveTheme() {
        return mCurrLiveTheme;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
