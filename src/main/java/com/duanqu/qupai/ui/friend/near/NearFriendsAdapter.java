/*
 * Builds the rows of a nearby-users list. Each row shows an avatar, a display name, a gender icon,
 * a time, a distance, three content thumbnails and up to five tag labels. The item list lives in a
 * CommonAdapterHelper: count, lookup and deletion all go through it, and this adapter keeps no
 * copy. newView inflates a row and stores a Holder of its child views as the view tag. bindView
 * reads that tag back, so it may only receive views made by newView. It then fills the row through
 * setContentView, setContentClick and setTagText.
 */
package com.duanqu.qupai.ui.friend.near;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.duanqu.qupai.Interface.CommonAdapterHelper;
import com.duanqu.qupai.bean.SimpleContentForm;
import com.duanqu.qupai.common.R;
import com.duanqu.qupai.dao.bean.NearSubstanceForm;
import com.duanqu.qupai.tracking.UmengTrackingAgent;
import com.duanqu.qupai.ui.adapter.CommentBaseAdapter;
import com.duanqu.qupai.ui.detail.TimelineDetailPageActivity;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.ui.profile.ProfileActivity;
import com.duanqu.qupai.utils.AppGlobalSetting;
import com.duanqu.qupai.utils.CommonDefine;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.widget.CircularImageView;
import com.duanqu.qupai.widget.CircularImageViewAware;
import com.duanqu.qupai.widget.EmojiconTextView;
import com.duanqu.qupai.widget.FlowLayout;
import com.duanqu.qupai.widget.SquareView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

/**
 * Adapter whose rows are NearSubstanceForm items taken from the helper's list, drawn into recycled
 * row views.
 */
public class  NearFriendsAdapter extends CommentBaseAdapter {
    /**
     * Shared ImageLoader singleton, used for both the avatar and the three thumbnails of every
     * row.
     */
    public ImageLoader mImageLoader;
    private Context mContext;
    /**
     * Avatar options: the same placeholder shows while loading and on failure. RGB_565 uses 2
     * bytes per pixel instead of 4, and results are cached in memory and on disk.
     */
    private DisplayImageOptions mOptionsUserIcon;
    /**
     * Thumbnail options: a slot with an empty URL also gets the placeholder, which covers the
     * blank padded slots that bindView creates.
     */
    private DisplayImageOptions mOptionsContent;

    /**
     * Owner of the item list; getCount, getItem and onDeleteItemView all delegate to it.
     */
    private CommonAdapterHelper commonAdapterHelper;

    /**
     * The options are built once here so every bind reuses them. The context must be a
     * BaseActivity, because the click handlers cast it to one.
     */
    public NearFriendsAdapter(Context context, CommonAdapterHelper commonAdapterHelper) {
        super();
        this.mImageLoader = ImageLoader.getInstance();
        mOptionsUserIcon = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .showImageOnFail(R.drawable.avatar_placeholder)
                .showImageOnLoading(R.drawable.avatar_placeholder)
                .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
                .cacheOnDisk(true).build();

        mOptionsContent = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .showImageOnFail(R.drawable.near_avatar_placeholder)
                .showImageForEmptyUri(R.drawable.near_avatar_placeholder)
                .showImageOnLoading(R.color.near_image_loading)
                .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
                .cacheOnDisk(true).build();

        this.commonAdapterHelper = commonAdapterHelper;
        mContext = context;
    }

    @Override
    public int getCount() {
        // The list is read fresh on each call, so a change becomes visible once the helper calls
        // notifyChange.
        List list = (List) this.commonAdapterHelper.getItemList();
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        List list = (List) this.commonAdapterHelper.getItemList();
        // List.get throws IndexOutOfBoundsException for a position outside the helper's list.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids shift when an earlier item is deleted.
        return position;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void bindView(int position,View convertView) {
        // The cast works only for views from newView, which sets a Holder as the tag.
        Holder holder = (Holder) convertView.getTag();

        final NearSubstanceForm nearForm = (NearSubstanceForm) getItem(position);

        // With a null item the recycled view keeps whatever the previous row drew.
        if (nearForm != null) {
            // The memo is shown if it is non-empty, otherwise the nickname; for example, memo ""
            // and nickname "Ann" show "Ann".
            holder.user_name
                    .setText(TextUtils.isEmpty(nearForm.getSubscriber()
                            .getMemo()) ? nearForm.getSubscriber()
                            .getNickName() : nearForm.getSubscriber()
                            .getMemo());
            // Only sex values 0 and 1 set an icon; any other value leaves the icon from the
            // recycled row.
            if (nearForm.getSubscriber().getSex() == 0) {
                holder.video_user_action_icon.setImageResource(R.drawable.near_gender_sex0);
                mContext.getResources().getColor(R.color.near_gender_sex0_color);
            } else if (nearForm.getSubscriber().getSex() == 1) {
                holder.video_user_action_icon.setImageResource(R.drawable.near_gender_sex1);
                mContext.getResources().getColor(R.color.near_gender_sex1_color);
            }
            // The stored refresh time is read on each bind and passed to SetTime together with the
            // item's time to fill the time view.
            AppGlobalSetting sp = new AppGlobalSetting(mContext);
            CommonDefine.SetTime(nearForm.getTime(), sp.getRefreshTime(), holder.time);
            holder.distance.setText(CommonDefine.distanceCal(nearForm
                    .getDistance()));

            String iconurl = nearForm.getSubscriber().getAvatar();
            // CircularImageViewAware wraps the circular view so the loader displays the avatar
            // into it.
            mImageLoader.displayImage(iconurl, new CircularImageViewAware(holder.userIcon), mOptionsUserIcon);

            // Only the first three contents are shown, even if the user has more.
            int count = nearForm.getContents().size();
            // The helper keeps a user with no contents (its deleteItem does nothing), so the row is
            // drawn with three blank slots in place of the previous user's contents.
            if (count == 0) {
                this.commonAdapterHelper.deleteItem(nearForm);
                setContentView(new SimpleContentForm[]{new SimpleContentForm(), new SimpleContentForm(),
                        new SimpleContentForm()}, holder);
            } else {
                // always fill three slots, padding with empty forms
                SimpleContentForm[] contents = new SimpleContentForm[3];
                // Worked example: with count 2, slots 0 and 1 take list items 0 and 1, and slot 2
                // gets a new empty SimpleContentForm.
                for (int i = 0; i < 3; i++) {
                    if (i < count) {
                        contents[i] = nearForm.getContents().get(i);
                    } else {
                        contents[i] = new SimpleContentForm();
                    }
                }
                setContentView(contents, holder);
            }
            // Listeners are set again on every bind because views are recycled; each listener
            // captures this bind's nearForm.
            setContentClick(holder, nearForm, count);

            String tagStr = nearForm.getSubscriber().getUserTag();
            // The literal text "null" is treated the same as no tags and hides the tag area.
            if (!TextUtils.isEmpty(tagStr) && !"null".equals(tagStr)) {
                // split takes a regex, so the pipe is escaped. For example, "a|b|c" gives three
                // tags, and trailing empty pieces are dropped.
                String[] listStr = tagStr.split("\\|");
                setTagText(listStr.length, holder, listStr);
            } else {
                holder.flowLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 添加标签
     */
    private void setTagText(int tagSize, Holder holder, String[] listStr) {

        holder.flowLayout.setVisibility(View.VISIBLE);

        // The count is capped at the five tag views: seven tags show the first five, and two tags
        // show two and hide three.
        int maxtagSize = Math.min(tagSize, holder.tvTagPoints.length);

        for (int i = 0; i < maxtagSize; i++) {
            holder.tvTagPoints[i].setText(listStr[i]);
            holder.tvTagPoints[i].setVisibility(View.VISIBLE);
        }

        // Hiding the unused labels clears the tags left over from a recycled row.
        for (int i = maxtagSize; i < holder.tvTagPoints.length; i++) {
            holder.tvTagPoints[i].setVisibility(View.GONE);
        }

    }

    /**
     * Each slot opens the detail page of its matching content, or the profile if the user has no
     * content at that index. The list size is checked when the click happens.
     */
    private void setContentClick(Holder holder, final NearSubstanceForm nearForm,
                                 int count) {
        // user_icon
        holder.userIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The cast to BaseActivity throws ClassCastException if the adapter was built with
                // another kind of context.
                ProfileActivity.show((BaseActivity) mContext, nearForm.getSubscriber().getUid());
                UmengTrackingAgent.getInstance(mContext).sendEvent("nearby_avatar");
            }
        });

        // first content
        holder.near_frame_content_first.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without contents the first slot is a blank slot too, and opens the profile.
                if (nearForm.getContents().size() > 0) {
                    UmengTrackingAgent.getInstance(mContext).sendEvent("nearby_video");
                    TimelineDetailPageActivity.show((BaseActivity) mContext, nearForm.getContents().get(0).getCid(),3);
                } else {
                    ProfileActivity.show((BaseActivity) mContext, nearForm.getSubscriber().getUid());
                }


            }
        });

        // second content
        holder.near_frame_content_second.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // Slot 1 needs at least two contents to open a detail page.
                if (nearForm.getContents().size() > 1) {
                    UmengTrackingAgent.getInstance(mContext).sendEvent("nearby_video");
                    TimelineDetailPageActivity.show((BaseActivity) mContext, nearForm.getContents().get(1).getCid(),3);
                } else {
                    ProfileActivity.show((BaseActivity) mContext, nearForm.getSubscriber().getUid());
                }

            }
        });

        // third content
        holder.near_frame_content_third.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Slot 2 needs at least three contents to open a detail page.
                if (nearForm.getContents().size() > 2) {
                    UmengTrackingAgent.getInstance(mContext).sendEvent("nearby_video");
                    TimelineDetailPageActivity.show((BaseActivity) mContext, nearForm.getContents().get(2).getCid(),3);
                } else {
                    ProfileActivity.show((BaseActivity) mContext, nearForm.getSubscriber().getUid());
                }

            }
        });

    }

    /**
     * Reads indexes 0 to 2, so the array must have at least three entries or an
     * ArrayIndexOutOfBoundsException is thrown. All three frames are made visible whether or not a
     * slot holds content.
     */
    private void setContentView(SimpleContentForm[] contents, Holder holder) {

        mImageLoader.displayImage(contents[0].getThumbnailsUrl(),
                holder.near_content_first, mOptionsContent);
        mImageLoader.displayImage(contents[1].getThumbnailsUrl(),
                holder.near_content_second, mOptionsContent);
        mImageLoader.displayImage(contents[2].getThumbnailsUrl(),
                holder.near_content_third, mOptionsContent);

        holder.near_frame_content_first.setVisibility(View.VISIBLE);
        holder.near_frame_content_second.setVisibility(View.VISIBLE);
        holder.near_frame_content_third.setVisibility(View.VISIBLE);

        holder.tv_content_dec_first.setText(contents[0].getDescription());
        holder.tv_content_dec_second.setText(contents[1].getDescription());
        holder.tv_content_dec_third.setText(contents[2].getDescription());

        // The play icon shows only when cid is nonzero and type is not 1; a slot with cid 0 hides
        // it.
        if (contents[0].getCid() != 0 && contents[0].getType() != 1) {
            holder.img_play_small_first.setVisibility(View.VISIBLE);
        } else {
            holder.img_play_small_first.setVisibility(View.GONE);
        }
        if (contents[1].getCid() != 0 && contents[1].getType() != 1) {
            holder.img_play_small_second.setVisibility(View.VISIBLE);
        } else {
            holder.img_play_small_second.setVisibility(View.GONE);
        }
        if (contents[2].getCid() != 0 && contents[2].getType() != 1) {
            holder.img_play_small_third.setVisibility(View.VISIBLE);
        } else {
            holder.img_play_small_third.setVisibility(View.GONE);
        }

        // The shadow test is cid > 0, unlike the play icon's != 0. A negative cid therefore shows
        // the play icon but no shadow.
        holder.ivFirstShadow.setVisibility(contents[0].getCid() > 0 ? View.VISIBLE : View.GONE);
        holder.ivSecondShadow.setVisibility(contents[1].getCid() > 0 ? View.VISIBLE : View.GONE);
        holder.ivThirdShadow.setVisibility(contents[2].getCid() > 0 ? View.VISIBLE : View.GONE);

    }

    /**
     * Caches the child views of one inflated row; it is stored as that row's tag so binding needs
     * no lookups.
     */
    public final class Holder {
        public CircularImageView userIcon;
        public ImageView video_user_action_icon;
        public EmojiconTextView user_name;
        public TextView tv_desc;
        public TextView distance;
        public TextView time;

        public SquareView near_content_first;
        public FrameLayout near_frame_content_first;
        public TextView tv_content_dec_first;
        public ImageView img_play_small_first;
        public ImageView ivFirstShadow;


        public SquareView near_content_second;
        public FrameLayout near_frame_content_second;
        public TextView tv_content_dec_second;
        public ImageView img_play_small_second;
        public ImageView ivSecondShadow;


        public SquareView near_content_third;
        public FrameLayout near_frame_content_third;
        public TextView tv_content_dec_third;
        public ImageView img_play_small_third;
        public ImageView ivThirdShadow;

        public FlowLayout flowLayout;
        /**
         * There are five fixed slots, filled from tv_tag1 to tv_tag5 in newView; setTagText caps
         * the shown tags at this length.
         */
        public TextView[] tvTagPoints = new TextView[5];

        public int flag;
    }

    /**
     * Inflates one row layout and looks up each child view once, for later binds to reuse.
     */
    @Override
    public View newView(final ViewGroup parent) {

        Holder holder = new Holder();

        View view = FontUtil.applyFontByInflate(mContext, R.layout.item_near_friend, null, false);


        holder.userIcon = (CircularImageView) view.findViewById(R.id.user_icon);
        holder.video_user_action_icon = (ImageView) view.findViewById(R.id.video_user_action_icon);
        holder.user_name = (EmojiconTextView) view.findViewById(R.id.user_name);
        holder.tv_desc = (TextView) view.findViewById(R.id.tv_desc);
        holder.distance = (TextView) view.findViewById(R.id.distance);
        holder.time = (TextView) view.findViewById(R.id.time);

        holder.near_content_first = (SquareView) view.findViewById(R.id.near_content_first);
        holder.near_content_second = (SquareView) view.findViewById(R.id.near_content_second);
        holder.near_content_third = (SquareView) view.findViewById(R.id.near_content_third);

        holder.near_frame_content_first = (FrameLayout) view.findViewById(R.id.near_frame_content_first);
        holder.near_frame_content_second = (FrameLayout) view.findViewById(R.id.near_frame_content_second);
        holder.near_frame_content_third = (FrameLayout) view.findViewById(R.id.near_frame_content_third);

        holder.tv_content_dec_first = (TextView) view.findViewById(R.id.tv_content_dec_first);
        holder.tv_content_dec_second = (TextView) view.findViewById(R.id.tv_content_dec_second);
        holder.tv_content_dec_third = (TextView) view.findViewById(R.id.tv_content_dec_third);

        holder.img_play_small_first = (ImageView) view.findViewById(R.id.img_play_small_first);
        holder.img_play_small_second = (ImageView) view.findViewById(R.id.img_play_small_second);
        holder.img_play_small_third = (ImageView) view.findViewById(R.id.img_play_small_third);

        holder.flowLayout = (FlowLayout) view.findViewById(R.id.near_flowlayout);
        // The array order follows the tag ids, so tag i of the split string goes to tv_tag(i+1).
        holder.tvTagPoints[0] = (TextView) view.findViewById(R.id.tv_tag1);
        holder.tvTagPoints[1] = (TextView) view.findViewById(R.id.tv_tag2);
        holder.tvTagPoints[2] = (TextView) view.findViewById(R.id.tv_tag3);
        holder.tvTagPoints[3] = (TextView) view.findViewById(R.id.tv_tag4);
        holder.tvTagPoints[4] = (TextView) view.findViewById(R.id.tv_tag5);

        holder.ivFirstShadow = (ImageView) view.findViewById(R.id.iv_is_author_shadow_first);
        holder.ivSecondShadow = (ImageView) view.findViewById(R.id.iv_is_author_shadow_second);
        holder.ivThirdShadow = (ImageView) view.findViewById(R.id.iv_is_author_shadow_third);
        // Stores the holder so bindView can fetch the children from the tag.
        view.setTag(holder);

        return view;
    }

    /**
     * Removes the item at this position through the helper, then notifies it so the list redraws
     * without that row.
     */
    @Override
    public void onDeleteItemView(int position) {
        this.commonAdapterHelper.deleteItem(position);
        this.commonAdapterHelper.notifyChange();

    }

}
