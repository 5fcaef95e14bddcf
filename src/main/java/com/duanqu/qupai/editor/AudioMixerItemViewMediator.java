/*
 * Binds one VideoEditBean to an item in the effect chooser list and runs that item's download.
 * setData copies the bean's title, icon, download state and new/lock indicators into the view and
 * installs the download click listener. A click starts a DownloadMusic task for the bean's
 * resourceUrl. When the task completes, it deletes the zip, looks for the extracted content, marks
 * the bean local and records it through the qupai content provider. The bean's _DownLoading,
 * isLocal and isShow flags are written by the download callback and read by setData, so a rebound
 * item shows the current download state.
 */
package com.duanqu.qupai.editor;

import android.content.ContentValues;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.duanqu.qupai.bean.VideoEditBean;
import com.duanqu.qupai.stage.android.SceneFactory;
import com.duanqu.qupai.stage.resource.MVTemplate;
import com.duanqu.qupai.utils.DownloadMusic;
import com.duanqu.qupai.utils.FileUtil;

import java.io.File;

public class AudioMixerItemViewMediator extends EffectChooserItemViewMediator {


    /**
     * The bean currently bound by setData. It is null until the first bind, and a download click
     * does nothing while it is null.
     */
    private VideoEditBean _Data;
    public AudioMixerItemViewMediator(ViewGroup list_view, int layout_id) {

        super(list_view,layout_id);



    }
    /**
     * Builds the download name from the bean type and ID. For example, type 7 with ID 42 gives
     * "Shop_MV_42", which the click handler turns into "Shop_MV_42.zip". Types other than 1, 7 and
     * 8 leave the name null.
     */
    private String  generateFileName()
    {
        String fileName = null;
        switch (_Data.type) {
            case 1:
                fileName =   "Shop_Music_" + String.valueOf(_Data.getID());
                break;
            case 7:
                fileName =   "Shop_MV_" + String.valueOf(_Data.getID());
                break;
            case 8:
                fileName =   "Shop_DIY_" +String.valueOf(_Data.getID());
                break;
        }
        return   fileName ;
    }

    /**
     * Type 8 items never change the new indicator, and only type 7 items change the lock
     * indicator. The download button is enabled only for a bean that is neither local nor already
     * downloading.
     */
    public void setData(final VideoEditBean  bean) {
        _Data = bean;
        this.setTitle(bean.getTitle());
        this.setDownloading(bean._DownLoading);
        this.setDownloadOnClickListener(_DownloadOnClickListener);
        if(bean.type != 8) {
            this.setShowNewIndicator(bean.isShow);

        }
        this.setDownloadable(!bean.isLocal
                && !bean._DownLoading);
        if(bean.getType() == 7)
        {
            this.setShowLockIndicator(bean.isLocked);
        }
        this.setImageURI(bean.getIconURIString());

    }
    public VideoEditBean getValue() {

        return _Data;
    }


    /**
     * Copies _Data into a final local before starting the task, so the completion callback still
     * updates the clicked bean if the item is later rebound to another one. _DownLoading is set
     * before the task runs so that a rebind during the download shows progress instead of the
     * button.
     */
    private final View.OnClickListener _DownloadOnClickListener=new View.OnClickListener(){
        @Override
        public void onClick(View v) {

            if (_Data != null) {

                File downloadFile = FileUtil.getResourcesDownloadPath(getContext());
                if (downloadFile == null) return;

                final String downLoadFolderPath = downloadFile.getAbsolutePath();
                final VideoEditBean  bean = _Data;
                bean._DownLoading = true;
                setDownloadable(false);
                setDownloading(true);

                // The same base name is reused after the download. Stripping ".zip" gives both the
                // zip to delete and the entry expected under the unzip folder.
                final String fileName = generateFileName() + ".zip";
                final DownloadMusic downloadtask = new DownloadMusic(getProgressBar(),getDownloadButton(),bean.resourceUrl, downLoadFolderPath, fileName, getContext()) {
                    @Override
                    protected void onPostExecute(Boolean result) {
                        setDownloading(false);
                        bean._DownLoading = false;
                        if (result)
                        {
                            setDownloadable(false);
                            String zipPath = FileUtil.getResourcesDownloadPath(getContext()).getAbsolutePath() + "/";
                            DeleteZipFile(zipPath,fileName.replace(".zip",""));

                            String unZipfileName = fileName.replace(".zip","");
                            String unZipPath = FileUtil.getResourcesUnzipPath(getContext()).getAbsolutePath() + "/";
                            File ret = new File(unZipPath+unZipfileName);
                            // The bean becomes local only if content with the base name exists in
                            // the unzip folder. Otherwise, none of the bean's fields change past
                            // this point.
                            if(ret.exists()) {
                                bean.isLocal = true;
                                bean.isShow = false;
                                setShowNewIndicator(false);
                                bean.setContentPath(ret);

                                Uri dataUri = Uri.parse("content://com.duanqu.qupai.provider");
                                ContentValues values=new ContentValues();
                                // For an MV (type 7), the template is read from the downloaded
                                // content. If it parses, its music is inserted as a row in the
                                // provider's music table. If it does not parse, the button is
                                // re-enabled and a failure toast is shown.
                                if(bean.type == 7)
                                {
                                    SceneFactory _SceneFactory = new SceneFactory(getContext());
                                    MVTemplate mv = _SceneFactory.readShaderMV(bean.getContentURIString());
                                    if(mv == null) {
                                        setDownloadable(true);
                                        Toast.makeText(getContext(), "下载失败！", Toast.LENGTH_SHORT).show();

                                    } else {
                                        values.put("ID", bean.getID());
                                        values.put("name", mv.musicName);
                                        values.put("iconUrl", bean.getContentURIString());
                                        values.put("url", bean.resourceUrl);
                                        values.put("description", bean.getTitle());
                                        values.put("isNewRecommend", 0);
                                        values.put("isNew", 0);
                                        values.put("lock", 0);
                                        values.put("localPath", bean.getContentURIString());
                                        values.put("resourceType", 9);
                                        values.put("isLocal", 1);
                                        values.put("recommend", 0);
                                        values.put("downloadTime",System.currentTimeMillis());
                                        values.put("category_id",0);
                                        values.put("category_name","");
                                        values.put("group_id",0);
                                        Uri uri = Uri.parse("content://com.duanqu.qupai.provider/music");
                                        getContext().getContentResolver().insert(uri, values);
                                    }


                                }
                                // The values are cleared so the MV's music columns do not leak
                                // into this update. The update runs for every type whose content
                                // was found, and it runs for an MV even when its template failed
                                // to parse. It uses the "notify" selection with the bean type and
                                // ID as arguments.
                                values.clear();
                                values.put("name", bean.getTitle());
                                values.put("isLocal", 1);
                                values.put("ID", bean.getID());
                                values.put("localPath", bean.getContentURIString());
                                values.put("downloadTime",System.currentTimeMillis());
                                values.put("isNewRecommend", 0);

                                getContext().getContentResolver().update(dataUri, values, "notify", new String[]{String.valueOf(bean.type), String.valueOf(bean.getID())});
                            }



                        }
                        else {
                            setDownloadable(true);
                            Toast.makeText(getContext(), "下载失败！", Toast.LENGTH_SHORT).show();
                        }
                        // The base completion handling runs only when the task was not cancelled.
                        if(!isCancelled())
                            super.onPostExecute(result);
                    }
                };
                downloadtask.execute();

            }

        }
    };

    /**
     * Deletes every entry in the folder url whose name is fileName plus ".zip". Nothing happens
     * when url is not a directory.
     */
    private void DeleteZipFile(String url,String fileName){
        if(url != null || fileName != null){
            File mFileContents = new File(url);
            if(mFileContents.isDirectory()){
                File[]mFile = mFileContents.listFiles();
                for(File tmpFile:mFile){
                    if(tmpFile.getName().equals(fileName + ".zip")){
                        tmpFile.delete();
                    }
                }
            }
        }
    }
    /**
     * INVISIBLE hides the title but keeps its space in the layout, so hiding it does not shift the
     * rest of the item.
     */
    public void setTitleVisible(boolean title_visible){
        _Text.setVisibility(title_visible?View.VISIBLE:View.INVISIBLE);
    }


}
