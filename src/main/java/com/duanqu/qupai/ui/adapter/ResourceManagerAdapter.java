/*
 * Backs a list of video-edit resources, binding each row's icon, name and optional description,
 * and tracks which rows are ticked while the static EDIT_STATE flag on FaceAndMusicManagerActivity
 * is on. Taps on a row toggle its check box and keep two lists in step: positions in poiList, used
 * to redraw check state, and resource objects in selectList, which getDeletList hands out.
 * setCheckBox and clearCheckBox reset both lists from outside, and getView empties the position
 * list whenever edit mode is off.
 */
package com.duanqu.qupai.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.dao.bean.VideoEditResources;
import com.duanqu.qupai.ui.preference.manager.FaceAndMusicManagerActivity;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.utils.MusicPlayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ResourceManagerAdapter extends BaseAdapter {
    private LayoutInflater mInflater = null;
    private List<VideoEditResources> dataList;
    private ArrayList<VideoEditResources> selectList = new ArrayList<>();
    private ArrayList<Integer> poiList = new ArrayList<>();//Checkbox 选中的position参数
    private int curPosition = -1;
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    /**
     * Every placeholder case uses the same default drawable, and bitmaps are cached in memory and
     * on disk so recycled rows can be served from cache.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .showImageForEmptyUri(R.drawable.default_short_movie)
            .showImageOnFail(R.drawable.default_short_movie)
            .showImageOnLoading(R.drawable.default_short_movie)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    public MusicPlayer mMusicPlayer;

    private Context mContext;
    /**
     * Type codes compared against getType() when choosing which icon file name to append to a
     * recommended entry's base URL.
     */
    private static final int RESOURCE_TYPE_MUSIC = 1;
    private static final int RESOURCE_TYPE_MV_MUSIC = 9;

    public ResourceManagerAdapter(Context context, List<VideoEditResources> list) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        dataList = list;
        mMusicPlayer = new MusicPlayer(context);

    }

    /**
     * Returns the live selectList rather than a copy, so later taps or clearCheckBox calls change
     * what the caller holds.
     */
    public ArrayList<VideoEditResources> getDeletList() {
        return selectList;
    }

    /**
     * Selects the first length rows: both lists are cleared, then positions 0 to length-1 and
     * their resources are added in order, so length 3 gives poiList [0, 1, 2]. length must not
     * exceed getCount(), or dataList.get throws; visible rows show the new state only after they
     * are bound again.
     */
    public void setCheckBox(int length) {
        clearCheckBox();
        if (poiList != null) {
            for (int i = 0; i < length; i++) {
                poiList.add(i);
                selectList.add(dataList.get(i));
            }
        }
    }

    public void clearCheckBox() {
        if (poiList != null) {
            poiList.clear();
            selectList.clear();
        }
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public VideoEditResources getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        // Views are inflated and looked up once per recycled row and cached in the tag, so later
        // binds only read the holder back.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = FontUtil.applyFontByInflate(mContext
                    , R.layout.item_preference_resource, parent, false);
            holder.resLayout = (LinearLayout) convertView.findViewById(R.id.preference_res_layout);
            holder.resImage = (ImageView) convertView.findViewById(R.id.res_imageview);
            holder.selectImage = (CheckBox) convertView.findViewById(R.id.item_select_checkbox);
            holder.resName = (TextView) convertView.findViewById(R.id.res_name);
            holder.resDescription = (TextView) convertView.findViewById(R.id.res_description);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        VideoEditResources srf = getItem(position);

        String imageUrl;
        if (srf.getRecommend() == 0) {
            imageUrl = srf.getIconUrl();
        } else {
            if(srf.getType() == RESOURCE_TYPE_MUSIC){
                imageUrl = srf.getIconUrl() + "/icon_without_name.png";
            } else if(srf.getType() == RESOURCE_TYPE_MV_MUSIC){
                imageUrl = srf.getIconUrl() + "/icon_music.png";
            } else {
                imageUrl = srf.getIconUrl();
                if(!TextUtils.isEmpty(imageUrl) && !imageUrl.startsWith("https://")){
                    imageUrl = srf.getIconUrl() + "/icon.png";
                }
            }
        }
        mImageLoader.displayImage(imageUrl, holder.resImage, options);
        holder.resName.setText(srf.getName());
        // Rows are recycled, so a null description is hidden and blanked instead of leaving the
        // previous row's text visible.
        if (srf.getDescription() != null) {
            holder.resDescription.setVisibility(View.VISIBLE);
            holder.resDescription.setText(srf.getDescription());
        } else {
            holder.resDescription.setVisibility(View.GONE);
            holder.resDescription.setText("");
        }

        // Only positions are dropped here; selectList keeps its entries until clearCheckBox or
        // setCheckBox runs.
        if (!FaceAndMusicManagerActivity.EDIT_STATE) {
            //取消长按编辑状态,checkbox消掉
            if (poiList.size() > 0) {
                poiList.clear();
            }
        }

        //如果正在编辑，则显示选择框，否则隐藏
        if (FaceAndMusicManagerActivity.EDIT_STATE) {
            holder.selectImage.setVisibility(View.VISIBLE);
        } else {
            holder.selectImage.setVisibility(View.GONE);
        }

        //判断选中active才选中
        if (poiList.contains(position)) {
            // Both branches are needed because a recycled check box keeps whatever state the last
            // bound row left on it.
            holder.selectImage.setChecked(true);
        } else {
            holder.selectImage.setChecked(false);
        }

        // A new listener is set on each bind so it captures this call's position and holder.
        // Outside edit mode a tap does nothing; in edit mode the box's current state decides
        // whether the position and resource are added or removed. Integer.valueOf makes remove
        // drop the value rather than the element at that index, so removing position 5 from [2, 5]
        // leaves [2].
        holder.resLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FaceAndMusicManagerActivity.EDIT_STATE) {
                    if (!holder.selectImage.isChecked()) {
                        holder.selectImage.setChecked(true);
                        poiList.add(position);
                        selectList.add(dataList.get(position));
                    } else {
                        holder.selectImage.setChecked(false);
                        poiList.remove(Integer.valueOf(position));
                        selectList.remove(dataList.get(position));
                    }
                }
            }
        });

        return convertView;
    }

    class ViewHolder {
        public LinearLayout resLayout;
        public ImageView resImage;
        public TextView resName;
        public TextView resDescription;
        public CheckBox selectImage;
    }

}
