/*
 * Draws a vertical index bar of section labels, usually letters, with a search icon above them,
 * and lets the user drag along it to choose a section. On size change or new data, the prepare
 * methods compute the window rect, then the bar rect, then the icon rect, then one rect per label.
 * The label rects sit below the icon and are relative to a vertical offset, mStartScope. onDraw
 * paints from these rects, and touch handling hit-tests against the same rects and offset. While a
 * drag is active, a large rounded preview of the current label is drawn centred on the screen;
 * only labels that are a single capital letter can be selected.
 */
package com.duanqu.qupai.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.duanqu.qupai.R;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/***
 * <pre>
 *  <attr name="text_color" format="color" />
 *  <attr name="cur_text_color" format="color" />
 *  <attr name="text_size" format="dimension" />
 *  <attr name="text_style" format="flags" >
 *      <flag name="normal" value="0" />
 *      <flag name="bold" value="1" />
 *      <flag name="italic" value="2" />
 *  </attr>
 *  <attr name="text_spaceing" format="dimension" />
 *  <attr name="text_alpha" format="float" />
 *  
 *  <attr name="indexbar_backgrond_color" format="color" />
 *  <attr name="indexbar_margin_left" format="dimension" />
 *  <attr name="indexbar_margin_right" format="dimension" />
 *  <attr name="indexbar_margin_top" format="dimension" />
 *  <attr name="indexbar_margin_bottom" format="dimension" />
 *  <attr name="indexbar_width" format="dimension" />
 *  <attr name="indexbar_height" format="dimension" />
 *  <attr name="indexbar_padding_left" format="dimension" />
 *  <attr name="indexbar_padding_right" format="dimension" />
 *  <attr name="indexbar_padding_top" format="dimension" />
 *  <attr name="indexbar_padding_bottom" format="dimension" />
 *   
 * </pre>
 * */

public class SectionView extends View {
	/**
	 * Single callback slot; it receives the previous and the requested index on every
	 * setCurrSectionIndex call, even when the index does not change.
	 */
	public static interface OnSectionChangeListener{
		void onSectionChange(int oldSectionIndex, int currSectionIndex);
	}
	private static final String TAG = SectionView.class.getSimpleName();
	/**
	 * Zero, so the highlighted label uses the same text size as the others and only its colour
	 * differs.
	 */
	private final int TEXTSIZE_DIFF = 0;
	
	//Sections
	private List<String> mSections;
	
	/**
	 * Index of the highlighted label, which is also the label shown in the preview box.
	 */
	private int mCurrSectionIndex = 0;
	
	private int mTextSize = 15;
	private int mTextColor = Color.BLACK;
	private int mCurrTextColor = Color.BLUE;
	private int mTextStyle = -1;
	/**
	 * -1 means the gap between labels is computed on the first prepareSections call; after that
	 * the value is kept.
	 */
	private int mSpaceing = -1;
	private float mTextAlpha = 1;
	
	private int mIndexBarBackgroudColor = 0;
	private float mIndexBarMarginTop = 0;
	private float mIndexBarMarginBottom = 0;
	private float mIndexBarMarginLeft = 0;
	private float mIndexBarMarginRight = 0;
	
	private float mIndexBarPaddingLeft = 0;
	private float mIndexBarPaddingRight = 0;
	private float mIndexBarPaddingTop = 0;
	private float mIndexBarPaddingBottom = 0;
	
	/**
	 * -1 means the size is derived from the view size minus margins in prepareIndexBar; once
	 * derived, it is kept for later size changes.
	 */
	private int mIndexBarWidth = -1;
	private int mIndexBarHeight = -1;
	
	//Section paint
	private Paint mTextPaint = null;
	private Paint mCurrTextPaint = null;
	/**
	 * mStartScope is the y offset added to every section rect when drawing and hit-testing;
	 * mEndScope is the lowest y accepted by decideCurrSectionIndex.
	 */
	private int mStartScope = 0;
	private int mEndScope = 0;
	
	/**
	 * Width of the widest label, used to right-align labels of different widths.
	 */
	private float mMaxTextWidth;
	//Search Paint
	private Paint mSearchPaint = null;
	private float mScaledDensity = 0;
	
	private boolean mIndexing = false;
	private Paint mWindowPaint = null;
	private Paint mIndexBarPaint = null;
	private RectF mIndexBarRectF = null;
	private RectF mWindowRectF = null;
	
	/**
	 * One rect per label index, relative to mStartScope; it is rebuilt by prepareSections.
	 */
	private SparseArray<Rect> mSectionRects;
	private Rect mSearchRect = null;
	private Bitmap mSearchBitmap = null;
	private boolean embedView = false;
	
	private OnSectionChangeListener mOnSectionChangeListener;
	public SectionView(Context context) {
		super(context);
		mTextPaint = new Paint();
		mTextPaint.setAntiAlias(true);
		mSearchPaint = new Paint();
		mCurrTextPaint = new Paint();
		mCurrTextPaint.setAntiAlias(true);
		mWindowPaint = new Paint();
		mWindowPaint.setColor(Color.TRANSPARENT);
		mWindowPaint.setAntiAlias(true);
		mIndexBarPaint = new Paint();
		mIndexBarPaint.setAntiAlias(true);
		mSearchBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.section_view_search_icon);
		
	}
	
	//Preview
	private int mScreenWidth, mScreenHeight;
	private float mDensity;
	private float mPreviewPadding;
	
	public SectionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTextPaint = new Paint();
		mTextPaint.setAntiAlias(true);
		mSearchPaint = new Paint();
		mCurrTextPaint = new Paint();
		mCurrTextPaint.setAntiAlias(true);
		mWindowPaint = new Paint();
		mWindowPaint.setColor(Color.TRANSPARENT);
		mWindowPaint.setAntiAlias(true);
		mIndexBarPaint = new Paint();
		mIndexBarPaint.setAntiAlias(true);
		
		mDensity = context.getResources().getDisplayMetrics().density;
		mScaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		
		// The raw indices follow the position of each attribute in the list in the class comment:
		// 0 to 5 are text, 6 is the bar colour, 7 to 10 are the margins (left, right, top,
		// bottom), 11 and 12 are the bar size and 13 to 16 are the paddings.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SectionView);
		try {
			mTextColor = a.getColor(0, mTextColor);
			mCurrTextColor = a.getColor(1, mCurrTextColor);
			mTextSize = a.getDimensionPixelSize(2, mTextSize); 
			mTextStyle = a.getInt(3, mTextStyle);
			mSpaceing = a.getDimensionPixelSize(4, mSpaceing);
			mTextAlpha = a.getFloat(5, mTextAlpha);
			
			mIndexBarBackgroudColor = a.getColor(6, mIndexBarBackgroudColor);
			mIndexBarMarginBottom = a.getDimension(10, mIndexBarMarginBottom);
			mIndexBarMarginTop = a.getDimension(9, mIndexBarMarginTop);
			mIndexBarMarginLeft = a.getDimension(7, mIndexBarMarginLeft);
			mIndexBarMarginRight = a.getDimension(8, mIndexBarMarginRight);
			
			mIndexBarPaddingLeft = a.getDimension(13, mIndexBarPaddingLeft);
			mIndexBarPaddingRight = a.getDimension(14, mIndexBarPaddingRight);
			mIndexBarPaddingTop = a.getDimension(15, mIndexBarPaddingTop);
			mIndexBarPaddingBottom = a.getDimension(16, mIndexBarPaddingBottom);
			
			mIndexBarWidth = a.getDimensionPixelSize(11, mIndexBarWidth);
			mIndexBarHeight = a.getDimensionPixelSize(12, mIndexBarHeight);	
		} finally {
		    a.recycle();
		}
		this.setRawTextSize(mTextSize);
		mTextPaint.setColor(mTextColor);
		// Maps the 0..1 float onto 0..255, so an alpha of 0.5 gives 127.
		mTextPaint.setAlpha((int)((float)0xFF * mTextAlpha));
		mCurrTextPaint.setColor(mCurrTextColor);
		mCurrTextPaint.setTextSize(mTextSize + TEXTSIZE_DIFF);
		mSectionRects = new SparseArray<Rect>();
		
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point point = new Point();
		display.getSize(point);
		mScreenWidth = point.x;
		mScreenHeight = point.y;
		
		mPreviewPadding = 5 * mDensity;
		// getWidth and getHeight are still 0 before layout, so this is an empty rect until
		// prepareIndexBar replaces it in onSizeChanged.
		mIndexBarRectF = new RectF(0, 0, getWidth(), getHeight());
		mIndexBarPaint.setColor(mIndexBarBackgroudColor);
		
		mSearchBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.section_view_search_icon);
		
	}

	/**
	 * Paints the layers back to front: the window background, then the bar, then the labels, then
	 * the preview only while dragging.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawWindow(canvas);
		drawIndexBar(canvas);
		drawSections(canvas);
		if(mIndexing){
			drawCurrentSection(canvas);
		}
		
		
	}
	private void setRawTextSize(float textsize){
		if(textsize != mTextPaint.getTextSize()){
			mTextPaint.setTextSize(textsize);
		}
	}
	
	private void drawSections(Canvas c){
		if(mSections == null || mSectionRects == null){
			return;
		}
		// The icon gets the same mStartScope shift and the same ascent-based baseline adjustment
		// as the labels, so it lines up with the column.
		c.drawBitmap(mSearchBitmap, mSearchRect.left,  mStartScope + mSearchRect.top - mSearchPaint.ascent(), mSearchPaint);
		final int sectionCount = mSections.size();
		for(int i = 0; i < sectionCount; i++){
			String section = mSections.get(i);
			Rect rect = mSectionRects.get(i);
			if(rect == null){
				continue;
			}
			if(i == mCurrSectionIndex){
				c.drawText(section, rect.left, mStartScope + rect.top - mCurrTextPaint.ascent(), mCurrTextPaint);
			}else{
				// Subtracting ascent, which is negative, moves the baseline down, so the glyphs
				// start near rect.top rather than above it.
				c.drawText(section, rect.left, mStartScope + rect.top - mTextPaint.ascent(), mTextPaint);
			}
			
		}
	}	
	/**
	 * Uses the tight glyph bounds, so a label's height depends on its characters and not only on
	 * the font size.
	 */
	private int getTextHeight(String text, Paint textPaint) {
		Rect bounds = new Rect();
		textPaint.getTextBounds(text, 0, text.length(), bounds);
		return bounds.height();
	}
	/**
	 * Centres the whole column in the bar when neither vertical padding is set; for example, bar
	 * height 520 and column height 410 give 55. Otherwise the column starts at the top padding.
	 */
	private int calculateInitHeight(int sectionsHeight) {
		int startH = 0;
		if (mSections == null || mSections.size() == 0) return startH;
		if (mIndexBarPaddingTop == 0 && mIndexBarPaddingBottom == 0) {
			// 没有设置 Padding 在 IndexBar 中心
			startH = (mIndexBarHeight - sectionsHeight) / 2;
		} else {
			// 设置了 Padding 以IndexBar paddingTop开始，其余相加
			startH = (int) mIndexBarPaddingTop;
		}
		return startH;
	}
	/**
	 * Splits the bar height left over after the labels evenly among them, with integer division.
	 * For example, height 520, 26 labels and size 15 give (520 - 390) / 26 - 1 = 4.
	 */
	private int calculateSpacing() {
		if (mSections == null || mSections.size() == 0)return 0;
		int spacing;
			int textHeight = mTextSize;
			spacing = (mIndexBarHeight - mSections.size() * textHeight) / mSections.size() - 1;
		return spacing;
	}
	/**
	 * Horizontal position of a label or of the icon. With no side padding, the item is centred:
	 * bar left 100, width 40 and item 10 give 115. With left padding, the item is left-aligned.
	 * With only right padding, the item is centred in a column as wide as the widest label that
	 * ends at right minus padding: right 140, padding 4, item 10 and max 16 give 123.
	 */
	private int calculateSectionLeft(int indexBarWidth,float currWidth,float maxWidth) {
		int left;
		if(mIndexBarPaddingLeft == 0 && mIndexBarPaddingRight == 0){
			// 没有设置 Padding 居中
			left = (int) (mIndexBarRectF.left + ( indexBarWidth - currWidth) / 2);
		}else if (mIndexBarPaddingLeft != 0) {
			// 设置 Left Padding 居左
			left = (int) (mIndexBarRectF.left + mIndexBarPaddingLeft);
		} else {
			// 设置 Right Padding 居右
			
			/*
			 * 这里是拿最大的w区计算的，目的是让字母们右对齐。
			 * 如果拿个{ }当前w区计算的话，这个{的left有可能会比W的大，依次类推，每个字母的left参差不齐了，就不能右对齐了。
			 */
			left = (int) (mIndexBarRectF.right - mIndexBarPaddingRight - currWidth - (maxWidth - currWidth)/2);
		}
		
		return left;
	}
	/**
	 * The order matters: the bar rect needs the window rect, the icon rect needs the bar rect and
	 * width, and the section rects need the icon's bottom.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		prepareWindow(w, h);
		prepareIndexBar();
		prepareSearchBitmap();
		prepareSections();
	}
	/**
	 * Keeps the given list itself, and prepareSections may change its entries. initSection runs
	 * first so the width measurement uses the highlight paint for the right entry.
	 */
	public void setSections(List<String> sections){
		mSections = sections;
		initSection();
		mMaxTextWidth = getMaxTextWidth();
				
		prepareSearchBitmap();
		prepareSections();
		invalidate();
	}
	public void setCurrSectionIndex(int currSectionIndex){
		if (mOnSectionChangeListener!=null) {
			mOnSectionChangeListener.onSectionChange(mCurrSectionIndex, currSectionIndex);
		}
		// Entries that are not a single capital letter cannot be selected, so tapping one leaves
		// the highlight where it is.
		if(mCurrSectionIndex != currSectionIndex && changeable(currSectionIndex)){
			mCurrSectionIndex = currSectionIndex;
			mMaxTextWidth = getMaxTextWidth();
			prepareSearchBitmap();
			prepareSections();
			invalidate();
		}
	}
	/**
	 * The icon always occupies the top slot at relative y 0; the labels are laid out below its
	 * bottom.
	 */
	public void prepareSearchBitmap(){
		mSearchRect = new Rect();
		mSearchRect.left = calculateSectionLeft(mIndexBarWidth, mSearchBitmap.getWidth(), mMaxTextWidth);
		mSearchRect.top = 0;
		mSearchRect.bottom = mSearchRect.top + mSearchBitmap.getHeight();
		mSearchRect.right = mSearchRect.left + mSearchBitmap.getWidth();
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int action = MotionEventCompat.getActionMasked( event );
		final int x = (int)event.getX();
		final int y = (int)event.getY();
		// Returning the contain result on DOWN means a press outside the bar is not claimed, so
		// this view gets no further events for that gesture.
		switch( action ) {
			case MotionEvent.ACTION_DOWN:
				return onTouch(x, y);
			case MotionEvent.ACTION_MOVE:
				return onTouch(x, y);
			// UP and CANCEL clear the preview and relay out. They then fall through to super.
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// 复位
				mIndexing = false;
				prepareSearchBitmap();
				prepareSections();
				invalidate();
		}
		return super.onTouchEvent(event);
	}
	/**
	 * 结束索引状态，隐藏预览框
	 */
	public void reset(){
		mIndexing = false;
		invalidate();
	}
	/***
	 * @param x
	 * @param y
	 * @return boolean 终止MotionEvent事件的向下传递，下层View不需要响应了，当没有在IndexBar中间，
	 * 			就返回false
	 */
	private boolean onTouch(int x,int y){
		boolean contain = contain(x,y);
		if(contain){
			int currSectionIndex = decideCurrSectionIndex(y);
			// A negative index means y fell in a gap between labels or outside the column, so the
			// touch is claimed but nothing changes.
			if(currSectionIndex >= 0 && (currSectionIndex != mCurrSectionIndex && changeable(currSectionIndex))){
				mIndexing = true;
				setCurrSectionIndex(currSectionIndex);
			}
		}
		return contain;
	}
	private boolean changeable(int currSectionIndex){
		// Unlike initSection, this tests the raw string without upper-casing it, so a lowercase
		// entry can never be selected.
		String section = mSections.get(currSectionIndex);
		return isEnglishLetter(section);
	}
	/**
	 * Turns a view y into a label index by adding mStartScope to each rect. Returns -1 outside the
	 * column's range, or in the gap between two rects.
	 */
	public int decideCurrSectionIndex(int y){
		if(y <= mStartScope || y > mEndScope || mSectionRects == null){
			return -1;
		}
		int sectionCount = mSectionRects.size();
		for(int i = 0; i < sectionCount; i++){
			Rect rect = mSectionRects.get(i);
			if(rect == null){
				continue;
			}
			if( mStartScope + rect.top <= y && mStartScope + rect.bottom >= y){
				return i;
			}
		}
		return -1;
	}
	public boolean contain(int x,int y){
		// Edges are inclusive, so a touch exactly on the bar's border counts as inside.
		boolean xIndexBar = x < mIndexBarRectF.left || x > mIndexBarRectF.right;
		if(xIndexBar){
			return false;
		}
		boolean yIndexBar = y < mIndexBarRectF.top || y > mIndexBarRectF.bottom;
		if(yIndexBar){
			return false;
		}
		return true;
	}
	/**
	 * Draws a half-transparent black square centred on the screen size, not on the view size, with
	 * the label in 35sp white text inside it.
	 */
	public void drawCurrentSection(Canvas canvas){
		if (mCurrSectionIndex >= 0) {
			Paint delibratePaint = new Paint();
			delibratePaint.setColor(Color.BLACK);
			delibratePaint.setAlpha(128);
			delibratePaint.setAntiAlias(true);
			delibratePaint.setShadowLayer(3, 0, 0, Color.argb(64, 0, 0, 0));

			Paint p = new Paint();
			p.setColor(0xFFFFFFFF);
			p.setAntiAlias(true);
			p.setTextSize(35 * mScaledDensity);
			float delibrateWidth = p.measureText(mSections.get(mCurrSectionIndex));
			// 计算框框的长
			float delibrateRectWidth = mPreviewPadding * 2 + p.descent() - p.ascent();
			// 画个框
			RectF delibrateRect = new RectF(
					(mScreenWidth - delibrateRectWidth) / 2, // left
					(mScreenHeight - delibrateRectWidth) / 2, // top
					(mScreenWidth - delibrateRectWidth) / 2 + delibrateRectWidth, // right
					(mScreenHeight - delibrateRectWidth) / 2 + delibrateRectWidth // bottom
			);
			canvas.drawRoundRect(delibrateRect, 10, 10, delibratePaint);
			// The text is centred horizontally by its measured width; the baseline sits one
			// padding plus the ascent below the box top.
			canvas.drawText(mSections.get(mCurrSectionIndex), delibrateRect.left
							+ (delibrateRectWidth - delibrateWidth) / 2 - 1, delibrateRect.top
							+ mPreviewPadding - p.ascent() + 1, p);
		}
	}
	private void prepareWindow(int w, int h){
		mWindowRectF = new RectF(0, 0, w , h );
	}
	/**
	 * Anchors the bar to the right edge. For example, a 60-pixel-wide view with left and right
	 * margins of 10 gets width 40 and spans x from 10 to 50.
	 */
	private void prepareIndexBar() {
		if(mIndexBarWidth < 0){
			mIndexBarWidth = (int)(mWindowRectF.right - mWindowRectF.left - mIndexBarMarginRight - mIndexBarMarginLeft);	
		}
		if(mIndexBarHeight < 0){
			mIndexBarHeight = (int)(mWindowRectF.bottom - mWindowRectF.top - mIndexBarMarginTop - mIndexBarMarginBottom);
		}
		mIndexBarRectF = new RectF(
				mWindowRectF.right - mIndexBarMarginRight - mIndexBarWidth, // left
				mWindowRectF.top + mIndexBarMarginTop, // top
				mWindowRectF.right - mIndexBarMarginRight, // right
				mWindowRectF.top + mIndexBarMarginTop + mIndexBarHeight // bottom
		);
	}
	private void drawWindow(Canvas canvas){
		canvas.drawRect(mWindowRectF, mWindowPaint);
	}
	private void drawIndexBar(Canvas canvas){
		canvas.drawRect(mIndexBarRectF, mIndexBarPaint);
	}
	/**
	 * Stacks one rect per label downwards from the icon's bottom, separated by mSpaceing, then
	 * picks the vertical offset for the whole column.
	 */
	private void prepareSections() {
		if(mSections == null || mSections.size() == 0)return;
		if(mSpaceing < 0){
			mSpaceing = calculateSpacing();
		}
		int sectionTop = mSearchRect.bottom + mSpaceing;
		int sectionCount = mSections.size();
		mSectionRects.clear();
		for (int i = 0; i < sectionCount; i++) {
			String section = mSections.get(i);
			// A "{" entry is replaced by "#" in the caller's list itself, so it is both drawn and
			// later measured as "#".
			if("{".equals(section)){
				mSections.remove(i);
				mSections.add(i, "#");
				section = "#";
			}
			float textSize = mTextPaint.measureText(section);
			if(i == mCurrSectionIndex){
				textSize = mCurrTextPaint.measureText(section);
			}
			Rect rect = new Rect();
			rect.top = sectionTop;
			rect.left = calculateSectionLeft(mIndexBarWidth, textSize, mMaxTextWidth);
			int textHeight = getTextHeight(section, mTextPaint);
			if(i == mCurrSectionIndex){
				textHeight = getTextHeight(section, mCurrTextPaint);
			}
			sectionTop += textHeight;
			// sectionTop has already moved past this entry here, so the rect spans from its top to
			// one text height below. decideCurrSectionIndex takes the first rect that contains y.
			rect.bottom = sectionTop;
			rect.right = rect.left + (int) textSize;
			
			
			mSectionRects.append(i, rect);
			sectionTop += mSpaceing; // spacing
		}
		// 所有文字的总高度（去掉最后一个间距）
		int sectionsHeight = sectionTop - mSpaceing;
		mStartScope = calculateInitHeight(sectionsHeight);
		// 如果设置负Padding，则文字Y 小于 IndexBarPisitionTop 则让 起始坐标 = indexBarRectF.top + paddingTop
		mStartScope = (mStartScope < mIndexBarRectF.top + mIndexBarPaddingTop) ? (int) (mIndexBarRectF.top + mIndexBarPaddingTop) : mStartScope;
		// 终点Y = 起始位置 + 所有文字， 用于判断滑动的范围
		mEndScope = mStartScope + sectionTop - mSpaceing;
	}
	/**
	 * Measures the highlighted entry with its own paint, so the maximum matches the widths that
	 * prepareSections uses.
	 */
	private float getMaxTextWidth(){
		if(mSections == null)return 0;
		int count = mSections.size();
		float max = 0;;
		for(int i = 0; i < count; i++){
			String section = mSections.get(i);
			float tempW = mTextPaint.measureText(section);
			if(i == mCurrSectionIndex){
				tempW = mCurrTextPaint.measureText(section);
			}
			if(max < tempW){
				max = tempW;
			}
		}
		return max;
	}
	/**
	 * Starts the highlight on the first entry whose upper-cased form is a single letter A to Z; if
	 * none matches, the index stays as it was.
	 */
	private void initSection(){
		if(mSections != null){
			int sectionCount = mSections.size();
			for(int i = 0; i < sectionCount; i++){
				String section = mSections.get(i).toUpperCase();
				if(isEnglishLetter(section)){
					mCurrSectionIndex = i;
					return;
				}
			}
			
		}
	}
	
	
	// 是否字母
	private boolean isEnglishLetter(String input) {
		// Matches only a string of exactly one character from A to Z.
		Pattern p = Pattern.compile("^[A-Z]$");
		Matcher matcher = p.matcher(input);
		return matcher.matches();
	}

	public void setOnSectionChangeListener(OnSectionChangeListener onSectionChangeListener ) {
		if(mOnSectionChangeListener != onSectionChangeListener){
			mOnSectionChangeListener = onSectionChangeListener;
		}
		
	}

	/**
	 * Clears the slot only when the given instance is the registered one, so removing a listener
	 * that is no longer registered has no effect.
	 */
	public void removeSectionChangeListener(OnSectionChangeListener onSectionChangeListener) {
		if(mOnSectionChangeListener == onSectionChangeListener){
			mOnSectionChangeListener = null;
		}
	}
}
