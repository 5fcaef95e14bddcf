/*
 * Shows progress while a project's media are rendered by a queue of RenderTask jobs, then returns
 * the outcome to the caller. onCreate connects to the project given by the intent URI. When
 * onChange receives the project, it queues tasks for the chosen mode and starts the head of the
 * deque. Each completion passes through TaskHandler, which stops and disposes the finished task.
 * It then starts the next queued task or, when none was left, builds the result in complete() and
 * finishes. Every task reports into one shared progress bar, offset by its own start and total.
 */
package com.duanqu.qupai.recorder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.duanqu.qupai.editor.EditorResult;
import com.duanqu.qupai.editor.ProjectClient;
import com.duanqu.qupai.engine.session.Bootstrap;
import com.duanqu.qupai.engine.session.VideoSessionClient;
import com.duanqu.qupai.engine.session.VideoSessionCreateInfo;
import com.duanqu.qupai.frontend.android.RenderTask;
import com.duanqu.qupai.orch.SoundProjectFactory;
import com.duanqu.qupai.project.Project;
import com.duanqu.qupai.project.ProjectConnection;
import com.duanqu.qupai.project.ProjectManagerClient;
import com.duanqu.qupai.stage.SceneFactory;
import com.duanqu.qupai.utils.Assert;
import com.duanqu.qupai.view.ImmersiveSupport;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * 视频导出进度条，同时生成预览缩略图，导出功能，视频简介
 */
public class RenderProgressActivity extends Activity
        implements RenderTask.OnCompletionListener
        ,RenderTask.OnProgressListener
        ,ProjectConnection.OnChangeListener {

    private static final int PICK_RENDER_TASK = 0;      // 取出任务队列中的队头任务
    private static final int COMPLETE_RENDER_TASK = 1;  // 完成所有任务

    private final ProjectManagerClient _PMClient = new ProjectManagerClient(); // 连接ProjectManager，内部创建Project对象
    ProjectConnection _ClipManager; // 导入资源接口
    /**
     * Tasks waiting to run, in the order the enable methods add them; both places that take a task
     * remove the head, so the head is the next one started.
     */
    private Deque<RenderTask> _RenderTaskDeque = new ArrayDeque<RenderTask>(); // 存放任务队列
    /**
     * Holds the task whose completion was last handled; onCompletion compares against it so that a
     * repeated completion for the same task is ignored.
     */
    private RenderTask        _CurrentTask = null; // 当前任务

    ProjectClient _ProjectClient; // 转码，缩略图，导出 接口

    private VideoSessionCreateInfo _CreateInfo;
    private TaskHandler _TaskHandler;
    private ProgressBar _RenderProgress;
    private TextView _RenderText;

    /**
     * Read from the intent once in onCreate; onChange uses it to decide which tasks to queue.
     */
    private int _RenderMode;
    public static final int RENDER_MODE_EXPORT = 0;     // 转码
    public static final int RENDER_MODE_THUMBNAIL = 1;  // 生成预览缩略图

    public static final String RENDER_MODE = "RENDER_MODE";

    /**
     * Starts this screen for a result, with the project URI as the intent data and the mode as the
     * RENDER_MODE extra; complete() answers the given requestCode with RESULT_OK. With CLEAR_TOP
     * and SINGLE_TOP, an instance already in the task has the activities above it cleared and
     * receives the intent instead of a new one being created.
     */
    public static void launch(Activity from,
                              int requestCode,
                              Uri uri,
                              int render_mode){
        Intent in=new Intent(from, RenderProgressActivity.class);
        in.setData(uri);
        in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        in.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        in.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        in.putExtra(RENDER_MODE, render_mode);
        from.startActivityForResult(in, requestCode);
    }

    /**
     * Same as the Activity overload, but the request is started from the fragment, so the result
     * is delivered to that fragment's onActivityResult; the intent's context is the fragment's
     * host activity.
     */
    public static void launch(Fragment from,
                              int requestCode,
                              Uri uri,
                              int render_mode){
        final Activity activity=from.getActivity();
        final Intent in=new Intent(activity, RenderProgressActivity.class);
        in.setData(uri);
        in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        in.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        in.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        in.putExtra(RENDER_MODE, render_mode);

        from.startActivityForResult(in, requestCode);
    }

    private RenderActivityComponent _Component;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _ClipManager = new ProjectConnection(this, _PMClient);

        final VideoSessionClient session = Bootstrap.getVideoSessionClient(this);
        // The create info is kept for task building: it supplies the export video bitrate and the
        // watermark path and position.
        _CreateInfo = session.getCreateInfo();

        setContentView(R.layout.activity_qupai_render_progress);
        // The display stays on while this window is shown, so it does not turn off during a long
        // render.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Without the extra, the mode falls back to RENDER_MODE_THUMBNAIL.
        _RenderMode = getIntent().getIntExtra(RENDER_MODE, RENDER_MODE_THUMBNAIL);
        // Created on the thread running onCreate, so every message that onCompletion sends is
        // handled on that thread's looper.
        _TaskHandler = new TaskHandler();
        _RenderProgress = (ProgressBar) findViewById(R.id.renderProgress);
        _RenderText = (TextView) findViewById(R.id.renderText);

        _PMClient.onCreate(this);

        // The component is built from the same session client and injects this activity's fields
        // before the project URI is set below.
        _Component = DaggerRenderActivityComponent.builder()
                .videoSessionClient(session)
                .renderActivityModule(new RenderActivityModule(this)).build();
        _Component.inject(this);

        final Uri uri=getIntent().getData();

        // The listener is registered before the URI is set, so a change reported for that URI
        // reaches onChange.
        _ClipManager.addOnChangeListener(this);
        _ClipManager.setProjectUri(uri);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        ImmersiveSupport.attachBaseContext(this, newBase);
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        ImmersiveSupport.onWindowFocusChanged(this,hasFocus);
    }
    @Override
    protected void onStart(){
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops and disposes only tasks still waiting in the deque. A task already taken out and
        // started is not in it. Done here, not in onStop, where the running task's completion
        // then found the deque empty and reported an export that was never rendered.
        clearTaskList();
        _ClipManager.removeOnChangeListener(this);

        _ProjectClient.onDestroy();
        _PMClient.onDestroy(this);
    }


    /**
     * RenderTask 完成回调
     */
    @Override
    public void onCompletion(RenderTask task) {
        // The guard keeps one task from queuing two messages if its completion is reported twice;
        // _CurrentTask is updated before the message goes out.
        if(task != _CurrentTask) {
            _CurrentTask = task;
//           生成完缩略图后需要进行下一个，生成完新视频后，不能进行下一任务，需要整个后续步骤都结束
            Message msg = Message.obtain();
            // The next step is chosen now, from the deque as it stands. In export mode with all
            // three tasks queued, the first two completions find one or more tasks waiting and
            // send PICK, and the third finds the deque empty and sends COMPLETE.
            if (_RenderTaskDeque.size() != 0){
                msg.what = PICK_RENDER_TASK;
            }else{
                msg.what = COMPLETE_RENDER_TASK;
            }
            // The finished task travels in msg.obj, so the handler can stop and dispose it.
            msg.obj = task;
            _TaskHandler.sendMessage(msg);
        }

    }

    /**
     * Handles each completion message. The finished task is stopped and disposed whatever the
     * message. Then either the next task is started with this activity as its listener, or
     * complete() builds the result.
     */
    class TaskHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            ((RenderTask)msg.obj).stop();
            ((RenderTask)msg.obj).dispose();
            switch (msg.what){
                case PICK_RENDER_TASK://取出下一个任务并执行
                {
                    // PICK is sent only when the deque was non-empty at completion time;
                    // removeFirst throws NoSuchElementException on an empty deque.
                    RenderTask task = _RenderTaskDeque.removeFirst();
                    task.setOnCompletionListener(RenderProgressActivity.this);
                    task.setOnProgressListener(RenderProgressActivity.this);
                    task.start();
                    break;
                }
                case COMPLETE_RENDER_TASK:
                {
                    complete();
                    break;
                }
            }
             super.handleMessage(msg);
        }
    }

    /**
     *  生成 导出视频任务
     */
    private void enableExportTask(int proress, int total) {
        // Queues the video export. The scene is written as YUV scene JSON and the sound from fresh
        // options, and both files become the task's video and audio sources. Output goes to the
        // project client's render output path at the session's bitrate. onChange passes 20 and 80,
        // so this task moves the bar from 20 to 100.
        String export_path = _ProjectClient.getRenderOutputFilePath();

        final SceneFactory.SceneOptions scene_opt = _ProjectClient.newSceneOptions();
        scene_opt.flags = 15;

        final SoundProjectFactory.SoundOptions sound_opt = _ProjectClient.newSoundOptions();

        final File video_file = _ProjectClient.writeYUVScene(scene_opt, "scene-export-video.json");
        final File audio_file = _ProjectClient.writeSound(sound_opt);
        final RenderTask task = new RenderTask();
        task.setVideoBitrate(_CreateInfo.getOutputVideoBitrate());
        task.setSource(video_file.getAbsolutePath(), audio_file.getAbsolutePath());
        task.setOutputURL(export_path);
        task.setProgressStart(proress);
        task.setProgressTotal(total);
        _RenderTaskDeque.add(task);
    }

    /**
     * 生成预览缩略图
     */
    private void enablePreviewThumbnailTask() {
        // Queues the preview thumbnail: 8 frames at 120 by 120 with no audio source. It spans the
        // whole bar from 0 to 100 and is the only task in thumbnail mode.
        final SceneFactory.SceneOptions scene_opt = _ProjectClient.newSceneOptions();
        scene_opt.flags = 0;
        scene_opt.frameCount = 8;
        scene_opt.width = 120;
        scene_opt.height = 120;
        final File thumbnail_file = _ProjectClient.writeScene(scene_opt, "scene-preview.json");
        final String preview_thumbnail_path = _ProjectClient.getPreviewThumbnailPath();
        final RenderTask task = new RenderTask();
        task.setSource(thumbnail_file.getAbsolutePath(), null);
        task.setOutputURL(preview_thumbnail_path);
        task.setProgressStart(0);
        task.setProgressTotal(100);
        _RenderTaskDeque.add(task);
    }

    /**
     * 生成封面使用的缩略图
     */
    private void enableExportThumbnailTask(int proress, int total) {
        // Queues the cover thumbnails: 10 frames written to the export thumbnail path, which
        // matches the 10 paths complete() later lists from the same pattern. The session's
        // watermark path and position are handed to the project client before the scene is
        // written.
        final SceneFactory.SceneOptions scene_opt = _ProjectClient.newSceneOptions();
        scene_opt.flags = 15;
        scene_opt.frameCount = 10;
        _ProjectClient.setWaterMarkPath(_CreateInfo.getWaterMarkPath());
        _ProjectClient.setWaterMarkPosition(_CreateInfo.getWaterMarkPosition());

        final File thumbnail_file = _ProjectClient.writeScene(scene_opt, "scene-export-thumb.json");
        final String export_thumbnail_path = _ProjectClient.getExportThumbnailPath();
        final RenderTask task = new RenderTask();
        task.setSource(thumbnail_file.getAbsolutePath(), null);
        task.setOutputURL(export_thumbnail_path);
        task.setProgressStart(proress);
        task.setProgressTotal(total);
        _RenderTaskDeque.add(task);
    }

    /**
     * 生成不带动画的缩略图
     */
    private void enableExportThumbnailWithoutAnimationTask(int proress, int total) {
        // Like the cover thumbnails, but with other scene flags, a 128 by 128 size and the
        // without-animation path. onChange passes a total of 0, so the bar stays at 20 while this
        // task runs.
        final SceneFactory.SceneOptions scene_opt = _ProjectClient.newSceneOptions();
        scene_opt.flags = 6;
        scene_opt.frameCount = 10;
        scene_opt.width = 128;
        scene_opt.height = 128;
        _ProjectClient.setWaterMarkPath(_CreateInfo.getWaterMarkPath());
        _ProjectClient.setWaterMarkPosition(_CreateInfo.getWaterMarkPosition());

        final File thumbnail_file = _ProjectClient.writeScene(scene_opt, "scene-export-without-animation-thumb.json");
        final String export_thumbnail_path = _ProjectClient.getExportThumbnailWithoutAnimationPath();
        final RenderTask task = new RenderTask();
        task.setSource(thumbnail_file.getAbsolutePath(), null);
        task.setOutputURL(export_thumbnail_path);
        task.setProgressStart(proress);
        task.setProgressTotal(total);
        _RenderTaskDeque.add(task);
    }

    // 清空任务队列
    private void clearTaskList(){
        for(RenderTask task : _RenderTaskDeque){
            task.stop();
            task.dispose();
        }
        _RenderTaskDeque.clear();
    }

    private void complete() {
        // The result carries the project's duration, a timestamp, the project's own fields and its
        // export path.
        final Project project = _ProjectClient.getProject();
        EditorResult result=new EditorResult();

        result.setDurationNano(project.getDurationNano());
        result.setTimestamp();
        result.fromProject(project);

        result.setExportPath(project.getExportPath());

        final String export_thumbnail_path = project.getExportThumbnailPath();
        // The path is used as a String.format pattern and expanded with the numbers 1 to 10, one
        // entry per frame of the cover thumbnail task.
        if(export_thumbnail_path != null){
            String[] thumb_list = new String[10];
            for(int i = 0; i < thumb_list.length; i++) {
                thumb_list[i] = String.format(export_thumbnail_path, i+1);
            }
            result.setExportThumbnail(thumb_list);
        }

        final String export_without_path = project.getExportThumbnailWithoutAnimationPath();
        // This is the same test onChange uses before queuing the without-animation task, so these
        // paths are listed in the same case that queued that task.
        if (project.getDIYOverlays().size() > 0
                && export_without_path != null){
            String [] without_list = new String[10];
            for (int i = 0; i < without_list.length; i++){
                without_list[i] = String.format(export_without_path, i + 1);
            }
            result.setExportThumbnailWithoutAnimation(without_list);
        }

        // The caller of launch receives the result under the "qupai.edit.result" extra, with the
        // project URI as the intent data.
        final Intent in=new Intent();
        in.putExtra("qupai.edit.result",result.get());
        in.setData(project.getUri());

        setResult(RESULT_OK, in);
        finish();

        // Zero animations match the no-animation launch flag, so the screen closes without a
        // transition.
        overridePendingTransition(0,0);
    }

    @Override
    public void onProgress(RenderTask task, float time) {
        // Maps a task's own time into the shared bar as start + time / duration * total, truncated
        // to int. For the export task (start 20, total 80) halfway through its duration, this
        // gives 20 + 0.5 * 80 = 60, shown as "60%". A task with total 0 keeps the bar at its
        // start.
        final int progress = (int)(task.getProgressStart() + time / task.getDuration() * task.getProgressTotal());
        _RenderText.setText(progress + "%");
        _RenderProgress.setProgress(progress);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event){
        // Marks every touch that no view handled as consumed.
        return true;
    }

    @Override
    public void onChange(ProjectConnection mgr, Project proj) {
        // 初始化资源
        _ProjectClient.onStart();

        // The queue order follows the bar. Export mode adds the cover thumbnails (0 to 20), then
        // the without-animation task (held at 20) when the project has DIY overlays and that path,
        // then the video export (20 to 100). An unknown mode fails the assertion and returns
        // before any task starts.
        switch (_RenderMode) {
            case RENDER_MODE_EXPORT:
                enableExportThumbnailTask(0, 20);
                if (proj.getDIYOverlays().size() > 0
                        && proj.getExportThumbnailWithoutAnimationPath() != null) {
                    enableExportThumbnailWithoutAnimationTask(20, 0);
                }
                enableExportTask(20, 80);
                break;
            case RENDER_MODE_THUMBNAIL:
                enablePreviewThumbnailTask();
                break;
            default:
                Assert.fail();
                return;
        }

        // 只执行队头任务
        RenderTask task = _RenderTaskDeque.remove();
        // Only the head is started here; TaskHandler starts the rest one at a time as each
        // completion arrives.
        task.setOnCompletionListener(this);
        task.setOnProgressListener(this);
        task.start();
    }


}
