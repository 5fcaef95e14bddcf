/*
 * Shows a card with up to three nearby users in one equal-width row and runs a looping bounce
 * animation on its header images. The constructor finds the card and row, stores itself as the
 * view's tag and wires the title to the nearby-friends list. Each setData call rebuilds the row
 * with three fresh item views, each bound through a Holder, and hides the slots that have no data.
 * The first setData starts the animation, and isRunning keeps later calls from starting it again.
 */
package com.duanqu.qupai.ui.home;

import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.dao.bean.IndexNearUserForm;
import com.duanqu.qupai.tracking.UmengTrackingAgent;
import com.duanqu.qupai.ui.detail.TimelineDetailPageActivity;
import com.duanqu.qupai.ui.friend.near.NearFriendsActivity;
import com.duanqu.qupai.ui.profile.ProfileActivity;
import com.duanqu.qupai.ui.utils.DensityUtil;
import com.duanqu.qupai.widget.CircularImageView;
import com.duanqu.qupai.widget.CircularImageViewAware;
import com.duanqu.qupai.widget.internal.ViewCompat;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class TimelineNearLayout{
	private View view;
	private LinearLayout nearContainer;
	
    /**
     * Taken from the view; the click handlers cast it to Activity, so the view must live in an
     * Activity.
     */
    public Context context;
    /**
     * Set after the animation starts; nothing in this class clears it, so each instance starts the
     * animation at most once.
     */
    private boolean isRunning;
    private CardView card;
    
	public TimelineNearLayout(View view){
		this.view = view;
		context = view.getContext();
		card = (CardView)view.findViewById(R.id.card_view);
        ViewCompat.setPreventCornerOverlap(card);
		nearContainer = (LinearLayout) view.findViewById(R.id.linear);
		// Lets code that holds only the view get this layout back through getTag.
		view.setTag(this);
        setTitleClick();
	}

    private void setTitleClick(){
        LinearLayout titleLayout = (LinearLayout)view.findViewById(R.id.near_layout);
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UmengTrackingAgent.getInstance(context).sendEvent("home_nearby_link");
                NearFriendsActivity.show((Activity)context);
            }
        });
    }


	
	public View getView(){
		return view;
	}
	
	public void setData(List<IndexNearUserForm> mNearData ,ImageLoader mImageLoder ,
			DisplayImageOptions options ,DisplayImageOptions options2){
        // Clears the old children so repeated calls do not add up; each call inflates three new
        // item views.
        nearContainer.removeAllViews();
        int length = mNearData.size();
		// There are always three slots, whatever the length: 1 item gives slot 0 with data and
		// slots 1 and 2 INVISIBLE but still taking space; 5 items show only the first three.
		for (int i = 0; i < 3; i++) {
			IndexNearUserForm data = null;
			if (i < length) {
				data = mNearData.get(i);
			}
			Holder holder = new Holder(View.inflate(nearContainer.getContext(),
                    R.layout.item_today_waterfall, null));
			//如果数据可用就设置数据  如果没有数据则隐藏该view但保留占位
			if (data != null) {
				holder.setData(data,mImageLoder, options, options2);
			} else {
				holder.getView().setVisibility(View.INVISIBLE);
			}			

			// Width 0 with weight 1 splits the row into three equal parts; the 6dp right margin
			// goes only on slots 0 and 1, so the outer edges line up.
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);

			if (i != 2) {
				param.rightMargin = DensityUtil.dip2px(6.0f);
			}
			nearContainer.addView(holder.getView(), param);
		}
        if (!isRunning){
            //设置动画
            timelineNearImageAnimator();
            isRunning = true;
        }
	}

    /**
     * timeline near的动画实现
     */
    private void timelineNearImageAnimator(){
        ImageView aroundImg =(ImageView) view.findViewById(R.id.around_img);
        ImageView bgImg =(ImageView) view.findViewById(R.id.img_bg);
        // Heights of the three hops: 6dp, then 3dp, then 1.5dp.
        int dis = DensityUtil.dip2px(context,6);
        int dis2 = DensityUtil.dip2px(context,3);
        int dis3 = DensityUtil.dip2px(context,1.5f);
        // translationY rises 6dp by 25%, is back at 50%, rises 3dp at 60%, back at 70%, rises
        // 1.5dp at 80% and rests from 90%; over 2000 ms the first peak falls at 500 ms.
        Keyframe k0=Keyframe.ofFloat(0,0);
        Keyframe k1=Keyframe.ofFloat(0.25f, -dis);
        Keyframe k2=Keyframe.ofFloat(0.5f, 0);
        Keyframe k3=Keyframe.ofFloat(0.6f, -dis2);
        Keyframe k4=Keyframe.ofFloat(0.7f, 0);
        Keyframe k5=Keyframe.ofFloat(0.8f, -dis3);
        Keyframe k6=Keyframe.ofFloat(0.9f, 0);
        Keyframe k7=Keyframe.ofFloat(1f, 0);

        PropertyValuesHolder h1=PropertyValuesHolder.ofKeyframe("translationY", k0, k1, k2 ,k3 ,k4,k5,k6,k7);

        ObjectAnimator moveAni =ObjectAnimator.ofPropertyValuesHolder(aroundImg,h1);
        moveAni.setDuration(2000);
        // Repeats forever; nothing in this class cancels it.
        moveAni.setRepeatCount(-1);
        moveAni.setRepeatMode(ObjectAnimator.RESTART);

        // The background alpha dips from 0.8 to 0.3 at 25% and is back by 50%, matching the first
        // hop since all three animators run 2000 ms.
        Keyframe k10=Keyframe.ofFloat(0, 0.8f);
        Keyframe k11=Keyframe.ofFloat(0.25f, 0.3f);
        Keyframe k12=Keyframe.ofFloat(0.5f, 0.8f);
        Keyframe k13=Keyframe.ofFloat(0.6f, 0.8f);
        Keyframe k14=Keyframe.ofFloat(0.7f, 0.8f);
        Keyframe k15=Keyframe.ofFloat(0.8f, 0.8f);
        Keyframe k16=Keyframe.ofFloat(0.9f, 0.8f);
        Keyframe k17=Keyframe.ofFloat(1.0f, 0.8f);
        PropertyValuesHolder h2=PropertyValuesHolder.ofKeyframe("alpha", k10, k11, k12 ,k13 ,k14,k15,k16,k17);
        ObjectAnimator alphaAni =ObjectAnimator.ofPropertyValuesHolder(bgImg,h2);
        alphaAni.setDuration(2000);
        alphaAni.setRepeatCount(-1);
        alphaAni.setRepeatMode(ObjectAnimator.RESTART);

        // The background scaleX shrinks from 1 to 0.6 at 25% and is back to 1 by 50%, then holds.
        Keyframe k20=Keyframe.ofFloat(0, 1f);
        Keyframe k21=Keyframe.ofFloat(0.25f, 0.6f);
        Keyframe k22=Keyframe.ofFloat(0.5f, 1.0f);
        Keyframe k23=Keyframe.ofFloat(0.7f, 1.0f);
        Keyframe k24=Keyframe.ofFloat(0.7f, 1.0f);
        Keyframe k25=Keyframe.ofFloat(0.8f, 1.0f);
        Keyframe k26=Keyframe.ofFloat(0.9f, 1.0f);
        Keyframe k27=Keyframe.ofFloat(1.0f, 1.0f);
        PropertyValuesHolder h3=PropertyValuesHolder.ofKeyframe("scaleX", k20, k21, k22 ,k23 ,k24,k25,k26,k27);
        ObjectAnimator scaleAni =ObjectAnimator.ofPropertyValuesHolder(bgImg,h3);
        scaleAni.setDuration(2000);
        scaleAni.setRepeatCount(-1);
        scaleAni.setRepeatMode(ObjectAnimator.RESTART);

        // Played together with equal durations and repeat settings, so the three effects stay in
        // step.
        AnimatorSet as=new AnimatorSet();
        as.playTogether(moveAni,alphaAni,scaleAni);
        as.start();
    }

	
	/**
	 * Inner class, so its click handlers use the outer context.
	 */
	public class Holder{

		IndexNearUserForm data;
		View root;
		TextView distance;
		ImageView imgComtent;
		CircularImageView userIcon;
		TextView contentDesc;
		
		public Holder(View view) {
			distance = (TextView) view.findViewById(R.id.tv_distance);
			imgComtent = (ImageView) view.findViewById(R.id.iv1);
			userIcon = (CircularImageView)view.findViewById(R.id.iv_icon);
			contentDesc = (TextView) view.findViewById(R.id.tv_content_describe);
			root = view;
			root.setTag(this);
		}
		
		/**
		 * options applies to the avatar and options2 to the thumbnail; the distance string is
		 * shown as given, and the nickname goes in the description view.
		 */
		public void setData(IndexNearUserForm data,ImageLoader mImageLoder,DisplayImageOptions options , DisplayImageOptions options2){
			this.data = data;
			distance.setText(data.getDistance());
			mImageLoder.displayImage(data.getThumbnailsUrl(), imgComtent, options2);
			mImageLoder.displayImage(data.getAvatar(),
                    new CircularImageViewAware(userIcon), options);
			contentDesc.setText(data.getNickName());
			// Listeners are made again on each setData and read this.data when clicked, so they
			// act on the latest bound item.
			setClick();
		}
		
		public void setClick(){
            userIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UmengTrackingAgent.getInstance(context).sendEvent("home_op_nearbyavatar");
                    ProfileActivity.show((Activity)context,data.getUid());
                }
            });
			root.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
                    UmengTrackingAgent.getInstance(context).sendEvent("home_op_nearbyvideo");
					TimelineDetailPageActivity.show((Activity) context ,data.getCid(),3);
				}
			});
		}
		
		public View getView(){
			return root;
		}
		
	}
	
}
