/*
 * Binds a caller-supplied list of SubscriberForm search results into RecyclerView rows, and from
 * each row lets the user follow someone, send a friend request or open a profile. getViewHolder
 * inflates a UserHolder, and populateViewHolder fills it from the list: display name, an action
 * button that depends on the relation value, gender icon, avatar and signature. Tapping the action
 * button calls followRequest or addFriendRequest. On success these update the same SubscriberForm
 * object's relation and restyle the row through changeTextStyle. The Context must be castable to
 * BaseActivity for requests and to Activity for opening profiles.
 */
package com.duanqu.qupai.ui.friend;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.bean.SubscriberForm;
import com.duanqu.qupai.dao.http.loader.FriendsSendRequest;
import com.duanqu.qupai.dao.http.loader.UserFollowLoader;
import com.duanqu.qupai.ui.adapter.IRecyclerViewIntermediary;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.ui.profile.ProfileActivity;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.utils.ToastUtil;
import com.duanqu.qupai.widget.CircularImageView;
import com.duanqu.qupai.widget.CircularImageViewAware;
import com.duanqu.qupai.widget.EmojiconTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class SearchUserIntermediary implements IRecyclerViewIntermediary {
    protected ImageLoader mImageLoader = ImageLoader.getInstance();

    /**
     * Avatar options: the default head drawable stands in while loading, on failure and for an
     * empty URI, and loaded bitmaps are cached in memory and on disk.
     */
    protected DisplayImageOptions mOptionsCover = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .showImageForEmptyUri(R.drawable.icn_head_default)
            .showImageOnFail(R.drawable.icn_head_default)
            .showImageOnLoading(R.drawable.icn_head_default)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .bitmapConfig(Bitmap.Config.ARGB_8888).build();
    /**
     * The constructor replaces this with the caller's list object, not a copy, so later changes
     * the caller makes to that list show up in getItemCount and getItem.
     */
    private List<SubscriberForm> mDataList = new ArrayList<>();
    private Context mContext;
    public SearchUserIntermediary(Context context, List<SubscriberForm> list){
        mContext = context;
        this.mDataList = list;
    }
    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(ViewGroup parent, int viewType) {
        // Inflates with FontUtil so the row's text gets the app font; the row is not attached to
        // the parent here.
        View view = FontUtil.applyFontByInflate(mContext,R.layout.search_user_item, parent,false);
        UserHolder holder =  new UserHolder(view);
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the one search_user_item layout, so a single view type is reported.
        return 0;
    }

    @Override
    public void populateViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final UserHolder holder = (UserHolder)viewHolder;
        final SubscriberForm userForm = mDataList.get(position);
        // A null entry leaves the holder as it was last bound, including its tag and click
        // listeners.
        if(userForm!=null){
            holder.rootLayout.setBackgroundResource(R.drawable.bg_card_embossed);
            // Tagging the button with the bound form lets the async request callbacks check
            // whether this recycled holder still shows the same user.
            holder.follow_layout.setTag(userForm);
            String name = userForm.getNickName();
            String signature = userForm.getSignature();
            // An empty nickname shows no_name even when a memo exists. Otherwise a non-empty memo
            // wins: nickname "A" with memo "B" shows "B", and with an empty memo shows "A".
            if(TextUtils.isEmpty(name)){
                holder.userName.setText(mContext.getString(R.string.no_name));
            }else {
                if(!TextUtils.isEmpty(userForm.getMemo())){
                    holder.userName.setText(userForm.getMemo());
                }else {
                    holder.userName.setText(name);
                }

            }
            // Relation 0 hides the button. Relation 1 shows yet_atted, relation 4 shows
            // waiting_accept and relation -1 shows try_addfriends, all as plain text.
            if(userForm.getRelation() == 0){
                holder.follow_layout.setVisibility(View.GONE);
            }else if(userForm.getRelation() == 1){
                holder.follow_layout.setVisibility(View.VISIBLE);
                holder.tv_follow.setText(mContext.getString(R.string.yet_atted));
                holder.follow_img.setVisibility(View.GONE);
                changeTextStyle(holder.tv_follow,holder.follow_layout,false);
            }else if(userForm.getRelation() == 4){
                holder.follow_layout.setVisibility(View.VISIBLE);
                holder.tv_follow.setText(mContext.getString(R.string.waiting_accept));
                holder.follow_img.setVisibility(View.GONE);
                changeTextStyle(holder.tv_follow,holder.follow_layout,false);

            }else if(userForm.getRelation() == -1){
                holder.follow_layout.setVisibility(View.VISIBLE);
                holder.tv_follow.setText(mContext.getString(R.string.try_addfriends));
                holder.follow_img.setVisibility(View.GONE);
                changeTextStyle(holder.tv_follow,holder.follow_layout,false);
            }else {
                // Every other relation value, 2 and 3 included, shows the icon and a button-styled
                // label. isCanFollow picks att over addfriends, matching the request the click
                // handler will send.
                holder.follow_layout.setVisibility(View.VISIBLE);
                holder.follow_img.setVisibility(View.VISIBLE);
                if(userForm.isCanFollow()){
                    holder.tv_follow.setText(mContext.getString(R.string.att));
                }else {
                    holder.tv_follow.setText(mContext.getString(R.string.addfriends));
                }
                changeTextStyle(holder.tv_follow,holder.follow_layout,true);
            }
            // A negative sex value disables the icon. Value 1 activates it, and any other
            // non-negative value leaves it enabled but not activated.
            if(userForm.getSex()<0){
                holder.gender.setEnabled(false);
            }else {
                holder.gender.setEnabled(true);
                holder.gender.setActivated(userForm.getSex()==1?true:false);
            }
            String iconUrl = userForm.getAvatar();
            if (!TextUtils.isEmpty(iconUrl)) {
                mImageLoader.displayImage(iconUrl, new CircularImageViewAware(holder.userPic), mOptionsCover);
            } else {
                // With no URL, any load still pending on this recycled view is cancelled first, so
                // an older avatar cannot land on top of the default head.
                mImageLoader.cancelDisplayTask(new CircularImageViewAware(holder.userPic));
                holder.userPic.setImageResource(R.drawable.icn_head_default);
            }
            holder.userDesc.setText(signature);
            // A null or empty signature ends up as empty text, which hides the line instead of
            // leaving a blank gap.
            if(holder.userDesc.getText().toString().equals("")){
                holder.userDesc.setVisibility(View.GONE);
            }else {
                holder.userDesc.setVisibility(View.VISIBLE);
            }

            holder.follow_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item is looked up again at click time, using the position captured at
                    // bind time. Only relation 2 or 3 sends a request, so other values reaching
                    // the else branch above do nothing on tap.
                    SubscriberForm subscriberForm = (SubscriberForm)getItem(position);
                    if (subscriberForm.getRelation() == 2 || subscriberForm.getRelation()==3) {
                        if(subscriberForm.isCanFollow()){
                            followRequest(holder,position);
                        }else {
                            addFriendRequest(holder,position);
                        }

                    }
                }
            });
            holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the profile of the form captured at bind time and passes the row
                    // position along with the uid.
                    ProfileActivity.show((Activity)mContext, userForm.getUid(), position);
                }
            });
        }
    }
    /**
     * Follows the user at position. On success the model's relation is set to 1 and the button
     * switches to yet_atted text. On failure a toast is shown.
     */
    private void followRequest(final UserHolder holder, final int position){
        // The token client comes from the hosting BaseActivity, so the request can only be made
        // from such an activity.
        final UserFollowLoader followLoader = new UserFollowLoader(((BaseActivity) mContext).getTokenClient());
        final SubscriberForm form = (SubscriberForm) getItem(position);
        List<Object> args = new ArrayList<Object>();
        // The loader's single argument is the target uid, boxed as a Long.
        args.add(Long.valueOf(((SubscriberForm) getItem(position)).getUid()));
        followLoader.init(new LoadListenner() {
            @Override
            public void onLoadEnd(Object data, int statecode, DataLoader.LoadType operation) {
                // The model changes before the tag check, so a recycled row still shows the new
                // relation the next time this form is bound.
                form.setRelation(1);
                // Reference comparison: if the holder now shows a different form, its views are
                // left alone.
                if(holder.follow_layout.getTag() != form){
                    return;
                }
                holder.tv_follow.setText(mContext.getString(R.string.yet_atted));
                holder.follow_img.setVisibility(View.GONE);
                changeTextStyle(holder.tv_follow,holder.follow_layout,false);
            }

            @Override
            public void onLoadError(int errorCode, Object obj, DataLoader.LoadType operation) {
                // Error code 10005 selects the network_error message; every other code shows
                // userForm_error.
                if(errorCode == 10005){
                    ToastUtil.showToast(mContext,mContext.getResources().getString(R.string.network_error));
                }else {
                    ToastUtil.showToast(mContext,mContext.getResources().getString(R.string.userForm_error));
                }
            }
        }, null, args);
        followLoader.loadData(DataLoader.LoadType.RELOAD);
    }
    /**
     * Sends a friend request for the user at position. On success it stores relation -1 and, if
     * the holder still shows that form, switches the button to plain try_addfriends text. Failures
     * only show a toast and leave the model unchanged.
     */
    private void addFriendRequest(final UserHolder holder, final int position){
        FriendsSendRequest sendRequest = new FriendsSendRequest(((BaseActivity) mContext).getTokenClient());
        final SubscriberForm form = (SubscriberForm) getItem(position);
        List<Object> args = new ArrayList<Object>();
        args.add(Long.valueOf(((SubscriberForm) getItem(position)).getUid()));
        sendRequest.init(new LoadListenner() {
            @Override
            public void onLoadError(int errorCode, Object obj, DataLoader.LoadType operation) {
                if(errorCode == 10005){
                    ToastUtil.showToast(mContext,mContext.getResources().getString(R.string.network_error));
                }else {
                    ToastUtil.showToast(mContext,mContext.getResources().getString(R.string.addfriends_error));
                }
            }

            @Override
            public void onLoadEnd(Object data, int statecode, DataLoader.LoadType operation) {
                form.setRelation(-1);
                if(holder.follow_layout.getTag() != form){
                    return;
                }
                holder.tv_follow.setText(mContext.getString(R.string.try_addfriends));
                holder.follow_img.setVisibility(View.GONE);
                changeTextStyle(holder.tv_follow,holder.follow_layout,false);
            }
        }, null, args);
        sendRequest.loadData(DataLoader.LoadType.RELOAD);
    }
    /**
     * Button style uses white text on the follow selector. Label style uses the followcolor text
     * on a fully transparent background, so the same layout serves both states.
     */
    private void changeTextStyle(TextView tv,ViewGroup layput,boolean isButton){
        if(isButton){
            tv.setTextColor(Color.WHITE);
            layput.setBackgroundResource(R.drawable.selector_followbtn);
        }else {
            tv.setTextColor(mContext.getResources().getColor(R.color.followcolor));
            layput.setBackgroundColor(0x00000000);
        }
    }

    @Override
    public int getItemId(int position) {
        // The id is simply the adapter position, so ids shift when items are inserted or removed.
        return position;
    }
    /**
     * Looks up each child view once per inflated row, so binding only sets values and never
     * searches the view tree.
     */
    public final class UserHolder extends RecyclerView.ViewHolder {
        //头像
        public CircularImageView userPic;
        //用户名
        public EmojiconTextView userName;
        //描述信息
        public TextView userDesc;
        //关注按钮
        public LinearLayout follow_layout;
        public TextView tv_follow;
        public ImageView follow_img;
        public ImageView new_friends;
        public ImageView gender;
        public LinearLayout rootLayout;

        public UserHolder(View itemView) {
            super(itemView);
            rootLayout = (LinearLayout) itemView.findViewById(R.id.root_linear);
            userPic = (CircularImageView) itemView.findViewById(R.id.fv_user_icon);
            userName = (EmojiconTextView) itemView.findViewById(R.id.cards_user_name);
            userDesc = (TextView) itemView.findViewById(R.id.tv_user_descript);
            follow_layout = (LinearLayout) itemView.findViewById(R.id.follow_layout);
            tv_follow = (TextView) itemView.findViewById(R.id.tv_follow);
            follow_img = (ImageView) itemView.findViewById(R.id.follow_img);
            new_friends= (ImageView) itemView.findViewById(R.id.new_friends);
            gender = (ImageView) itemView.findViewById(R.id.cards_user_sex);

        }
    }
}
