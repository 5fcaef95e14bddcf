/*
 * Feeds a home list view from the item list held by a CommonAdapterHelper, mixing four row kinds.
 * Timeline posts (SubstanceForm) are drawn by TimelineMessageLayout, near rows (SubscriberForm)
 * are drawn through a Holder, funny rows reuse one HomeFunnyHeadView, and banner rows are built
 * through HolderCover. The row kind at a position comes only from three index fields (near, funny,
 * banner), so any insertion or removal before them must shift those indices too. deleteUserOnList
 * and setNearAddOrSub do this shifting. Deletions go back through the helper, which edits the list
 * and calls notifyChange.
 */
package com.duanqu.qupai.ui.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duanqu.qupai.Interface.CommonAdapterHelper;
import com.duanqu.qupai.R;
import com.duanqu.qupai.dao.bean.IndexForm;
import com.duanqu.qupai.dao.bean.SubscriberForm;
import com.duanqu.qupai.dao.bean.SubstanceForm;
import com.duanqu.qupai.image.GaussianBitmapDisplayer;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.ui.adapter.CommentBaseAdapter;
import com.duanqu.qupai.ui.preference.bind.SinaBindEntry;
import com.duanqu.qupai.ui.profile.LikeModel;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.widget.CircularImageView;
import com.duanqu.qupai.widget.CircularImageViewAware;
import com.duanqu.qupai.widget.EmojiconTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.Iterator;

public class VideoAdapter extends CommentBaseAdapter implements TimelineMessageLayout.DeleteHelper, TimelineMessageLayout.DeleteUserListHelper {
    /**
     * View-type ids. getViewTypeCount returns 5, so every id here stays below it, as the list view
     * requires of each type a row reports.
     */
    private static int NEAR_TYPE = 1;
    private static int TIMETILNE_TYPE = 2;
    private static int FUNNNY_TYPE = 3;
    private static int BANNNER_TYPE = 4;
    /**
     * Autoplay controller shared with every timeline row; it is consulted after each timeline
     * bind.
     */
    private AutoPlayController mController;

    protected ImageLoader mImageLoader = ImageLoader.getInstance();
    protected DisplayImageOptions mOptionsCover;
    protected DisplayImageOptions mOptionsContent;
    private LikeModel mLikeModel;
    private TokenClient tokenClient;
    private SinaBindEntry sinaBind;
    /**
     * Passed unchanged to each timeline row's setData.
     */
    private int hideCount;
    private View.OnClickListener listener;
    /**
     * List indices of the special rows, with -1 meaning the row is absent. Positions are never
     * negative, so -1 never matches in getItemViewType.
     */
    private int nearPositon = -1;
    private int funnyPosition = -1;
    private int bannerPosition = -1;
    private HomeFunnyHeadView funnyHead;
    private CommonAdapterHelper mCommonAdapterHelper;

    /**
     * Cover options show the avatar placeholder and content options show the video cover
     * placeholder. The content options are replaced per timeline row in getView.
     */
    public VideoAdapter(CommonAdapterHelper commonAdapterHelper, AutoPlayController controller, TokenClient tokenClient, LikeModel likeModel, SinaBindEntry sinaBind, Handler mHandler) {
        mOptionsCover = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageForEmptyUri(R.drawable.avatar_placeholder).showImageOnFail(R.drawable.avatar_placeholder)
                .showImageOnLoading(R.drawable.avatar_placeholder).imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.ARGB_8888).build();
        mOptionsContent = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageForEmptyUri(R.drawable.video_cover_placeholder).showImageOnFail(R.drawable.video_cover_placeholder)
                .showImageOnLoading(R.drawable.video_cover_placeholder).imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.ARGB_8888).build();
        mLikeModel = likeModel;
        this.tokenClient = tokenClient;
        this.sinaBind = sinaBind;
        mController = controller;
        mCommonAdapterHelper = commonAdapterHelper;
    }

    public void setHideCount(int hideCount) {
        this.hideCount = hideCount;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void bindView(int position, View view) {

    }

    @Override
    public int getCount() {
        // Casts the helper's list to ArrayList, so the helper must return an ArrayList. Positions
        // index that list directly, so special rows count as list slots as well.
        int count = ((ArrayList) mCommonAdapterHelper.getItemList()).size();
        return count;
    }

    @Override
    public Object getItem(int position) {
        Object mGetObject = null;
        int size = ((ArrayList) mCommonAdapterHelper.getItemList()).size();
        // Returns null for a position at or past the end, or for an empty list. A negative
        // position throws inside the try and also ends as null.
        if (position < size && size != 0) {
            try {
                mGetObject = ((ArrayList) mCommonAdapterHelper.getItemList()).get(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mGetObject;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setNearPositon(int positon) {
        this.nearPositon = positon;
    }

    /**
     * Moves the near row by one when an item is inserted or removed before it. While unset (-1) it
     * stays -1.
     */
    public void setNearAddOrSub(boolean isAdd) {
        if (nearPositon != -1) {
            if (isAdd == true) {
                nearPositon = nearPositon + 1;
            } else {
                nearPositon = nearPositon - 1;
            }
        }
    }

    public int getNearPositon() {
        return nearPositon;
    }

    @Override
    public int getItemViewType(int position) {
        // Near is checked first, then funny, then banner, so if two indices ever hold the same
        // position the earlier check wins. Every other position is a timeline row.
        if (nearPositon == position) {
            return NEAR_TYPE;
        } else if (funnyPosition == position) {
            return FUNNNY_TYPE;
        } else if (bannerPosition == position) {
            return BANNNER_TYPE;
        } else {
            return TIMETILNE_TYPE;
        }
    }

    public int getFunnyPosition() {
        return funnyPosition;
    }

    public void setFunnyPosition(int funnyPosition) {
        this.funnyPosition = funnyPosition;
    }

    public int getBannerPosition() {
        return bannerPosition;
    }

    public void setBannerPosition(int bannerPosition) {
        this.bannerPosition = bannerPosition;
    }

    @Override
    public int getViewTypeCount() {
        return 5;
    }

    public boolean isValidType(View v) {
        return false;
    }

    /**
     * A new view is built only when none is recycled. Data is then bound for timeline and near
     * rows, while funny and banner rows are returned without per-position binding.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.d("getView", getItemViewType(position) + "");
        Context mContext = parent.getContext();
        Holder holder = null;
        // The list reuses views per getItemViewType, so a recycled convertView already has this
        // position's row kind and needs no inflation.
        if (convertView == null) {
            if (getItemViewType(position) == TIMETILNE_TYPE) {
                TimelineMessageLayout timelineMeditor = new TimelineMessageLayout(
                        FontUtil.applyFontByInflate(parent.getContext(),
                                R.layout.timeline_message, null, false));
                convertView = timelineMeditor.getView();
                timelineMeditor.setmLikeModel(mLikeModel);
                timelineMeditor.setSinaBind(sinaBind);
                Log.d("getNewView", "SubstanceForm");
            } else if (getItemViewType(position) == NEAR_TYPE) {
                Log.d("getNewView", "SubscriberForm");
                holder = new Holder();
                convertView = FontUtil.applyFontByInflate(parent.getContext(),
                        R.layout.home_near_people_item_layout, null, false);
                holder.userIcon = (CircularImageView) convertView.findViewById(R.id.video_user_icon);
                holder.video_user_action_icon = (ImageView) convertView.findViewById(R.id.video_user_action_icon);
                holder.user_name = (EmojiconTextView) convertView.findViewById(R.id.item_user_title);
                holder.tv_desc = (TextView) convertView.findViewById(R.id.home_near_item_sim);
                holder.distance = (TextView) convertView.findViewById(R.id.item_distance);
                holder.layout_tag = (LinearLayout) convertView.findViewById(R.id.layout_tag);
                holder.tv_label[0] = (TextView) convertView.findViewById(R.id.tv_label_0);
                holder.tv_label[1] = (TextView) convertView.findViewById(R.id.tv_label_1);
                holder.tv_label[2] = (TextView) convertView.findViewById(R.id.tv_label_2);
                holder.near_home_item_layout = (LinearLayout) convertView.findViewById(R.id.near_home_item_layout);
                convertView.setTag(holder);
            } else if (getItemViewType(position) == FUNNNY_TYPE) {
                // One HomeFunnyHeadView is created lazily, and its view is returned for every
                // funny row.
                if (funnyHead == null) {
                    funnyHead = new HomeFunnyHeadView(parent.getContext());
                }
                convertView = funnyHead.getFriendsHeadView();
            } else if (getItemViewType(position) == BANNNER_TYPE) {
                // Each new banner view replaces holderCover, so reload() reaches only the
                // most recently built banner.
                convertView = getCoverView(parent.getContext());
            }
        }
        // Recycled near rows skip the setup above, so the Holder is always read back from the tag
        // here.
        if (getItemViewType(position) == NEAR_TYPE) {
            holder = (Holder) convertView.getTag();
        }
        if (getItemViewType(position) == TIMETILNE_TYPE) {
            // An item at a timeline position that is not a SubstanceForm is left unbound.
            if (getItem(position) instanceof SubstanceForm) {
                // The timeline row view must carry its TimelineMessageLayout as its tag, on new
                // and recycled views alike.
                TimelineMessageLayout meditor = (TimelineMessageLayout) convertView.getTag();
                SubstanceForm sf = (SubstanceForm) getItem(position);
                // Half-opaque (127 of 255) copy of the post's background colour. For example,
                // bgColor 0xFF3366CC gives 0x7F3366CC, which becomes the loading, empty and
                // failure placeholder.
                int hisAlha = 127;
                int bgColorWithAlpha = Color.argb(hisAlha, Color.red(sf.getBgColor()), Color.green(sf.getBgColor()), Color.blue(sf.getBgColor()));
                // Fresh content options are built per post so the placeholder carries that post's
                // colour. The shared field is overwritten on every timeline bind.
                mOptionsContent = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageForEmptyUri(new ColorDrawable(bgColorWithAlpha)).showImageOnFail(new ColorDrawable(bgColorWithAlpha))
                        .showImageOnLoading(new ColorDrawable(bgColorWithAlpha)).imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.ARGB_8888).build();
                meditor.setData(sf, position, hideCount, mImageLoader, mOptionsCover, mOptionsContent, vagueOptions, this, mController, tokenClient, 0, true);
                meditor.setmDeleteUserListHelper(this);//处理删除用户
                meditor.setOnClickListener(listener);
                // Asks the autoplay controller whether this row should start playing, passing
                // position + 1.
                mController.checkNeedAutoPlayWhenInitTest(meditor, position + 1);
            }
        } else if (getItemViewType(position) == NEAR_TYPE) {
            if (getItem(position) instanceof SubscriberForm) {
                SubscriberForm subForm = (SubscriberForm) getItem(position);
                if (subForm != null) {
                    holder.user_name.setText(subForm.getNickName());
                    // Only 0 and 1 set an icon. Any other value clears the icon.
                    if (subForm.getSex() == 0) {
                        holder.video_user_action_icon.setImageResource(R.drawable.exercise_woman);
                    } else if (subForm.getSex() == 1) {
                        holder.video_user_action_icon.setImageResource(R.drawable.exercise_man);
                    } else {
                        holder.video_user_action_icon.setImageDrawable(null);
                    }
                    String iconurl = subForm.getAvatar();
                    // The avatar loads into the circular view through CircularImageViewAware,
                    // using the avatar-placeholder options.
                    mImageLoader.displayImage(iconurl, new CircularImageViewAware(holder.userIcon), mOptionsCover);
                    String tag = subForm.getUserTag();
                    if (!TextUtils.isEmpty(tag)) {
                        holder.layout_tag.setVisibility(View.VISIBLE);
                        // Tags are split on the pipe. Trailing empty pieces are dropped, so "a|b|"
                        // yields two tags, while "a||b" keeps an empty middle tag.
                        String[] tags = tag.split("\\|");
                        setTagText(tags.length, holder, tags, mContext);
                    } else {
                        holder.layout_tag.setVisibility(View.GONE);
                        holder.tv_desc.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else if (getItemViewType(position) == BANNNER_TYPE) {
        }
        return convertView;
    }

    /**
     * Shows up to three tag labels and hides the description. With two tags, labels 0 and 1 get
     * the text and label 2 is hidden; tags past the third are ignored. size must not exceed
     * listStr.length.
     */
    private void setTagText(int size, Holder holder, String[] listStr, Context mContext) {
        holder.layout_tag.setVisibility(View.VISIBLE);
        holder.layout_tag.setVisibility(View.VISIBLE);
        holder.tv_desc.setVisibility(View.GONE);
        int min = Math.min(size, holder.tv_label.length);
        for (int i = 0; i < min; i++) {
            holder.tv_label[i].setText(listStr[i]);
            holder.tv_label[i].setVisibility(View.VISIBLE);
        }
        for (int i = min; i < holder.tv_label.length; i++) {
            holder.tv_label[i].setVisibility(View.GONE);
        }
        // Each label background must be a GradientDrawable for these casts to work. All three
        // labels are coloured red, deep blue and light blue in that order, whether they are
        // visible or not.
        GradientDrawable bgShape = (GradientDrawable) holder.tv_label[0].getBackground();
        bgShape.setColor(mContext.getResources().getColor(
                R.color.home_near_tag_red));
        GradientDrawable bgShapeblue = (GradientDrawable) holder.tv_label[1].getBackground();
        bgShapeblue.setColor(mContext.getResources().getColor(
                R.color.home_near_tag_blue_deep));
        GradientDrawable bgShapebulelight = (GradientDrawable) holder.tv_label[2].getBackground();
        bgShapebulelight.setColor(mContext.getResources().getColor(
                R.color.home_near_tag_blue_light));
    }

    @Override
    public View newView(ViewGroup parent) {
        return null;
    }

    @Override
    public void onDeleteItemView(int position) {
        // Without a helper the delete is ignored and nothing is refreshed.
        if (mCommonAdapterHelper != null) {
            mCommonAdapterHelper.deleteItem(position);
            mCommonAdapterHelper.notifyChange();
        }
    }

    @Override
    public void replaceItemOnList(int position, IndexForm form) {

    }

    @Override
    public void deleteItemOnList(int position) {
        deleteItemAnimation(position);
    }

    /**
     * Removes every SubstanceForm posted by uid in one pass, shifting the special-row indices as
     * it goes. Example: for the list [post u5, banner, post u5, post u7] with the banner at 1, the
     * first post is removed and the banner moves to 0. The second u5 post, now at index 1, lies
     * past the banner and leaves it alone, which gives [banner, post u7]. notifyChange runs even
     * when nothing matched.
     */
    @Override
    public void deleteUserOnList(long uid) {
        int index = -1;
        ArrayList<Object> list = (ArrayList<Object>) mCommonAdapterHelper.getItemList();
        Iterator<Object> userList = list.iterator();
        while (userList.hasNext()) {
            // index counts every element visited, less the removals so far, so it is the
            // element's current position in the list.
            index++;
            Object next = userList.next();
            if (next instanceof SubstanceForm) {
                SubstanceForm stForm = (SubstanceForm) next;
                if (uid == stForm.getSubscriber().getUid()) {
                    userList.remove();
                    // Banner, near and funny rows are shifted down once for each removed item
                    // before them.
                    if (index < getBannerPosition()) {
                        setBannerPosition(getBannerPosition() - 1);
                    }
                    if (index < getNearPositon()) {
                        setNearPositon(getNearPositon() - 1);
                    }
                    if (index < getFunnyPosition()) {
                        setFunnyPosition(getFunnyPosition() - 1);
                    }
                    index--;
                }
            }
        }
        mCommonAdapterHelper.notifyChange();
    }

    HolderCover holderCover;

    /**
     * Inflates the banner layout with no parent, wraps it in a HolderCover, and starts loading
     * banner content with the token client before the row is shown.
     */
    public View getCoverView(Context context) {
        View convertView = LayoutInflater.from(context).inflate(
                R.layout.home_item_banner, null);
        holderCover = new HolderCover(convertView, context);
        holderCover.banner.reloadBanner(tokenClient);
        convertView.setTag(holderCover);
        return convertView;
    }

    /**
     * Does nothing until a banner row has been built.
     */
    public void reload() {
        if (holderCover != null) {
            holderCover.banner.reloadBanner(tokenClient);
        }
    }

    /**
     * Blurred-cover options (GaussianBitmapDisplayer, EXACTLY scaling) passed to each timeline
     * row. As a field initialiser it is set before the constructor body runs, so it is ready by
     * the first getView.
     */
    private DisplayImageOptions vagueOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageForEmptyUri(R.drawable.video_cover_placeholder).showImageOnFail(R.drawable.video_cover_placeholder).showImageOnLoading(R.drawable.video_cover_placeholder)
            .displayer(new GaussianBitmapDisplayer()).bitmapConfig(Bitmap.Config.ARGB_8888).imageScaleType(ImageScaleType.EXACTLY).build();

    /**
     * Binds the banner layout's image view to a HomeBannerHeadView and tags the layout with this
     * holder.
     */
    public class HolderCover {
        HomeBannerHeadView banner;
        ImageView imgBanner;

        public HolderCover(View view, Context context) {
            imgBanner = (ImageView) view.findViewById(R.id.img_banner);
            banner = new HomeBannerHeadView(view, imgBanner, context);
            banner.setListener(new HomeBannerHeadView.RemoveBannerListener() {
                @Override
                public void removeBanner() {

                }
            });
            view.setTag(this);
        }
    }

    /**
     * View cache for a near row. tv_label has exactly three slots, matching tv_label_0 to
     * tv_label_2 and the three colours applied in setTagText.
     */
    public final class Holder {
        public ImageView video_user_action_icon;
        public CircularImageView userIcon;
        public EmojiconTextView user_name;
        public TextView distance;
        public LinearLayout layout_tag;
        public TextView[] tv_label = new TextView[3];
        public TextView tv_desc;
        public int flag;
        public LinearLayout near_home_item_layout;
    }
}
