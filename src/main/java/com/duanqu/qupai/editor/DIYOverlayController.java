/*
 * Places a DIY animation element as an overlay inside a parent view group, sized and positioned
 * for a given target width, and lets callers move, pause and restart it. The constructor stores
 * the element data, builds the overlay view and adds it to the root. It then scales the element's
 * size and horizontal centre from a 640-unit reference width into the target width, and pins the
 * element to the bottom. Text elements get a text layout, and overlays that are not text-only get
 * an animation player for the file path. The font comes from the resolver by id, then from the
 * element's own font name.
 */
package com.duanqu.qupai.editor;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duanqu.qupai.android.graphics.TypefaceCache;
import com.duanqu.qupai.asset.FontResolver;
import com.duanqu.qupai.project.DynamicImage;
import com.duanqu.qupai.recorder.R;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.widget.AbstractEditOverlay;
import com.duanqu.qupai.widget.EditImageWithPlay;
import com.duanqu.qupai.widget.TextOnlyEditOverlay;

public class DIYOverlayController extends OverlayController{



	protected View cancel;
	protected View trans;
	protected View textEdit;
	protected View mirror;

	protected ViewGroup root;
	/**
	 * @param targetWidth 控件宽度
	 * */	
	public DIYOverlayController(ViewGroup root, FontResolver fontManager,
			DynamicImage data, long fontId, String filePath, int targetWidth, boolean needEdit,boolean isFirstAnimation) {
		// Delegates with no cancel listener, no text override and the element's own colours, as a
		// non-text-only, non-mirrored overlay.
		this(root,fontManager, null,data,fontId,filePath,null,data.getTextColor(),data.getTextStrokeColor(),targetWidth,isFirstAnimation,false,false,needEdit);
	}

	private OnCancelListener cancelListener;
	private FontResolver fontManager;
	public DIYOverlayController(ViewGroup root, FontResolver fontManager, OnCancelListener listener,DynamicImage data,long fontId,String filePath,String text,int textColor,int fontBorder,int targetWidth,boolean isFrist,boolean isTextOnly,boolean isMirror,boolean isNeedEdit) {
		super(root.getContext());
		this.cancelListener = listener;
		this.fontManager = fontManager;
		// Must be set before initView, which adds the built view to this root.
		this.root = root;
		initData(data, 0, fontId,filePath, isTextOnly, isMirror);
		initView();
		// The first-shown overlay shows its cancel button and starts deactivated; later ones hide
		// cancel and start activated.
		cancel.setVisibility(isFrist?View.VISIBLE:View.GONE);
		view.setActivated(!isFrist);
		int ow = data.w;
		int oh = data.h;
		// Scales from the 640-unit reference: a 320-wide element at a 480-pixel target gives
		// 320/640*480 = 240.
		int dw = (int)((float)ow/640*targetWidth);
		int dh = (int)((float)oh/640*targetWidth);
		// Only type 0 gets a text layout here; types 1 and 2 need no extra setup in this
		// constructor.
		if(data.type == 0){
			initTextLayout(text, textColor, fontBorder,isNeedEdit);
			if (!isTextOnly) {
				initTextParams(dw, dh);
			}		
		} else if(data.type == 1) {	
		} else if(data.type == 2) {
		}
		AbstractEditOverlay.LayoutParams lp = (AbstractEditOverlay.LayoutParams) view.getContentView().getLayoutParams();
		// Shifts left by half the scaled width so the element's x is its horizontal centre.
		int leftMargin = (int)(data.x/640*targetWidth - dw / 2);
		// With bottom gravity this top margin leaves exactly dh of space above the bottom edge of
		// a target-sized square.
		int topmargin = targetWidth - dh;
		if (!isTextOnly) {
			view.setContentWidth(dw);
			view.setContentHeight(dh);
		}
		lp.leftMargin = leftMargin;
		lp.topMargin = topmargin;
		lp.gravity = Gravity.BOTTOM;
		// Runs after the margins and content size are set so the overlay takes them up.
		view.reset();
		if (!isTextOnly) {
			initAnimationPlayer(filePath, null);
		}
	}
	public interface OnCancelListener{
		void onCancel();
	}
	
	@Override
	protected void inflatRootView() {
			// Text-only overlays use the text-only layout; all others use the playable image
			// layout.
			if (isTextOnly) {
				view = (TextOnlyEditOverlay) FontUtil.applyFontByInflate(context,
						R.layout.qupai_textonly_overlay, null,false);
			} else {
				view = (EditImageWithPlay) FontUtil.applyFontByInflate(context,
						R.layout.qupai_edittext_overlay, null,false);
			}
	}
	@Override
	protected void initView() {
		super.initView();
		cancel = view.findViewById(R.id.btn_edit_overlay_cancel);
		trans = view.findViewById(R.id.btn_edit_overlay_transform);
		textEdit = view.findViewById(R.id.btn_edit_overlay_text);
		mirror = view.findViewById(R.id.btn_edit_overlay_mirror);
		// Text editing and transform handles stay hidden; cancel and mirror keep their layout
		// visibility until the constructor adjusts cancel.
		textEdit.setVisibility(View.GONE);
		trans.setVisibility(View.GONE);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cancelListener!=null) {
					cancelListener.onCancel();
				}
			}
		});
		// The tag lets code holding only the view reach this controller.
		view.setTag(this);
		root.addView(view);
	}
	
	
	/**
	 * 指定字体给系统
	 * */
	@Override
	protected Typeface initTypeface() {
		Typeface typeface;
		// No resolver means the platform default; otherwise the font id is tried first, then the
		// element's font name, with "SentyTEA" mapped to its regular variant.
		if(fontManager == null) {
			typeface = Typeface.DEFAULT;
		} else {
			typeface = fontManager.getTypefaceByFont(fontId);
			if(typeface == null) {
				final String tFont = data.tFont;
				String font  = TextUtils.equals("SentyTEA", tFont) ? "SentyTEA-Regular" : tFont;
				typeface = TypefaceCache.load(view.getContext(), font);
			}
		}
		return typeface;
	}
	public TextView getContentTextView() {
		return textview;
	}
	public void moveToBottom() {
		view.moveToBottom();
	}
	public void moveToTop() {
		view.moveToTop();
	}
	public void moveToMiddle() {
		view.resore();
	}
	public void pause() {
		// Null-checked because text-only overlays skip initAnimationPlayer.
		if (animation!=null) {
			animation.pause();
		}
	}
	public void start(){
		if (animation!=null) {
			animation.start();
		}
	}
}
