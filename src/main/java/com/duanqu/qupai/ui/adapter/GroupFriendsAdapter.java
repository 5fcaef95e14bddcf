/*
 * Builds a sectioned friend list from the OpenFriendListFrom held by the helper passed in. When
 * the match list is empty there is one section of noMatch entries; otherwise there are two, with
 * match first and noMatch second. Every count, item and header call re-reads the helper's list, so
 * the layout follows whatever that list holds at call time. Match rows show a relation button that
 * can send a friend request through FriendsSendRequest, while noMatch rows show an invite checkbox
 * whose state comes from the selected id list. getItem sets lastData as a side effect, and each
 * row binder reads it straight after to hide the divider on a section's last row.
 */
package com.duanqu.qupai.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duanqu.qupai.Interface.CommonAdapterHelper;
import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.OpenFriend;
import com.duanqu.qupai.bean.OpenFriendListFrom;
import com.duanqu.qupai.bean.SystemRmdUserForm;
import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.bean.RelationType;
import com.duanqu.qupai.dao.http.loader.FriendsSendRequest;
import com.duanqu.qupai.ui.friend.invite.InviteSingleActivity;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.utils.ToastUtil;
import com.duanqu.qupai.widget.CircularImageView;
import com.duanqu.qupai.widget.CircularImageViewAware;
import com.duanqu.qupai.widget.FullText;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class GroupFriendsAdapter extends SectionedBaseAdapter {

    public Context mContext;

    public LayoutInflater mInflater;

    private DataLoader mLoader;

    /**
     * True when the item most recently returned by getItem was the last one of its list. getItem
     * writes it and the row binders read it right after, so the two calls must stay in that order.
     */
    private boolean lastData = false;

    /**
     * Section indexes used when two sections exist: 0 holds the match list and 1 the noMatch list.
     */
    private static int IS_MATCH = 0;
    private static int IS_MATCHED_NEW = 1;
    private static int UNFOLLOW = 0;
    public int mFriendType = 0;

    public Boolean mIsMatch = false;

    public ArrayList<OpenFriend> mFriendsList = new ArrayList<OpenFriend>();
    public ImageLoader mImageLoader = ImageLoader.getInstance();

    protected CommonAdapterHelper mCommonAdapterHelper;

    /**
     * Avatar options: the default portrait shows while loading and on failure, RGB_565 uses 2
     * bytes per pixel instead of 4, and results are cached in memory and on disk.
     */
    private DisplayImageOptions mOptionsUserIcon = new DisplayImageOptions.Builder()
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).showImageOnFail(R.drawable.default_portrait)
            .showImageOnLoading(R.drawable.default_portrait).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
            .cacheOnDisk(true).build();

    /**
     * Open user ids, as strings, whose invite checkbox shows checked. getMathedNewView reads this
     * on every bind so that a recycled row shows the right state.
     */
    List<String> selected;
    List<String> added = new ArrayList<String>();

    /**
     * Adds without a duplicate check. Because unSelect removes only one occurrence, an id selected
     * twice stays checked after a single unSelect.
     */
    public void select(String item) {
        selected.add(item);
    }

    public void unSelect(String item) {
        selected.remove(item);
    }

    @SuppressLint("UseSparseArrays")
    public GroupFriendsAdapter(Context context, CommonAdapterHelper mCommonGroupAdapterHelper, int requestType, boolean isMatch) {
        super();
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mCommonAdapterHelper = mCommonGroupAdapterHelper;
        mFriendType = requestType;
        mIsMatch = isMatch;
        selected = new ArrayList<String>();
    }

    /**
     * In single-section mode the section argument is ignored and position indexes noMatch. With
     * two sections, section 0 indexes match and section 1 indexes noMatch. For example, with 3
     * noMatch entries, position 2 returns the third entry and sets lastData true, while position 1
     * sets it false.
     */
    public Object getItem(int section, int position) {
        Log.d("GroupAdapter", "position:+" + position);
        if (getSectionCount() == 1) {//没有匹配的好友
            OpenFriendListFrom openFriendListFrom = (OpenFriendListFrom) mCommonAdapterHelper.getItemList();
            List<OpenFriend> openFriends = openFriendListFrom.getNoMatch();
            lastData = position == openFriends.size() - 1;
            return openFriends.get(position);
        } else if (section == IS_MATCH) {
            OpenFriendListFrom openFriendListFrom = (OpenFriendListFrom) mCommonAdapterHelper.getItemList();
            List<SystemRmdUserForm> openFriends = openFriendListFrom.getMatch();
            if (openFriends == null) {
                lastData = false;
                return 0;
            } else {
                lastData = !((openFriends.size() - 1) != position);
                return openFriends.get(position);
            }
        } else if (section == IS_MATCHED_NEW) {
            OpenFriendListFrom openFriendListFrom = (OpenFriendListFrom) mCommonAdapterHelper.getItemList();
            List<OpenFriend> openFriends = openFriendListFrom.getNoMatch();
            Log.e("getCountForSection", openFriends.size() + "");
            Log.e("getCountForSection", openFriends.get(position) + "");
            if (openFriends == null) {
                return 0;
            } else {
                lastData = !((openFriends.size() - 1) != position);
                return openFriends.get(position);
            }
        }
        // Reached only for a section index other than 0 or 1 in two-section mode; the position
        // itself is returned.
        return position;
    }

    /**
     * Every item gets id 0.
     */
    public long getItemId(int section, int position) {
        return 0;
    }

    /**
     * There are two sections only when the match list has at least one entry; an empty match list
     * collapses the view to the single noMatch section.
     */
    @Override
    public int getSectionCount() {
        OpenFriendListFrom openFriendListFrom = (OpenFriendListFrom) mCommonAdapterHelper.getItemList();
        List<SystemRmdUserForm> match = openFriendListFrom.getMatch();
        if (match.size() > 0) {
            return 2;
        }
        return 1;
    }

    @Override
    public int getCountForSection(int section) {
        if (getSectionCount() == 1) {
            OpenFriendListFrom openFriendListFrom = (OpenFriendListFrom) mCommonAdapterHelper.getItemList();
            List<OpenFriend> noMatch = openFriendListFrom.getNoMatch();
            if (noMatch != null) {
                return noMatch.size();
            }
        } else {
            if (section == IS_MATCH) {
                OpenFriendListFrom openFriendListFrom = (OpenFriendListFrom) mCommonAdapterHelper.getItemList();
                List<SystemRmdUserForm> match = openFriendListFrom.getMatch();
                if (match != null) {
                    return match.size();
                }
            } else if (section == IS_MATCHED_NEW) {
                OpenFriendListFrom openFriendListFrom = (OpenFriendListFrom) mCommonAdapterHelper.getItemList();
                List<OpenFriend> noMatch = openFriendListFrom.getNoMatch();
                if (noMatch != null) {
                    return noMatch.size();
                }
            }

        }
        return 0;
    }

    @Override
    public View getItemView(int section, int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when no recycled view is offered. The Holder is stored as its
        // tag so later binds skip the findViewById lookups.
        if (convertView == null) {
            convertView = FontUtil.applyFontByInflate(mContext, R.layout.item_open_friend_list, null, false);
            Holder holder = new Holder();
            convertView.setTag(holder);
            holder.userPic = (CircularImageView) convertView.findViewById(R.id.userPic);
            holder.userName = (TextView) convertView.findViewById(R.id.userName);
            holder.open_username = (FullText) convertView.findViewById(R.id.open_username);
            holder.tv_follow = (TextView) convertView.findViewById(R.id.tv_follow);
            holder.cb_isInvite = (CheckBox) convertView.findViewById(R.id.cb_isInvite);
            holder.ivPlus = (ImageView) convertView.findViewById(R.id.iv_plus);
            holder.bottomLine = (ImageView) convertView.findViewById(R.id.bottom_line);
            holder.followLayout = (ViewGroup) convertView.findViewById(R.id.fl_follow);
            holder.msg_unread_indicator_image = (ImageView) convertView.findViewById(R.id.msg_unread_indicator_image);
        }
        Holder holder = (Holder) convertView.getTag();
        // Both branches reset open_username and the unread indicator, because the same row layout
        // is reused for both sections.
        if (getSectionCount() == 1) {
            holder.msg_unread_indicator_image.setVisibility(View.GONE);
            holder.open_username.setVisibility(View.GONE);
            getMathedNewView(holder, position, convertView);
        } else {
            holder.msg_unread_indicator_image.setVisibility(View.GONE);
            // Section 0 here is the same value as IS_MATCH.
            if (section == 0) {
                holder.open_username.setVisibility(View.VISIBLE);
                getIsMathView(holder, position);
            } else if (section == IS_MATCHED_NEW) {
                holder.open_username.setVisibility(View.GONE);
                getMathedNewView(holder, position, convertView);
            }
        }
        return convertView;
    }

    /**
     * With isButton true the label is white on the send-request background. False gives the
     * content text colour on a transparent background, which the friend and already-sent states
     * use.
     */
    private void changeTextStyle(TextView tv, ViewGroup followLayput, boolean isButton) {
        if (isButton) {
            tv.setTextColor(Color.WHITE);
            followLayput.setBackgroundResource(R.drawable.btn_sendrequest);
        } else {
            tv.setTextColor(mContext.getResources().getColor(R.color.common_content_content));
            followLayput.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Binds a match row. The follow area's click listener is cleared and its tag set to this form
     * before any state branch runs. That way a recycled row never keeps the previous user's
     * listener, and a pending request result can tell whether the row still shows its user.
     */
    private void getIsMathView(final Holder holder, int position) {
        final SystemRmdUserForm srufForm = (SystemRmdUserForm) getItem(IS_MATCH, position);
        // lastData was just set by the getItem call above; reading it before that call would give
        // the previous row's value.
        holder.bottomLine.setVisibility(lastData ? View.GONE : View.VISIBLE);
        long uid = srufForm.getUid();
        String name = srufForm.getScreenName();
        String iconurl = srufForm.getAvatar();

        holder.userName.setText(TextUtils.isEmpty(name) ? "匿名" : name);
        holder.open_username.setText("(" + srufForm.getNickName() + ")");
        // The parenthesised nickname is hidden when it equals the screen name, so the same name is
        // not shown twice.
        holder.open_username.setVisibility(TextUtils.equals(name, srufForm.getNickName()) ? View.GONE : View.VISIBLE);

        if (!TextUtils.isEmpty(iconurl)) {
            mImageLoader.displayImage(iconurl, new CircularImageViewAware(holder.userPic), mOptionsUserIcon);
        } else {
            // Cancelling stops an earlier load for this recycled view from replacing the default
            // portrait set on the next line.
            mImageLoader.cancelDisplayTask(new CircularImageViewAware(holder.userPic));
            holder.userPic.setImageResource(R.drawable.default_portrait);
        }

        holder.cb_isInvite.setVisibility(View.GONE);
        holder.msg_unread_indicator_image.setVisibility(srufForm.isNew() ? View.VISIBLE : View.GONE);
        holder.followLayout.setVisibility(View.VISIBLE);
        holder.followLayout.setOnClickListener(null);
        holder.followLayout.setTag(srufForm);

        // Ids the activity recorded after a successful request take priority over the relation on
        // the form. The row then shows the sent state even if the form's relation was not updated.
        if (mContext instanceof InviteSingleActivity) {
            List<Long> sendRequestIds = ((InviteSingleActivity) mContext).sendRequestIDs;
            if (sendRequestIds != null && sendRequestIds.contains(uid)) {
                caseAlreadSend(holder);
                return;
            }
        }
        // Stranger and SecondLevelFriend both get the send-request button. Friend shows a plain
        // friend label and AlreadySend shows the sent label.
        RelationType relation = RelationType.fromInt(srufForm.getRelation());
        switch (relation) {
            case Friend:
                caseFriend(holder);
                break;
            case Stranger:
                caseNonFriend(holder, srufForm);
                break;
            case AlreadySend:
                caseAlreadSend(holder);
                break;
            case SecondLevelFriend:
                caseNonFriend(holder, srufForm);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the send-request button with its plus icon and attaches the click handler that sends
     * the request.
     */
    private void caseNonFriend(final Holder holder, final SystemRmdUserForm srufForm) {
        holder.tv_follow.setVisibility(View.VISIBLE);
        holder.tv_follow.setText(R.string.action_send_request);
        holder.ivPlus.setVisibility(View.VISIBLE);
        changeTextStyle(holder.tv_follow, holder.followLayout, true);
        bindItemListener(srufForm, holder);
    }

    /**
     * Sends one friend request for this user's uid when the follow area is tapped. mContext must
     * be a BaseActivity, since its token client is obtained through a cast.
     */
    private void bindItemListener(final SystemRmdUserForm srufForm, final Holder holder) {
        holder.followLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The relation is read at click time. Once a request succeeds and onLoadEnd sets
                // it to AlreadySend, further taps send nothing.
                final RelationType relationType = RelationType.fromInt(srufForm.getRelation());
                if (relationType == RelationType.SecondLevelFriend || relationType == RelationType.Stranger) {
                    //do send request
                    FriendsSendRequest sendrequest = new FriendsSendRequest(((BaseActivity) mContext).getTokenClient());
                    List<Object> args = new ArrayList<Object>();
                    args.add(srufForm.getUid());
                    sendrequest.init(new LoadListenner() {
                        @Override
                        public void onLoadError(int errorCode, Object param, DataLoader.LoadType type) {
                            // Only error code 10005 shows a toast; any other error code passes
                            // without feedback.
                            if (errorCode == 10005) {
                                ToastUtil.showToast(mContext, R.string.send_request_already);
                            }
                        }

                        @SuppressLint("ResourceAsColor")
                        @Override
                        public void onLoadEnd(Object data, int totalNum, DataLoader.LoadType type) {
                            // This updates the holder captured at bind time, in place, while it
                            // still shows this user. The relation stored on the form and the
                            // activity's id list make later binds show the same state.
                            if (holder.followLayout.getTag() == srufForm) {
                                changeTextStyle(holder.tv_follow, holder.followLayout, false);
                                holder.tv_follow.setText(R.string.already_send_request);
                                holder.ivPlus.setVisibility(View.GONE);
                                holder.tv_follow.setTextColor(mContext.getResources().getColor(R.color.common_content_content));
                            }
                            srufForm.setRelation(RelationType.AlreadySend.getValue());
                            if (mContext instanceof InviteSingleActivity) {
                                ((InviteSingleActivity) mContext).addSendRequestUID(srufForm.getUid());
                            }
                        }
                    }, null, args);
                    // RELOAD starts the request; the listener above runs when it ends or fails.
                    sendrequest.loadData(DataLoader.LoadType.RELOAD);
                }
            }
        });
    }

    private void caseFriend(final Holder holder) {
        holder.tv_follow.setVisibility(View.VISIBLE);
        holder.tv_follow.setText(R.string.friend);
        holder.ivPlus.setVisibility(View.GONE);
        changeTextStyle(holder.tv_follow, holder.followLayout, false);
    }

    private void caseAlreadSend(final Holder holder) {
        holder.tv_follow.setVisibility(View.VISIBLE);
        holder.tv_follow.setText(R.string.already_send_request);
        holder.ivPlus.setVisibility(View.GONE);
        changeTextStyle(holder.tv_follow, holder.followLayout, false);
    }

    /**
     * Binds a noMatch row: the follow area is hidden and the invite checkbox shown, checked when
     * the user's open id string is in selected.
     */
    private void getMathedNewView(Holder holder, int position, View convertView) {
        OpenFriend suf = (OpenFriend) getItem(IS_MATCHED_NEW, position);
        holder.bottomLine.setVisibility(lastData ? View.GONE : View.VISIBLE);
        String name = suf.getOpenNickName();
        if (TextUtils.isEmpty(name)) {
            holder.userName.setText("匿名");
        } else {
            holder.userName.setText(name);
        }
        String iconurl = suf.getAvatarUrl();
        if (!TextUtils.isEmpty(iconurl)) {
            mImageLoader.displayImage(iconurl, new CircularImageViewAware(holder.userPic), mOptionsUserIcon);
        } else {
            mImageLoader.cancelDisplayTask(new CircularImageViewAware(holder.userPic));
            holder.userPic.setImageResource(R.drawable.default_portrait);
        }

        holder.followLayout.setVisibility(View.GONE);
        // Clearing the tag matters because onLoadEnd compares this tag with its form. A row
        // rebound to a noMatch entry will then ignore a request that finishes late.
        holder.followLayout.setTag(null);
        holder.cb_isInvite.setVisibility(View.VISIBLE);
        String uid = String.valueOf(suf.getOpenUserId());
        // The checkbox carries the id string it was bound for, in the same form that select and
        // unSelect take.
        holder.cb_isInvite.setTag(uid);
        if (selected.contains(uid)) {
            holder.cb_isInvite.setChecked(true);
        } else {
            holder.cb_isInvite.setChecked(false);
        }
    }

    /**
     * In single-section mode the only header is labelled recent_contants. With two sections,
     * section 0 gets match_friend and section 1 gets recent_contants. A recycled header view is
     * reused and only its text changes.
     */
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        LinearLayout layout;
        if (convertView == null) {
            layout = (LinearLayout) FontUtil.applyFontByInflate(mContext, R.layout.list_group, null, false);
        } else {
            layout = (LinearLayout) convertView;
        }

        if (getSectionCount() == 1) {
            ((TextView) layout.findViewById(R.id.tv_group_tag)).setText(mContext.getString(R.string.recent_contants));
            return layout;
        } else {
            if (section == 0) {
                ((TextView) layout.findViewById(R.id.tv_group_tag)).setText(mContext.getString(R.string.match_friend));
            } else {
                ((TextView) layout.findViewById(R.id.tv_group_tag)).setText(mContext.getString(R.string.recent_contants));
            }
            return layout;
        }
    }

    /**
     * View references cached per row, looked up once when the row is inflated.
     */
    public final class Holder {
        public ImageView bottomLine;
        public FullText open_username;
        public CircularImageView userPic;
        public TextView userName;
        public int flag;
        public TextView tv_follow;
        public ImageView ivPlus;
        public ViewGroup followLayout;
        public ImageView msg_unread_indicator_image;
        public CheckBox cb_isInvite;
    }

}
