/*
 * Lists contacts from a linked open account as search results, reading rows from the item list
 * held by the CommonAdapterHelper on every call. getView binds each row from an OpenFriendForm:
 * contacts not matched to a registered user get a checkbox whose state comes from the selected
 * list of open user ids. Matched contacts get an action area whose look depends on the form's
 * relation value and on the sent-request ids kept by InviteSingleActivity. Tapping that area for a
 * stranger or second-level friend sends a friend request, and on success the row, the form's
 * relation and the activity's id list are updated. A SectionIndexer maps a "#A-Z" index bar to
 * list positions.
 */
package com.duanqu.qupai.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.duanqu.qupai.Interface.CommonAdapterHelper;
import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.OpenFriendForm;
import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.bean.RelationType;
import com.duanqu.qupai.dao.bean.SubscriberForm;
import com.duanqu.qupai.dao.http.loader.FriendsSendRequest;
import com.duanqu.qupai.ui.friend.invite.InviteSingleActivity;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.utils.StringMatcher;
import com.duanqu.qupai.utils.ToastUtil;
import com.duanqu.qupai.widget.CircularImageView;
import com.duanqu.qupai.widget.CircularImageViewAware;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class OpenFriendSearchAdapter extends BaseAdapter {
    private Context mContext;
    protected CommonAdapterHelper mCommonAdapterHelper;
    public  LayoutInflater mInflater;
    public ImageLoader mImageLoader;
    /**
     * Open user ids, as strings, that are currently ticked. select adds without checking for
     * duplicates and unSelect removes one occurrence, so the same id selected twice needs two
     * unSelect calls to clear.
     */
    List<String> selected;

    /**
     * Index bar labels: index 0 is '#', which getPositionForSection treats as the digit group, and
     * indexes 1 to 26 are the letters.
     */
    private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    /**
     * The default portrait shows while loading and on failure, and bitmaps are decoded as RGB_565
     * and cached in memory and on disk.
     */
    private DisplayImageOptions mOptionsUserIcon = new DisplayImageOptions.Builder()
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .showImageOnFail(R.drawable.default_portrait)
            .showImageOnLoading(R.drawable.default_portrait)
            .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
            .cacheOnDisk(true).build();
    public SectionIndexer indexer = new SectionIndexer() {

        @Override
        public int getSectionForPosition(int arg0) {
            // Every position reports section 0.
            return 0;
        }

        @Override
        public int getPositionForSection(int arg0) {// 手指滑动时list对应的滑动位置
            // Scans rows in order and returns the first row whose index key matches the section,
            // or 0 if none does. Example: section 2 is 'B' in "#ABC...", so the first row whose
            // key matches "B" is returned.
            for (int i = 0; i < getCount(); i++) {
                // Section 0 ('#') matches the first row whose key matches any digit from 0 to 9.
                if (arg0 == 0) {
                    for (int j = 0; j <= 9; j++) {
                        SubscriberForm ff = (SubscriberForm) getItem(i);
                        if (StringMatcher.match(ff.getItemForIndex(), String.valueOf(j)))
                            return i;
                    }
                } else {
                    SubscriberForm ff = (SubscriberForm) getItem(i);
                    if (StringMatcher.match(ff.getItemForIndex(), String.valueOf(mSections.charAt(arg0))))
                        return i;
                }
            }
            return 0;
        }

        @Override
        public Object[] getSections() {
            // One single-character string per label, giving 27 sections.
            String[] sections = new String[mSections.length()];
            for (int i = 0; i < mSections.length(); i++)
                sections[i] = String.valueOf(mSections.charAt(i));
            return sections;
        }
    };

    public void select(String position){
        selected.add(position);
    }

    public void unSelect(String position){
        selected.remove(position);
    }

    /**
     * The helper owns the item list and this adapter only reads it, so changes to that list reach
     * the view after notifyDataSetChanged.
     */
    public OpenFriendSearchAdapter(Context context,CommonAdapterHelper commonGroupAdapterHelper) {
        mImageLoader = ImageLoader.getInstance();
        mContext = context;
        mCommonAdapterHelper=commonGroupAdapterHelper;
        mInflater = LayoutInflater.from(mContext);
        selected = new ArrayList<>();
    }

    @Override
    public int getCount() {
        // Nothing is cached, so the count follows the helper's list as it is right now.
        List<Object> list=(List<Object>) mCommonAdapterHelper.getItemList();
        int size=list.size();

        return size;
    }

    @Override
    public Object getItem(int position) {
        int size= ((ArrayList<Object>) mCommonAdapterHelper.getItemList()).size();
        // Out-of-range positions give null instead of throwing, and getView then skips binding.
        return position>=0&&position<size? ((ArrayList<Object>) mCommonAdapterHelper.getItemList()).get(position):null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds the row's child views once per inflated row so recycled rows skip findViewById.
     */
    public final class ViewHolder {
        public CircularImageView userAvatar;
        public TextView userName;
        public CheckBox cbFriend;
        public LinearLayout lLayoutAddFriends;
        public TextView tvAddFriends;
        public ImageView ivPlus;

        public ViewHolder(View v) {
            userAvatar = (CircularImageView) v.findViewById(R.id.user_avatar);
            userName = (TextView) v.findViewById(R.id.user_name);
            cbFriend = (CheckBox) v.findViewById(R.id.cb_friend);
            lLayoutAddFriends = (LinearLayout) v.findViewById(R.id.lLayout_add_friends);
            tvAddFriends = (TextView) v.findViewById(R.id.tv_add_friends);
            ivPlus = (ImageView) v.findViewById(R.id.iv_plus);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates only when no recycled row is offered; a recycled row carries its holder in its
        // tag.
        if (convertView == null) {
            convertView = FontUtil.applyFontByInflate(mContext,
                    R.layout.adapter_select_open_friend_item, null, false);
            holder = new ViewHolder(convertView);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final OpenFriendForm sbf = (OpenFriendForm) getItem(position);

        if (sbf != null) {

            String iconurl = sbf.getAvatarUrl();
            // With no avatar url, any pending load on this recycled view is cancelled first so a
            // late image from an earlier row cannot replace the default portrait.
            if (!TextUtils.isEmpty(iconurl))
                mImageLoader.displayImage(iconurl,
                        new CircularImageViewAware(holder.userAvatar),
                        mOptionsUserIcon);
            else {
                mImageLoader.cancelDisplayTask(new CircularImageViewAware(holder.userAvatar));
                holder.userAvatar.setImageResource(R.drawable.default_portrait);
            }
            // isMatched chooses the layout: unmatched contacts get the checkbox, matched ones get
            // the action area.
            if(!sbf.isMatched()){
                bindUnJoinedViewData(sbf, holder);
            }else {
                bindJoinedViewData(sbf,holder);
            }

        }
        return convertView;
    }

    /**
     * 为单个朋友配置信息
     * @param sbf
     * @param holder
     */
    private void bindJoinedViewData(OpenFriendForm sbf,final ViewHolder holder){
        // Fills the user_info format string with the screen name and the nickname.
        holder.userName.setText(String.format(mContext.getString(R.string.user_info), sbf.getScreenName(), sbf.getNickName()));
        holder.cbFriend.setVisibility(View.GONE);
        //显示中间布局
        holder.lLayoutAddFriends.setVisibility(View.VISIBLE);
        // The tag records which form this row shows now; the request callback compares against it
        // so a row recycled for another contact is not restyled.
        holder.lLayoutAddFriends.setTag(sbf);
        if(mContext instanceof InviteSingleActivity) {
            List<Long> sendRequestIds = ((InviteSingleActivity) mContext).sendRequestIDs;
            // A uid already in the activity's sent list takes priority over the relation value, so
            // the row shows the sent state even if the form's relation was never updated.
            if (sendRequestIds != null && sendRequestIds.contains(sbf.getUid())) {
                caseAlreadySend(holder);
                return;
            }
        }
        // Relation values outside the listed cases change nothing further in the action area.
        RelationType rt = RelationType.fromInt(sbf.getRelation());
        switch (rt) {
            // 已经关注

            case Friend:
                caseFriend(holder);
                break;
            // 二度好友
            case SecondLevelFriend:
                caseNonFriend(holder, sbf);
                break;
            // 陌生人
            case Stranger:
                caseNonFriend(holder, sbf);
                break;
            case AlreadySend:
                caseAlreadySend(holder);
                break;
            default:
                break;
        }
    }

    /**
     * changeTextStyle with true gives white text on the follow background, styling the area as a
     * button with a plus icon.
     */
    private void caseNonFriend(final ViewHolder holder,final OpenFriendForm sbf){
        holder.tvAddFriends.setVisibility(View.VISIBLE);
        holder.tvAddFriends
                .setText(R.string.invite_follow_who_follow_me);
        holder.ivPlus
                .setVisibility(View.VISIBLE);
        changeTextStyle(holder.tvAddFriends,
                holder.lLayoutAddFriends, true);
        // Only this path binds the click listener. The other paths clear it, and onClick
        // re-reads the relation and does nothing unless the user is a stranger or second-level
        // friend.
        bindItemListener(sbf, holder);
    }

    /**
     * Removing the listener matters because a recycled row may still hold the one set by
     * bindItemListener.
     */
    private void caseFriend(final ViewHolder holder){
        holder.tvAddFriends.setVisibility(View.VISIBLE);
        holder.tvAddFriends.setText(R.string.already_follow);
        holder.ivPlus.setVisibility(View.GONE);
        changeTextStyle(holder.tvAddFriends, holder.lLayoutAddFriends, false);
        holder.lLayoutAddFriends.setOnClickListener(null);
    }


    /**
     * Same non-tappable gray style as caseFriend, with the sent label instead of the followed one.
     */
    private void caseAlreadySend(final ViewHolder holder){
        holder.tvAddFriends.setVisibility(View.VISIBLE);
        holder.lLayoutAddFriends.setOnClickListener(null);
        holder.tvAddFriends
                .setText(R.string.already_send_verify);
        holder.ivPlus.setVisibility(View.GONE);
        changeTextStyle(holder.tvAddFriends,
                holder.lLayoutAddFriends, false);
    }


    /**
     * 为每个Item绑定相应的事件监测,基本上就是添加朋友的事件绑定
     * @param sbf
     * @param holder
     */
    private void bindItemListener(final OpenFriendForm sbf, final ViewHolder holder){
        //添加朋友事件绑定
        holder.lLayoutAddFriends
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The relation is read again at tap time, so a second tap after a
                        // successful request, when the relation is AlreadySend, sends nothing.
                        RelationType rt = RelationType.fromInt(sbf.getRelation());
                        if (rt == RelationType.SecondLevelFriend|| rt==RelationType.Stranger) {
                            // The context must be a BaseActivity, whose token client authorizes
                            // the request; the only argument is the target uid.
                            FriendsSendRequest sendRequest=new FriendsSendRequest(((BaseActivity)mContext).getTokenClient());
                            List<Object> args=new ArrayList<Object>();
                            args.add(sbf.getUid());
                            sendRequest.init(new LoadListenner() {
                                @Override
                                public void onLoadError(int errCode, Object response, DataLoader.LoadType eType) {
                                    // Only error code 10005 shows a toast; any other error leaves
                                    // the row unchanged with no message.
                                    if (errCode == 10005) {
                                        ToastUtil.showToast(mContext,R.string.verify_failed_10005);
                                    }
                                }

                                @SuppressLint("ResourceAsColor")
                                @Override
                                public void onLoadEnd(Object response, int totalCount, DataLoader.LoadType eType) {
                                    // Restyles only if this row still shows sbf; the form and the
                                    // activity's list below are updated either way, so a recycled
                                    // row shows the new state on its next bind.
                                    if (holder.lLayoutAddFriends.getTag() == sbf) {
                                        changeTextStyle(holder.tvAddFriends,
                                                holder.lLayoutAddFriends, false);
                                        holder.tvAddFriends
                                                .setText(mContext
                                                        .getString(R.string.already_send_verify));
                                        holder.ivPlus.setVisibility(View.GONE);
                                        holder.tvAddFriends.setTextColor(mContext.getResources()
                                                .getColor(R.color.text_gray));
                                    }
                                    // With the relation set to AlreadySend, later binds show the
                                    // sent state and later taps send nothing.
                                    sbf.setRelation(RelationType.AlreadySend.getValue());

                                    if(mContext instanceof InviteSingleActivity){
                                        ((InviteSingleActivity)mContext).addSendRequestUID(sbf.getUid());
                                    }
                                }
                            },null,args);
                            sendRequest.loadData(DataLoader.LoadType.RELOAD);

                        }
                    }
                });
    }


    /**
     * isButton true gives white text on the btn_follow drawable; false gives gray text on a
     * transparent background, used for the states that cannot be tapped.
     */
    private void changeTextStyle(TextView tv, ViewGroup followLayout,
                                 boolean isButton) {
        if (isButton) {
            tv.setTextColor(Color.WHITE);
            followLayout.setBackgroundResource(R.drawable.btn_follow);
        } else {
            tv.setTextColor(mContext.getResources().getColor(R.color.text_gray));
            followLayout.setBackgroundColor(Color.TRANSPARENT);
        }
    }


    private void  bindUnJoinedViewData(OpenFriendForm sbf,ViewHolder holder){
        // Unmatched rows show the nickname from the open account.
        holder.userName.setText(sbf.getOpenNickName().toString());
        // The id string is both the checkbox tag and the key looked up in selected, so select and
        // unSelect must be given the same string form.
        String uid=String.valueOf(sbf.getOpenUserId());
        holder.cbFriend.setTag(uid);
        holder.cbFriend.setVisibility(View.VISIBLE);
        holder.lLayoutAddFriends.setVisibility(View.GONE);
        // The checked state is set in both directions because the checkbox may come from a
        // recycled row.
        if (selected.contains(uid))
            holder.cbFriend.setChecked(true);
        else
            holder.cbFriend.setChecked(false);
    }
}
