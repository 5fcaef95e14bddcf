/*
 * Progress dialog that renders the current project with RenderTask jobs chosen by the render mode
 * in its arguments. Export mode runs an export thumbnail task and an export video task; thumbnail
 * mode runs one preview thumbnail task. Tasks are built and started in onStart and torn down in
 * onStop and onSaveInstanceState. When the last task completes, the dialog dismisses and builds a
 * result Intent. onDismiss hands it to the target fragment as RESULT_OK, or RESULT_CANCELED with
 * null data if no result was built.
 */
package com.duanqu.qupai.editor;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.duanqu.qupai.VideoActivity;
import com.duanqu.qupai.dialog.ProgressDialogFragment;
import com.duanqu.qupai.frontend.android.RenderTask;
import com.duanqu.qupai.project.Project;
import com.duanqu.qupai.recorder.R;
import com.duanqu.qupai.utils.Assert;

import java.io.File;

public class RenderProgressDialogFragment2
	extends ProgressDialogFragment
	implements RenderTask.OnCompletionListener
	         , RenderTask.OnProgressListener
{
    private ProjectClient _ProjectClient;

	private DataProvider2 _DataProvider;

	public static final int RENDER_MODE_EXPORT = 0;

	public static final int RENDER_MODE_THUMBNAIL = 1;

	private static final int TASK_EXPORT = 0;

	private static final int TASK_EXPORT_THUMBNAIL = 1;

	private static final int TASK_PREVIEW_THUMBNAIL = 2;

	/**
	 * Slots are indexed by the TASK_ constants; a null slot is either not enabled or already
	 * finished.
	 */
	private final RenderTask[] _TaskList = new RenderTask[3];

	/**
	 * Only this task's progress drives the progress bar.
	 */
	private RenderTask _PrimaryTask;

    /**
     * Set only after every task has finished, and decides the result code in onDismiss.
     */
    private Intent _Result;

	protected VideoActivity getVideoActivity(){

		return (VideoActivity)getActivity();

	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setStyle(STYLE_NO_FRAME, R.style.Theme_Dialog_Recorder);

		_DataProvider=new DataProvider2(getActivity());

	}

	@Override
	public void onStart() {

        super.onStart();

		final VideoActivity host=getVideoActivity();

        // Rebuilt on every start from the activity's current project.
        _ProjectClient=new ProjectClient(host,host.getClipManager().getProject(),_DataProvider);

		final Bundle arg=getArguments();

		switch(RenderProgressDialogFragment2.Builder.getRenderMode(arg)){

			case RENDER_MODE_EXPORT:
				enableExportThumbnailTask();
				enableExportTask();
				_PrimaryTask= _TaskList[TASK_EXPORT];
				break;

			case RENDER_MODE_THUMBNAIL:
				enablePreviewThumbnailTask();
				_PrimaryTask= _TaskList[TASK_PREVIEW_THUMBNAIL];
				break;

			default:
				Assert.fail();
				return;

		}

		// Every enabled task is configured before it starts, and this dialog receives both its
		// completion and progress events.
		for(final RenderTask task: _TaskList) {

			if(task == null) {

				continue;

			}

			task.setOnCompletionListener(this);

			task.setOnProgressListener(this);

			task.start();

		}

    } // onStart

	private void clearTaskList(){
		for(int i=0;i<_TaskList.length;i++){

			final RenderTask task= _TaskList[i];

			if(task == null){
				continue;
			}

			task.stop();

			task.dispose();

			_TaskList[i]=null;

		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Tasks are stopped here too; onStart creates new ones when the dialog starts again.
		clearTaskList();
	}

	@Override
	public void onStop() {

		clearTaskList();

		super.onStop();

	}

	@Override
	public void onDestroy() {

        super.onDestroy();

        _DataProvider.onDestroy();

	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);

		final Fragment target=getTargetFragment();

		// A target fragment must have been set.
		target.onActivityResult(getTargetRequestCode(),
				_Result!=null?Activity.RESULT_OK:Activity.RESULT_CANCELED,_Result);
	}

	private void enableExportTask(){

		String export_path= _ProjectClient.getRenderOutputFilePath();

		File video_file = _ProjectClient.writeYUVScene(7);

		File audio_file = _ProjectClient.writeSound();

		RenderTask task=new RenderTask();

		task.setSource(video_file.getAbsolutePath(),audio_file.getAbsolutePath());

		task.setOutputURL(export_path);

		_TaskList[TASK_EXPORT]=task;

	}

	private void enablePreviewThumbnailTask(){

		File thumbnail_file = _ProjectClient.writeScene(0);

		String preview_thumbnail_path= _ProjectClient.getPreviewThumbnailPath();

		RenderTask task=new RenderTask();

		task.setSource(thumbnail_file.getAbsolutePath(),null);

		task.setOutputURL(preview_thumbnail_path);

		_TaskList[TASK_PREVIEW_THUMBNAIL]=task;

	}

	private void enableExportThumbnailTask(){

		File thumbnail_file = _ProjectClient.writeScene(7);

		String export_thumbnail_path= _ProjectClient.getExportThumbnailPath();

		RenderTask task=new RenderTask();

		task.setSource(thumbnail_file.getAbsolutePath(),null);

		task.setOutputURL(export_thumbnail_path);

		_TaskList[TASK_EXPORT_THUMBNAIL]=task;

	}

	@Override
	public void onCompletion(RenderTask task) {

		// Clears the finished task's slot, then returns while any other slot is still occupied.
		for(int i=0;i<_TaskList.length;i++){

			if(_TaskList[i]!=task)continue;

			task.stop();

			task.dispose();

			_TaskList[i]=null;

		}

		for(int i=0;i<_TaskList.length;i++){

			if(_TaskList[i]!=null){
				return;
			}
		}

		dismiss();

		final Project project=_ProjectClient.getProject();

		final Intent in=new Intent();

		final EditorResult result=new EditorResult();

        // The duration is divided by 1000 and rounded, so 12345 gives 12.
        result.setDuration(Math.round(project.getDuration() / 1000f));

        result.setTimestamp();

        result.setWithMV(project.getResolvedMV()!=null);

		result.setExportPath(project.getExportPath());

		String export_thumbnail_path = project.getExportThumbnailPath();

		if(export_thumbnail_path!=null){

			// The thumbnail path is a format pattern, filled with 1 through 8.
			String [] thumb_list = new String[8];

			for(int i=0;i<thumb_list.length;i++){

				thumb_list[i]=String.format(export_thumbnail_path,i+1);

			}

			result.setExportThumbnail(thumb_list);

		}

		in.putExtra("qupai.edit.result", result.get());

		in.setData(project.getUri());

		_Result=in;

	}

	@Override
	public void onProgress(RenderTask task, float time) {

		if(task== _PrimaryTask){

			// Percent of the task's duration: time 5 of 20 gives 25, on the builder's scale of
			// 100.
			setProgress((int)(time/task.getDuration()*100.0f));

		}

	}

	public static class Builder
			extends ProgressDialogFragment.Builder {

		private static final String KEY_RENDER_MODE	=	"RENDER_MODE";

		public Builder(){
			setMax(100);
			setMessage(R.string.transcode_in_progress);
			setProgressStyle(ProgressDialog.STYLE_SPINNER);
			setAnimatedRotateContent(R.drawable.progress_recorder_content);
		}

		public Builder setRenderMode(int value){
			_Bundle.putInt(KEY_RENDER_MODE, value);
			return this;
		}

		@Override
		protected RenderProgressDialogFragment2 newInstance() {
			return new RenderProgressDialogFragment2();
		}

		public static int getRenderMode(Bundle bundle){
			// A missing key means export mode.
			return bundle.getInt(KEY_RENDER_MODE,RENDER_MODE_EXPORT);
		}

		@Override
		public RenderProgressDialogFragment2 get() {
			return (RenderProgressDialogFragment2) super.get();
		}

	} // Builder

}
