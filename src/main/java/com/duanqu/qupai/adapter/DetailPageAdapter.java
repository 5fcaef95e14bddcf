/*
 * Feeds a detail-page list from two in-memory lists: comments, and like/forward entries. mShowFlag
 * picks which list getCount, getItem, getItemId and getView read. getView reuses a recycled row
 * only when its Holder flag matches the current mode, otherwise it inflates the right layout, and
 * then binds the item at that position. Switching modes through setFlag or the show methods
 * changes only the flag, so the list shows the other data only after it is refreshed. Comment rows
 * add one CommentReply per reply, and they pass clicks and long clicks on a reply to the
 * registered listener along with the parent comment's position.
 */
package com.duanqu.qupai.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.activity.ProfileActivitys;
import com.duanqu.qupai.bean.CommentForm;
import com.duanqu.qupai.bean.OptForm;
import com.duanqu.qupai.bean.UserForm;
import com.duanqu.qupai.utils.CommonDefine;
import com.duanqu.qupai.utils.ImageUtil;
import com.duanqu.qupai.utils.UserContext;
import com.duanqu.qupai.widget.CircularImageView;
import com.duanqu.qupai.widget.CircularImageViewAware;
import com.duanqu.qupai.widget.CommentReply;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

/**
 * Overrides CommentBaseAdapter's newView, bindView and onDeleteItemView so that they always work
 * on comment rows and mCommentList, whatever the current mode is.
 */
public class DetailPageAdapter extends CommentBaseAdapter {
    public ImageLoader mImageLoader;
    public static final int FOLLOW_NOT = 0;
    public static final int FOLLOW_OPING = 2;
    public static final int FOLLOW_OK = 1;
    // 评论
    public static final int FLAG_COMMENT = 1;
    // 赞与收藏
    public static final int FLAG_LIKE = 2;
    /**
     * Per instance, so each adapter keeps its own display mode.
     */
    private int mShowFlag = FLAG_COMMENT;
    /**
     * Receives reply clicks and long clicks from comment rows. The reply handlers call it
     * directly, so it is set through setOnCommentItemClickListener before replies can be touched.
     */
    private PageDetailOnCommentItemAddOrDelete onCommentItemClickListener;

    /**
     * Both callbacks receive the reply that was touched and the position of the comment row that
     * holds it, not the reply's index within its reply list.
     */
    public interface PageDetailOnCommentItemAddOrDelete{

        /**
         * 评论 -- 长按
         */
        void ononCommentItemDelete(CommentForm commentForm, int position);

        /**
         * 评论 -- 点击
         */
        void onCommentItemAdd(CommentForm commentForm,int position);
    }

    public void setOnCommentItemClickListener(PageDetailOnCommentItemAddOrDelete onCommentItemClickListener){
        this.onCommentItemClickListener=onCommentItemClickListener;
    }


    // 评论列表
    public ArrayList<CommentForm> mCommentList = new ArrayList<CommentForm>();
    // 赞与收藏列表
    public ArrayList<OptForm> mFriendsList = new ArrayList<OptForm>();
    private Context mContext;
    private LayoutInflater mInflater;
    // 加载用户头像的DisplayImageOptions
    public DisplayImageOptions mOptionsUserIcon = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .showImageForEmptyUri(R.drawable.user_icon_loading_small)
            .showImageOnFail(R.drawable.user_icon_loading_small)
            .showImageOnLoading(R.drawable.user_icon_loading_small)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .bitmapConfig(Bitmap.Config.RGB_565).build();

    /**
     * One Holder class serves both row layouts. Each new view fills only the fields its own layout
     * has and leaves the others null, so code must read only the fields that match flag.
     */
    public final class Holder {
        public LinearLayout commentreplylayout;
        public CircularImageView userPic;
        public TextView userAccount;
        public TextView publishTime;
        public TextView twtContent;
        public TextView messageType;
        public LinearLayout rightLayoutComment;
        public RelativeLayout rightLayoutLike;
        public TextView rightUserAccount;
        // 为用户类型：普通,大V
        public ImageView retryImage;
        public TextView userDesc;

        // 便于 convertView 的复用区分，根据对象new 的 flag初始化值来区分。
        public int flag;
    }

    /**
     * mContext is later cast to Activity when a comment's avatar or name is clicked, so the
     * adapter is expected to be built with an Activity.
     */
    public DetailPageAdapter(Context ctx) {
        this.mContext = ctx;
        this.mInflater = LayoutInflater.from(ctx);
        this.mImageLoader = ImageLoader.getInstance();
    }

    /** 新建评论 view */
    private View newCommentView(ViewGroup parent) {
        Holder holder = new Holder();
        holder.flag = FLAG_COMMENT;
        // 不传入 parent，返回的 convertView 由列表自行添加
        View convertView = mInflater.inflate(R.layout.list_item_comment, null);
        // The layout was inflated without a parent, so its own root params are dropped; these
        // AbsListView params make the row fill the list width and wrap its content height.
        convertView.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        holder.userPic = (CircularImageView) convertView.findViewById(R.id.userPic);
        holder.rightLayoutComment = (LinearLayout) convertView.findViewById(R.id.right_Layout_comment);
        holder.userAccount = (TextView) convertView.findViewById(R.id.userAccount);
        holder.twtContent = (TextView) convertView.findViewById(R.id.twtContent);
        holder.publishTime = (TextView) convertView.findViewById(R.id.publishTime);
        holder.commentreplylayout = (LinearLayout) convertView.findViewById(R.id.comment_reply_layout);
        // The tag is how getView later tells which of the two layouts a recycled row has.
        convertView.setTag(holder);
        return convertView;
    }

    /** 新建 赞与收藏view */
    private View newLikeAndForwardView(ViewGroup parent) {
        Holder holder = new Holder();
        holder.flag = FLAG_LIKE;
        // 不传入 parent，返回的 convertView 由列表自行添加
        View convertView = mInflater.inflate(R.layout.list_item_detail_like, null);
        convertView.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        holder.userPic = (CircularImageView) convertView.findViewById(R.id.follow_userPic);
        holder.userAccount = (TextView) convertView.findViewById(R.id.follow_username);
        holder.userDesc = (TextView) convertView.findViewById(R.id.userDesc);
        holder.retryImage = (ImageView) convertView.findViewById(R.id.daren_flag);
        holder.publishTime = (TextView) convertView.findViewById(R.id.publishTime);
        convertView.setTag(holder);
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Example: in like mode, a recycled comment row (flag FLAG_COMMENT) is thrown away and a
        // like row is inflated, while a recycled like row is rebound as it is. A mismatched row is
        // never bound, because its Holder lacks the fields that the other binder uses.
        if (mShowFlag == FLAG_COMMENT) {
            Log.d("DetailPageAdapter", "comment view是否为空：" + (convertView == null));

            if (convertView == null) {
                // 第一次导入view
                // 创建一个convertView并同时判断这个convertView缓存布局是否符合当前view flag
                // 而后，调用bindView来根据不同的view flag来绑定view and data
                convertView = newCommentView(parent);
            } else {
                Holder holder = (Holder) convertView.getTag();
                if (holder.flag == FLAG_LIKE) {
                    // 如果已有的convertView不符合当前view的主题flag,则重新创建convertView
                    convertView = newCommentView(parent);
                }
            }
            // 判断convertView的主题与请求展示的当前item的主题风格一致，执行绑定
            bindCommentView(position, convertView);
        } else {
            Log.d("DetailPageAdapter", "like view是否为空："
                    + (convertView == null));
            if (convertView == null) {
                // 第一次导入view
                // 创建一个convertView并同时判断这个convertView缓存布局是否符合当前view flag
                // 而后，调用bindView来根据不同的view flag来绑定view and data
                convertView = newLikeAndForwardView(parent);
            } else {
                Holder holder = (Holder) convertView.getTag();
                if (holder.flag == FLAG_COMMENT) {
                    // 如果已有的convertView不符合当前view的主题flag,则重新创建convertView
                    convertView = newLikeAndForwardView(parent);
                }
            }
            // 判断convertView的主题与请求展示的当前item的主题风格一致，执行绑定
            bindLikeAndForwardView(position, convertView);
        }
        return convertView;
    }

    /** 绑定 评论 view 元素 */
    private void bindCommentView(final int position, View view) {
        // position indexes mCommentList directly, so the index is valid only while comment mode is
        // showing.
        final CommentForm comment = mCommentList.get(position);
        final Holder holder = (Holder) view.getTag();

        if (comment != null) {
            final UserForm user = comment.getUser();

            if (user != null) {
                String nickName = user.getNickName();
                // An empty or null nickname shows a placeholder, and a colon is appended in both
                // cases so the comment text reads on from the name.
                if (TextUtils.isEmpty(nickName)) {
                    holder.userAccount.setText("匿名:");
                } else {
                    holder.userAccount.setText(nickName + ":");
                }

                String iconurl = user.getAvatar();
                if (iconurl.startsWith("file://")) {
                    String strfile = iconurl.replaceAll("file://", "");
                    holder.userPic.setImageBitmap(ImageUtil.getBitmapByPath(strfile));
                } else {
                    mImageLoader.displayImage(iconurl, new CircularImageViewAware(holder.userPic), mOptionsUserIcon);
                }

                // Listeners are replaced on each bind so that a recycled row opens the profile of
                // its current user, not its previous one.
                holder.userPic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ProfileActivitys.show((Activity) mContext, user.getUid(), user.getNickName());
                    }
                });
                holder.userAccount.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ProfileActivitys.show((Activity) mContext, user.getUid(), user.getNickName());
                    }
                });
            }
            holder.publishTime.setText(CommonDefine.getInterval(comment.getCreateTime()));
            holder.twtContent.setText(comment.getCommentText());

            List<CommentForm> replyList = comment.getReplyComments();
            if (replyList != null && replyList.size() > 0) {
                holder.commentreplylayout.setVisibility(View.VISIBLE);
                // Clearing first stops a recycled row from stacking replies from the comment it
                // showed before on top of this comment's replies.
                holder.commentreplylayout.removeAllViews();
                int replyCount = replyList.size();
                for (int i = 0; i < replyCount; i++) {
                    CommentReply commentReply = new CommentReply(mContext);
                    final CommentForm reply = replyList.get(i);
                    commentReply.setData(reply);
                    // Each handler captures its own reply, together with the outer comment's
                    // position.
                    commentReply.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onCommentItemClickListener.onCommentItemAdd(reply,position);
                        }
                    });
                    commentReply.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            onCommentItemClickListener.ononCommentItemDelete(reply,position);
                            // Returning true consumes the long press, so it is not also delivered
                            // as a click.
                            return true;
                        }
                    });
                    holder.commentreplylayout.addView(commentReply);
                }
            } else {
                holder.commentreplylayout.setVisibility(View.GONE);
                // Clearing here too drops replies left over from the row's earlier comment, even
                // though the layout is hidden.
                holder.commentreplylayout.removeAllViews();
            }
        }

    }

    /** 绑定 赞与收藏 view 元素 */
    private void bindLikeAndForwardView(final int position, final View view) {
        final Holder holder = (Holder) view.getTag();
        OptForm optForm = mFriendsList.get(position);
        // Only an isTalent of 1 shows the badge. Any other value hides it, which also resets a
        // badge left visible on a recycled row.
        int isTalent = optForm.getUser().getIsTalent();

        if (isTalent == 1)
            holder.retryImage.setVisibility(View.VISIBLE);// 大V用户
        else
            holder.retryImage.setVisibility(View.GONE);// 非大V用户

        // name and uid are captured as final values so that the click handler uses this row's user
        // even after the row is rebound.
        final String name = optForm.getUser().getNickName();
        final Long uid = optForm.getUser().getUid();

        if (TextUtils.isEmpty(name)){
            holder.userAccount.setText("匿名");
        }else{
            holder.userAccount.setText(name);
        }

        String iconurl = optForm.getUser().getAvatar();
        mImageLoader.displayImage(iconurl, new CircularImageViewAware(holder.userPic),mOptionsUserIcon);

        holder.userPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (uid != UserContext.getInstance().getUserForm()
                        .getUid()) {
                    ProfileActivitys.show(
                            (Activity) view.getContext(), uid, name);
                }
            }

        });
        holder.publishTime.setText(CommonDefine.getInterval(optForm.getTime()));
        // Always shown. Text is set for action types 1 and 2; any other type clears it.
        holder.userDesc.setVisibility(View.VISIBLE); // 显示

        int type = optForm.getUser().getActionType();
        String operation = "";
        switch (type) {
            case 1:
                operation = mContext.getResources().getString(R.string.zhuanfa);
                break;
            case 2:
                operation = mContext.getResources().getString(R.string.like);
                break;
        }
        if (!TextUtils.isEmpty(operation)) {
            holder.userDesc.setText(operation);
        } else {
            holder.userDesc.setText("");
        }
    }

    public void onItemClick(Object item) {
    }

    public void onItemLongClick(Object item) {

    }

    /** 设置 评论 和 赞与收藏 的展示flag */
    public void setFlag(int flag) {
        mShowFlag = flag;
    }

    /** 显示评论页 */
    public void showCommentList() {
        mShowFlag = FLAG_COMMENT;
    }

    /** 显示赞与收藏列表 */
    public void showLikeAndForwardList() {
        mShowFlag = FLAG_LIKE;
    }

    /** 是否显示的评论列表 */
    public boolean isShowCommentList() {
        return mShowFlag == FLAG_COMMENT;
    }

    @Override
    public int getCount() {
        // The count follows the current mode, so after switching the list must be refreshed to
        // stop it from indexing the other list with stale positions.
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
        // Comments get even ids and like rows get odd ids, so ids from the two modes never
        // collide. For example, position 3 gives 6 in comment mode and 7 in like mode.
        return mShowFlag == FLAG_COMMENT ? position * 2 : position * 2 + 1;
    }

    /** 返回评论列表数据 */
    public ArrayList<CommentForm> getCommentList() {
        // Returns the live list, not a copy, so the caller's changes take effect in the adapter
        // directly.
        return mCommentList;
    }

    /**
     * 设置 评论 列表数据
     */
    public void setCommentData(List<CommentForm> tmpList) {
        // Appends to the existing comments instead of replacing them; a null list is ignored.
        if (tmpList != null) {
            mCommentList.addAll(tmpList);
        }
    }

    /**
     * 设置 赞与收藏数据
     */
    public void setLikeAndForwardData(List<OptForm> tmpList) {
        // Appends in the same way; null is ignored and earlier entries are kept.
        if (tmpList != null) {
            mFriendsList.addAll(tmpList);
        }
    }

    /** 添加评论 */
    public void addPublishItem(int index, CommentForm addItem) {
        // Index 0 puts the new comment at the top. ArrayList throws if index is negative or
        // greater than the current size.
        mCommentList.add(index, addItem);
    }

    /**
     * 添加评论
     */
    public void addPublishList(ArrayList<CommentForm> addList) {
        mCommentList.addAll(addList);
    }

    public void startProfileActivity(Object item) {

    }

    @Override
    public View newView(ViewGroup parent) {
        // Builds a comment row whatever mShowFlag is.
        return newCommentView(parent);
    }

    @Override
    public void bindView(int position, View convertView) {
        bindCommentView(position, convertView);
    }

    /** 获取评论数 */
    public int getCommentCount() {
        return mCommentList.size();
    }

    /** 移除评论 */
    public void removeCommet(CommentForm commentForm) {
        // List.remove(Object) drops the first element equal to commentForm, and changes nothing if
        // no element matches.
        mCommentList.remove(commentForm);
    }

    public void addToUsersMap(String line) {

    }

    @Override
    public void onDeleteItemView(int position) {
        // Looks up the comment at position and then removes it by equality through removeCommet,
        // rather than by index.
        removeCommet(mCommentList.get(position));
    }
}
