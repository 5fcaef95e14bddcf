/*
 * Renders a chat conversation of MessageForm entries held by a CommonAdapterHelper. getView
 * inflates a new row every time and compares the sender's uid with the logged-in user's uid from
 * UserContext to pick the left or right bubble layout. It loads the avatar and shows the text. It
 * shows a formatted timestamp only on messages that start a time group, and opens ProfileActivitys
 * when the avatar is tapped. bindView refreshes an already tagged row in place and writes the raw
 * creation time.
 */
package com.duanqu.qupai.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.duanqu.qupai.Interface.CommonAdapterHelper;
import com.duanqu.qupai.R;
import com.duanqu.qupai.activity.ProfileActivitys;
import com.duanqu.qupai.bean.MessageForm;
import com.duanqu.qupai.utils.CommonDefine;
import com.duanqu.qupai.utils.UserContext;
import com.duanqu.qupai.widget.CircularImageView;
import com.duanqu.qupai.widget.CircularImageViewAware;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class PersonnalSmsAdapter extends BaseAdapter {

	private CommonAdapterHelper commonAdapterHelper; // 数据源
	private int mRequestType;
	private Context mContext;
	private LayoutInflater mInflater;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = new DisplayImageOptions.Builder()//
	.showImageForEmptyUri(R.drawable.user_icon_loading_small)//
			.showImageOnFail(R.drawable.user_icon_loading_small)//
			.showImageOnLoading(R.drawable.user_icon_loading_small)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)//
			.bitmapConfig(Bitmap.Config.RGB_565)//
			.build();
	private long theLastTime = 0;

	public PersonnalSmsAdapter(Context context,
			CommonAdapterHelper commonAdapterHelper, int requestType) {
		this.commonAdapterHelper = commonAdapterHelper;
		mRequestType = requestType;
		mContext = context;

		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// The helper's list is read on each call, so the count follows whatever the helper holds
		// now.
		@SuppressWarnings({ "unchecked" })
		List<Object> list = (List<Object>) commonAdapterHelper.getItemList();
		return list.size();
	}

	@Override
	public Object getItem(int position) {

		@SuppressWarnings({ "unchecked" })
		List<Object> list = (List<Object>) commonAdapterHelper.getItemList();
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// 将数据源绑定到已有视图上
	public void bindView(int position, View view) {
		// Expects a view tagged with a Holder by getView. It leaves visibility untouched and
		// writes the creation time as a plain number, not in getView's formatted style.
		MessageForm msf = (MessageForm) getItem(position);
		Holder holder = (Holder) view.getTag();

		if (msf != null) {
			String thumbnail = msf.getUser().getAvatar();
			// Null or empty avatar URLs are skipped, so the image view keeps whatever it showed
			// before.
			if (!TextUtils.isEmpty(thumbnail)) {
				mImageLoader.displayImage(thumbnail,
						new CircularImageViewAware(holder.userImage), options);
			}

			// Appending an empty string turns null text into the word "null" instead of failing.
			holder.smsContent.setText(msf.getMessageText() + "");
			holder.smsTime.setText(msf.getCreateTime() + "");
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final MessageForm msf = (MessageForm) getItem(position);
		final Long comUid = msf.getUser().getUid();
		final String name = msf.getUser().getNickName();
		Holder viewHolder = new Holder();

		View view;
		// Messages from another user use the left layout. The user's own messages use the right
		// layout, which alone carries the sending progress bar.
		if (UserContext.getInstance().getUserForm().getUid() != comUid) {
			view = mInflater.inflate(R.layout.personal_item_msg_left, null);
		} else {
			view = mInflater.inflate(R.layout.personal_item_msg_right, null);

			viewHolder.sendProgress = (ProgressBar) view
					.findViewById(R.id.progress_send);
			if (msf != null) {
				if (msf.isSending()) {
					viewHolder.sendProgress.setVisibility(View.VISIBLE);
				} else {
					// INVISIBLE rather than GONE keeps the indicator's layout space while it is
					// hidden.
					viewHolder.sendProgress.setVisibility(View.INVISIBLE);
				}
			}
		}

		viewHolder.userImage = (CircularImageView) view
				.findViewById(R.id.civ_userhead);
		viewHolder.smsContent = (TextView) view.findViewById(R.id.tv_content);
		viewHolder.smsTime = (TextView) view.findViewById(R.id.tv_sendtime);
		// This Holder tag is what bindView later reads back.
		view.setTag(viewHolder);
		if (msf != null) {
			String thumbnail = msf.getUser().getAvatar();
			if (!TextUtils.isEmpty(thumbnail)) {
				mImageLoader.displayImage(thumbnail,
						new CircularImageViewAware(viewHolder.userImage),
						options);
			}

			viewHolder.userImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping the avatar opens the profile screen with UID and NickName packed in
					// a Bundle under the extra "bundle". For the user's own messages both values
					// come from UserContext instead of the message.
					Intent intent = new Intent(mContext,
							ProfileActivitys.class);
					intent.setClass(mContext, ProfileActivitys.class);
					Bundle bundle = new Bundle();
					// and add the bundle
					if (UserContext.getInstance().getUserForm().getUid() != comUid) {
						bundle.putLong("UID", comUid);
						bundle.putString("NickName",
								name);
					} else {
						bundle.putLong(
								"UID",
								UserContext.getInstance().getUserForm()
										.getUid());
						bundle.putString("NickName",
								UserContext.getInstance().getUserForm()
										.getNickName());
					}
					intent.putExtra("bundle", bundle);
					mContext.startActivity(intent);
				}
			});

			long group = msf.getGroup();
			long creatTime = msf.getCreateTime();

			// A message shows its time only when its group value equals its own creation time. For
			// example, group 1000 with time 1000 shows it, while time 1005 in the same group hides
			// it; INVISIBLE keeps the row height unchanged.
			if (group == creatTime) {
				viewHolder.smsTime.setVisibility(View.VISIBLE);
				viewHolder.smsTime.setText(CommonDefine
						.getDataFormatStyle(msf.getCreateTime()));
			} else {
				viewHolder.smsTime.setVisibility(View.INVISIBLE);
			}

			viewHolder.smsContent.setText(msf.getMessageText() + "");

		}

		return view;
	}

	static class Holder {
		ProgressBar sendProgress;
		CircularImageView userImage;
		TextView smsContent;
		TextView smsTime;
	}

}
