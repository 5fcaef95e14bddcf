/*
 * Binds a list of SubscriberForm entries to rows inflated from list_item_family. getView reuses
 * rows through an ItemViewMediator stored as the row's tag, and the mediator's setData fills in
 * the name, sex icon, avatar and signature, and sets a click that opens the user's profile. The
 * list is swapped by reference through setData, so the caller decides when notifyDataSetChanged
 * runs.
 */
package com.duanqu.qupai.ui.friend;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.dao.bean.SubscriberForm;
import com.duanqu.qupai.ui.profile.ProfileActivity;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.widget.CircularImageView;
import com.duanqu.qupai.widget.CircularImageViewAware;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

/**
 * 关注的人的关注列表
 */
public class FriendsFriendsAdapter extends BaseAdapter {

    private List<SubscriberForm> dataList = new ArrayList<SubscriberForm>();
    /**
     * Keeps the caller's list itself rather than a copy, so later changes the caller makes to it
     * appear in the rows once notifyDataSetChanged is called.
     */
    public void setData(List<SubscriberForm> list){
        this.dataList = list;
    }

    public int getCount() {
        return dataList.size();
    }

    public SubscriberForm getItem(int position) {
        return dataList.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewMediator holder;
        // A new row gets a mediator that tags the root with itself; a recycled row gets that
        // mediator back from the tag, so convertView must be a row this adapter made.
        if(convertView == null){
            holder = new ItemViewMediator(parent);
            convertView = holder.getView();
        }
        else{
            holder = (ItemViewMediator)convertView.getTag();
        }
        final SubscriberForm item = getItem(position);
        holder.setData(item);
        return convertView;
    }

    private final class ItemViewMediator {
        private View root;
        private CircularImageView userPic;
        private TextView account;
        private TextView userDesc;
        private ImageView userGender;
        private ImageView likeTypeImage;
        private SubscriberForm data;
        /**
         * Uses the default avatar for an empty URL, a failed load and while loading, and caches in
         * memory and on disk; each mediator builds its own options.
         */
        protected DisplayImageOptions mOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageForEmptyUri(R.drawable.duanqu_avatar_def).showImageOnFail(R.drawable.duanqu_avatar_def).showImageOnLoading(R.drawable.duanqu_avatar_def).imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.ARGB_8888).build();

        ItemViewMediator(ViewGroup parent) {
            root = FontUtil.applyFontByInflate(parent.getContext(), R.layout.list_item_family, parent, false);
            root.setTag(this);
            // The params are set as AbsListView.LayoutParams, the type a ListView uses for its
            // child rows.
            root.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            userPic = (CircularImageView) root.findViewById(R.id.head);
            account = (TextView) root.findViewById(R.id.title);
            userDesc = (TextView) root.findViewById(R.id.signature);
            userGender = (ImageView) root.findViewById(R.id.user_gender);
            likeTypeImage = (ImageView) root.findViewById(R.id.like_type_image);
        }

        public View getView(){
            return root;
        }

        public void setData(SubscriberForm item){
            // The field is stored so the click listener, set again on every bind, opens the
            // profile of the item now shown in a recycled row.
            data = item;
            Long id = item.getUid();
            String name = item.getNickName();
            String remark = item.getMemo();
            // 先给备注,再给昵称
            if(!TextUtils.isEmpty(remark)) {
                account.setText(remark);
            } else {
                account.setText(name);
            }

            // Sex 0 shows the male icon, 1 the female icon, and any other value hides the icon.
            if (item.getSex()==0) {
                //male
                userGender.setVisibility(View.VISIBLE);
                userGender.setImageResource(R.drawable.male);
            }else if (item.getSex()==1){
                userGender.setVisibility(View.VISIBLE);
                userGender.setImageResource(R.drawable.female);
            }else{
                userGender.setVisibility(View.GONE);
            }

            // The like-type image is always hidden in this list.
            likeTypeImage.setVisibility(View.GONE);

            String iconurl = item.getAvatar();
            ImageLoader.getInstance().displayImage(iconurl, new CircularImageViewAware(userPic), mOptions);

            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProfileActivity.show((Activity)v.getContext(),data.getUid());
                }
            });

            // An empty signature hides the field and clears its text, so a recycled row does not
            // keep the previous user's signature.
            if (TextUtils.isEmpty(item.getSignature())) {
                userDesc.setVisibility(View.GONE);
                userDesc.setText("");
            } else {
                userDesc.setVisibility(View.VISIBLE);
                userDesc.setText(item.getSignature());
            }
        }

    }

}
