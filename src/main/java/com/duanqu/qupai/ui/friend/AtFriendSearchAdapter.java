package com.duanqu.qupai.ui.friend;

import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.dao.bean.SubscriberForm;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.widget.CircularImageView;
import com.duanqu.qupai.widget.CircularImageViewAware;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

/**
 * Search results of the @-friend picker: the fragment's item list of SubscriberForms, read fresh
 * on every call, each row with the checkbox that the fragment toggles (tagged with the uid).
 */
public class AtFriendSearchAdapter extends BaseAdapter {

    private FragmentActivity mContext;
    private AtFriendSearchFragment mFragment;
    public ImageLoader mImageLoader = ImageLoader.getInstance();
    private DisplayImageOptions mOptionsUserIcon = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .showImageOnFail(R.drawable.friend_avatar_placeholder).bitmapConfig(Bitmap.Config.RGB_565)
            .cacheInMemory(true).cacheOnDisk(true).build();
    /**
     * Selected friends as uid strings.
     */
    private List<String> selected = new ArrayList<String>();

    public AtFriendSearchAdapter(FragmentActivity context, AtFriendSearchFragment fragment) {
        mContext = context;
        mFragment = fragment;
    }

    public void select(String uid) {
        if (!selected.contains(uid)) {
            selected.add(uid);
        }
    }

    public void unSelect(String uid) {
        selected.remove(uid);
    }

    private List<Object> getList() {
        return (List<Object>) mFragment.getItemList();
    }

    @Override
    public int getCount() {
        return getList().size();
    }

    @Override
    public Object getItem(int position) {
        List<Object> list = getList();
        return position >= 0 && position < list.size() ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = FontUtil.applyFontByInflate(mContext, R.layout.item_at_friend, parent, false);
            convertView.setTag(new ViewHolder(convertView));
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        SubscriberForm sbf = (SubscriberForm) getItem(position);
        if (sbf != null) {
            if (!TextUtils.isEmpty(sbf.getAvatar())) {
                mImageLoader.displayImage(sbf.getAvatar(), new CircularImageViewAware(holder.userAvatar), mOptionsUserIcon);
            } else {
                mImageLoader.cancelDisplayTask(new CircularImageViewAware(holder.userAvatar));
                holder.userAvatar.setImageResource(R.drawable.default_people_circle);
            }
            // Sex 0 and 1 each get an icon; any other value hides it.
            if (sbf.getSex() == 0 || sbf.getSex() == 1) {
                holder.userGender.setVisibility(View.VISIBLE);
                holder.userGender.setImageResource(sbf.getSex() == 0 ? R.drawable.at_friend_gender_sex0 : R.drawable.at_friend_gender_sex1);
            } else {
                holder.userGender.setVisibility(View.GONE);
            }
            holder.userRemark.setText(TextUtils.isEmpty(sbf.getMemo()) ? sbf.getNickName() : sbf.getMemo());
            String uid = String.valueOf(sbf.getUid());
            holder.cbFriend.setTag(uid);
            holder.cbFriend.setChecked(selected.contains(uid));
        }
        return convertView;
    }

    private final class ViewHolder {
        CircularImageView userAvatar;
        ImageView userGender;
        TextView userRemark;
        CheckBox cbFriend;

        ViewHolder(View convertView) {
            userAvatar = (CircularImageView) convertView.findViewById(R.id.adapter_atfriend_avatar_iv);
            userGender = (ImageView) convertView.findViewById(R.id.adapter_atfriend_sex_iv);
            userRemark = (TextView) convertView.findViewById(R.id.adapter_atfriend_remark_tv);
            cbFriend = (CheckBox) convertView.findViewById(R.id.fm_checkbox_friend);
        }
    }
}
