package com.duanqu.qupai.trim;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * The importer's row of media: a square thumbnail per video or picture of the list, newest first
 * as the list is sorted.
 */
public class VideoSortAdapter extends BaseAdapter {

    private static final int THUMBNAIL_SIZE = 160;

    private final List<VideoInfoBean> _List;

    public VideoSortAdapter(List<VideoInfoBean> list) {
        _List = list;
    }

    @Override
    public int getCount() {
        return _List.size();
    }

    @Override
    public VideoInfoBean getItem(int position) {
        return _List.get(position);
    }

    @Override
    public long getItemId(int position) {
        return _List.get(position).getOrigId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView view = (ImageView) convertView;
        if (view == null) {
            view = new ImageView(parent.getContext());
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setLayoutParams(new AbsListView.LayoutParams(THUMBNAIL_SIZE, THUMBNAIL_SIZE));
        }

        final VideoInfoBean bean = getItem(position);
        view.setImageBitmap(loadThumbnail(bean));
        return view;
    }

    private static Bitmap loadThumbnail(VideoInfoBean bean) {
        final String mime = bean.getMimeType();
        if (mime != null && mime.startsWith("video")) {
            return ThumbnailUtils.createVideoThumbnail(bean.getFilePath(), MediaStore.Images.Thumbnails.MINI_KIND);
        }

        final BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(bean.getFilePath(), opts);
        int sample = 1;
        while (opts.outWidth / (sample * 2) >= THUMBNAIL_SIZE && opts.outHeight / (sample * 2) >= THUMBNAIL_SIZE) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(bean.getFilePath(), opts);
    }
}
