/*
 * Drives one rendering pass for a project. The request's render mode bits choose which render
 * tasks are queued on the RenderTaskManager, each built from scene JSON (and, for the video, sound
 * JSON) that the ProjectClient produces. In onStart the session registers itself as the manager's
 * listener. It relays weighted progress to the RenderBinding and, on completion, assembles an
 * EditorResult holding the output video and thumbnail paths. onStop cancels queued and running
 * tasks, while onDestroy releases the project client, the workspace client and the stage host.
 */
package com.duanqu.qupai.ui.render;

import android.net.Uri;

import com.duanqu.qupai.editor.EditorResult;
import com.duanqu.qupai.editor.ProjectClient;
import com.duanqu.qupai.engine.session.MovieExportOptions;
import com.duanqu.qupai.engine.session.ThumbnailExportOptions;
import com.duanqu.qupai.engine.session.VideoSessionCreateInfo;
import com.duanqu.qupai.frontend.android.RenderTask;
import com.duanqu.qupai.orch.SoundProjectFactory;
import com.duanqu.qupai.project.Project;
import com.duanqu.qupai.project.ProjectConnection;
import com.duanqu.qupai.project.WorkspaceClient;
import com.duanqu.qupai.stage.SceneFactory;
import com.duanqu.qupai.stage.android.StageHost;

public class RenderSession implements RenderTaskManager.OnRenderTaskListener {
    /**
     * These are relative shares of overall progress: the manager divides by the sum of the queued
     * weights, so with only the preview thumbnail and the export video queued, the video covers 80
     * of 100.
     */
    private static final float WEIGHT_EXPORT = 80;
    private static final float WEIGHT_PREVIEW_THUMBNAIL = 20;
    private static final float WEIGHT_EXPORT_THUMBNAIL  = 20;


    private final WorkspaceClient _PMClient;
    private final RenderRequest _Request;
    private final RenderTaskManager _RenderTaskManager;
    private final StageHost _StageHost;
    private final ProjectClient _ProjectClient;
    private final ProjectConnection _Connection;
    private final VideoSessionCreateInfo _CreateInfo;

    private RenderBinding _Binding;

    public RenderSession(WorkspaceClient ws,
                         ProjectConnection conn,
                         ProjectClient   client,
                         RenderRequest   request,
                         RenderTaskManager task_man,
                         StageHost stage_host,
						 VideoSessionCreateInfo create_info) {
        _PMClient            = ws;
        _Connection          = conn;
        _ProjectClient       = client;
        _Request             = request;
        _RenderTaskManager   = task_man;
        _StageHost           = stage_host;

        // The connection is pointed at the request's project URI here, before onStart starts the
        // project client.
        _Connection.setProjectUri(_Request.getProjectUri());
		_CreateInfo = create_info;
    }

    public void onStart() {
        // setBinding must already have been called, because progress and completion reach _Binding
        // without a null check.
        _RenderTaskManager.setOnRenderTaskListener(this);

        _ProjectClient.onStart();

        // Tasks are queued in the order tested below, and the manager runs them one at a time in
        // that order. For example, mode 5 queues the preview thumbnail and then the export video,
        // and mode 15 queues all four kinds.
        int render_mode =_Request._RenderMode;

        // render mode bits: 4 preview thumbnail, 2 export thumbnail, 1 export video, 8 share thumbnail
        if((render_mode & 4) > 0) {
            enablePreviewThumbnailTask();
        }
        if((render_mode & 2) > 0) {
            enableExportThumbnailTask();
            // The overlay-free thumbnail set is rendered only when the project has DIY overlays
            // and the client gives a path for it. onRenderTaskCompletion checks the same condition
            // before listing those files.
            if(_ProjectClient.getProject().getDIYOverlays().size() > 0
                    && null != _ProjectClient.getExportThumbnailWithoutAnimationPath()) {
                enableExportThumbnailWithoutAnimationTask();
            }
        }
        if((render_mode & 1) > 0) {
            enableExportVideoTask();
        }
        if((render_mode & 8) > 0) {
            enableShareThumbnailTask();
        }

        // At least one task must be queued by now, since the manager takes the first queued job
        // unconditionally.
        _RenderTaskManager.start();
    }

    public void onStop() {
        // Cancels both pending and running tasks and removes completion messages already posted
        // for this manager.
        _RenderTaskManager.stop();
    }

    public void onDestroy() {
        _ProjectClient.onDestroy();
        _PMClient.release();
        _StageHost.dispose();
    }

    public Uri getProjectUri() {
        return _ProjectClient.getProject().getUri();
    }

    public void setBinding(RenderBinding binding) {
        _Binding = binding;
    }

    @Override
    public void onRenderTaskProgress(float time_progress) {
        // The value is the manager's weighted overall fraction across all tasks, not the progress
        // of the current task.
        _Binding.onRenderProgress(time_progress);
    }

    @Override
    public void onRenderTaskCompletion(long elapsed_time) {
        // Runs after the last queued task finishes. Thumbnail entries are filled whenever the
        // client has a path for them, independent of which mode bits were set.
        Project project = _ProjectClient.getProject();
        EditorResult result = new EditorResult();

        result.setContentType(project.getType());
        result.setDurationNano(project.getDurationNano());
        result.setVideoSize(project.getCanvasWidth(), project.getCanvasHeight());
        result.setTimestamp();
        result.fromProject(project);

        // This uses the same choice as enableExportVideoTask: an explicit output path in the
        // request wins over the client's default render output path.
        result.setExportPath(_Request._OutputVideoPath != null
                ? _Request._OutputVideoPath : _ProjectClient.getRenderOutputFilePath());

        String export_thumbnail_path = _ProjectClient.getExportThumbnailPath();
        int thumbnail_count = _CreateInfo.getThumbnailExportOptions().count;
        if(null != export_thumbnail_path){
            String[] thumb_list = new String[thumbnail_count];
            for(int i = 0; i < thumb_list.length; i++) {
                // The path is a format pattern taking a 1-based index, so a count of 3 formats it
                // with 1, 2 and 3, giving one entry per rendered frame.
                thumb_list[i] = String.format(export_thumbnail_path,i+1);
            }
            result.setExportThumbnail(thumb_list);
        }

        String export_without_path = _ProjectClient.getExportThumbnailWithoutAnimationPath();
        if(project.getDIYOverlays().size() > 0 && null != export_without_path){
            String[] thumb_list = new String[thumbnail_count];
            for(int i = 0; i < thumb_list.length; i++) {
                thumb_list[i] = String.format(export_without_path,i+1);
            }
            result.setExportThumbnailWithoutAnimation(thumb_list);
        }


        String blurThumbnail = _ProjectClient.getShareThumbnailPath();
        if(blurThumbnail!=null){
            // Only one file is reported for the blurred share thumbnail, made by formatting the
            // pattern with index 1.
            result.setExportThumbnailShareBlur(String.format(blurThumbnail,1));
        }

        result.setRenderTimeNano(elapsed_time);

        _Binding.onRenderCompletion(result);
    }

    private void enableExportVideoTask() {
        String output_path = null;
        if(_Request._OutputVideoPath != null) {
            output_path = _Request._OutputVideoPath;
        } else {
            output_path = _ProjectClient.getRenderOutputFilePath();
        }

        SceneFactory.SceneOptions scene_opt = _ProjectClient.newSceneOptions();

        // The export video uses flag value 15 and the create info's watermark, the same setup as
        // the export and share thumbnails.
        scene_opt.flags = 15;
        scene_opt.watermarkPath     = _CreateInfo.getWaterMarkPath();
        scene_opt.watermarkPostion  = _CreateInfo.getWaterMarkPosition();

        SoundProjectFactory.SoundOptions sound_opt = _ProjectClient.newSoundOptions();

        String video_content = _ProjectClient.getSceneJSON(scene_opt);
        String audio_content = _ProjectClient.getSoundJSON(sound_opt);

        RenderTask task = new RenderTask(_StageHost);

        task.setVideoPixelFormat("nv12");
        MovieExportOptions movieExportOptions = _CreateInfo.getMovieExportOptions();
        // If there are no movie export options, no encoder, muxer or file format settings are
        // applied; only the nv12 pixel format set above.
        if(movieExportOptions!=null){
            task.configureVideo(movieExportOptions.getVideoEncoderOptions());
            task.configureMuxer(movieExportOptions.getMuxerOptions());
            task.setFileFormat(movieExportOptions.getFileFormat());
        }
        
        task.setContent(video_content,audio_content,_ProjectClient.getBaseURL());
        task.setOutputURL(output_path);

        _RenderTaskManager.addTask(task,WEIGHT_EXPORT);
    }

    private void enablePreviewThumbnailTask() {
        SceneFactory.SceneOptions scene_opt = _ProjectClient.newSceneOptions();

        // The preview thumbnail is a fixed 8-frame, 120 by 120 render with flag value 0, no
        // watermark and no audio content.
        scene_opt.flags = 0;
        scene_opt.frameCount = 8;
        scene_opt.width  = 120;
        scene_opt.height = 120;

        String video_content = _ProjectClient.getSceneJSON(scene_opt);
        String preview_thumbnail_path = _ProjectClient.getPreviewThumbnailPath();

        RenderTask task = new RenderTask(_StageHost);
        task.setContent(video_content,null,_ProjectClient.getBaseURL());
        task.setOutputURL(preview_thumbnail_path);

        _RenderTaskManager.addTask(task,WEIGHT_PREVIEW_THUMBNAIL);
    }

    private void enableExportThumbnailTask(){
        ThumbnailExportOptions options = _CreateInfo.getThumbnailExportOptions();

        SceneFactory.SceneOptions scene_opt = _ProjectClient.newSceneOptions();

        scene_opt.flags = 15;

        scene_opt.frameCount = options.count;
        scene_opt.width  = _ProjectClient.getVideoWidth();
        scene_opt.height = _ProjectClient.getVideoHeight();
        scene_opt.watermarkPath     = _CreateInfo.getWaterMarkPath();
        scene_opt.watermarkPostion  = _CreateInfo.getWaterMarkPosition();

        // Image projects add bit 0x20 on top of 15. The frame count comes from the thumbnail
        // export options, and the size matches the video.
        if(_ProjectClient.isImageProject()) {
            scene_opt.flags |= 0x20;
        }

        String video_content = _ProjectClient.getSceneJSON(scene_opt);
        String export_thumbnail_path = _ProjectClient.getExportThumbnailPath();

        RenderTask task = new RenderTask(_StageHost);
        task.setContent(video_content, null, _ProjectClient.getBaseURL());
        task.setOutputURL(export_thumbnail_path);

        _RenderTaskManager.addTask(task,WEIGHT_EXPORT_THUMBNAIL);
    }

    private void enableExportThumbnailWithoutAnimationTask(){
        ThumbnailExportOptions options = _CreateInfo.getThumbnailExportOptions();

        SceneFactory.SceneOptions scene_opt = _ProjectClient.newSceneOptions();

        // Unlike the export thumbnail, this render uses flag value 6, a fixed 128 by 128 size and
        // no watermark, while keeping the same frame count.
        scene_opt.flags      = 6;
        scene_opt.frameCount = options.count;
        scene_opt.width      = 128;
        scene_opt.height     = 128;

        String video_content = _ProjectClient.getSceneJSON(scene_opt);

        String export_thumbnail_path = _ProjectClient.getExportThumbnailWithoutAnimationPath();

        RenderTask task = new RenderTask(_StageHost);
        task.setContent(video_content, null, _ProjectClient.getBaseURL());
        task.setOutputURL(export_thumbnail_path);

        _RenderTaskManager.addTask(task,WEIGHT_EXPORT_THUMBNAIL);
    }

    // 启用生成模糊分享封面的任务。
    private void enableShareThumbnailTask() {
        // Set up like the export thumbnail plus a blur radius. The options' full frame count is
        // rendered, although only the first file is reported on completion.
        ThumbnailExportOptions options = _CreateInfo.getThumbnailExportOptions();

        SceneFactory.SceneOptions scene_opt = _ProjectClient.newSceneOptions();

        scene_opt.flags = 15;

        scene_opt.frameCount = options.count;
        // The video size also drives the blur radius below: for a 720 by 1280 video it is
        // round(720 / 18.0) = 40.
        scene_opt.width  = _ProjectClient.getVideoWidth();
        scene_opt.height = _ProjectClient.getVideoHeight();
        scene_opt.watermarkPath     = _CreateInfo.getWaterMarkPath();
        scene_opt.watermarkPostion  = _CreateInfo.getWaterMarkPosition();

        // blur radius scales with the shorter side of the video
        scene_opt.blurRadius = Math.round(Math.min(scene_opt.width, scene_opt.height) / 18.0f);

        if(_ProjectClient.isImageProject()) {
            scene_opt.flags |= 0x20;
        }

        String video_content = _ProjectClient.getSceneJSON(scene_opt);
        String thumbnail_path = _ProjectClient.getShareThumbnailPath();

        RenderTask task = new RenderTask(_StageHost);
        task.setContent(video_content, null, _ProjectClient.getBaseURL());
        task.setOutputURL(thumbnail_path);

        _RenderTaskManager.addTask(task,WEIGHT_EXPORT_THUMBNAIL);
    }
}
