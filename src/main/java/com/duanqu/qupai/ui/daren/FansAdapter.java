package com.duanqu.qupai.ui.daren;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.FansForm;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.widget.CircularImageView;
import com.duanqu.qupai.widget.CircularImageViewAware;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

/**
 * 粉丝列表适配器: one row per FansForm with avatar, name (the memo when set) and signature.
 */
public class FansAdapter extends BaseAdapter {

    private List<FansForm> mData = new ArrayList<>();
    private DisplayImageOptions mOptionsUserIcon = new DisplayImageOptions.Builder()
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .showImageOnFail(R.drawable.default_people_circle)
            .showImageOnLoading(R.drawable.default_people_circle)
            .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true).build();

    public void setData(List<FansForm> data) {
        mData = data == null ? new ArrayList<FansForm>() : data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    /**
     * Null for a position outside the data, such as a list header.
     */
    @Override
    public FansForm getItem(int position) {
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = FontUtil.applyFontByInflate(parent.getContext(), R.layout.item_fans, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        FansForm fans = getItem(position);
        if (fans != null) {
            holder.name.setText(TextUtils.isEmpty(fans.getMemo()) ? fans.getNickName() : fans.getMemo());
            holder.signature.setText(fans.getSignature());
            if (!TextUtils.isEmpty(fans.getAvatar())) {
                ImageLoader.getInstance().displayImage(fans.getAvatar(),
                        new CircularImageViewAware(holder.avatar), mOptionsUserIcon);
            } else {
                ImageLoader.getInstance().cancelDisplayTask(new CircularImageViewAware(holder.avatar));
                holder.avatar.setImageResource(R.drawable.default_people_circle);
            }
        }
        return convertView;
    }

    private static final class ViewHolder {
        final CircularImageView avatar;
        final TextView name;
        final TextView signature;

        ViewHolder(View v) {
            avatar = (CircularImageView) v.findViewById(R.id.fans_avatar);
            name = (TextView) v.findViewById(R.id.fans_name);
            signature = (TextView) v.findViewById(R.id.fans_signature);
        }
    }
}
