package com.duanqu.qupai.editor;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.duanqu.qupai.asset.AbstractDownloadManager;
import com.duanqu.qupai.asset.AssetInfo;
import com.duanqu.qupai.bean.VideoEditBean;
import com.duanqu.qupai.recorder.R;
import com.duanqu.qupai.utils.FontUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Row of an asset chooser: icon, title, new and lock badges and the progress of a download the
 * manager runs for the asset. It tags its view with itself.
 */
public class AssetItemViewMediator extends RecyclerView.ViewHolder {

    public interface OnItemDownloadCompletion {
        /**
         * An asset of the category finished downloading.
         */
        void onDownloadCompletion(int categoryId);
    }

    public interface OnFontUnlockClickListener {
        void onFontUnlockClickListener(VideoEditBean asset);
    }

    private final AbstractDownloadManager _Downloader;
    private final ImageView _Image;
    private final TextView _Title;
    private final View _NewIndicator;
    private final View _LockIndicator;
    private final ProgressBar _Progress;

    private AssetInfo _Data;
    private OnItemDownloadCompletion _OnCompletion;
    private OnFontUnlockClickListener _OnFontUnlock;

    public AssetItemViewMediator(ViewGroup parent, int layout, AbstractDownloadManager downloader) {
        super(FontUtil.applyFontByInflate(parent.getContext(), layout, parent, false));
        _Downloader = downloader;
        _Image = (ImageView) itemView.findViewById(R.id.asset_item_image);
        _Title = (TextView) itemView.findViewById(R.id.asset_item_title);
        _NewIndicator = itemView.findViewById(R.id.asset_item_new);
        _LockIndicator = itemView.findViewById(R.id.asset_item_locked);
        _Progress = (ProgressBar) itemView.findViewById(R.id.asset_item_progress);
        if (_LockIndicator != null) {
            _LockIndicator.setOnClickListener(_UnlockOnClickListener);
        }
        itemView.setTag(this);
    }

    public View getView() {
        return itemView;
    }

    public AssetInfo getData() {
        return _Data;
    }

    public void setTitleVisible(boolean visible) {
        if (_Title != null) {
            _Title.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setOnCompletionListener(OnItemDownloadCompletion l) {
        _OnCompletion = l;
    }

    public void setOnFontUnlockClickListener(OnFontUnlockClickListener l) {
        _OnFontUnlock = l;
    }

    public void setData(AssetInfo data) {
        if (_Data != null && _Downloader != null) {
            _Downloader.unRegistResourceDownloadProgressListener(_Data.getID());
            _Downloader.unRegistResourceDecompressListener(_Data.getID());
        }
        _Data = data;

        final boolean locked = data.isLocked();
        setVisible(_LockIndicator, locked);

        boolean downloading = false;
        if (data instanceof VideoEditBean) {
            final VideoEditBean bean = (VideoEditBean) data;
            if (_Title != null) {
                _Title.setText(bean.getTitle());
            }
            setVisible(_NewIndicator, !locked && bean.recommend > 0 && !bean.isLocal);
            if (_Image != null && bean.getIconURIString() != null && ImageLoader.getInstance().isInited()) {
                ImageLoader.getInstance().displayImage(bean.getIconURIString(), _Image);
            }
            downloading = bean._DownLoading;
        }
        if (_Downloader != null) {
            downloading |= _Downloader.isResourceDownloading(data.getID());
            _Downloader.registResourceDownloadProgressListener(data.getID(), _ProgressListener);
            _Downloader.registResourceDecompressListener(data.getID(), _DecompressListener);
        }
        setVisible(_Progress, downloading);
    }

    private final View.OnClickListener _UnlockOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (_OnFontUnlock != null && _Data instanceof VideoEditBean) {
                _OnFontUnlock.onFontUnlockClickListener((VideoEditBean) _Data);
            }
        }
    };

    private final AbstractDownloadManager.ProgressListener _ProgressListener = new AbstractDownloadManager.ProgressListener() {
        @Override
        public void onProgressUpdate(int newtotal, int finish) {
            if (_Progress != null && newtotal > 0) {
                _Progress.setVisibility(View.VISIBLE);
                _Progress.setProgress(finish * 100 / newtotal);
            }
        }
    };

    private final AbstractDownloadManager.ResourceDecompressListener _DecompressListener = new AbstractDownloadManager.ResourceDecompressListener() {
        @Override
        public void onResourceDecompressStart(long resourceId) {
        }

        @Override
        public void onResourceDecompressCompleted(long resourceId) {
            setVisible(_Progress, false);
            if (_Data instanceof VideoEditBean) {
                final VideoEditBean bean = (VideoEditBean) _Data;
                bean._DownLoading = false;
                bean.isLocal = true;
                if (_OnCompletion != null) {
                    _OnCompletion.onDownloadCompletion(bean.categoryId);
                }
            }
        }

        @Override
        public void onResourceDecompressFailed(long resourceId) {
            setVisible(_Progress, false);
            if (_Data instanceof VideoEditBean) {
                ((VideoEditBean) _Data)._DownLoading = false;
            }
        }
    };

    private static void setVisible(View v, boolean visible) {
        if (v != null) {
            v.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
