/*
 * Text view wrapper that makes #topic# tags and @mentions in a string clickable. setTextSpan finds
 * tags and mentions with two regexes, then places a ClickableAtSpan over each occurrence in the
 * full text. A tap opens the tag screen for '#' text, or the profile of the mentioned user whose
 * nickname matches. The context must be an Activity, because clicks cast it to one. changeState
 * swaps between the full text and a stored short text when folding is enabled.
 */
package com.duanqu.qupai.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.activity.ProfileActivitys;
import com.duanqu.qupai.activity.TagActivity;
import com.duanqu.qupai.dao.bean.SimpleUserForm;
import com.duanqu.qupai.utils.DataUtils;
import com.duanqu.qupai.ui.utils.DensityUtil;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FoldText extends LinearLayout {
	private static final String TAG = FoldText.class.getSimpleName();

	/**
	 * Lazy match, so "#a# and #b#" yields "#a#" and "#b#" rather than one span across both.
	 */
	private static final String STR_PATTERN_TOPIC = "#[^#]+?#";

	private static final String STR_PATTERN_AT = "@[^\\@|^\\s.]+";

	private static final Pattern mPatternTag = Pattern
			.compile(STR_PATTERN_TOPIC);

	private static final Pattern mPatternAt = Pattern.compile(STR_PATTERN_AT);

	// textHight 在此处尚未初始化，取值为0
	private float imageHight = 2.5f + this.textHight;
	// 控制展开或者收起
	private boolean isClosed = true;
	// 是否可以进行改变
	private boolean isFoldable = false;
	// 上下文参数
	private Context mContext = null;
	// 显示字符串的textView
	private TextView mTextInfo = null;
	// 点击动作接口
	private TextClickedListener mTextListener = null;
	// 标题
	private String mTitile = "Back";

	private Map<String, String> mUserMap = null;
	// matcher此为字符串的匹配器，利用它可以正则表达式判断的
	private Matcher matcher = null;

	private SpannableStringBuilder shortSSBuilder = null;

	/**
	 * Declared after imageHight, so that initializer reads the default 0 and imageHight is 2.5.
	 */
	private int textHight = 16;
	// 要显示的字符串
	private SpannableStringBuilder wholeSSBuilder = null;

	private int clickedPosition = 0;
	private boolean hasTip = false;

	/**
	 * 第一个构造函数
	 * 
	 * @param context
	 */
	public FoldText(Context context) {
		this(context, null);
		mContext = context;
	}

	/**
	 * 第二个构造函数
	 * 
	 * @param context
	 * @param attrs
	 */
	public FoldText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		View v = LayoutInflater.from(context).inflate(
				R.layout.widget_fold_text, this, true);

		mTextInfo = (TextView) v.findViewById(R.id.text_info);
		mTextInfo.setTextColor(getResources().getColor(R.color.black_me));

		mTextInfo.setTextSize(textHight);
		mTextInfo.setMovementMethod(LinkMovementMethod.getInstance());
		mTextInfo.setLineSpacing(1, 1);
		mTextInfo.setSingleLine(false);
	}

	/**
	 * Acts only when isFoldable is true; isClosed picks which builder and line limit are applied.
	 */
	public void changeState() {
		if (isFoldable) {
			if (!isClosed) {
				mTextInfo.setMaxLines(2);
				mTextInfo.setText(wholeSSBuilder);
				invalidate();
			} else {
				mTextInfo.setMaxLines(100);
				mTextInfo.setText(shortSSBuilder);
				invalidate();
			}
		}
	}

	/**
	 * 设置要显示的文本
	 * */
	public void setTextSpan(String str) {
		// 普通的处理
		setTextSpan(str, null);
	}

	/**
	 * Each call replaces wholeSSBuilder. Tags are marked first and mentions second, both in that
	 * same builder.
	 */
	public void setTextSpan(String str, List<SimpleUserForm> atUsers) {
		wholeSSBuilder = new SpannableStringBuilder(str);
		Matcher matcher = mPatternTag.matcher(str);
		List<String> taglist = new LinkedList<String>();
		List<String> atlist = new LinkedList<String>();
		// 标签和@
		while (matcher.find()) {
			taglist.add(matcher.group());
		}
		// Spans are added only when atUsers is non-null, so the one-argument overload shows plain
		// text.
		analyseAtUser(taglist, str, atUsers);
		matcher.reset();
		matcher = mPatternAt.matcher(str);
		while (matcher.find()) {
			atlist.add(matcher.group());
		}

		analyseAtUser(atlist, str, atUsers);
		mTextInfo.setText(wholeSSBuilder);
	}

	/** 解析与at有关的动作 */
	private void analyseAtUser(List<String> list, String mString,
			List<SimpleUserForm> atUsers) {

		// An empty or null string returns before any span is placed.
		if (mString == null || mString.length() == 0) {
			return;
		}
		for (String account : list) {
			int start = 0;
			// Walks every occurrence of the token, not just the first, so a tag written twice gets
			// a span each time.
			for (start = mString.indexOf(account); start >= 0
					&& (start < mString.length())
					&& (start != -1); start = mString.indexOf(account, start)) {
				if (atUsers != null) {
					ClickableAtSpan at = new ClickableAtSpan(account, atUsers);
					wholeSSBuilder.setSpan(at, start,
							start + account.length(),
							Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				}
				// Skipping past the match avoids overlapping hits and keeps indexOf from finding
				// the same position forever.
				start += account.length();
			}

		}
	}

	/**
	 * One class serves both kinds of token, choosing its action by the first character.
	 */
	class ClickableAtSpan extends ClickableSpan {
		String str = null;
		List<SimpleUserForm> mAtUsers;

		public ClickableAtSpan(String str, List<SimpleUserForm> atUsers) {

			this.str = str;
			mAtUsers = atUsers;
		}

		@Override
		public void onClick(View widget) {

			if (str.startsWith("#")) {
				TagActivity.showForResult((Activity) mContext,
						DataUtils.stringFilter(str), 2);
			} else if (str.startsWith("@")) {
				if (mAtUsers != null && mAtUsers.size() > 0) {
					// Removes every '@', so "@bob" is compared to nicknames as "bob"; the first
					// exact match opens that profile.
					String atuser = str.replaceAll("@", "");
					for (SimpleUserForm suf : mAtUsers) {
						String username = suf.getNickName();
						if (atuser.equals(username)) {
							ProfileActivitys.show((Activity) mContext,
									suf.getUid(), suf.getNickName());
							return;
						}
					}

				}

			}
		}

		@Override
		public void updateDrawState(TextPaint ds) {

			super.updateDrawState(ds);

			// Link text is drawn blue without the default underline.
			ds.setUnderlineText(false);

			ds.setColor(mContext.getResources().getColor(
					R.color.font_color_blue));
		}
	}

	class ClickableTopicSpan extends ClickableSpan {
		String str = null;

		public ClickableTopicSpan(String str) {

			this.str = str;

		}

		@Override
		public void onClick(View widget) {

		}

		@Override
		public void updateDrawState(TextPaint ds) {

			super.updateDrawState(ds);

			ds.setUnderlineText(false);
		}

	}

	class ClickableURLSpan extends ClickableSpan {
		String str = null;
		int s;
		int e;

		public ClickableURLSpan(String str, int s, int e) {

			this.str = str;
			this.s = s;
			this.e = e;

		}

		@Override
		public void onClick(View widget) {

		}

		@Override
		public void updateDrawState(TextPaint ds) {

			super.updateDrawState(ds);
			ds.setUnderlineText(false);
		}
	}

	class ClickableUserSpan extends ClickableSpan {
		String str = null;

		public ClickableUserSpan(String str) {

			this.str = str;

		}

		@Override
		public void onClick(View widget) {

		}

		@Override
		public void updateDrawState(TextPaint ds) {

			super.updateDrawState(ds);
			ds.setUnderlineText(false);

		}
	}

	/** 设置图片 */
	class EmotionImageSpan extends ImageSpan {

		public EmotionImageSpan(Context context, Bitmap b, int verticalAlignment) {

			super(context, b, verticalAlignment);

			Drawable d = super.getDrawable();
			// Square bounds of imageHight dp, 2.5 dp with the values above.
			d.setBounds(0, 0, DensityUtil.dip2px(mContext, imageHight),
					DensityUtil.dip2px(mContext, imageHight));

		}

		public EmotionImageSpan(Drawable d, int verticalAlignment) {

			this(mContext, ((BitmapDrawable) d).getBitmap(), verticalAlignment);

		}

		@Override
		public int getWidth() {

			return DensityUtil.dip2px(mContext, imageHight);

		}

	}

	class UrlImageSpan extends ImageSpan {

		public UrlImageSpan(Drawable d, int verticalAlignment) {

			super(d);

		}

		@Override
		public int getWidth() {

			// Width is 2.857 times imageHight: 2.857 * 2.5 ≈ 7.14 dp.
			return DensityUtil.dip2px(mContext,
					(float) (2.857 * imageHight));

		}

	}

	public void setTextListener(TextClickedListener l) {

		// A null argument leaves any previously set listener in place.
		if (l != null) {

			mTextListener = l;

		}

	}

	public interface TextClickedListener {
		public void onTextClicked(View v);
	}
}
