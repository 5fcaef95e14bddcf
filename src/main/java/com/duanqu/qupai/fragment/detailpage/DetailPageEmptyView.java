/*
 * A list footer that stretches to fill the height the ListView's rows leave empty. It shows one of
 * three states: a loading text, a message with an image, or an error message with a refresh
 * button. onMeasure reads the parent ListView's visible children to size itself and subtracts the
 * quick-return height that the list sets. onLayout asks the parent to lay out again when the given
 * height differs from the measured one. The refresh button reports the type stored by
 * setLoadDataError to the callback stored with it.
 */
package com.duanqu.qupai.fragment.detailpage;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duanqu.qupai.R;

public class DetailPageEmptyView extends RelativeLayout {

    private ImageView mImageView;
    private TextView mTextView;
    private TextView mWattingView;
    private Button mRefreshBt;
    /**
     * Defaults to the comment type, so a refresh click before any setLoadDataError call reports
     * LOAD_ERROR_COMMENT.
     */
    private int mType = LOAD_ERROR_COMMENT;
    public static final int LOAD_ERROR_COMMENT = 1;
    public static final int LOAD_ERROR_LIKE = 2;

    private int mQuickReturnHeight;

    public DetailPageEmptyView(Context context) {
        this(context,null);
    }

    public DetailPageEmptyView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public DetailPageEmptyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context){
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_detailpage_empty,this,true);
        mImageView = (ImageView) view.findViewById(R.id.empty_image);
        mTextView = (TextView) view.findViewById(R.id.empty_text);
        mWattingView = (TextView) view.findViewById(R.id.empty_loading);
        mRefreshBt = (Button) view.findViewById(R.id.refresh_button);

        mRefreshBt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mRefreshButtonClick != null){
                    mRefreshButtonClick.onButtonClick(mType);
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The cast requires this view to sit directly inside a ListView, as it does when added as
        // a footer.
        ListView parent = (ListView) getParent();
        int header_count = parent.getHeaderViewsCount();
        int first_visible = parent.getFirstVisiblePosition();
        // Once the first visible position is past the header count, the spacer measures as zero
        // height.
        if(first_visible > header_count){
            Log.d("DetailPageListView", "emptyview height:"+"填充了视图");

            setMeasuredDimension(0,0);
            return;
        }
        // getChildAt counts visible children only, so with nothing scrolled off, index
        // header_count is the first content row and childCount-2 is the child just above this last
        // one. Example: list height 1600, first top 600, prev bottom 1100 and quick-return height
        // 100 give 1600 - 500 - 100 = 1000; a negative result is clamped to 0.
        final View first = parent.getChildAt(header_count);
        final View prev = parent.getChildAt(parent.getChildCount() - 2);

        int spacer_height = parent.getMeasuredHeight() - (prev.getBottom()- first.getTop())-mQuickReturnHeight;
        Log.d("DetailPageListView", "emptyview height:"+spacer_height);
        setMeasuredDimension(0, Math.max(spacer_height, 0));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // When the given bounds differ from the measured height, the parent is asked to lay out
        // again so the list picks up the new spacer height.
        if (b - t != getMeasuredHeight()) {
            getParent().requestLayout();
        }
        super.onLayout(changed, l, t, r, b);

    }


    /**
     * The list sets this on every global layout, and onMeasure subtracts it from the spacer.
     */
    public void setmQuickReturnHeight(int quickReturnHeight){
        this.mQuickReturnHeight = quickReturnHeight;
    }

    public void clear() {

            mTextView.setVisibility(View.GONE);
            mImageView.setVisibility(View.GONE);
            mWattingView.setVisibility(View.GONE);
            mRefreshBt.setVisibility(View.GONE);

    }

    @Override
    protected void onFinishInflate(){
        super.onFinishInflate();
    }

    public void setCommentEmpty(){
        mWattingView.setVisibility(View.GONE);
        mTextView.setVisibility(View.VISIBLE);
        mImageView.setVisibility(View.VISIBLE);
        mRefreshBt.setVisibility(View.GONE);
        setText(getContext().getString(R.string.no_brocom_data));
    }

    public void setLikeEmpty(){
        setText(getContext().getString(R.string.nolikenoforward));
    }

    /**
     * setText runs first because it shows the image and hides the button; the lines after it
     * override that, so the error state hides the image and shows the refresh button.
     */
    public void setLoadDataError(int type, RefreshButtonClick refreshButtonClick){
        setText("加载数据失败");
        mWattingView.setVisibility(View.GONE);
        mTextView.setVisibility(View.VISIBLE);
        mImageView.setVisibility(View.GONE);
        mRefreshBt.setVisibility(View.VISIBLE);
        mType = type;
        setRefreshButtonClick(refreshButtonClick);
    }
    private RefreshButtonClick mRefreshButtonClick;

    public void setRefreshButtonClick(RefreshButtonClick refreshButtonClick){
        mRefreshButtonClick = refreshButtonClick;
    }

    /**
     * Every text state passes through here; it hides the loading text and refresh button, and
     * setLikeEmpty relies on it for the whole layout.
     */
    public void setText(String text){
        mTextView.setVisibility(View.VISIBLE);
        mImageView.setVisibility(View.VISIBLE);
        mWattingView.setVisibility(View.GONE);
        // empty文字
        mTextView.setText(text);
        mRefreshBt.setVisibility(View.GONE);
    }

    public void showWatting(){
        mWattingView.setVisibility(View.VISIBLE);
        mTextView.setVisibility(View.GONE);
        mImageView.setVisibility(View.GONE);
        mRefreshBt.setVisibility(View.GONE);
    }

    public interface RefreshButtonClick{
        void onButtonClick(int type);
    }
}
