/*
 * Hosts the dubbing screen. It builds its own DubbingComponent from the host activity's component,
 * renders the project through an injected player onto a SurfaceView, and attaches timeline and
 * control bindings to the inflated layout. Lifecycle calls are forwarded to the session and the
 * player in a fixed order.
 */
package com.duanqu.qupai.editor.dubbing;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.duanqu.qupai.VideoActivity;
import com.duanqu.qupai.VideoSessionPage;
import com.duanqu.qupai.media.android.ProjectPlayerControl;
import com.duanqu.qupai.project.UIMode;
import com.duanqu.qupai.recorder.R;

public
class DubbingFragment extends Fragment implements VideoSessionPage {

    private DubbingComponent _Component;

    ProjectPlayerControl   _Player;
    DubbingSession         _Session;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast requires the hosting activity to be a VideoActivity; any other host throws
        // ClassCastException here.
        final VideoActivity host = (VideoActivity)getActivity();

        _Component = DaggerDubbingComponent.builder()
                .videoActivityComponent(host.getComponent())
                .dubbingModule(new DubbingModule(this))
                .build();

        // Injection must happen in onCreate, before onCreateView uses _Player and _Session.
        _Component.inject(this);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        final View root = inflater.inflate(R.layout.fragment_qupai_video_dubbing, container, false);

        final SurfaceView surface_view = (SurfaceView)root.findViewById(R.id.surface_view);
        final SurfaceHolder holder = surface_view.getHolder();

        // The player's surface object is registered for the holder's lifecycle callbacks before
        // the holder is handed to the player.
        holder.addCallback(_Player.getImpl().getSurface());

        _Player.getImpl().setSurface(holder);

        final SeekBar progress = (SeekBar)root.findViewById(R.id.sb_dubbing_timeline);
        // the timeline only displays progress; user touches are swallowed
        progress.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                return true;
            }
        });
        new TimelineBinding(progress, _Session);

        final LinearLayout timeline_background = (LinearLayout)root.
                findViewById(R.id.dubbing_timeline_background);
        new TimelineBackgroundBinding(timeline_background, _Session.getProjectClient());

        // The returned binding is not kept here; its constructor registers it with the session
        // through setBinding.
        _Component.getBindingFactory().create(root);

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();

        _Session.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // On resume, the player starts before the session resumes; onPause and onDestroy reverse
        // this order, releasing the session before the player.
        _Player.onStart();
        _Player.onResume();

        _Session.onResume();
    }

    @Override
    public void onPause() {
        _Session.onPause();

        _Player.onPause();
        _Player.onStop();

        super.onPause();
    }

    @Override
    public void onStop() {
        // Nothing extra happens here because the player is already stopped in onPause.
        super.onStop();
    }

    @Override
    public void onDestroy() {
        _Session.onDestroy();

        _Player.onDestroy();

        super.onDestroy();
    }

    @Override
    public UIMode getPageMode() {
        return UIMode.EDITOR;
    }
}
