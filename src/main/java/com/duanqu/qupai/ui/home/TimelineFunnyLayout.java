/*
 * Binds one IndexFunnyForm to a card view showing a user header and up to three video thumbnails.
 * The constructor looks up all child views once into a Holder and tags the card view with this
 * object so that a recycled view can hand back its binder. setData then fills the header, shows or
 * hides the thumbnail slots by list size, and installs click handlers that open the user's profile
 * or a video's detail page. Most taps also send a tracking event first. The view's context must be
 * an Activity, because every click handler casts it to one.
 */
package com.duanqu.qupai.ui.home;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.dao.bean.IndexFunnyForm;
import com.duanqu.qupai.tracking.UmengTrackingAgent;
import com.duanqu.qupai.ui.detail.TimelineDetailPageActivity;
import com.duanqu.qupai.ui.profile.ProfileActivity;
import com.duanqu.qupai.widget.CircularImageView;
import com.duanqu.qupai.widget.CircularImageViewAware;
import com.duanqu.qupai.widget.EmojiconTextView;
import com.duanqu.qupai.widget.internal.ViewCompat;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class TimelineFunnyLayout {
    private View view;
    public Context context;
    /**
     * Child views cached by the constructor; every bind writes into these and never calls
     * findViewById again.
     */
    private Holder holder;
    private static final int INDEX_FUNNY_COUNT_ZERO = 0;
    private static final int INDEX_FUNNY_COUNT_ONE = 1;
    private static final int INDEX_FUNNY_COUNT_TWO = 2;
    private static final int INDEX_FUNNY_COUNT_THREE = 3;

    public TimelineFunnyLayout(View view) {
        this.view = view;
        context = view.getContext();
        holder = new Holder(this.view);
        // Lets an adapter get this binder back from a recycled view through getTag instead of
        // building a new one.
        view.setTag(this);
    }

    public View getView() {
        return view;
    }

    /**
     * A null form leaves the card exactly as its last bind left it. A null item list counts as
     * zero items, which hides the whole thumbnail area.
     */
    public void setData(final IndexFunnyForm indexFunnyForm, ImageLoader imageLoader, DisplayImageOptions userOptions, DisplayImageOptions contentOptions) {
        if (indexFunnyForm != null) {
            // Applied on every bind because the card may be a recycled view.
            ViewCompat.setPreventCornerOverlap(holder.card);
            setHeadData(indexFunnyForm, imageLoader,userOptions);
            setContent(indexFunnyForm, indexFunnyForm.getList() == null ? 0 : indexFunnyForm.getList().size(), holder,imageLoader,contentOptions);
            setOnClick(indexFunnyForm);
        }
    }

    /**
     * Listeners are replaced on each bind and capture the current form, so a recycled card opens
     * the user or video it now shows. Slots without an item are GONE, and a GONE view receives no
     * taps, so the index lookups in the thumbnail handlers stay within the list.
     */
    private void setOnClick(final IndexFunnyForm indexFunnyForm) {
        holder.userIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UmengTrackingAgent.getInstance(context).sendEvent("home_op_funavatar");
                // Opens the profile of the subscriber's uid; the context cast requires an
                // Activity.
                ProfileActivity.show((Activity) context, indexFunnyForm.getSubscriber().getUid());
            }
        });
        holder.funny_content_first.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UmengTrackingAgent.getInstance(context).sendEvent("home_op_funvideo");
                // Opens the detail page for the item at index 0, which is the item shown in this
                // slot.
                TimelineDetailPageActivity.show((Activity) context, indexFunnyForm.getList().get(0).getCid(), 3);
            }
        });
        holder.funny_content_second.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UmengTrackingAgent.getInstance(context).sendEvent("home_op_funvideo");
                TimelineDetailPageActivity.show((Activity) context, indexFunnyForm.getList().get(1).getCid(), 3);
            }
        });
        holder.funny_content_third.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UmengTrackingAgent.getInstance(context).sendEvent("home_op_funvideo");
                TimelineDetailPageActivity.show((Activity) context, indexFunnyForm.getList().get(2).getCid(), 3);
            }
        });
        // Same target as the avatar tap, but this path sends no tracking event.
        holder.funny_user_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProfileActivity.show((Activity) context, indexFunnyForm.getSubscriber().getUid());
            }
        });

    }

    private void setHeadData(IndexFunnyForm indexFunnyForm, ImageLoader imageLoader, DisplayImageOptions userOptions) {
        if (indexFunnyForm != null) {
            // Only sex == 1 sets the activated state; any other value clears it, so a recycled
            // card never keeps the previous user's state.
            if (indexFunnyForm.getSubscriber().getSex() == 1) {
                holder.video_user_action_icon.setActivated(true);
            } else {
                holder.video_user_action_icon.setActivated(false);
            }
            //这里进行判断,如果memo有值,就用memo的值覆盖nickname显示
            if (indexFunnyForm.getSubscriber().getMemo() != null) {
                holder.user_name.setText(TextUtils.isEmpty(indexFunnyForm.getSubscriber().getMemo().toString().trim()) ? indexFunnyForm.getSubscriber().getNickName().trim() :
                        indexFunnyForm.getSubscriber().getMemo().toString().trim());
            } else {
                holder.user_name.setText(indexFunnyForm.getSubscriber().getNickName().trim());
            }
            // A null or empty signature hides the line entirely rather than leaving a blank row.
            if (TextUtils.isEmpty(indexFunnyForm.getSubscriber().getSignature()))
                holder.tv_desc.setVisibility(View.GONE);
            else {
                holder.tv_desc.setVisibility(View.VISIBLE);
                holder.tv_desc.setText(indexFunnyForm.getSubscriber().getSignature());
            }
            holder.funny_type.setText(indexFunnyForm.getButton().getText().toString());
            // Wrapping the icon in CircularImageViewAware routes the loaded avatar through that
            // adapter instead of a plain ImageView target.
            imageLoader.displayImage(indexFunnyForm.getSubscriber().getAvatar(), new CircularImageViewAware(holder.userIcon), userOptions);
        }
    }

    /**
     * Only counts 0 to 3 are handled directly. A larger count goes to default and shows the first
     * three items.
     */
    private void setContent(IndexFunnyForm indexFunnyForm, int count, Holder holder, ImageLoader imageLoader, DisplayImageOptions contentOptions) {
        // Example for count 2: items 0 and 1 fill the first two slots, while the third slot and
        // its play icon are set to GONE. Each case sets the visibility of every slot, so a
        // recycled card never shows stale thumbnails from an earlier, longer list.
        switch (count) {
            case INDEX_FUNNY_COUNT_ZERO:
                // Only the container is hidden; the slot views inside keep whatever state they
                // last had.
                holder.timeline_funny_content.setVisibility(View.GONE);
                break;
            case INDEX_FUNNY_COUNT_ONE:
                holder.timeline_funny_content.setVisibility(View.VISIBLE);
                String near_content_first = indexFunnyForm.getList().get(0).getThumbnailsUrl();
                // The image target is read through this.holder while the text goes through the
                // parameter; setData passes this.holder, so both refer to the same views.
                imageLoader.displayImage(near_content_first, this.holder.funny_content_first, contentOptions);
                holder.tv_content_dec_first.setText(indexFunnyForm.getList().get(0).getDescription().toString().trim());

                holder.img_play_small_first.setVisibility(View.VISIBLE);
                holder.img_play_small_second.setVisibility(View.GONE);
                holder.img_play_small_third.setVisibility(View.GONE);

                holder.funny_content_first.setVisibility(View.VISIBLE);
                holder.funny_content_second.setVisibility(View.GONE);
                holder.funny_content_third.setVisibility(View.GONE);
                break;
            case INDEX_FUNNY_COUNT_TWO:
                holder.timeline_funny_content.setVisibility(View.VISIBLE);
                near_content_first = indexFunnyForm.getList().get(0).getThumbnailsUrl();
                String near_content_second = indexFunnyForm.getList().get(1).getThumbnailsUrl();
                imageLoader.displayImage(near_content_first, this.holder.funny_content_first, contentOptions);
                imageLoader.displayImage(near_content_second, this.holder.funny_content_second, contentOptions);

                holder.tv_content_dec_first.setText(indexFunnyForm.getList().get(0).getDescription().toString().trim());
                holder.tv_content_dec_second.setText(indexFunnyForm.getList().get(1).getDescription().toString().trim());

                holder.img_play_small_first.setVisibility(View.VISIBLE);
                holder.img_play_small_second.setVisibility(View.VISIBLE);
                holder.img_play_small_third.setVisibility(View.GONE);

                holder.funny_content_first.setVisibility(View.VISIBLE);
                holder.funny_content_second.setVisibility(View.VISIBLE);
                holder.funny_content_third.setVisibility(View.GONE);
                break;
            case INDEX_FUNNY_COUNT_THREE:
                holder.timeline_funny_content.setVisibility(View.VISIBLE);
                near_content_first = indexFunnyForm.getList().get(0).getThumbnailsUrl();
                near_content_second = indexFunnyForm.getList().get(1).getThumbnailsUrl();
                String near_content_third = indexFunnyForm.getList().get(2).getThumbnailsUrl();
                imageLoader.displayImage(near_content_first, this.holder.funny_content_first, contentOptions);
                imageLoader.displayImage(near_content_second, this.holder.funny_content_second, contentOptions);
                imageLoader.displayImage(near_content_third, this.holder.funny_content_third, contentOptions);

                holder.tv_content_dec_first.setText(indexFunnyForm.getList().get(0).getDescription().toString().trim());
                holder.tv_content_dec_second.setText(indexFunnyForm.getList().get(1).getDescription().toString().trim());
                holder.tv_content_dec_third.setText(indexFunnyForm.getList().get(2).getDescription().toString().trim());

                holder.img_play_small_first.setVisibility(View.VISIBLE);
                holder.img_play_small_second.setVisibility(View.VISIBLE);
                holder.img_play_small_third.setVisibility(View.VISIBLE);

                holder.funny_content_first.setVisibility(View.VISIBLE);
                holder.funny_content_second.setVisibility(View.VISIBLE);
                holder.funny_content_third.setVisibility(View.VISIBLE);
                break;
            default:
                // Example for count 5: this re-enters with count 3, so items 0 to 2 are shown and
                // the rest are ignored.
                setContent(indexFunnyForm, INDEX_FUNNY_COUNT_THREE, holder, imageLoader, contentOptions);
                break;
        }
    }

    /**
     * Plain view cache for one card. It is filled only by this constructor, and the enclosing
     * class writes into it on each bind.
     */
    public class Holder {
        CircularImageView userIcon;
        EmojiconTextView user_name;
        ImageView video_user_action_icon;
        TextView tv_desc;
        TextView funny_type;
        CardView card;
        LinearLayout funny_user_layout;
        LinearLayout timeline_funny_content;
        FrameLayout funny_frame_content_first;
        FrameLayout funny_frame_content_second;
        FrameLayout funny_frame_content_third;

        ImageView img_play_small_first;
        ImageView img_play_small_second;
        ImageView img_play_small_third;

        ImageView funny_content_first;
        ImageView funny_content_second;
        ImageView funny_content_third;

        TextView tv_content_dec_first;
        TextView tv_content_dec_second;
        TextView tv_content_dec_third;

        public Holder(View view) {
            userIcon = (CircularImageView) view.findViewById(R.id.item_video_in_list_user_icon);
            user_name = (EmojiconTextView) view.findViewById(R.id.item_video_in_list_name);
            video_user_action_icon = (ImageView) view.findViewById(R.id.item_video_in_list_user_type);
            tv_desc = (TextView) view.findViewById(R.id.item_video_in_describe);
            funny_type = (TextView) view.findViewById(R.id.tv_funny);
            card = (CardView) view.findViewById(R.id.card_view);
            funny_user_layout = (LinearLayout) view.findViewById(R.id.timeline_funny_user);
            timeline_funny_content = (LinearLayout) view.findViewById(R.id.layout_index_funny_content);
            funny_frame_content_first = (FrameLayout) view.findViewById(R.id.timeline_funny_frame_container_first);
            funny_frame_content_second = (FrameLayout) view.findViewById(R.id.timeline_funny_frame_container_second);
            funny_frame_content_third = (FrameLayout) view.findViewById(R.id.timeline_funny_frame_container_third);

            img_play_small_first = (ImageView) view.findViewById(R.id.image_view_play_small_first);
            img_play_small_second = (ImageView) view.findViewById(R.id.image_view_play_small_second);
            img_play_small_third = (ImageView) view.findViewById(R.id.image_view_play_small_third);

            funny_content_first = (ImageView) view.findViewById(R.id.timeline_funny_content_first);
            funny_content_second = (ImageView) view.findViewById(R.id.timeline_funny_content_second);
            funny_content_third = (ImageView) view.findViewById(R.id.timeline_funny_content_third);

            tv_content_dec_first = (TextView) view.findViewById(R.id.item_video_in_list_video_describe_first);
            tv_content_dec_second = (TextView) view.findViewById(R.id.item_video_in_list_video_describe_second);
            tv_content_dec_third = (TextView) view.findViewById(R.id.item_video_in_list_video_describe_third);
        }
    }
}
