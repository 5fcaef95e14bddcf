/*
 * Renders one comment reply: the author line, the relative publish time and the reply text built
 * as prefix, replied-to name, colon and content. setData does all the filling, and it reads the
 * views that both constructors look up after inflating comment_reply_view. Names come from
 * getUserName, which prefers a memo over the nickname. Tapping the author opens that user's
 * profile.
 */
package com.duanqu.qupai.widget;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.dao.bean.CommentForm;
import com.duanqu.qupai.dao.bean.SubscriberForm;
import com.duanqu.qupai.ui.profile.ProfileActivity;
import com.duanqu.qupai.utils.AppGlobalSetting;
import com.duanqu.qupai.utils.CommonDefine;
import com.duanqu.qupai.utils.FontUtil;

public class CommentReply extends LinearLayout {

    private Context mContext;
    private TextView commentReply;
    private TextView account;
    private TextView publishTime;
    private View view;

    public CommentReply(Context context) {
        super(context);
        mContext = context;
        view = FontUtil.applyFontByInflate(mContext, R.layout.comment_reply_view, this, true);
        commentReply = (TextView) view.findViewById(R.id.comment_reply);
        account = (TextView) view.findViewById(R.id.user_account);
        publishTime = (TextView) view.findViewById(R.id.comment_publish_time);
    }

    public CommentReply(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        view = FontUtil.applyFontByInflate(mContext, R.layout.comment_reply_view, this, true);
        commentReply = (TextView) view.findViewById(R.id.comment_reply);
        account = (TextView) view.findViewById(R.id.user_account);
        publishTime = (TextView) view.findViewById(R.id.comment_publish_time);
    }

    /**
     * A null form leaves the view untouched. A form whose user or reply user is null throws,
     * because both are dereferenced.
     */
    public void setData(CommentForm commentform) {
        if (commentform != null) {
            final SubscriberForm actionuser = commentform.getUser();
            SubscriberForm replyuser = commentform.getReplyUser();
            String userAccount = getUserName(actionuser);
            String remark = actionuser.getRemark(); // 备注
            if (TextUtils.isEmpty(remark)) { 
                account.setText(userAccount);
            } else {
                // Name and remark are separated by two spaces. The name gets the theme's black
                // font color, and everything after it, including the spaces, gets light blue: for
                // "ab" and "x" the text is "ab  x", black over 0–2 and blue over 2–5.
                SpannableStringBuilder text = new SpannableStringBuilder();
                text.append(userAccount + "  ").append(remark);
                
                text.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.res_color_lightblue)),
                        userAccount.length(), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                TypedValue colorFont = new TypedValue();
                mContext.getTheme().resolveAttribute(R.attr.res_color_font_black, colorFont, true);
                text.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(colorFont.resourceId)), 0,
                        userAccount.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                account.setText(text);
            }

            account.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cast requires this view to have been created with an Activity context.
                    ProfileActivity.show((Activity) mContext, actionuser.getUid());
                }
            });    

            String messagetype = getResources().getString(R.string.dbmsg_message_list_reply);
            String replyUserAccount = getUserName(replyuser);
            // This local shadows the publishTime field, so the field is reached through
            // this.publishTime below.
            long publishTime = commentform.getCreateTime();// 评论时间
            AppGlobalSetting globalSetting = new AppGlobalSetting(getContext());
            // The stored refresh time is passed with the creation time so CommonDefine.SetTime can
            // fill the time view.
            long clientTime = globalSetting.getRefreshTime();
            CommonDefine.SetTime(publishTime, clientTime, this.publishTime);
            String replyContent = commentform.getCommentText();
            SpannableStringBuilder text = new SpannableStringBuilder();
            text.append(messagetype).append(replyUserAccount).append(": ").append(replyContent);
            commentReply.setText(text);
            setClick(commentform);
        }
    }

    /**
     * A non-empty memo replaces the nickname; otherwise the nickname is returned as is, even if
     * empty.
     */
    private String getUserName(SubscriberForm user) {
        String memo = user.getMemo();
        String name = user.getNickName();
        if (!TextUtils.isEmpty(memo)) {
            name = memo;
        }
        return name;
    }

    private void setClick(final CommentForm commentform) {

    }
}
