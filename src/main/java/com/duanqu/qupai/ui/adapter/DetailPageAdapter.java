/*
 * Feeds a list view on a post's detail page, switching between a list of comments and a list of
 * users who liked the post. mShowFlag picks which list getCount, getItem, getItemId and bindView
 * read, so one row layout shows either a comment with its time and replies, or just a user.
 * newView inflates the row and stores a Holder in its tag. bindView reads that tag, fills in the
 * name, avatar and replies, and forwards reply taps to the registered listener together with the
 * row index. The data methods append to or remove from the lists; none of them replaces a list.
 */
package com.duanqu.qupai.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.dao.bean.CommentForm;
import com.duanqu.qupai.dao.bean.SubscriberForm;
import com.duanqu.qupai.ui.profile.ProfileActivity;
import com.duanqu.qupai.ui.utils.DensityUtil;
import com.duanqu.qupai.utils.AppGlobalSetting;
import com.duanqu.qupai.utils.CommonDefine;
import com.duanqu.qupai.utils.EditionUtils;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.utils.ImageUtil;
import com.duanqu.qupai.widget.CircularImageView;
import com.duanqu.qupai.widget.CircularImageViewAware;
import com.duanqu.qupai.widget.CommentReply;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class DetailPageAdapter extends CommentBaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private PageDetailOnCommentItemAddOrDelete onCommentItemClickListener;
    /**
     * Rows shown in FLAG_COMMENT mode.
     */
    public ArrayList<CommentForm> mCommentList = new ArrayList<CommentForm>();
    /**
     * Users shown in FLAG_LIKE mode.
     */
    public ArrayList<SubscriberForm> mFriendsList = new ArrayList<SubscriberForm>();
    public ImageLoader mImageLoader = ImageLoader.getInstance();
    /**
     * Avatar options: cached in memory and on disk, with the same default icon shown while
     * loading, on failure and for an empty URI.
     */
    public DisplayImageOptions mOptionsUserIcon =
            new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .showImageForEmptyUri(R.drawable.defaulticonmed)
                    .showImageOnFail(R.drawable.defaulticonmed)
                    .showImageOnLoading(R.drawable.defaulticonmed)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .bitmapConfig(Bitmap.Config.ARGB_8888).build();

    public static final int FLAG_COMMENT = 1;
    public static final int FLAG_LIKE = 2;
    /**
     * Per instance, so each adapter keeps its own display mode.
     */
    private int mShowFlag = FLAG_COMMENT;

    public DetailPageAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public void setOnCommentItemClickListener(
            PageDetailOnCommentItemAddOrDelete listener) {
        this.onCommentItemClickListener = listener;
    }

    /**
     * Inserts into mCommentList at position, so 0 puts a newly published comment first; ArrayList
     * throws IndexOutOfBoundsException when position is negative or larger than the size.
     */
    public void addPublishItem(int position, CommentForm comment) {
        mCommentList.add(position, comment);
    }

    public void addPublishList(ArrayList<CommentForm> commentList) {
        mCommentList.addAll(commentList);
    }

    public void addLikeUser(SubscriberForm user) {
        mFriendsList.add(user);
    }

    /**
     * Removes the first entry equal to user by equals; nothing changes when none matches.
     */
    public void removeLikeUser(SubscriberForm user) {
        mFriendsList.remove(user);
    }

    public void addToUsersMap(String userId) {

    }

    public int getCommentCount() {
        return mCommentList.size();
    }

    @Override
    public int getCount() {
        return mShowFlag == FLAG_COMMENT ? mCommentList.size() : mFriendsList
                .size();
    }

    @Override
    public Object getItem(int position) {
        return mShowFlag == FLAG_COMMENT ? mCommentList.get(position)
                : mFriendsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are split by mode, with even ids for comment rows and odd ids for like rows.
        // Position 3 has id 6 as a comment and 7 as a like, so the two modes never share an id.
        return mShowFlag == FLAG_COMMENT ? (position * 2) : (position * 2 + 1);
    }

    @Override
    public void bindView(int index, View convertView) {
        // index refers to the list that getCount follows. A like row shows the liking user of
        // mFriendsList in the comment row, with no text, time or replies.
        final CommentForm pub = mShowFlag == FLAG_COMMENT ? mCommentList.get(index) : new CommentForm();
        if (mShowFlag != FLAG_COMMENT) pub.setUser(mFriendsList.get(index));
        // The tag is the Holder stored by newView, so convertView must be a view that newView
        // created.
        final DetailPageAdapter.Holder holder = (DetailPageAdapter.Holder) convertView
                .getTag();
        if (pub != null) {

            final SubscriberForm userItem = pub.getUser();
            if (userItem != null) {
                String nickName = "";

                // A non-empty memo replaces the nickname as the shown name.
                if (TextUtils.isEmpty(userItem.getMemo())) {
                    nickName = userItem.getNickName();
                } else {
                    nickName = userItem.getMemo();
                }
                String userRemark = userItem.getRemark();
                // With a remark, the name gets the theme colour resolved from qupai_theme_color.
                // In the common edition the remark follows two spaces, and that tail is coloured
                // red. For name "abc" and remark "hi", the text is "abc  hi", with the theme
                // colour on 0 to 3 and red on 3 to 7. In other editions the remark is left out.
                if (TextUtils.isEmpty(userRemark)) {
                    holder.userAccount.setText(nickName);
                } else {
                    SpannableStringBuilder sp = new SpannableStringBuilder();
                    if (EditionUtils.EditionIsCommon(mContext)){
                        sp.append(nickName + "  ").append(userRemark);
                        sp.setSpan(
                                new ForegroundColorSpan(mContext.getResources().getColor(
                                        R.color.qupai_detail_red)), nickName.length(), sp.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }else {
                        sp.append(nickName);
                    }
                    TypedValue tv = new TypedValue();
                    mContext.getTheme().resolveAttribute(R.attr.qupai_theme_color, tv, true);
                    sp.setSpan(
                            new ForegroundColorSpan(mContext.getResources().getColor(tv.resourceId)), 0,
                            nickName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.userAccount.setText(sp);
                }

                // Tapping the name, like the avatar below, opens that user's profile; mContext
                // must be an Activity for the cast.
                holder.userAccount.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ProfileActivity.show((Activity) mContext,userItem.getUid());
                    }
                });
                String userPic = userItem.getAvatar();
                if (userPic.startsWith("file://")){
                    userPic = userPic.replaceAll("file://","");
                    Bitmap bmp = ImageUtil.getBitmapByPath(userPic);
                    holder.userPic.setImageBitmap(bmp);
                }else{
                    // Other avatars load through the shared ImageLoader into a
                    // CircularImageViewAware wrapper using mOptionsUserIcon.
                    mImageLoader.displayImage(userPic, new CircularImageViewAware(
                            holder.userPic), mOptionsUserIcon);
                }



                holder.userPic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ProfileActivity.show((Activity) mContext,userItem.getUid());
                    }
                });
            }

            AppGlobalSetting _AppGlobalSetting = new AppGlobalSetting(mContext);
            // Comment rows get a time formatted by CommonDefine.SetTime from the creation time and
            // the stored refresh time. Like rows have the text cleared, so a recycled view keeps
            // no old time.
            if (mShowFlag == FLAG_COMMENT) CommonDefine.SetTime(pub.getCreateTime(),
                    _AppGlobalSetting.getRefreshTime(), holder.publishTime);
            else holder.publishTime.setText("");
            holder.twtContent.setText(pub.getCommentText());
            final List<CommentForm> replylist = pub.getReplyComments();
            // Replies are rebuilt on every bind, and old reply views are removed first, so a
            // recycled row never keeps another comment's replies.
            if(replylist != null && replylist.size() > 0){
                holder.commentreplylayout.setVisibility(View.VISIBLE);
                holder.commentReply.removeAllViews();
                final int commentCount = replylist.size();
                for (int i = 0; i < commentCount; i++) {
                    CommentReply mcommentReply= new CommentReply(mContext);
                     final CommentForm replyForm = replylist.get(i);
                     mcommentReply.setData(replyForm);

                    mcommentReply
                            .setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // A tap passes the reply and this row's index to the listener;
                                    // setOnCommentItemClickListener must have been called before
                                    // any reply is tapped.
                                    onCommentItemClickListener
                                            .onCommentItemAdd(replyForm,
                                                    index);

                                }
                            });
                    mcommentReply
                            .setOnLongClickListener(new View.OnLongClickListener() {

                                @Override
                                public boolean onLongClick(View v) {

                                    // A long press goes to the delete callback; returning true
                                    // consumes it, so no tap follows.
                                    onCommentItemClickListener
                                            .ononCommentItemDelete(replyForm,
                                                    index);
                                    return true;
                                }
                            });

                    // Every reply but the last gets a 5 dp bottom margin; with three replies, the
                    // first two have it and the last sits flush.
                    if (i != commentCount - 1) {
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.bottomMargin = DensityUtil.dip2px(5f);
                        holder.commentReply.addView(mcommentReply, params);

                    } else {
                        holder.commentReply.addView(mcommentReply);
                    }


                }
            }
            else
            {
                // With no replies, the area is hidden and emptied, so a recycled row shows nothing
                // stale.
                holder.commentreplylayout.setVisibility(View.GONE);
                holder.commentReply.removeAllViews();
            }


        }
    }

    @Override
    public View newView(ViewGroup parent) {
        DetailPageAdapter.Holder holder;
        holder = new DetailPageAdapter.Holder();
        View v = FontUtil.applyFontByInflate(mContext, R.layout.layout_recorder_detail_comment_list_item, null, false);
        // The row is inflated without a parent, so list layout params are set here: full width,
        // height wrapping the content.
        v.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        holder.userPic = (CircularImageView) v.findViewById(R.id.user_pic);
        holder.rightLayoutComment = (LinearLayout) v
                .findViewById(R.id.right_layout_comment);
        holder.userAccount = (TextView) v.findViewById(R.id.user_account);
        holder.twtContent = (TextView) v.findViewById(R.id.twt_content);
        holder.publishTime = (TextView) v.findViewById(R.id.publish_time);
        holder.commentreplylayout = (LinearLayout) v
                .findViewById(R.id.comment_reply_layout);
        holder.commentReply = (LinearLayout) v
                .findViewById(R.id.comment_reply);

        // The Holder goes into the tag so that bindView reaches the child views without looking
        // them up again.
        v.setTag(holder);
        return v;
    }

    @Override
    public void onDeleteItemView(int index) {
        // index is taken in mCommentList whatever the current mode.
        removeCommet(mCommentList.get(index));
    }

    public void removeCommet(CommentForm comment) {
        // Removes the first comment equal to the argument by equals.
        mCommentList.remove(comment);
    }

    public void onItemClick(Object item) {

    }

    public void onItemLongClick(Object item) {

    }

    public void startProfileActivity(Object item) {

    }

    /**
     * Child views of one row, looked up once in newView and reused on each bind.
     */
    public final class Holder {
        public LinearLayout rightLayoutComment;

        public TextView userAccount;
        public CircularImageView userPic;
        public TextView twtContent;
        public TextView publishTime;
        public LinearLayout commentreplylayout;//回复Layout
        public LinearLayout commentReply;//回复容器
        public RelativeLayout rightLayoutLike;
        public TextView rightUserAccount;
        public TextView userDesc;
        public TextView messageType;
        public ImageView retryImage;

    }

    /**
     * Any value other than FLAG_COMMENT makes the adapter read mFriendsList, the same as FLAG_LIKE
     * does.
     */
    public void setFlag(int flag) {
        mShowFlag = flag;
    }

    public void showCommentList() {
        mShowFlag = FLAG_COMMENT;
    }

    public void showLikeAndForwardList() {
        mShowFlag = FLAG_LIKE;
    }

    public boolean isShowCommentList() {
        return mShowFlag == FLAG_COMMENT;
    }

    public static final int FOLLOW_NOT = 0;// 0没关注
    public static final int FOLLOW_OK = 1;// 1已关注
    public static final int FOLLOW_OPING = 2;// 2正在关注操作

    /**
     * Callbacks for taps and long presses on replies; each receives the reply and the index of the
     * row that holds it.
     */
    public interface PageDetailOnCommentItemAddOrDelete {
        void onCommentItemAdd(CommentForm comment, int index);

        void ononCommentItemDelete(CommentForm comment, int index);

    }

    public void setCommentData(List<CommentForm> data) {
        // Appends to the existing comments rather than replacing them; null is ignored.
        if (data != null)
            mCommentList.addAll(data);
    }

    public void setLikeAndForwardData(List<SubscriberForm> data) {
        // Appends to the existing liking users in the same way; null is ignored.
        if (data != null)
            mFriendsList.addAll(data);
    }
}
