/*
 * Activity that hosts a project explorer fragment and returns the chosen item's URI as its result.
 * The next button stays disabled until the fragment reports a list change with a non-negative
 * last-modified timestamp. Tapping next asks the fragment to dispatch a selection, which comes
 * back through onSelect; that sets RESULT_OK with the URI as intent data and finishes. An optional
 * import tutorial gets every touch and an event when next becomes enabled.
 */
package com.duanqu.qupai.editor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.duanqu.qupai.app.VideoSessionRequests;
import com.duanqu.qupai.engine.session.SessionPage;
import com.duanqu.qupai.engine.session.SessionPageRequest;
import com.duanqu.qupai.recorder.R;
import com.duanqu.qupai.tutorial.ImportTutorial;

// 新建工程或者是打开本地视频
public class ProjectExplorerActivity extends Activity implements ProjectExplorerFragment.Host, SessionPage {

    /**
     * Started with a plain intent; the drafts it lists are those of the video session.
     */
    private final SessionPageRequest _Request = VideoSessionRequests.videoRequest();

    @Override
    public SessionPageRequest getPageRequest() {
        return _Request;
    }

    private View     _NextButton;
    private ImportTutorial _Tutorial;

    private final View.OnClickListener _BackButtonOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };
    private final View.OnClickListener _NextButtonOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The fragment is looked up on each click, so the instance currently attached is the
            // one used.
            final ProjectExplorerFragment fragment =
                    (ProjectExplorerFragment) getFragmentManager()
                    .findFragmentById(R.id.fragment);
            fragment.dispatchOnSelect();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.project_explorer_activity);
        // On re-creation the fragment manager restores the existing fragment, so one is added only
        // when none is present, which avoids a duplicate.
        if (getFragmentManager().findFragmentById(R.id.fragment) == null) {
            getFragmentManager().beginTransaction().add(R.id.fragment, ProjectExplorerFragment.create(0)).commit();
        }

        findViewById(R.id.btn_back).setOnClickListener(_BackButtonOnClickListener);

        _NextButton = findViewById(R.id.btn_next);
        _NextButton.setOnClickListener(_NextButtonOnClickListener);
        // Enabled later by onListChange.
        _NextButton.setEnabled(false);

        // The tutorial exists only when enabled, and each later use checks it for null.
        if (ImportTutorial.isEnabled(this)) {
            _Tutorial = ImportTutorial.getInstance(this, R.id.surface_view);
        }
    }

    @Override
    public void onSelect(ProjectExplorerFragment fragment, Uri uri) {
        final Intent intent = new Intent();
        intent.setData(uri);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onListChange(ProjectExplorerFragment fragment) {
        final boolean enabled;

        // A timestamp of -1 disables next; 0 or more enables it.
        enabled = fragment.getLastModifiedTimestamp() >= 0;

        _NextButton.setEnabled(enabled);

        if (enabled && _Tutorial != null) {
            // Event 1 is sent on every list change that leaves next enabled, not only the first.
            _Tutorial.sendEvent(1);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (_Tutorial != null) {
            // Each touch is reported to the tutorial first and is then still dispatched as usual.
            _Tutorial.onTouch();
        }

        return super.dispatchTouchEvent(ev);
    }
}
