package com.duanqu.qupai.ui.render;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.duanqu.qupai.editor.EditorResult;
import com.duanqu.qupai.engine.session.PageRequest;
import com.duanqu.qupai.engine.session.SessionPageRequest;
import com.duanqu.qupai.engine.session.VideoSessionClient;
import com.duanqu.qupai.recorder.R;
import com.duanqu.qupai.view.ImmersiveSupport;

/**
 * 视频导出进度条，同时生成预览缩略图，导出功能，视频简介
 *
 * The render session queues the tasks the request asks for and reports progress and the
 * EditorResult here.
 */
public class RenderProgressActivity extends Activity {

    /**
     * Started with startForResult; the result intent carries the EditorResult bundle under
     * "qupai.edit.result" and the project URI as its data.
     */
    public static final class Request extends RenderRequest {

        public Request(SessionPageRequest original) {
            super(original);
        }
    }

    RenderSession _Session;

    private ProgressBar _RenderProgress;
    private TextView _RenderText;

    private final RenderBinding _Binding = new RenderBinding() {
        @Override
        public void onRenderProgress(float progress) {
            // The int cast truncates: 0.605 shows as 60%.
            final int percent = (int) (progress * 100);
            _RenderText.setText(percent + "%");
            _RenderProgress.setProgress(percent);
        }

        @Override
        public void onRenderCompletion(EditorResult result) {
            complete(result);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final RenderRequest request = PageRequest.from(this);
        final VideoSessionClient session = request.getVideoSessionClient(this);

        setContentView(R.layout.activity_qupai_render_progress);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        _RenderProgress = (ProgressBar) findViewById(R.id.renderProgress);
        _RenderText = (TextView) findViewById(R.id.renderText);

        // inject() fills _Session, which loads the project of the request.
        DaggerRenderActivityComponent.builder()
                .videoSessionClient(session)
                .renderActivityModule(new RenderActivityModule(this, request))
                .build()
                .inject(this);

        _Session.setBinding(_Binding);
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
        _Session.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels the queued tasks and the running one.
        _Session.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        _Session.onDestroy();
    }

    /**
     * Returns the EditorResult with RESULT_OK.
     */
    private void complete(EditorResult result) {
        final Intent in=new Intent();
        in.putExtra(EditorResult.RESULT_KEY, result.get());
        in.setData(_Session.getProjectUri());

        setResult(RESULT_OK, in);
        finish();

        // Called after finish() to drop the exit animation.
        overridePendingTransition(0,0);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event){
        // Marks every touch as handled. The activity only receives touches that no view consumed.
        return true;
    }
}
