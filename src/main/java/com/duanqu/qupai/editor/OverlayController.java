/*
 * Manages one overlay on a video, which is either a plain text box or a text box laid over an
 * animation drawn in a TextureView. Subclasses supply the root view and the typeface. Callers run
 * initData first, then initView, which calls inflatRootView. initTextLayout comes before
 * initTextParams, because the latter writes into the text layout. initAnimationPlayer applies only
 * when the overlay is not text-only, since only then is the animation view created. DynamicImage
 * geometry is given on a 640-unit reference and is scaled to the screen width, and its times are
 * converted from seconds to milliseconds.
 */
package com.duanqu.qupai.editor;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import com.duanqu.qupai.player.play.AnimPlayerView;
import com.duanqu.qupai.player.play.AnimationBlock;
import com.duanqu.qupai.player.play.AnimationPlayer;
import com.duanqu.qupai.project.DynamicImage;
import com.duanqu.qupai.project.FrameTime;
import com.duanqu.qupai.recorder.R;
import com.duanqu.qupai.widget.AbstractEditOverlay;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class OverlayController {
	protected DynamicEditBar bar;
	protected TextLayout text;
	protected TextView textview;
	protected AbstractEditOverlay view;
	protected AnimPlayerView animation;
	protected Context context;
	protected boolean isMirror;
	protected long fontId;
	protected long textBegin;
	protected long textEnd;
	protected String uri;
	protected long id;
	protected long addTime;
	protected int width;
	protected long startTime;
	protected long endTime;
	protected boolean isTextOnly;
	protected DynamicImage data;

	public OverlayController(Context context) {
		this.context = context;
		// Screen width in pixels, captured once; every 640-unit coordinate in the overlay data is
		// scaled against it.
		width = context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 初始化数据
	 * 
	 * @param data
	 * @param uri
	 */
	protected void initData(DynamicImage data, long id, long fontId,
			String uri, boolean isTextOnly, boolean isMirror) {
		this.isTextOnly = isTextOnly;
		this.isMirror = isMirror;
		this.id = id;
		this.fontId = fontId;
		this.data = data;
		this.uri = uri;
		// Seconds become milliseconds with truncation, e.g. tBegin 1.5 gives 1500 and 0.0017 gives
		// 1.
		this.textBegin = (long) (data.tBegin * 1000);
		this.textEnd = (long) (data.tEnd * 1000);
	}

	/**
	 * 处理不同风格覆层View的初始化
	 */
	protected abstract void inflatRootView();

	/**
	 * 初始化View
	 */
	protected void initView() {
		// inflatRootView must assign view. For text-only overlays the content view itself is the
		// TextView; otherwise it must hold a TextureView with id content_animation and a
		// content_text TextView.
		inflatRootView();
		if (isTextOnly) {
			textview = (TextView) view.getContentView();
		} else {
			animation = new AnimPlayerView((TextureView) view.getContentView()
					.findViewById(R.id.content_animation));
			textview = (TextView) view.findViewById(R.id.content_text);
		}
	}

	/**
	 * 初始化AnimationPlayer
	 * 
	 * @param path
	 * @param videoPlay
	 */
	protected void initAnimationPlayer(String path,
			AnimationPlayer.VideoPlay videoPlay) {

		List<AnimationBlock> animbls = new ArrayList<AnimationBlock>();
		// Each FrameTime becomes a block with all four times in milliseconds; shrink is passed
		// through unchanged.
		for (FrameTime ft : data.timeArry) {
			AnimationBlock adl = new AnimationBlock(
					(long) (ft.beginTime * 1000), (long) (ft.endTime * 1000),
					(long) (ft.minTime * 1000), (long) (ft.maxTime * 1000),
					ft.shrink);
			animbls.add(adl);
		}
		animation.setAnimationBlocks(animbls);
		animation.setDefaltDuration((long) (data.du * 1000));
		// Both the default duration and the play window cover 0 to du seconds, converted to
		// milliseconds.
		animation.setPlayTime(0, (long) (data.du * 1000));
		animation.setAnimationPath(path);
		animation.setPreview(false);
		animation.setOnVideoPlayListener(videoPlay);
		animation.setMirror(isMirror);
	}

	/**
	 * 初始化Defalt值
	 */
	protected void initTextParams(int dw, int dh) {

		// Width and height are both scaled by screen width, keeping the reference square. For
		// example, with a 1080 px screen, tWidth 320 becomes 540 px.
		float defixd_width = (data.tWidth / 640.0F)
				* width;
		float defixd_height = (data.tHeight / 640.0F)
				* width;
		float defixd_pointx = (data.tLeft / 640.0F)
				* width;
		float defixd_pointy = (data.tTop / 640.0F)
				* width;

		// tLeft/tTop are the box centre. Left/top subtract half the size, while right/bottom are
		// distances from the dw×dh edges. For example, with screen 1080, tLeft 320 and tWidth 320,
		// the centre is 540 and the width 540, so l = 270 and, with dw 1080, r = 1080 − 810 = 270.
		int l = (int) (defixd_pointx - defixd_width / 2);
		int t = (int) (defixd_pointy - defixd_height / 2);
		int r = (int) (dw - (defixd_pointx + defixd_width / 2));
		int b = (int) (dh - (defixd_pointy + defixd_height / 2));

		text.setTextWidth((int) defixd_width);
		text.setTextHeight((int) defixd_height);
		text.setTextTop(t);
		text.setTextLeft(l);
		text.setTextRight(r);
		text.setTextBottom(b);
	}

	/**
	 * 生成文本框
	 * 
	 * @param str
	 */
	protected void initTextLayout(String str, int color, int strokeColor,
			boolean isNeedEdit) {
		float textStrokeWidth = (data.strokeWidth / 640.0F)
				* width;
		// If the scaled stroke width is zero, the data's stroke colour is replaced by 0.
		int scolor = (textStrokeWidth == 0 ? 0 : data.getTextStrokeColor());
		// isNeedEdit only chooses between TextDynamicLayout1 and TextDynamicLayout; both receive
		// the same arguments.
		if (isNeedEdit)
			text = new TextDynamicLayout1(textview, initTypeface(),
					data.getTextColor(), color, scolor, strokeColor,
					textStrokeWidth, data.tAngle, data.tSize, isTextOnly);
		else
			text = new TextDynamicLayout(textview, initTypeface(),
					data.getTextColor(), color, scolor, strokeColor,
					textStrokeWidth, data.tAngle, data.tSize, isTextOnly);

		text.setVisibility(View.VISIBLE);

		// With empty input, a text-only overlay keeps whatever text the layout already has, while
		// an animated one shows the default pText. If the subclass hook throws IOException, the
		// string is set directly instead.
		if (TextUtils.isEmpty(str)) {
			if (!isTextOnly)
				try {
					setTextOnDIYOverlay(data.pText);
				} catch (IOException e) {
					text.setText(data.pText);
					e.printStackTrace();
				}
		} else {
			try {
				setTextOnDIYOverlay(str);
			} catch (IOException e) {
				text.setText(str);
				e.printStackTrace();
			}
		}
		text.setMirror(isMirror);
	}

	/**
	 * Hook that subclasses can override to render text their own way; the base version just sets
	 * it.
	 */
	protected void setTextOnDIYOverlay(String str) throws IOException {
		text.setText(str);
	}

	protected abstract Typeface initTypeface();

	public DynamicEditBar getBar() {
		return bar;
	}

	/**
	 * The argument is stored as addTime, not as id.
	 */
	public void setIdAndTime(long id) {
		this.addTime = id;
	}

	public long getId() {
		return id;
	}

	public long getAddTime() {
		return addTime;
	}

	public boolean isTextOnly() {
		return isTextOnly;
	}

	public void setText(String str) {
		if (text != null)
			text.setText(str);
	}

	public void setTextColor(int color) {
		text.setCurrentColor(color);
	}

	public void setTextStrokeColor(int color) {
		if (text == null)
			return;
		text.setTextStrokeColor(color);
	}

	public int getTextStrokeColor() {
		if (text == null)
			return 0;
		return text.getTextStrokeColor();
	}

	public void setTextTypeface(Typeface typeface) {
		if (text != null)
			text.setTypeface(typeface);
	}

	public Typeface getTypeface() {
		return text != null ? text.getTypeface() : null;
	}

	public String getContentUri() {
		return uri;
	}

	/**
	 * Hit-testing and activation both go through the root view, so initView must have run.
	 */
	public boolean contentContains(float x, float y) {
		return view.contentContains(x, y);
	}

	public void setActivated(boolean activated) {
		view.setActivated(activated);
	}

	public boolean getMirror() {
		return isMirror;
	}

	/**
	 * Text-only overlays return null for empty text; animated ones fall back to the default pText.
	 */
	public CharSequence getText() {
		CharSequence result = null;
		if (text != null) {
			if (isTextOnly) {
				if (!TextUtils.isEmpty(text.getText()))
					result = text.getText();
			} else {
				result = TextUtils.isEmpty(text.getText()) ? data.pText : text
						.getText();
			}
		}
		return result;
	}

	public int getTextColor() {
		return (text == null ? 0 : text.getTextColor());
	}

	public View getView() {
		return view;
	}
}
