/*
 * Coordinates the editor's sound, overlay and filter choosers through a radio group, so that only
 * one chooser list is shown at a time and chosen values are forwarded to the clip manager.
 * onCreate finds the views, loads the slide animations, registers for repository changes, builds
 * the editors keyed by category and then registers for clip-list changes. Switching modes slides
 * the current list down, and the end of that animation starts the pending editor, so
 * _CurrentEditor is null while the animation runs. Selections come back through notifyChange,
 * which writes them into the clip manager and commits, and clip-list changes push the stored
 * values back into the editors.
 */
package com.duanqu.qupai.editor;

import android.content.Context;
import android.graphics.Matrix;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.duanqu.qupai.bean.VideoBean;
import com.duanqu.qupai.bean.VideoEditBean;
import com.duanqu.qupai.recorder.ClipManager;
import com.duanqu.qupai.recorder.R;
import com.duanqu.qupai.tutorial.EditorTutorial;

import java.util.EnumMap;

public class EditorViewMediator implements ClipManager.Listener {

    private static final String TAG = "VideoEditor";
    private ClipManager _ClipManager;
    private AssetRepository _SoundRepo;
    /**
     * The editor whose list is shown; null before the first mode is chosen and while a slide-down
     * animation is still running.
     */
    private EffectEditor _CurrentEditor;
    /**
     * Despite its name this holds the editor, not the category, that onEditorStop will start next.
     */
    private EffectEditor _PendingMode;

    private View _Root;
    private Context _Context;
    private RadioGroup _EditorModeChooser;
    /**
     * Filled once by getResources; refreshData and onClipListChange look up categories here
     * without null checks, so all three editors must be registered first.
     */
    private final EnumMap<AssetRepository.Category, EffectEditor> _EditorMap = new EnumMap<AssetRepository.Category, EffectEditor>(AssetRepository.Category.class);
    private final RadioGroup.OnCheckedChangeListener _OnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            final View checkedView = group.findViewById(checkedId);
            // The category comes from the tag that addEditor put on each radio button.
            setCurrentMode((AssetRepository.Category) checkedView.getTag());
        }
    };
    private final Animation.AnimationListener _AnimationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Only translate_down is given this listener, so the next editor starts only after the
            // old list has finished sliding away.
            onEditorStop();
        }
    };

    private Animation translate_up;
    private Animation translate_down;
    ProgressBar waiting;
    private EditorTutorial _Tutorial;

    /**
     * The root must contain the mode chooser, the waiting bar and the three list views; repo and
     * clip_manager must not be null.
     */
    public void onCreate(View root, AssetRepository repo, ClipManager clip_manager) {
        _Root = root;
        _ClipManager = clip_manager;
        _Context = _Root.getContext();
        _SoundRepo = repo;
        _EditorModeChooser = (RadioGroup) _Root.findViewById(R.id.video_editor_mode_chooser);
        loadAnimations();
        waiting = (ProgressBar) _Root.findViewById(R.id.waiting_bar);
        _SoundRepo.addListener(_DataChangeListener);

        // Must run after _EditorModeChooser and waiting are found, since it uses both. It also
        // reads _Tutorial, so setTutorial has to be called before onCreate to affect the first
        // mode.
        getResources();

        // Registered last, so onClipListChange only runs once all three editors exist.
        _ClipManager.addListener(this);
    }

    public void refreshNewMusicFlag() {

    }

    private void getResources() {
        refreshNewMusicFlag();

        // Each editor's list is filled from the repository as soon as it is registered.
        addEditor(R.id.video_editor_music_btn,
                new MusicEffectEditor(AssetRepository.Category.SOUND, _SoundRepo,
                        _Root.findViewById(R.id.video_editor_music_list),
                        _Root)).setRefreshData();

        addEditor(R.id.video_editor_smile_face_btn,
                new OverlayEffectEditor(AssetRepository.Category.OVERLAY, _SoundRepo,
                        _Root.findViewById(R.id.video_editor_smile_face_list),
                        _Root)).setRefreshData();

        addEditor(R.id.video_editor_filter_btn,
                new ColorEffectEditor(AssetRepository.Category.EFFECT, _SoundRepo,
                        _Root.findViewById(R.id.video_editor_filter_list),
                        _Root)).setRefreshData();


        // Set before the initial check below, so that checking a button starts its editor.
        _EditorModeChooser.setOnCheckedChangeListener(_OnCheckedChangeListener);

        final boolean switch_to_overlay_mode;

        if (_Tutorial != null && _Tutorial.isEnabled("com.duanqu.qupai.tutorial.EditorTutorial.SWITCH_TO_OVERLAY_MODE")) {
            switch_to_overlay_mode = true;
        } else {
            switch_to_overlay_mode = false;
        }

        // The flag is read and then disabled, so the tutorial switches to overlay mode on only one
        // opening.
        if (_Tutorial != null) {
            _Tutorial.disable("com.duanqu.qupai.tutorial.EditorTutorial.SWITCH_TO_OVERLAY_MODE");
        }

        // With the tutorial flag on, the overlay button is checked; otherwise the filter button is
        // checked.
        final int checked_id = switch_to_overlay_mode
                ? R.id.video_editor_smile_face_btn
                : R.id.video_editor_filter_btn;

        final RadioButton checked_button = (RadioButton) _EditorModeChooser.findViewById(checked_id);

        // This fires the listener with no current or pending editor, so the chosen editor starts
        // at once with a slide-up.
        checked_button.setChecked(true);


        waiting.setVisibility(View.GONE);
    }

    public void onStart() {


    }

    public void onDestroy() {

    }

    /**
     * Tagging the button with the editor's category lets the checked-change listener map button id
     * to category to editor; the editor is returned so the caller can chain setRefreshData.
     */
    private EffectEditor addEditor(int id, EffectEditor editor) {
        final View button = _EditorModeChooser.findViewById(id);
        button.setTag(editor.getMode());
        _EditorMap.put(editor.getMode(), editor);
        return editor;
    }

    private void loadAnimations() {
        translate_up = AnimationUtils.loadAnimation(_Context, R.anim.view_up);
        translate_down = AnimationUtils.loadAnimation(_Context, R.anim.view_down);
        // Only the slide-down gets a listener, because only the end of a hide needs to start
        // another editor.
        translate_down.setAnimationListener(_AnimationListener);
    }

    public VideoEditBean getCurrent(AssetRepository.Category mode) {
        // mode must be one of the three registered categories.
        return getEditor(mode).getValue();
    }

    public EffectEditor getEditor(AssetRepository.Category mode) {
        return _EditorMap.get(mode);
    }

    /**
     * Example: filter is open and music is checked, so music becomes pending and filter slides
     * down with _CurrentEditor null. If overlay is checked before the animation ends, the first
     * branch replaces the pending editor, and only overlay starts.
     */
    private void setCurrentMode(AssetRepository.Category mode) {
        if (_CurrentEditor == null) {
            if (_PendingMode != null) {
                // A switch is still animating; onEditorStop will start this one.
                _PendingMode = _EditorMap.get(mode);
                return;
            }
            // Nothing is open and no switch is running, so this is the first selection.
            _CurrentEditor = _EditorMap.get(mode);
            startCurrentEditor();

        } else {
            if (_CurrentEditor.getMode() == mode) {
                Log.w(TAG, "editor mode not changed: " + mode);
            } else {
                final EffectEditor editor = _EditorMap.get(mode);
                _PendingMode = editor;
                stopCurrentEditor();
            }
        }
    }

    /**
     * For OVERLAY, data must be a Matrix; the other categories ignore it. Every change is
     * committed at once, even for a category with no case.
     */
    void notifyChange(EffectEditor editor, VideoEditBean ve, Object data) {
        switch (editor.getMode()) {
            case SOUND:
                _ClipManager.setAudioMix(ve);
                break;

            case EFFECT:
                _ClipManager.setVideoEffect(ve);
                break;

            case OVERLAY:
                _ClipManager.setOverlay(ve, (Matrix) data);
                break;

        }

        _ClipManager.commit();
    }

    /**
     * Also called by the slide-down listener. It takes the pending editor, clears it, and starts
     * it if one was set.
     */
    public void onEditorStop() {

        // _PendingMode is cleared once taken. A null pending editor leaves no editor open.
        _CurrentEditor = _PendingMode;
        _PendingMode = null;
        if (_CurrentEditor != null) {
            startCurrentEditor();
        }
    }

    /**
     * Passing this host lets the editor's selections reach notifyChange.
     */
    private void startCurrentEditor() {
        _CurrentEditor.start(this);
        _CurrentEditor.getHListView().startAnimation(translate_up);
    }

    private void stopCurrentEditor() {
        _CurrentEditor.stop();
        _CurrentEditor.getHListView().startAnimation(translate_down);
        // Clearing it marks a switch in progress for setCurrentMode until the animation ends.
        _CurrentEditor = null;
    }
    /**
     * Only the sound and overlay lists are reloaded; the filter list is filled once in
     * getResources.
     */
    public void refreshData() {
        _EditorMap.get(AssetRepository.Category.SOUND).setRefreshData();
        _EditorMap.get(AssetRepository.Category.OVERLAY).setRefreshData();

    }
    private AssetRepository.Listener _DataChangeListener = new AssetRepository.Listener() {
        @Override
        public void onDataChange(AssetRepository repo, AssetRepository.Category cat) {
            // Any category change reloads both lists, whatever cat is.
            refreshData();
        }
    };




    @Override
    public void onClipCreate(ClipManager manager, VideoBean vb) {
    }

    @Override
    public void onClipListChange(ClipManager manager, int event) {
        // 断点 还原状态
        _EditorMap.get(AssetRepository.Category.EFFECT).applyValue(_ClipManager.getVideoEffectData());
        // The overlay editor also gets the stored matrix, so the preview is restored at its saved
        // placement.
        _EditorMap.get(AssetRepository.Category.OVERLAY).applyValue(_ClipManager.getOverlayData(), _ClipManager.getOverlayMatrix());
        _EditorMap.get(AssetRepository.Category.SOUND).applyValue(_ClipManager.getAudioMixData());

    }

    @Override
    public void onConfigurationChange(ClipManager manager) {
    }

    @Override
    public void onClipDelete(ClipManager manager, VideoBean vb) {
    }

    /**
     * Must be called before onCreate for the tutorial to choose the initial mode.
     */
    public void setTutorial(EditorTutorial tutorial) {
        _Tutorial = tutorial;
    }

    public void sendTutorialEvent(int event) {
        if (_Tutorial != null) {
            _Tutorial.sendEvent(event);
        }
    }
}
