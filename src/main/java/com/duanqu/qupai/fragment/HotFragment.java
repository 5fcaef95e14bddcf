/*
 * Builds a tab of trending content from three separate requests: a row of up to four recommended
 * users, a row of up to two top videos, and a channel grid followed by a colored tag cloud.
 * initData starts all three loaders with this fragment as listener, and onLoadEnd tells the
 * results apart by the Integer in pageinfo, compared with the REQUEST_TYPE constants, before
 * rebuilding only the matching section. The field state counts every finished request, success or
 * error, and a success closes the pull-to-refresh spinner when that count is a multiple of three.
 * An error shows a retry overlay, and error code 10101 makes the next onStart reload everything.
 * The host activity must implement MessageExchange, because onCreateView casts it and onLoadEnd
 * clears the hot unread count through it.
 */
package com.duanqu.qupai.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.duanqu.qupai.ui.interfaces.BaseFragment;
import com.duanqu.qupai.Interface.MessageExchange;
import com.duanqu.qupai.R;
import com.duanqu.qupai.activity.AllTopicActivity;
import com.duanqu.qupai.activity.FriendsRecomendActivity;
import com.duanqu.qupai.activity.HottestActivity;
import com.duanqu.qupai.activity.ProfileActivitys;
import com.duanqu.qupai.activity.TagActivity;
import com.duanqu.qupai.app.QupaiApplication;
import com.duanqu.qupai.bean.ActionForm;
import com.duanqu.qupai.bean.ChannelForm;
import com.duanqu.qupai.bean.FriendForm;
import com.duanqu.qupai.bean.NotificationForm;
import com.duanqu.qupai.bean.TagHotModel;
import com.duanqu.qupai.request.DataLoader;
import com.duanqu.qupai.request.FollowsLoader;
import com.duanqu.qupai.request.TopChannelLoader;
import com.duanqu.qupai.request.TopRecommendLoader;
import com.duanqu.qupai.utils.CommonDefine;
import com.duanqu.qupai.ui.utils.DensityUtil;
import com.duanqu.qupai.ui.utils.MySystemParams;
import com.duanqu.qupai.utils.NoDataViewUtil;
import com.duanqu.qupai.widget.CircularImageView;
import com.duanqu.qupai.widget.CircularImageViewAware;
import com.duanqu.qupai.widget.FlowLayout;
import com.duanqu.qupai.widget.PullToRefreshBase;
import com.duanqu.qupai.widget.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class HotFragment  extends BaseFragment implements DataLoader.LoadListenner {
	
	/**
	 * Tags matched against pageinfo in onLoadEnd to decide which section a result belongs to.
	 */
	public static final int REQUEST_TYPE_HOT = 0;
	public static final int REQUEST_TYPE_DARAN= 1;
	public static final int REQUEST_TYPE_CHANNEL= 2;
	private PullToRefreshScrollView scrollview;
	private LinearLayout hot_daran_layout;
	private LinearLayout hot_top_layout;
	private LinearLayout hot_channel;
	private FlowLayout hot_tags;
	private FrameLayout mWaitingBar;
	private TextView hotdaranmoreText;
	private TextView hottopmoreText;
	private MessageExchange messageExchange;
	
	private FrameLayout parentLayout;
	private View  mNoDataView;
	/**
	 * Set only by error code 10101 and cleared after any successful result; onStart reads it to
	 * decide whether to reload.
	 */
	private boolean isNeedRefresh;
	/**
	 * Never reset, so completion is checked with modulo 3 rather than equality; it grows by one
	 * per success or error.
	 */
	int state=0;
	private TopRecommendLoader  toprecommendLoader;
	private TopChannelLoader    channelLoader;
	private FollowsLoader     daranLoader;
	
	/**
	 * Tag backgrounds cycle through these by index: the seventh tag (index 6) uses 6 % 6 = 0, the
	 * red entry again.
	 */
	private int[] taggrounds={R.color.top_channel_tag_red,R.color.top_channel_tag_orange,R.color.top_channel_tag_green,R.color.top_channel_tag_blue,R.color.top_channel_tag_cyan,R.color.top_channel_tag_purple};
	
	private ImageLoader mImageLoader=ImageLoader.getInstance();
	/**
	 * The three option sets differ only in the placeholder drawable shown while loading, on
	 * failure and for an empty URI.
	 */
	private DisplayImageOptions channelOptions=new DisplayImageOptions
			.Builder()
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.showImageForEmptyUri(R.drawable.video_thumbnails_loading_216)
			.showImageOnFail(R.drawable.video_thumbnails_loading_216)
			.showImageOnLoading(R.drawable.video_thumbnails_loading_216)
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.bitmapConfig(Bitmap.Config.RGB_565).build();
	private DisplayImageOptions daranOptions=new DisplayImageOptions
			.Builder()
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.showImageForEmptyUri(R.drawable.video_thumbnails_loading_156)
			.showImageOnFail(R.drawable.video_thumbnails_loading_156)
			.showImageOnLoading(R.drawable.video_thumbnails_loading_156)
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.bitmapConfig(Bitmap.Config.RGB_565).build();
	
	private DisplayImageOptions topOptions=new DisplayImageOptions
			.Builder()
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.showImageForEmptyUri(R.drawable.video_thumbnails_loading_334)
			.showImageOnFail(R.drawable.video_thumbnails_loading_334)
			.showImageOnLoading(R.drawable.video_thumbnails_loading_334)
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.bitmapConfig(Bitmap.Config.RGB_565).build();
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	public void setMessageExchange(MessageExchange messageExchange)
	{
		this.messageExchange=messageExchange;
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	 @Override  
	 public View onCreateView(LayoutInflater inflater, ViewGroup container,  
			 Bundle savedInstanceState)
	 {
		 // Inflated without a parent, so the root's own layout params from the XML are not
		 // applied.
		 View localview=inflater.inflate(R.layout.fragment_hot, null);
		 hotdaranmoreText=(TextView) localview.findViewById(R.id.hotdaranmoreText);
		 hotdaranmoreText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new  Intent(getActivity(), FriendsRecomendActivity.class);
				getActivity().startActivity(intent);
			}
		});
		hottopmoreText=(TextView) localview.findViewById(R.id.hottopmoreText);
		hottopmoreText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HottestActivity.show(getActivity());
			}
		});
		// Replaces any value given earlier through setMessageExchange; an activity that does not
		// implement MessageExchange throws ClassCastException here.
		messageExchange=(MessageExchange)getActivity();
		hot_daran_layout=(LinearLayout) localview.findViewById(R.id.hot_daran_layout);
		hot_top_layout=(LinearLayout) localview.findViewById(R.id.hot_top_layout);
		hot_channel=(LinearLayout) localview.findViewById(R.id.hot_channel);
		hot_tags=(FlowLayout) localview.findViewById(R.id.hot_tags);
		mWaitingBar = (FrameLayout) localview.findViewById(R.id.waitingBar);
		parentLayout=(FrameLayout) localview.findViewById(R.id.parentLayout);
		// The failure view is added last to parentLayout so it can cover the content, and stays
		// hidden until onLoadError.
		mNoDataView =  NoDataViewUtil.getNoDataView(getActivity(), null,R.string.fetch_failed_retry);
		mNoDataView.setVisibility(View.GONE);
		mNoDataView.setBackgroundResource(R.color.home_background);
		parentLayout.addView(mNoDataView);
		
		scrollview=(PullToRefreshScrollView) localview.findViewById(R.id.hot_scrollview);
		// Only pull-down refresh is enabled, which is why onPullUpToRefresh is left empty.
		scrollview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				initData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
			}
			
		});
		
		// Every view creation, including after the view is destroyed and rebuilt, fires all three
		// requests again.
		initData();
		return localview;
	 }
	    
	 @Override
	 public void onStart() {
		 // Runs the reload before the superclass start, and only after an error that returned code
		 // 10101.
		 if(isNeedRefresh){
			 refreshFragmentData();
		 }
		 super.onStart();
	 }
	 
	 /**
	  * Each init method replaces its loader field with a new loader, so repeated refreshes drop
	  * the references to earlier loaders.
	  */
	 private void initData(){
		 initDaranData();
		 initTopData();
		 initChannelAndTags();
	 }

	 public void refreshFragmentData(){
		 initData();
	 }
	 
	/**
	 * 加载频道和标签
	 */
	private void initChannelAndTags(){
		// The channel request carries REQUEST_TYPE_CHANNEL inside its parameter list and passes
		// null as the third init argument.
		channelLoader=new TopChannelLoader(QupaiApplication.getTokenManager(getActivity()));
		List<Object> paramlist=new ArrayList<Object>();
		paramlist.add(REQUEST_TYPE_CHANNEL);
		channelLoader.init(this, paramlist, null);
		channelLoader.reload();
	}
	
	private void initChannelLayout(ChannelForm cf){
		hot_channel.removeAllViews();
		List<TagHotModel> list=cf.getChannels();
		int	size =list.size();
		// Worked example: 7 channels give modsize 1, so 2 empty cells are added and size becomes
		// 9, making three full rows.
		int modsize=size%3;
		// pad the last row with empty cells so every row holds three items
		int compneedaddnull=modsize==0 ? 0 : (3-modsize);
		size =size+compneedaddnull;
		LinearLayout l=null;
		for(int i=0;i<size;i++){
			TagHotModel thm=null;
			// True only for i below the real channel count; padding cells keep thm null and are
			// inflated blank, with no text, image or click.
			if(i<=size-compneedaddnull-1)
				thm=list.get(i);
			// Starts a new horizontal row every third cell, with a 9dp bottom margin between rows.
			if(i%3==0){
				l=new LinearLayout(getActivity());
				LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.bottomMargin=DensityUtil.dip2px(MySystemParams.getInstance().scale, 9);
				l.setLayoutParams(lp);
				l.setOrientation(LinearLayout.HORIZONTAL);
				hot_channel.addView(l);
			}
			View view=View.inflate(getActivity(), R.layout.list_item_channel, null);
			LinearLayout parent=(LinearLayout) view.findViewById(R.id.parent);
			TextView channel=(TextView) view.findViewById(R.id.text);
			ImageView iv=(ImageView) view.findViewById(R.id.image);
			
			// Zero width with weight 1 makes the three cells of a row share its width equally,
			// padding cells included.
			LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.weight=1.0f;
			lp.rightMargin=DensityUtil.dip2px(MySystemParams.getInstance().scale, 9);
			parent.setLayoutParams(lp);
			if(thm!=null)
				channel.setText(thm.getTagText());
			// The first cell opens the all-topics screen instead of a tag screen, and its text
			// plays no part in the click.
			if(i==0){
				if(thm!=null){
					mImageLoader.displayImage(thm.getImageUrl(), iv, channelOptions);
					iv.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							AllTopicActivity.showForResult(getActivity());
						}
					});
				}
			}else{
				if(thm!=null){
					mImageLoader.displayImage(thm.getImageUrl(), iv, channelOptions);
					// The tag text is captured for the click; an empty tag makes the click do
					// nothing, otherwise the tag screen opens with request code 13.
					final String tag = thm.getTagText();
					iv.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(!TextUtils.isEmpty(tag))
								TagActivity.showFromChannelForResult(getActivity(), tag, 13);
						}
					});
				}
			}
			
			l.addView(view);
		}
		
		// Tags come from the same ChannelForm, so they are rebuilt only when channel data arrives.
		initTagLayout(cf.getTags());
	}
	
	/**
	 * The caller passes at most four users; the cell at index 3 gets a 9dp right margin and all
	 * others 10dp.
	 */
	private void initDaranView(List<FriendForm> list){
		hot_daran_layout.removeAllViews();
		final int size=list.size();
		LinearLayout.LayoutParams lp=null;
		for(int i=0;i<size;i++){
			final FriendForm daran=list.get(i);
			final DaranMeditor meditor=getDaranView(hot_daran_layout);
			final View v=meditor.getView();
			lp=new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.weight=1.0f;
			if(i!=3)
				lp.rightMargin=DensityUtil.dip2px(MySystemParams.getInstance().scale, 10);
			else
				lp.rightMargin=DensityUtil.dip2px(MySystemParams.getInstance().scale, 9);
			meditor.setData(daran);
			hot_daran_layout.addView(v, lp);
		}
	}
	private DaranMeditor getDaranView(LinearLayout parent){
		DaranMeditor  daran=new DaranMeditor(parent);
		return daran;
	}
	/**
	 * The caller passes at most two items; each cell keeps its index i, which its click passes on
	 * as the position.
	 */
	private void initTopView(List<ActionForm> list){
		hot_top_layout.removeAllViews();
		for(int i=0;i<list.size();i++){
				ActionForm af=list.get(i);
				final HotMeditor meditor=getTopView(hot_top_layout,i);
				meditor.setData(af);
				final View v=meditor.getView();
				LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.weight=1;
				lp.rightMargin=DensityUtil.dip2px(MySystemParams.getInstance().scale, 9);
				hot_top_layout.addView(v, lp);
		}
		
	}
	private HotMeditor getTopView(LinearLayout parent,int pos){
		final HotMeditor hot=new HotMeditor(parent,pos);
		return hot;
	}
	
	private void initTagLayout(List<String> tags){
		// For a null or empty list removeAllViews is skipped, so tags from an earlier load stay on
		// screen.
		if(tags!=null&&tags.size()>0){
			hot_tags.removeAllViews();
			for(int i=0;i<tags.size();i++){
				final String tag=tags.get(i);
				TextView tv = new TextView(getActivity());
				FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,DensityUtil.dip2px(getActivity(), 30));
				tv.setLayoutParams(params);
				// Padding is in raw pixels, while the 30 height above is converted from dp.
				tv.setPadding(10, 3, 10, 3);
				
		        StateListDrawable selector = new StateListDrawable();
		        ColorDrawable colordrawable=new ColorDrawable(getResources().getColor(taggrounds[i%taggrounds.length]));
		        // Alpha 10 out of 255 makes the pressed background an almost transparent version
		        // of the tag color.
		        colordrawable.setAlpha(10);
		        // This state matches only when the view is both pressed and checked; any other
		        // state falls through to the default added next.
		        selector.addState(new int[]{android.R.attr.state_pressed,android.R.attr.state_checked}, colordrawable);
		        //这里要注意，StateListDrawable集合存储时候，是按照存放顺序来一次匹配状态的，所以默认状态要放在最后面
		        selector.addState(new int[]{}, new ColorDrawable(getResources().getColor(taggrounds[i%taggrounds.length])));
		        tv.setBackgroundDrawable(selector);
				
				tv.setTextColor(getActivity().getResources().getColor(R.color.white));
				tv.setTextSize(18);
				tv.setGravity(Gravity.CENTER);
				tv.setText(tag);
				tv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(!TextUtils.isEmpty(tag))
							TagActivity.showForResult(getActivity(), tag,2);
					}
				});
				hot_tags.addView(tv);
			}
		}
	}
	
	private void initTopData(){
		toprecommendLoader=new TopRecommendLoader(QupaiApplication.getTokenManager(getActivity()));
		// Unlike the other two requests, this loader gets no parameter list and REQUEST_TYPE_HOT
		// as its third init argument.
		toprecommendLoader.init(this, null,REQUEST_TYPE_HOT);
		toprecommendLoader.reload();
	}

	private void initDaranData() {
		daranLoader=new FollowsLoader(QupaiApplication.getTokenManager(getActivity()),0L, 0);
		List<Object> paramlist= new ArrayList<Object>();
		paramlist.add(REQUEST_TYPE_DARAN);
		daranLoader.init(this, paramlist, REQUEST_TYPE_DARAN);
		daranLoader.reload();
	}

	@Override
	public void onLoadStart(int type) {
		
	}
	/**
	 * Hides the waiting bar, guarded against a view that was never created.
	 */
	public void CancelWaiting() {
		if (mWaitingBar != null) {
			mWaitingBar.setVisibility(View.GONE);
		}
	}
	@Override
	public void onLoadEnd(Object data, Object pageinfo, int operation) {
		// Any successful result hides the retry overlay, even if another request failed earlier.
		mNoDataView.setVisibility(View.GONE);
		int requesttype=(Integer) pageinfo;
		if(requesttype==REQUEST_TYPE_CHANNEL){
			// Counted even when data is null, so a null result still moves the count toward
			// closing the spinner.
			state++;
			final ChannelForm channelform=(ChannelForm) data;
			if(channelform!=null){
				initChannelLayout(channelform);
			}
		}else if(requesttype==REQUEST_TYPE_DARAN){
			state++;
			final List<FriendForm> list=(List<FriendForm>) data;
			if(list!=null&&list.size()>0){
				// Keeps only the first four users; subList returns a view of the list, not a copy.
				if(list.size()>4){
					initDaranView(list.subList(0, 4));
				}else
					initDaranView(list);
			}
		}else if(requesttype==REQUEST_TYPE_HOT){
			state++;
			final List<ActionForm> list=(List<ActionForm>) data;
			if(list!=null&&list.size()>0){
				// Keeps only the first two videos for the top row.
				if(list.size()>2){
					initTopView(list.subList(0, 2));
				}else
					initTopView(list);
			}
		}
		// all three requests have returned
		if(state%3==0)
			scrollview.onRefreshComplete();
		
		// Clears the unread hot count by its current value and then zeroes it, so the badge resets
		// whenever any section loads.
		final NotificationForm nf=messageExchange.getMessageProvider().getNotificationForm();
		messageExchange.clearUnreadMessageNumber(1, nf.getHotNum());
		nf.setHotNum(0);
		isNeedRefresh=false;
	}
	
	
	
	/**
	 * Holds one recommended-user cell: an avatar and a nickname, bound by setData, with a click
	 * that opens that user's profile.
	 */
	class DaranMeditor{
		final View root;
		final CircularImageView image;
		final TextView text;
		FriendForm form;
		
		public DaranMeditor(LinearLayout parent)
	    {
	        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_top_daran, parent,false);
	        root = view;
	        // The holder is stored as the view's tag so it can be found again from the view.
	        root.setTag(this);
	        
	        this.image = (CircularImageView) root.findViewById(R.id.itemImage);
	        this.text = (TextView) root.findViewById(R.id.itemText);
	    }
		public void setData(FriendForm ff){
			this.form=ff;
			// The circular image view is wrapped in CircularImageViewAware so the image loader can
			// draw into it.
			mImageLoader.displayImage(form.getUser().getAvatar(), new CircularImageViewAware(image),daranOptions);
			text.setText(form.getUser().getNickName());
			root.setOnClickListener(itemClick);
		}
		public View getView(){return root;}
		 final View.OnClickListener  itemClick=new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Reads form when clicked, so the click uses whatever user the last setData call
				// bound.
				ProfileActivitys.show(getActivity(), Long.valueOf(form.getUser().getUid()), form.getUser().getNickName());
			}
		};
		
		
	}
	
	
	
	/**
	 * Holds one top-video cell: thumbnail, caption and play count, plus its position in the row,
	 * which the click passes on.
	 */
	class HotMeditor
	{
	    final View root;
	    final ImageView image;
	    final TextView text;
	    final TextView itemplaytimes;
	    final LinearLayout parent;
	    final int position;
	    ActionForm form;
	    public HotMeditor(LinearLayout parentlayout,int pos)
	    {
	        final View view = LayoutInflater.from(parentlayout.getContext()).inflate(R.layout.list_item_top_hot, parentlayout,false);
	        root = view;
	        position=pos;
	        root.setTag(this);
	        this.image = (ImageView) root.findViewById(R.id.itemImage);
	        this.text = (TextView) root.findViewById(R.id.itemText);
	        this.itemplaytimes=(TextView) root.findViewById(R.id.itemplaytimes);
	        this.parent=(LinearLayout) root.findViewById(R.id.itemparent);
	        // Pins the caption bar to the bottom of the cell at 24dp high; FrameLayout params mean
	        // itemparent's parent must be a FrameLayout.
	        FrameLayout.LayoutParams lp=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getActivity(), 24));
	        lp.gravity=Gravity.BOTTOM;
	        parent.setLayoutParams(lp);
	    }
	    
	    public void setData(ActionForm actionform)
	    {
	    	this.form=actionform;
            mImageLoader.displayImage(form.getContent().getThumbnailsUrl(), image,topOptions);
	    	// Concatenating with an empty string turns the numeric count into text for setText.
	    	itemplaytimes.setText(""+form.getContent().getShowTimes());
	    	final String title=form.getContent().getDescription();
	    	// An empty description falls back to the poster's nickname; otherwise the description
	    	// is shown with emoji filtered out.
	    	if(TextUtils.isEmpty(title))
	    		text.setText(form.getActionUser().getNickName());
	    	else
	    		text.setText(CommonDefine.filterEmoji(title));
	    	root.setOnClickListener(itemClick);
	    }
	    public View getView()
	    {
	        return root;
	    }
	    final View.OnClickListener itemClick=new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the tag screen at this cell's position under a fixed title, with request
				// code 4.
				TagActivity.showForResult(getActivity(),position,"最火", 4);
			}
		};
	}

	@Override
	public void onLoadError(Object data, int type, int operation) {
		Log.d("HOTFRAGMENT", "loader data error 状态码"+type);
		// Errors also advance the count so that later successes stay aligned with the modulo-3
		// check; the spinner is closed here directly.
		state++;
		if(scrollview!=null)
			scrollview.onRefreshComplete();
		// The error data is unboxed as an Integer code; only 10101 marks the fragment for a reload
		// on the next onStart.
		final Integer code=(Integer) data;
		if(code==10101){
			isNeedRefresh=true;
		}
		// Shows the retry overlay and raises it above the content views in parentLayout.
		mNoDataView.setVisibility(View.VISIBLE);
		mNoDataView.bringToFront();
	}

}
