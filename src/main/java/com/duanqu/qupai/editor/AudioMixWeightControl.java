/*
 * Binds a seek bar to the project's primary audio weight and switches the dubbing-related views.
 * When the user drags, the bar's fraction is inverted (1 - fraction) and sent to the player for
 * immediate playback and also committed to the project client. Project changes come back through
 * onChange, which moves the bar and swaps the music and dubbing labels. Tapping the dubbing layout
 * asks the session to start dubbing.
 */
package com.duanqu.qupai.editor;

import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.duanqu.qupai.media.android.ProjectPlayerControl;
import com.duanqu.qupai.recorder.R;

public class AudioMixWeightControl implements SeekBar.OnSeekBarChangeListener, ProjectClient.OnChangeListener {
    private final ProjectClient _Client;
    private final ProjectPlayerControl _Player;
    private final SeekBar _SeekBar;
    private final View _DubbingButton;
    private final TextView _qupaiAudioDubbing;
    private final LinearLayout layout_dubbing;
    private final View _DubbingTrackText;
    private final View _MusicTrackText;

    /**
     * The listener is registered first, but onChange is only called at the end, after every view
     * has been looked up, because onChange touches all of them.
     */
    public AudioMixWeightControl(View view, final EditorSession session, ProjectClientDelegate client_delegate, ProjectPlayerControl player) {
        _Client = client_delegate.getClient();
        _Player = player;
        client_delegate.addOnChangeListener(this);
        _SeekBar = (SeekBar)view.findViewById(R.id.sb_audio_mix_weight);
        _SeekBar.setOnSeekBarChangeListener(this);
        _SeekBar.setClickable(true);
        _SeekBar.setEnabled(true);
        _DubbingButton = view.findViewById(R.id.btn_dubbing);

        _qupaiAudioDubbing = (TextView) view.findViewById(R.id.qupai_audio_dubbing);
        layout_dubbing=(LinearLayout) view.findViewById(R.id.layout_dubbing);
        layout_dubbing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                session.startDubbing(false);
            }
        });
        _DubbingTrackText = view.findViewById(R.id.txt_track_dubbing);
        _MusicTrackText = view.findViewById(R.id.txt_track_music);
        onChange(_Client, 0);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress maps to an inverted weight: with max 100 and progress 30 the fraction is 0.3
        // and the primary track gets 0.7. The player is updated on every change, including the
        // fromUser=false changes that setProgress in onChange causes. Only user drags are written
        // to the client and committed, so a project change does not commit again.
        float weight = ((float) progress) / seekBar.getMax();
        _Player.getImpl().setWeight(1 - weight);
        if(fromUser) {
            _Client.setPrimaryAudioWeight(1 - weight);
            _Client.commit();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onChange(ProjectClient client, int bits) {

         long s1 = System.currentTimeMillis();

        float weight = _Client.getResolvedPrimaryAudioVolume();
        // Inverse of onProgressChanged: a resolved volume of 0.75 with max 100 gives progress 25,
        // which is truncated to an int.
        _SeekBar.setProgress((int) ((1 - weight) * _SeekBar.getMax()));
        // A dubbed project hides the music label and the dubbing hint, shows the dubbing track
        // label and activates the button. Otherwise the reverse happens.
        boolean is_dubbed = client.isDubbed();
        _DubbingButton.setActivated(is_dubbed);
        _MusicTrackText.setVisibility(is_dubbed ?  View.GONE : View.VISIBLE);
        _DubbingTrackText.setVisibility(is_dubbed ?  View.VISIBLE : View.GONE);
        _qupaiAudioDubbing.setVisibility(is_dubbed ? View.GONE : View.VISIBLE);
        // Logs the change bits and the milliseconds this refresh took.
        Log.d("TIMEEDIT", "notifyChange item ActionURIParser : " + bits + " 耗时 ："+(System.currentTimeMillis() - s1));
    }


}
