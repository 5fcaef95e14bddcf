/*
 * Feeds a RecyclerView with FunnyUserForm cards, each centred horizontally, plus an optional
 * footer row that is counted but holds no data. Items are appended with setData and removed by
 * each card's delete callback. Bulk changes do not notify the view, so callers must do that
 * themselves. Binding builds per-card image options tinted with the content's background colour.
 * The first card bound starts playback once, until clearPalyPositionWhenInit resets the marker.
 */
package com.duanqu.qupai.ui.friend.funny;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.FunnyUserForm;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.ui.home.RecyclerViewAutoPlayScrollHelper;
import com.duanqu.qupai.ui.utils.DensityUtil;
import com.duanqu.qupai.ui.utils.ImageDisplayOptions;
import com.duanqu.qupai.utils.FontUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class FunnyUserAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_FOOTER = 1;
    private static final int VIEW_TYPE_ITEM = 2;
    /**
     * A value of -1 means no card has been bound since the last reset.
     */
    private int mPlayPositionWhenInit = -1;
    private List<FunnyUserForm> mItems = new ArrayList<FunnyUserForm>();
    private TokenClient tokenClient;
    /**
     * Always 0 or 1 and added to the item count, so the footer, when present, sits at position
     * mItems.size().
     */
    private int footer;
    /**
     * Taken from the parent in onCreateViewHolder, so it is set before any bind uses it for
     * padding.
     */
    private int width;
    private RecyclerViewAutoPlayScrollHelper mAutoPlayController;

    public FunnyUserAdapter2(TokenClient tokenClient, RecyclerViewAutoPlayScrollHelper autoPlayController) {
        this.tokenClient = tokenClient;
        this.mAutoPlayController = autoPlayController;
    }

    public void addFooter() {
        footer = 1;
    }

    public void removeFooter() {
        footer = 0;
    }

    public void clear() {
        mItems.clear();
    }

    public void setData(List<FunnyUserForm> items) {
        // Appends without notifying. To replace the data, call clear first and then notify the
        // RecyclerView afterwards.
        mItems.addAll(items);
    }

    public FunnyUserForm getItem(int position) {
        return mItems.get(position);
    }

    public void clearPalyPositionWhenInit() {
        mPlayPositionWhenInit = -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        width = parent.getWidth();
        switch (viewType) {
            case VIEW_TYPE_FOOTER:
                return new RecyclerView.ViewHolder(View.inflate(parent.getContext(), R.layout.footer, null)) {
                };
            case VIEW_TYPE_ITEM:
                return onCreateViewHolder(parent);
            default:
                // getItemViewType produces only the two view types above, so this branch is not
                // reached.
                return null;
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size() + footer;
    }

    @Override
    public int getItemViewType(int position) {
        // For example, 3 items plus the footer give a count of 4, and position 3 is the footer.
        // With no footer, position 3 never exists.
        if (position == mItems.size()) return VIEW_TYPE_FOOTER;
        return VIEW_TYPE_ITEM;
    }


    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new FunnyItemLayout(FontUtil.applyFontByInflate(parent.getContext(), R.layout.content_page_item, null, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case VIEW_TYPE_ITEM:
                // Centres a 270 dp card. With a 1080 px parent and 270 dp equal to 810 px, the
                // padding is (1080 - 810) / 2 = 135 px.
                int padding = (width - DensityUtil.dip2px(270)) / 2;
                // The last-position check comes first, so a single item with no footer gets 17 dp
                // on the left and the centring padding on the right.
                if (position == getItemCount() - 1) {
                    int p =  DensityUtil.dip2px(17);
                    holder.itemView.setPadding(p, 0, padding, 0);
                } else if (position == 0) {
                    holder.itemView.setPadding(padding, 0, 0, 0);
                } else {
                    int p =  DensityUtil.dip2px(17);
                    holder.itemView.setPadding(p, 0, 0, 0);
                }
                FunnyUserForm funnyUserForm = getItem(position);
                FunnyItemLayout item = (FunnyItemLayout) holder;
                // An alpha of 127 out of 255 makes the placeholder colours about half opaque.
                int alpha = 127;
                DisplayImageOptions mOptionsContent = ImageDisplayOptions.mOptionsContent;
                // Without content the shared default options are used. With content, its
                // background colour becomes the placeholder for empty, failed and loading images.
                if (funnyUserForm.getContent() != null) {
                    int bgColor = Color.argb(alpha, Color.red(funnyUserForm.getContent().getBgColor()), Color.green(funnyUserForm.getContent().getBgColor()), Color.blue(funnyUserForm.getContent().getBgColor()));
                    mOptionsContent = new DisplayImageOptions.Builder()
                            .cacheInMemory(true)
                            .cacheOnDisk(true)
                            .showImageForEmptyUri(new ColorDrawable(bgColor))
                            .showImageOnFail(new ColorDrawable(bgColor))
                            .showImageOnLoading(new ColorDrawable(bgColor))
                            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                            .bitmapConfig(Bitmap.Config.ARGB_8888).build();
                }
                item.setData(funnyUserForm, position, ImageLoader.getInstance(), ImageDisplayOptions.mOptionsCover, mOptionsContent, null, mAutoPlayController,
                        new FunnyItemLayout.DeleteHelper() {

                            @Override
                            public void deleteItemOnList(FunnyUserForm item) {
                                // take the index before removing, afterwards the item is gone
                                int index = mItems.indexOf(item);
                                if (index >= 0) {
                                    mItems.remove(index);
                                    notifyItemRemoved(index);
                                }
                            }

                        }, tokenClient, 0);
                // Only the first card bound after a reset is recorded, and it starts only when
                // isAllowIgnorePlay returns true. Later binds leave playback alone.
                if (mPlayPositionWhenInit == -1) {
                    mPlayPositionWhenInit = position;
                    if (item.isAllowIgnorePlay()) {
                        item.start();
                    }
                }

                break;
        }
    }
}
