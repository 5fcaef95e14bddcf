/*
 * Binds MV items to list rows and runs their downloads. Each row's button is in one of three
 * states. It is STATE_DOWNLOADING while the id is in downloadPoiList, and STATE_USED when
 * isJustDownLoad finds it in downList or idList. Otherwise it is STATE_DOWNLOAD. Pressing download
 * starts a DownloadMvTask, and its callbacks update the shared lists, the row's views if it still
 * shows that resource, and the open preview dialog. Pressing use returns the id through the
 * activity result and finishes the activity. The host provides downList, nearDownList and idList
 * by reference.
 */
package com.duanqu.qupai.ui.download;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.duanqu.qupai.Interface.ResourceDownListener;
import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.IMVItemForm;
import com.duanqu.qupai.dao.bean.VideoEditResources;
import com.duanqu.qupai.editor.EditorAction;
import com.duanqu.qupai.stage.SceneFactory;
import com.duanqu.qupai.tracking.UmengTrackingAgent;
import com.duanqu.qupai.utils.DownloadMvTask;
import com.duanqu.qupai.utils.FileUtil;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.utils.MusicPlayer;
import com.duanqu.qupai.utils.ToastUtil;
import com.duanqu.qupai.widget.CircleProgressBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IMVListAdapter extends BaseAdapter
{
    private Context             mContext;
    private ImageLoader         mImageLoader;
    private DisplayImageOptions options;
    public MusicPlayer musicPlayer;
    /**
     * Holds the adapter's own copy, since setData copies the given list into it.
     */
    private List<IMVItemForm>   dataList;
    // 该MV资源是否已下载 key : id , value : isDownload
    private Map<Long, Boolean> downList;

    // 记录当前下载id
    private List<Long>          downloadPoiList;
    /**
     * The preview dialog opened most recently, with the id of its resource. Download callbacks use
     * the id to decide whether to update the dialog.
     */
    private IMVPreviewDialog    imvDialog;
    private long                imvDialogResourceId;
    private FragmentActivity    mActivity;
    /**
     * Ids counted as usable even when absent from downList.
     */
    private List<VideoEditResources> idList;
    /**
     * The last list handed to setDelIdList; its ids are removed from downList.
     */
    private List<VideoEditResources> delIdList;
    /**
     * These values are shared by ViewHolder.btnState, DownloadListener.downloadState and the
     * dialog's setDownloadBtnState.
     */
    public static final int     STATE_DOWNLOAD    = 1;
    public static final int     STATE_DOWNLOADING = 2;
    public static final int     STATE_USED        = 3;
    /**
     * 下载button state发生变化时回调 state --> button 状态 progress
     * --> 当前下载进度
     *
     */
    public interface DownloadListener
    {
        void downloadState(int state);

        void downloadProgress(int progress);
    }

    /**
     * 刚下载完成的资源
     */
    private List<Long> nearDownList;

    @SuppressLint("UseSparseArrays")
    public IMVListAdapter(FragmentActivity activity)
    {
        mActivity = activity;
        // The base context is used for the player, inflation, tracking and preferences. Activity
        // work goes through mActivity.
        mContext = mActivity.getBaseContext();
        musicPlayer = new MusicPlayer(mContext);
        mImageLoader = ImageLoader.getInstance();

        // One placeholder serves empty URIs, failed loads and images still loading. Results are
        // cached in memory and on disk.
        options = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.ARGB_8888)
                .showImageForEmptyUri(R.drawable.slide_default_img)
                .showImageOnFail(R.drawable.slide_default_img).showImageOnLoading(R.drawable.slide_default_img)
                .cacheInMemory(true).cacheOnDisk(true).build();

        dataList = new ArrayList<IMVItemForm>();
        downList = new HashMap<Long, Boolean>();
        downloadPoiList = new ArrayList<Long>();
        idList = new ArrayList<VideoEditResources>();
        delIdList = new ArrayList<VideoEditResources>();
        nearDownList = new ArrayList<Long>();
    }

    /**
     * The contents are copied, so later changes to the caller's list do not affect the rows. A
     * null list throws.
     */
    public void setData(List<IMVItemForm> list)
    {
        dataList.clear();
        dataList.addAll(list);
    }

    /**
     * 已下载Id集合 ,供界面判断 value -->state--> enable or disable
     *
     * @param list
     */
    public void setDownList(Map<Long, Boolean> list)
    {
        // Keeps the caller's map itself, so successful downloads are written into the host's map.
        // It must not be null, because isJustDownLoad calls isEmpty on it.
        downList = list;
    }

    public void setNearDownList(List<Long> list)
    {
        nearDownList = list;
    }

    public void setIdList(List<VideoEditResources> list)
    {
        idList = list;
    }

    public void setDelIdList(List<VideoEditResources> list)
    {
        delIdList = list;
        // Only entries mapped to true are removed. For example, with downList {5:true, 6:false}
        // and ids [5, 6], the result is {6:false}.
        if ( downList != null && delIdList != null
                && !downList.isEmpty() && !delIdList.isEmpty() )
        {
            for ( VideoEditResources res : delIdList )
            {
                if ( downList.get(res.getId()) != null &&
                        downList.get(res.getId()) )
                {
                    downList.remove(res.getId());
                }
            }
        }
    }

    /**
     * 判断资源是否已下载
     *
     * @param id
     * @return
     */
    public boolean isJustDownLoad(long id)
    {
        // The result is true when downList maps the id to true or when idList contains the id. For
        // example, with downList {5:true} and idList [7], ids 5 and 7 give true and id 9 gives
        // false.
        boolean state = false;
        if ( !downList.isEmpty() && downList.get(id) != null )
        {
            state = downList.get(id);
        }
        boolean isIsused = false;
        if ( idList != null )
        {
            for ( int i = 0; i < idList.size(); i++ )
            {
                if ( idList.get(i).getId() == id )
                {
                    isIsused = true;
                    break;
                }
            }
            return state || isIsused;

        }
        return state;
    }

    @Override
    public int getCount()
    {
        return dataList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id, so ids are not stable across data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final ViewHolder holder;
        // Recycled rows reuse their ViewHolder. Every field is therefore reset below, because a
        // row can arrive showing another item.
        if ( convertView == null )
        {
            holder = new ViewHolder();
            convertView = FontUtil.applyFontByInflate(mContext, R.layout.grid_item_download_imv, null, false);

            holder.imvLayout = (FrameLayout) convertView.findViewById(R.id.imv_layout);
            holder.imvThumb = (ImageView) convertView.findViewById(R.id.imv_thumb);
            holder.imvShade = (ImageView) convertView.findViewById(R.id.imv_shade);
            holder.imvNew = (ImageView) convertView.findViewById(R.id.imv_new);
            holder.imvInfoLayout = (LinearLayout) convertView.findViewById(R.id.imv_info_layout);
            holder.imvName = (TextView) convertView.findViewById(R.id.imv_name);
            holder.imvDesc = (TextView) convertView.findViewById(R.id.imv_desc);
            holder.imvViewBtn = (Button) convertView.findViewById(R.id.imv_view);
            holder.imvDownloadBtn = (Button) convertView.findViewById(R.id.imv_download);
            holder.imvDownloadPb = (CircleProgressBar) convertView.findViewById(R.id.imv_download_pb);
            convertView.setTag(holder);
        }else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        final IMVItemForm imvForm = dataList.get(position);
        mImageLoader.displayImage(imvForm.getThumbnailsUrl(), holder.imvThumb, options);

        if ( imvForm.getIsNew() == 1 )
        {
            holder.imvNew.setVisibility(View.VISIBLE);
        }else
        {
            holder.imvNew.setVisibility(View.GONE);
        }
        holder.imvName.setText(imvForm.getName());

        if ( TextUtils.isEmpty(imvForm.getDescription()) )
        {
            holder.imvDesc.setVisibility(View.GONE);
        }else
        {
            holder.imvDesc.setVisibility(View.VISIBLE);
            holder.imvDesc.setText(imvForm.getDescription());
        }

        final long resourceId = imvForm.getId();
        // Stored so that asynchronous download callbacks can tell whether this row still shows the
        // same resource.
        holder.resourceId = resourceId;
        // An in-flight download takes priority over the downloaded and used checks.
        boolean downloading = downloadPoiList.contains(resourceId);
        holder.imvDownloadPb.setVisibility(downloading ? View.VISIBLE : View.GONE);
        holder.imvDownloadBtn.setVisibility(downloading ? View.GONE : View.VISIBLE);
        holder.imvDownloadBtn.setEnabled(!downloading);
        if ( downloading )
        {
            holder.btnState = STATE_DOWNLOADING;
        }else if ( isJustDownLoad(resourceId) )
        {
            holder.btnState = STATE_USED;
            holder.imvDownloadBtn.setBackgroundResource(R.drawable.btn_use_selector);
            holder.imvDownloadBtn.setText(R.string.use);

        }else
        {
            holder.btnState = STATE_DOWNLOAD;
            holder.imvDownloadBtn.setBackgroundResource(R.drawable.btn_download_blue_selector);
            // The text is cleared because a recycled row may still show the "use" label.
            holder.imvDownloadBtn.setText("");
        }

        // Listeners are replaced on every bind, so each captures the current holder and item.
        holder.imvViewBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                UmengTrackingAgent.getInstance(mContext).sendEvent("mv_more_previewbtn");
                previewIMVItem(holder, imvForm);
            }
        });

        holder.imvLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                UmengTrackingAgent.getInstance(mContext).sendEvent("mv_more_preview");
                previewIMVItem(holder, imvForm);
            }
        });

        holder.imvDownloadBtn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Clicks in STATE_DOWNLOADING do nothing; the button is disabled in that state
                // anyway.
                if ( holder.btnState == STATE_DOWNLOAD )
                {
                    UmengTrackingAgent.getInstance(mContext).sendEvent("mv_more_downloadwithoutpreview");
                    // An MV whose version is higher than MV_VERSION_CODE opens MvVersionActivity
                    // instead of starting a download.
                    if(imvForm.getMvVersion()>SceneFactory.MV_VERSION_CODE)
                    {
                        Intent in = new Intent();
                        in.setClass(mActivity, MvVersionActivity.class);
                        mActivity.startActivity(in);
                    }else
                    {
                        startDownloadTask(holder, imvForm);
                    }
                }else if ( holder.btnState == STATE_USED )
                {
                    UmengTrackingAgent.getInstance(mContext).sendEvent("mv_more_pickwithoutpreview");
                    UseResourceFormChoose(imvForm); 
                }
            }
        });

        return convertView;
    }

    /**
     * 销毁资源，后台时，执行
     */
    public void onStop()
    {

        // Clears both the memory and disk caches of the shared ImageLoader instance. The fragment
        // calls this from its onStop.
        mImageLoader.clearMemoryCache();
        mImageLoader.clearDiskCache();
    }

    public void cancelTask()
    {

        if ( imvDialog != null )
        {
            imvDialog.cancelTask();
        }
    }

    /**
     * btnState is the value that the button and dialog click handlers branch on.
     */
    class ViewHolder
    {
        public FrameLayout         imvLayout;
        public ImageView           imvThumb;
        public ImageView           imvShade;
        public ImageView           imvNew;
        public LinearLayout        imvInfoLayout;
        public TextView            imvName;
        public TextView            imvDesc;
        public Button              imvDownloadBtn;
        public CircleProgressBar   imvDownloadPb;
        public Button              imvViewBtn;

        public int                 btnState;
        public long                resourceId;
    }

    /**
     * 开始下载资源
     * 
     * @param holder
     * @param imvForm
     */
    private void startDownloadTask(final ViewHolder holder, final IMVItemForm imvForm)
    {
        final DownloadMvTask imvTask = new DownloadMvTask(mContext, FileUtil.getDEFAULT_MUSIC_PATH(mContext), 0L, "",
                imvForm);
        
        imvTask.setResourceDownListener(new ResourceDownListener() {
            @Override
            public void downLoadSuccess(long id) {
                // Adds the id to the list shared with the host, so it is marked as recently
                // downloaded.
                nearDownList.add(id);

                SharedPreferences sp = mContext.getSharedPreferences("AppGlobalSetting", 0);
                // The first completed download shows one tip and turns off the flag in
                // "AppGlobalSetting"; every later download shows the other tip.
                boolean first = sp.getBoolean("first_download_completed_edit_tip_imv", true);

                if(first){
                    sp.edit().putBoolean("first_download_completed_edit_tip_imv", false).commit();

                    ToastUtil.showToast(mContext,R.string.fx_imv_resource_download_success_tip1,Gravity.CENTER,
                            Toast.LENGTH_SHORT);
                }else{
                    ToastUtil.showToast(mContext,R.string.download_completed_edit_tip,Gravity.CENTER,
                            Toast.LENGTH_SHORT);
                }
            }
            });


        imvTask.setDownloadListener(new DownloadListener() {

            @SuppressLint("UseSparseArrays")
            @Override
            public void downloadState(int state) {
                // The row may have been recycled for another item, so its views change only when
                // it still holds this id. The shared lists are updated either way.
                boolean bound = holder.resourceId == imvForm.getId();
                if (state == STATE_DOWNLOADING) {
                    // Guards against adding the same id twice if DOWNLOADING is reported more than
                    // once.
                    if (!downloadPoiList.contains(imvForm.getId())) {
                        downloadPoiList.add(imvForm.getId());
                    }
                    if (bound) {
                    holder.btnState = STATE_DOWNLOADING;
                    holder.imvDownloadBtn.setEnabled(false);
                    holder.imvDownloadPb.setVisibility(View.VISIBLE);
                    holder.imvDownloadBtn.setVisibility(View.GONE);
                    }
                } else if (state == STATE_USED) {
                    downloadPoiList.remove(imvForm.getId());
                    // Marks the MV as downloaded in the shared map, so rebinds and isJustDownLoad
                    // show "use".
                    downList.put(imvForm.getId(), true);

                    if (bound) {
                    holder.btnState = STATE_USED;
                    holder.imvDownloadPb.setVisibility(View.GONE);
                    holder.imvDownloadBtn.setVisibility(View.VISIBLE);
                    holder.imvDownloadBtn.setEnabled(true);
                    holder.imvDownloadBtn.setBackgroundResource(R.drawable.btn_use_blue_selector);
                    holder.imvDownloadBtn.setText(R.string.use);
                    }
                } else {
                    // Any state other than DOWNLOADING or USED puts the row back to the download
                    // button.
                    downloadPoiList.remove(imvForm.getId());
                    if (bound) {
                    holder.btnState = STATE_DOWNLOAD;
                    holder.imvDownloadPb.setVisibility(View.GONE);
                    holder.imvDownloadBtn.setVisibility(View.VISIBLE);
                    holder.imvDownloadBtn.setEnabled(true);
                    holder.imvDownloadBtn.setBackgroundResource(R.drawable.btn_download_blue_selector);
                    }
                }

                // The open preview dialog of this MV mirrors the same state and progress as the row.
                if (imvDialog != null && imvDialogResourceId == imvForm.getId()) {
                    imvDialog.setDownloadBtnState(state);
                }
            }

            @Override
            public void downloadProgress(int progress) {
                // Progress goes to the row only while it is bound to this id, and to the dialog
                // only while it previews this id.
                if (holder.resourceId == imvForm.getId()) {
                    holder.imvDownloadPb.setProgress(progress);
                }
                if (imvDialog != null && imvDialogResourceId == imvForm.getId()) {
                    imvDialog.setProgress(progress);
                }
            }
        });
        // The task is not stored, so only its callbacks track it afterwards.
        imvTask.execute();
    }
    /**
     * use imv
     *
     * @param imvForm
     */
    private void UseResourceFormChoose(IMVItemForm imvForm) {
        if (imvForm != null) {

            Intent in = new Intent();
            // The result carries the URI that EditorAction.useMV builds from the id, and the
            // hosting activity then closes.
            in.setData(EditorAction.useMV(imvForm.getId()));
            mActivity.setResult(Activity.RESULT_OK, in);
            mActivity.finish();
        }
    }
    
    /**
     * preview imv resource
     * @param holder
     * @param imvForm
     */
    private void previewIMVItem(final ViewHolder holder, final IMVItemForm imvForm)
    {
        imvDialog = new IMVPreviewDialog();
        // The dialog receives a snapshot of the row's button state, and the id is recorded so that
        // download callbacks reach this dialog.
        imvDialog = IMVPreviewDialog.newInstance(imvForm.getMvUrl(), imvForm.getThumbnailsUrl(), holder.btnState);
        imvDialogResourceId = imvForm.getId();
        imvDialog.setVideoPrepareListener(new IMVPreviewDialog.VideoPrepareListener()
        {

            @Override
            public void videoStopPlay()
            {
                if ( imvDialog != null )
                {
                    imvDialog.stopPlayVideo();
                }
            }

            @Override
            public void managerResource()
            {
                // The dialog's action button follows the same branches as the row button, using
                // the holder's current btnState.
                if ( holder.btnState == STATE_DOWNLOAD )
                {
                    UmengTrackingAgent.getInstance(mContext).sendEvent("mv_more_downloadwithpreview");
                    if(imvForm.getMvVersion()>SceneFactory.MV_VERSION_CODE)
                    {
                        Intent in = new Intent();
                        in.setClass(mActivity, MvVersionActivity.class);
                        mActivity.startActivity(in);
                    }else
                    {
                        startDownloadTask(holder, imvForm);
                    }
                }else if ( holder.btnState == STATE_USED )
                {
                    UmengTrackingAgent.getInstance(mContext).sendEvent("mv_more_pickwithpreview");
                    if ( imvDialog != null )
                    {
                        // The dialog is dismissed before the activity finishes with the result.
                        imvDialog.dismiss();
                    }
                    UseResourceFormChoose(imvForm);
                }

            }
        });

        // Shown through the activity's support fragment manager under the tag "dialog".
        imvDialog.show(mActivity.getSupportFragmentManager(), "dialog");
    }

}
