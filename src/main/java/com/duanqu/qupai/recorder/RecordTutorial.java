/*
 * Drives the recorder's first-use tips. At construction it chooses between the gallery import
 * dialog and the recording and beauty tips. Afterwards it adds or removes overlays in response to
 * screen events and clip-list changes, and builds each overlay only when asked for it through
 * onCreateOverlay. Shown-once flags are kept in SharedPreferences, so the gallery dialog and the
 * beauty tip appear a single time. If the dialog is closed, the same recording and beauty tip path
 * runs later through sendEvent. onCreateView must receive the binding before clip events can reach
 * the first-delete or recording tips.
 */
package com.duanqu.qupai.recorder;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;

import com.duanqu.qupai.DraftsActivity;
import com.duanqu.qupai.R;
import com.duanqu.qupai.engine.session.SessionPage;
import com.duanqu.qupai.engine.session.UISettings;
import com.duanqu.qupai.project.Clip;
import com.duanqu.qupai.tracking.Tracker;
import com.duanqu.qupai.tutorial.Tutorial;
import com.duanqu.qupai.widget.overlay.BalloonOverlay;
import com.duanqu.qupai.widget.overlay.Overlay;
import com.duanqu.qupai.widget.overlay.OverlayManager;

class RecordTutorial extends Tutorial {


        /**
         * These are the public event codes accepted by sendEvent. Only 1, 2 and 8 are handled
         * there; any other value falls through the switch and has no effect.
         */
        public static final int EVENT_SAVE_BUTTON_CLICK = 1;
        public static final int EVENT_DELETE_BUTTON_SELECT = 2;
        public static final int EVENT_INSERT_ACTIVATED = 5;
        public static final int EVENT_GALLERY_BUTTON_SHOW = 6;
        public static final int EVENT_GALLERY_BUTTON_HIDE = 7;
        public static final int EVENT_BEAUTY_SKIN_SHOW = 8;

        /**
         * Overlay ids passed to addOverlay, removeOverlay and findOverlay and resolved in
         * onCreateOverlay. They are a separate numbering from the EVENT_ codes even where the
         * values coincide.
         */
        private static final int SAVE_COMPLETION_TIP = 1;
        private static final int DELETE_CONFIRM_TIP = 2;
        private static final int FIRST_DELETE_TIP = 3;
        private static final int RECORDING_TIP = 4;
        private static final int GALLERY_IMPORT_TIP = 5;
        private static final int BEAUTY_SKIN_TIP = 6;

        /**
         * 保存完成提示
         */
        private static final String PREF_SAVE_COMPLETION_TIP = "com.duanqu.qupai.tutorial.RecordTutorial.SAVE_COMPLETION_TIP";
        /**
         * 第1次删除提示
         */
        private static final String PREF_FIRST_DELETE_TIP = "com.duanqu.qupai.tutorial.RecordTutorial.FIRST_DELETE_TIP";
        /**
         * 删除确认提示
         */
        private static final String PREF_DELETE_CONFIRM_TIP = "com.duanqu.qupai.tutorial.RecordTutorial.DELETE_CONFIRM_TIP";

        private static final String PREF_BEAUTY_SKIN_TIP = "com.duanqu.qupai.tutorial.RecordTutorial.PREF_BEAUTY_SKIN_TIP";

        /**
         * Request code used when the gallery dialog opens the drafts page for a result.
         */
        private static final int REQUEST_PICK_FROM_DRAFT = 0x132;

        /**
         * This flag reads as true until the gallery import dialog has been shown once. Because it
         * defaults to true, a fresh install sees the dialog.
         */
        private static final String PREFS_INSERT_TUTORIAL = "com.duanqu.qupai.tutorial.INSERT_TUTORIAL";

        private VideoRecordFragment      _Root;
        private ClipManager _ClipManager;
        private Context _Context;
        private SharedPreferences _Prefs;
        private Tracker _Tracker;

        public RecordTutorial(final VideoRecordFragment root,
                              ClipManager cm,
                              OverlayManager om,
                              SharedPreferences prefs,
                              Tracker tracker,
                              UISettings ui_settings
        ) {
            super(root.getActivity(), om, prefs);
            _Root = root;
            _ClipManager = cm;
            _Prefs = prefs;
            _Tracker = tracker;
            _Context = root.getActivity();


            // The dialog needs both the unset flag and UI settings that report guides. If either
            // is missing, the recording and beauty tips are considered at once instead.
            boolean value = _Prefs.getBoolean(PREFS_INSERT_TUTORIAL, true);
            if (value && ui_settings.hasGuide()) {
                GalleryTutorial galleryTip = GalleryTutorial.newInstance();
                galleryTip.setListener(new GalleryTutorial.GalleryListener() {
                    @Override
                    public void openGalleryPage() {
                        _Tracker.sendEvent("record_importhint_ok");
                        Activity activity = _Root.getActivity();
                        DraftsActivity.Request request = new DraftsActivity.Request(((SessionPage) activity).getPageRequest());
                        request.startForResult(activity , REQUEST_PICK_FROM_DRAFT);
                    }

                    @Override
                    public void dismissDialog() {
                        _Tracker.sendEvent("record_importhint_close");
                        // Closing the dialog runs the same recording and beauty tip logic as the
                        // else branch below, so those tips are delayed rather than lost.
                        RecordTutorial.this.sendEvent(EVENT_BEAUTY_SKIN_SHOW);
                    }
                });
                galleryTip.show(_Root.getFragmentManager(), "show");
                // The flag is cleared as soon as the dialog is shown, so the dialog is not offered
                // again even if the user never taps it.
                _Prefs.edit().putBoolean(PREFS_INSERT_TUTORIAL, false).commit();
                _Tracker.sendEvent("RECORD_IMPORTHINT_SHOW");
            } else {
                if( RecordingTip.isEnabled(prefs)) {
                    addOverlay(RECORDING_TIP);
                }
                //first show beauty tips
                if (_Prefs.getBoolean("com.duanqu.qupai.tutorial.beauty_tips", true)) {
                    addOverlay(BEAUTY_SKIN_TIP);
                    _Prefs.edit().putBoolean("com.duanqu.qupai.tutorial.beauty_tips", false)
                            .apply();
                }
            }

        }

        /**
         * Subscribes the tutorial to the binding's clip events so the first-delete and recording
         * tips follow the clip list. The binding asserts against duplicates, so passing the same
         * binding twice trips its assertion.
         */
        public void onCreateView(RecorderBinding binding) {
            binding.addListener(_ClipManagerListener);
            binding.addClipChangeListener(_OnClipChangeListener);
            // TODO: never remove the listeners.
        }

        /**
         * A touch dismisses the balloon tips and the beauty tip. The recording tip is not removed
         * here.
         */
        public void onTouch() {

            removeOverlay(DELETE_CONFIRM_TIP);
            removeOverlay(FIRST_DELETE_TIP);
            removeOverlay(SAVE_COMPLETION_TIP);
            removeOverlay(BEAUTY_SKIN_TIP);
        }

        /**
         * Maps UI events to tip changes; unknown codes are ignored.
         */
        public void sendEvent(int event) {

            switch (event) {
                case EVENT_SAVE_BUTTON_CLICK:
                    addOverlayOnce(PREF_SAVE_COMPLETION_TIP, SAVE_COMPLETION_TIP);
                    break;
                case EVENT_DELETE_BUTTON_SELECT:
                    addOverlayOnce(PREF_DELETE_CONFIRM_TIP, DELETE_CONFIRM_TIP);

                    // Once delete is selected, the confirm tip takes the place of the first-delete
                    // hint, which shares its anchor and position.
                    removeOverlay(FIRST_DELETE_TIP);
                    break;
                case EVENT_BEAUTY_SKIN_SHOW:
                    if(RecordingTip.isEnabled(_Prefs)) {
                        addOverlay(RECORDING_TIP);
                    }

                    if (_Prefs.getBoolean("com.duanqu.qupai.tutorial.beauty_tips", true)) {
                        addOverlay(BEAUTY_SKIN_TIP);
                        _Prefs.edit().putBoolean("com.duanqu.qupai.tutorial.beauty_tips", false).apply();
                    }
                    break;
            }
        }

        private final ClipManager.Listener _ClipManagerListener = new ClipManager.Listener() {

            @Override
            public void onClipListChange(ClipManager cm, int event) {

                // The first-delete tip is offered only when exactly two clips exist and recording
                // has stopped. A count of 1 or 3, or any update while recording, leaves it alone.
                if(cm.getClipCount()==2 && ! cm.isRecording()) {
                    addOverlayOnce(PREF_FIRST_DELETE_TIP, FIRST_DELETE_TIP); // 第1段录制已完成
                }

                // Every list change is forwarded to the recording tip while it is present.
                // findOverlay gives null when the tip was never added or has been removed.
                RecordingTip tip = (RecordingTip) findOverlay(RECORDING_TIP);

                if (tip != null) {
                    tip.onClipListChange(cm, event);
                }
            }
        };

    /**
     * Per-clip changes go only to the recording tip, and only while it is present.
     */
    private final ClipManager.OnClipChangeListener _OnClipChangeListener = new ClipManager.OnClipChangeListener() {
            @Override
            public void onClipChange(ClipManager cm, Clip clip) {
                RecordingTip tip = (RecordingTip) findOverlay(RECORDING_TIP);

                if (tip != null) {
                    tip.onClipChange(cm, clip);
                }
            }
        };


        /**
         * Builds the overlay for an id when the base Tutorial asks for it; unknown ids go to the
         * superclass. Offsets are written in dp and converted with the current display metrics,
         * e.g. 8 dp becomes 16 px at density 2.0, cast to int.
         */
        @Override
        protected Overlay onCreateOverlay(int id) {

            Overlay overlay;
            DisplayMetrics dm = _Context.getResources().getDisplayMetrics();
            BalloonOverlay bo;
            switch (id) {
                case SAVE_COMPLETION_TIP:

                    // The chained assignment keeps the general Overlay for the return value while
                    // bo reaches the balloon-specific setters.
                    overlay = bo = new BalloonOverlay();
                    bo.setAnchor(R.id.btn_gallery);
                    bo.setAnchorReference(49);
                    bo.setLayoutGravity(51);
                    bo.setLayoutReference(81);
                    bo.setOffsetY((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, dm));
                    bo.setLayout(R.layout.balloon_tip_qupai_recorder_center_top);
                    bo.setText(R.string.qupai_video_recorder_tip_save_completion);

                    break;

                // Both delete tips share anchor, placement, offset and layout and differ only in
                // their text, so they occupy the same spot.
                case FIRST_DELETE_TIP:
                    overlay = bo = new BalloonOverlay();
                    bo.setAnchor(R.id.btn_delete_last_clip);
                    bo.setAnchorReference(49);
                    bo.setLayoutGravity(51);
                    bo.setLayoutReference(81);
                    bo.setOffsetY((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, dm));
                    bo.setLayout(R.layout.balloon_tip_qupai_recorder_center_bottom);
                    bo.setText(R.string.qupai_video_recorder_tip_first_delete);

                    break;
                case DELETE_CONFIRM_TIP:

                    overlay = bo = new BalloonOverlay();
                    bo.setAnchor(R.id.btn_delete_last_clip);
                    bo.setAnchorReference(49);
                    bo.setLayoutGravity(51);
                    bo.setLayoutReference(81);
                    bo.setOffsetY((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, dm));
                    bo.setLayout(R.layout.balloon_tip_qupai_recorder_center_bottom);
                    bo.setText(R.string.qupai_video_recorder_tip_confirm_delete);

                    break;

                case BEAUTY_SKIN_TIP:
                    BeautySkinOverlay bso;
                    overlay = bso = new BeautySkinOverlay();
                    bso.setAnchor(R.id.beautyBtn);
                    bso.setAnchorReference(81);
                    bso.setLayoutGravity(51);
                    bso.setLayoutReference(49);
                    // The offset is negative, unlike the positive 4 and 8 dp used above. The
                    // anchor and layout reference values are also swapped relative to the balloon
                    // tips, e.g. 25 dp at density 2.0 gives -50 px.
                    bso.setOffsetY(-(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25f, dm));
                    bso.setLayout(R.layout.balloon_tip_qupai_beautify_skin);
                    bso.setText(R.string.qupai_video_recorder_tip_beauty_skin);

                    break;

                case RECORDING_TIP:
                    // The recording tip is given the clip manager and prefs. It receives clip
                    // events only through the two listeners above.
                    overlay = new RecordingTip(_ClipManager, getPrefs());
                    break;

                case GALLERY_IMPORT_TIP:
                    overlay = bo = new BalloonOverlay();
                    // Centred on the camera surface with no text set; its content comes entirely
                    // from the layout.
                    bo.setAnchor(R.id.camera_surface2);
                    bo.setAnchorReference(Gravity.CENTER);
                    bo.setLayoutGravity(51);
                    bo.setLayoutReference(Gravity.CENTER);
                    bo.setLayout(R.layout.balloon_tip_qupai_gallery_button);
                    break;
                default:
                    overlay = super.onCreateOverlay(id);
            }
            return overlay;
        }

        /**
         * True only while the recording tip overlay is currently held.
         */
        public boolean hasRecordingTip() {
            return findOverlay(RECORDING_TIP) != null;
        }

        /**
         * Shows or hides the recording tip without removing it; does nothing when the tip is
         * absent.
         */
        public void setRecordingTipVisible(boolean value) {
            RecordingTip tip = (RecordingTip) findOverlay(RECORDING_TIP);

            if (tip != null) {
                tip.setVisible(value);
            }
        }
    }
