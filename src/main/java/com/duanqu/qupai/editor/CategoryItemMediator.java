/*
 * View holder for one category row. It inflates the row with the app font and tags the view with
 * itself so the adapter's click handler can find it. On bind it shows the name, toggles the "new"
 * and lock badges, and sets the activated state.
 */
package com.duanqu.qupai.editor;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.duanqu.qupai.bean.DIYOverlayCategory;
import com.duanqu.qupai.recorder.R;
import com.duanqu.qupai.utils.FontUtil;

final class CategoryItemMediator extends RecyclerView.ViewHolder {

    static CategoryItemMediator newInstance(ViewGroup parent) {
        final Context context = parent.getContext();

        final View view = FontUtil.applyFontByInflate(context, R.layout.item_qupai_editor_diyoverlay_category, parent, false);

        return new CategoryItemMediator(view);
    }

    private final TextView category;
    private final ImageView recommendNew;
    private final ImageView recommendLocked;
    CategoryItemMediator(View view) {
        super(view);

        category = (TextView) view.findViewById(R.id.diy_group_item_text);
        recommendNew = (ImageView)view.findViewById(R.id.effect_category_item_new);
        recommendLocked = (ImageView)view.findViewById(R.id.effect_category_item_locked);

        view.setTag(this);
    }

    private DIYOverlayCategory data;

    public void setData(DIYOverlayCategory data) {
        // data must not be null, since its fields are read right away.
        Log.d("CATEGORY","name : " + data.categoryName + "  isnew : " + data.isNewRecommend);
        this.data = data;
        category.setText(data.categoryName);
        // A locked category never shows the new badge, whatever isNew holds; the lock badge
        // follows isLocked.
        if (!data.isLocked){
            setShowNewIndicator(data.isNew);
        }else{
            setShowNewIndicator(false);
        }

        setShowLockIndicator(data.isLocked);
    }
    /**
     * Shows the new badge when count is positive and otherwise falls back to the category's
     * hasNewFont flag; it reads data, so setData must have run first.
     */
    public void setShowNewIndicator(int count){
        if(count > 0 ){
            setShowNewIndicator(true);
        }else{
            if (data.hasNewFont) {
                setShowNewIndicator(true);
            } else {
                setShowNewIndicator(false);
            }
        }
    }

    public void onBind(DIYOverlayCategory info, boolean active) {
        this.setData(info);
        // Activated marks this row as the adapter's active position.
        itemView.setActivated(active);

    }

    public void setShowNewIndicator(boolean isNew){
        recommendNew.setVisibility(isNew ? View.VISIBLE:View.GONE);
    }
    public void setShowLockIndicator(boolean isLocked){
        recommendLocked.setVisibility(isLocked ? View.VISIBLE:View.GONE);
    }
    public DIYOverlayCategory getData() {
        return data;
    }


}
