/*
 * Turns each #topic# in a text into a clickable blue span without underline that opens the topic
 * screen. setTextSpan collects every pattern match, and analyse spans every occurrence of each tag
 * in the string. The TextView gets LinkMovementMethod so taps reach the spans.
 */
package com.duanqu.qupai.ui.home;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.ui.topic.TopicContentActivity;
import com.duanqu.qupai.utils.DataUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChannalTextAid {

    // 正则表达式
    private static final String STR_PATTERN_TOPIC = "#[^#]+?#";
    private static final Pattern mPatternTag = Pattern.compile(STR_PATTERN_TOPIC);
    
    public void setTextSpan(String str,TextView text){
        SpannableStringBuilder mSpannableStringBuilder = new SpannableStringBuilder(str);
        Matcher mMatcher = mPatternTag.matcher(str);
        List<String> mTagList = new LinkedList<String>();
        // 拿出所有的#话题#
        while (mMatcher.find()) {
            mTagList.add(mMatcher.group());
        }
        analyse(
        		text.getContext(),
        		mSpannableStringBuilder, 
        		mTagList,
        		str
        	);
        text.setText(mSpannableStringBuilder);
        text.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * 分析字符串
     * 
     * @param context
     *            上下文
     * @param mSpannableStringBuilder
     *            分析之后需要处理颜色的字符串组
     * @param mTagList
     *            话题标签列表
     * @param mString
     *            需要被分析的字符串
     */
    private void analyse(
    		Context context,
    		SpannableStringBuilder mSpannableStringBuilder, 
    		List<String> mTagList,
    		String mString
    	) {
        // For an empty string no spans are added, though the text is still set.
        if ((null == mString) || 0 == mString.length()) {
            return;
        }
        for (String mTag : mTagList) {
            int index = mString.indexOf(mTag);
            // Each tag is searched from the end of its previous occurrence, so every copy in the
            // string gets its own span.
            while (index < mString.length() && index != -1) {
                final int end = index + mTag.length();
                ClickableAtSpan span = new ClickableAtSpan(context,mTag);
                mSpannableStringBuilder.setSpan(span, index, end,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                index = mString.indexOf(mTag, end);
            }
        }
    }

    /**
     * 对标签单独设置点击响应事件
     */
    class ClickableAtSpan extends ClickableSpan {

        String str = null;
        Context context;

        /**
         * The stored text is the whole tag, including both # marks.
         */
        public ClickableAtSpan(Context context,String nickname) {
            this.str = nickname;
            this.context = context;
        }

        @Override
        public void onClick(View widget) {
            // The context must be an Activity for this cast. The tag goes through
            // DataUtils.stringFilter before reaching the topic screen.
            if (str.startsWith("#")) {

            	TopicContentActivity.show(
            			(Activity)this.context, 
            			DataUtils.stringFilter(this.str)
            		);
                
            }

        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Keeps the default link styling, then removes the underline and applies the app's
            // blue.
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            ds.setColor(this.context.getResources().getColor(R.color.qupai_color_blue));
        }

    }

}
