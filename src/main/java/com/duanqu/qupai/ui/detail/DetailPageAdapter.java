/*
 * Shows a comment thread as one flat list in which each main comment (type 0) is followed by its
 * replies (type 1). setData flattens the nested reply lists into that order and marks each row
 * that has another row of its group after it. bindView uses the type to pick the layout and to
 * style reply text. The add and remove methods keep both the order and those marks correct as rows
 * come and go. Only setData calls notifyDataSetChanged; callers of the other mutators must refresh
 * the list themselves.
 */
package com.duanqu.qupai.ui.detail;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.dao.bean.CommentForm;
import com.duanqu.qupai.dao.bean.SubscriberForm;
import com.duanqu.qupai.ui.adapter.CommentBaseAdapter;
import com.duanqu.qupai.ui.profile.ProfileActivity;
import com.duanqu.qupai.ui.utils.ImageDisplayOptions;
import com.duanqu.qupai.utils.AppGlobalSetting;
import com.duanqu.qupai.utils.CommonDefine;
import com.duanqu.qupai.utils.EditionUtils;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.utils.ImageUtil;
import com.duanqu.qupai.widget.CircularImageView;
import com.duanqu.qupai.widget.CircularImageViewAware;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class DetailPageAdapter extends CommentBaseAdapter{

    /**
     * 评论集合列表
     */
    public ArrayList<CommentForm> mCommentList = new ArrayList<CommentForm>();

    public ImageLoader mImageLoader = ImageLoader.getInstance();
    private Context mContext;

    public DetailPageAdapter(Context context) {
        mContext = context;
    }

    @Override
    public void bindView(int position, View view) {
        // The holder was attached by newView, and the row's layout matches its type because
        // getItemViewType reports that type to the list.
        final CommentForm comment = mCommentList.get(position);
        Holder holder = (Holder) view.getTag();
        if (comment != null) {

            if (holder.dashline != null) {
                // The separator is hidden only above the first row.
                holder.dashline.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            }

            final SubscriberForm user = comment.getUser();
            if (user != null) {

                String writerAccount;
                // A non-empty memo replaces the nickname as the displayed name, as getUserName
                // also does for reply targets.
                if (TextUtils.isEmpty(user.getMemo())) {
                    writerAccount = user.getNickName();
                } else {
                    writerAccount = user.getMemo();
                }
                String remark = user.getRemark();

                if (TextUtils.isEmpty(remark)) {
                    holder.userAccount.setText(writerAccount);
                } else {
                    SpannableStringBuilder accountBuilder = new SpannableStringBuilder();
                    if (EditionUtils.EditionIsCommon(mContext)) {
                        accountBuilder.append(writerAccount + "  ").append(remark);
                        // The gray span starts at the end of the name, so it covers the two spaces
                        // and the remark. In other editions the remark is not shown at all.
                        accountBuilder.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.div_gray)),
                                writerAccount.length(), accountBuilder.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        accountBuilder.append(writerAccount);
                    }
                    holder.userAccount.setText(accountBuilder);
                }
                holder.userAccount.setOnClickListener(new OnClickListener() {
                    @Override public void onClick(View v) {
                        // Opening the profile casts the adapter's context to Activity, so the
                        // adapter must be built with an Activity.
                        ProfileActivity.show((Activity) mContext, user.getUid());
                    }
                });

                String writerAvator = user.getAvatar();
                if (writerAvator.startsWith("file://")) {//非网络数据加载
                    writerAvator = writerAvator.replaceAll("file://", "");
                    holder.userPic.setImageBitmap(ImageUtil.getBitmapByPath(writerAvator));
                } else {
                    mImageLoader.displayImage(writerAvator, new CircularImageViewAware(
                                        holder.userPic), ImageDisplayOptions.mOptionsCover);
                }

                holder.userPic.setOnClickListener(new OnClickListener() {
                    @Override public void onClick(View v) {
                        ProfileActivity.show((Activity) mContext, user.getUid());
                    }
                });
            }

            AppGlobalSetting mAppSetting = new AppGlobalSetting(mContext);
            CommonDefine.SetTime(comment.getCreateTime(), mAppSetting.getRefreshTime(), holder.publishTime);
            // The timeline mark is set by setData and the add and remove methods: it is true when
            // another row of the same group follows this one.
            holder.commentTimeline.setVisibility(comment.isShowTimeline() ? View.VISIBLE : View.GONE);
            if (comment.getCommentType() == 0) {//主评论

                holder.twtContent.setText(comment.getCommentText());
            } else {

                String callText = mContext.getResources().getString(R.string.comment_reply);
                String name = getUserName(comment.getReplyUser());
                String content = comment.getCommentText();
                SpannableStringBuilder replyBuilder = new SpannableStringBuilder();
                // The reply reads call text, target name, a colon and a space, then the content,
                // and the spans are placed by counting those lengths. Example: a 3-character call
                // text and the name "Ann" give a name span from 3 to 6; the span then skips the
                // two-character separator and colors the content from 8 on.
                replyBuilder.append(callText).append(name).append(": ").append(content);

                int start = 0;
                int end = callText.length();

                replyBuilder.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.txt_content)), start, end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                start = end;
                end += name.length();
                replyBuilder.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.txt_blue)), start, end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                start = end + 2;
                end += 2 + content.length();
                replyBuilder.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.txt_content)), start, end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.twtContent.setText(replyBuilder);
            }
        }
    }

    private String getUserName(SubscriberForm user) {
        String memo = user.getMemo();
        String nickName = user.getNickName();
        if (!TextUtils.isEmpty(memo)) nickName = memo;
        return nickName;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewgroup) {
        // A null view means no recycled row is available, so one is inflated for this position's
        // type; either way the row is then rebound.
        if (view == null) {
            view = newView(getItemViewType(position));
        }
        bindView(position, view);
        return view;
    }

    private View newView(int type) {
        Holder holder = new Holder();
        View view;
        // Type 0 gets the main-comment layout, and any other value gets the reply layout.
        if (type == 0) {
            view = FontUtil.applyFontByInflate(mContext, R.layout.detail_comment_item_normal, null, false);
        } else {
            view = FontUtil.applyFontByInflate(mContext, R.layout.detail_comment_item_reply, null, false);
        }

        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        holder.userPic = (CircularImageView) view.findViewById(R.id.details_comment_user_pic);
        holder.userAccount = (TextView) view.findViewById(R.id.details_comment_publish_account);
        holder.twtContent = (TextView) view.findViewById(R.id.tweet_content);
        holder.publishTime = (TextView) view.findViewById(R.id.timing_publish_timeline);
        holder.commentTimeline = view.findViewById(R.id.comment_timeline);
        holder.dashline = view.findViewById(R.id.dashline);
        holder.userDesc = (TextView) view.findViewById(R.id.details_personal_desc);
        view.setTag(holder);
        return view;
    }

    @Override
    public View newView(ViewGroup viewgroup) {
        return null;
    }

    public static class Holder {

        public CircularImageView userPic;
        public TextView userAccount;
        public TextView userDesc;
        public TextView twtContent;
        public TextView publishTime;
        public View commentTimeline;
        public View dashline;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types match the comment types 0 and 1 that getItemViewType returns; any other
        // type value would fall outside this range.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        CommentForm comment = getItem(position);
        return comment.getCommentType();
    }

    @Override
    public int getCount() {
        return mCommentList.size();
    }

    @Override
    public CommentForm getItem(int position) {
        return mCommentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }

    @Override
    public void onDeleteItemView(int position) {

        // removeCommet expects the index after the removed row, hence position + 1.
        removeCommet(position + 1, mCommentList.get(position));
    }

    /**
     * 主评论进行发表评论,添加发表数据到评论集合头部
     */
    public void addMasterPublishItem(CommentForm commentInfo) {
        // The new main comment becomes row 0, ahead of every existing group, and the list is not
        // refreshed here.
        mCommentList.add(0, commentInfo);
    }

    /**
     * 发表评论回复
     *
     */
    public void addReplyPublishItem(int pos, CommentForm commentInfo) {
        // pos is the parent's index plus one. The loop walks from the parent through its replies
        // and flags each one, because a new row will follow it. It stops at the next main comment
        // and inserts there, or at the end of the list when the group is the last one.
        for (int i = pos - 1; i < mCommentList.size(); i++) //找到评论回复数组不同子数据集合的范围
        {
            // Example: with rows [A, a1, B] and pos 1 for A, A and a1 are flagged, the loop stops
            // at B with pos 2, and the reply goes between a1 and B.
            CommentForm nextComment = mCommentList.get(i);
            if (i != pos - 1 && nextComment.getCommentType() == 0) {
                pos = i;
                break;
            }
            nextComment.setShowTimeline(true);//设置父评论添加时间轴显示
            pos = i + 1;
        }
        mCommentList.add(pos, commentInfo);
    }

    /**
     * 删除选中数据
     */
    public void removeCommet(int start, CommentForm commentInfo) {
        // A main comment without the timeline mark has no replies below it, so only its own row is
        // removed.
        if (commentInfo.getCommentType() == 0) {
            //判断是否回复数据集合中包含子回复，有则删除该子评论集合
            if (commentInfo.isShowTimeline()) {
                List<CommentForm> list = new ArrayList<CommentForm>();
                // Replies are gathered first and removed afterward, so the indexes being scanned
                // stay valid; scanning stops at the next main comment.
                for (int i = start; i < mCommentList.size(); i++) //找到评论回复数组不同子数据集合的范围
                {
                    CommentForm nextComment = mCommentList.get(i);
                    if (nextComment.getCommentType() == 0) {
                        break;
                    }
                    if (nextComment.getRootId() == commentInfo.getId()) {
                        list.add(nextComment);
                    }
                }
                for (CommentForm commentForm : list) {
                    mCommentList.remove(commentForm);
                }
            }
            mCommentList.remove(commentInfo);
        } else {
            if (!commentInfo.isShowTimeline()) //父评论移除时间轴显示
            {
                // A reply without the mark is the last of its group, so the row before it (start -
                // 2, one above the removed position) becomes the last and loses its mark.
                CommentForm nextComment = mCommentList.get(start - 2);
                nextComment.setShowTimeline(false);
            }
            mCommentList.remove(commentInfo);
        }
    }

    /**
     * Appends to the current rows instead of replacing them; a null or empty list changes nothing
     * and does not refresh.
     */
    public void setData(List<CommentForm> comments) {
        if (comments != null && comments.size() > 0) {
            List<CommentForm> temp = new ArrayList<CommentForm>();
            for (CommentForm comment : comments) {
                temp.add(comment);
                List<CommentForm> children = comment.getReplyComments();
                if (children != null && children.size() > 0) {
                    comment.setShowTimeline(true);
                    for (int i = 0; i < children.size(); i++) {
                        CommentForm child = children.get(i);
                        // Each child is retyped as a reply and tied to its parent through rootId,
                        // which removeCommet later matches on.
                        child.setCommentType(1);
                        child.setRootId(comment.getId());
                        // Every child except the last is marked, since only the last has no row of
                        // its group after it.
                        if (i != children.size() - 1) {
                            child.setShowTimeline(true);
                        }
                        temp.add(child);
                    }
                }
            }
            mCommentList.addAll(temp);
            notifyDataSetChanged();
        }
    }
}
