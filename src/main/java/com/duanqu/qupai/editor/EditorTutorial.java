/*
 * Drives the editor's first-use guidance: a chain of full-screen guide dialogs (timeline, overlay,
 * preview) and timed balloon tips that point at editor tabs, with progress and daily limits kept
 * in SharedPreferences. The host fragment creates it with its preferences and must implement
 * FetchCurrentActiveTab. It must also call onCreateView with the DIYOverlayMediator before any
 * guide or onResume runs, since those read the mediator's preview and currentEdit. Events arrive
 * through sendEvent and taps through onTouch; guideStep records which guide dialog is up and
 * decides what the next tap does. One guide dialog is tracked in popup and one tab tip in tip, and
 * most start methods dismiss the earlier dialog before replacing the field.
 */
package com.duanqu.qupai.editor;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.duanqu.qupai.project.UIEditorPage;
import com.duanqu.qupai.recorder.R;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.utils.ToastUtil;

public class EditorTutorial {

    /**
     * Event codes accepted by sendEvent; the switch matches by value, so 8 being declared after 9
     * has no effect.
     */
    public static final int EVENT_PREVIEW_BUTTON_CLICK = 1;
    public static final int EVENT_OVERLAY_TAB_CLICK = 2;
    public static final int EVENT_GUIDE_FOR_OVERLAY = 3;
    public static final int EVENT_GUIDE_FOR_PREVIEW = 4;
    public static final int EVENT_GUIDE_SWITCH_SHOW = 5;
    public static final int EVENT_GUIDE_COMPLETED = 6;
    public static final int EVENT_COMFIRM_OVERLAY_LIMIT = 7;
    public static final int EVENT_ADD_OVERLAY = 9;
    public static final int EVENT_GUIDE_FOR_TIMELINE = 8;

    /**
     * Values of guideStep for the guide dialog on screen; the initial 0 and the -1 set by
     * trackGuidePreviewStep match none of them, so onTouch ignores taps then.
     */
    private static final int GUIDE_TIMELINE = 1;
    private static final int GUIDE_OVERLAY = 2;
    private static final int GUIDE_PREVIEW = 3;

    /**
     * The boolean first-run flags default to true and are cleared once seen; the more-paster pair
     * holds a 0/1 shown flag and the time its 24-hour window began.
     */
    private static final String PREF_GUIDE_NEEDED = "com.duanqu.qupai.tutorial.EditorTutorial.GUIDE_NEEDED";
    private static final String PREF_GUIDE_ENABLE = "first_dyn";
    private static final String PREF_FIRST_SHOW_MORE_PASTER = "first_more_category";
    private static final String PREF_FIRST_SHOW_MORE_PASTER_TIME = "first_more_category_time";

    private static final String PREF_FIRST_IN_OVERLAY = "com.duanqu.qupai.tutorial.EditorTutorial.FIRST_IN_OVERLAY";
    private static final String PREF_FIRST_IN_EDITOR = "first_dyn_new";
    /**
     * PREF_GUIDE_CONFIRM_LIMIT holds the confirmation counter kept by EVENT_COMFIRM_OVERLAY_LIMIT,
     * which stops at 3.
     */
    private static final String PREF_GUIDE_SWITCH_STATE = "com.duanqu.qupai.tutorial.EditorTutorial.GUIDE_SWITCH_STATE";
    private static final String PREF_GUIDE_CONFIRM_LIMIT = "com.duanqu.qupai.tutorial.EditorTutorial.GUIDE_CONFIRM_LIMIT";

    private Fragment root;
    private Context context;
    private SharedPreferences prefs;
    private DIYOverlayMediator _Mediator;
    /**
     * Non-null only when onCreateView showed the badge, which is what lets
     * trackOverlayEditorActivate hide it and clear its flag.
     */
    private View diyAniamtionNew;
    /**
     * Checked when each delayed tip runs, so a tip already scheduled is still dropped once this is
     * set.
     */
    private boolean cancelTabGuide;
    int guideStep;
    /**
     * Editor page index the latest tab tip points to; a delayed tip is skipped if the user is
     * already on that page.
     */
    int guideTab;
    /**
     * Loaded from PREF_GUIDE_ENABLE in onCreateView; cleared when the guide completes or when
     * there is no preview to point at.
     */
    boolean isGuide;
    GuideDialog popup;
    /**
     * Kept apart from popup so dismissTip leaves a tab tip open and dismissTabTip leaves the guide
     * dialog open.
     */
    GuideDialog tip;

    /**
     * context comes from the fragment's activity, so the fragment must already be attached when
     * this is built.
     */
    public EditorTutorial(Fragment root, SharedPreferences prefs) {
        this.root = root;
        context = root.getActivity();
        this.prefs = prefs;
    }

    /**
     * The view parameter shadows the root fragment field. The badge stays visible on every editor
     * start until trackOverlayEditorActivate writes PREF_FIRST_IN_EDITOR false.
     */
    public void onCreateView(View root, DIYOverlayMediator mediator){
        this._Mediator = mediator;
        boolean isShowNew = prefs.getBoolean(PREF_FIRST_IN_EDITOR, true);
        if(isShowNew){
            diyAniamtionNew = root.findViewById(R.id.tab_effect_diy_animation_new);
            diyAniamtionNew.setVisibility(View.VISIBLE);
        }
        isGuide = prefs.getBoolean(PREF_GUIDE_ENABLE, true);
    }

    private void switchGuideOverlay(){
    }

    /**
     * Does nothing when the badge was not shown in this session, so the preference write happens
     * at most once per session.
     */
    void trackOverlayEditorActivate(){
        if(diyAniamtionNew != null){
            diyAniamtionNew.setVisibility(View.GONE);
            prefs.edit().putBoolean(PREF_FIRST_IN_EDITOR, false).apply();
        }
    }

    public boolean isInGuide() {
        return isGuide ;
    }

    /**
     * Only the guide dialog closes on pause; a tab tip in tip stays open.
     */
    public void onPause() {
        dismissTip();
    }

    public void setCancelTabGuide(){
        cancelTabGuide = true;
    }

    /**
     * A non-empty tip text in the preferences triggers a tab tip, with the type string choosing
     * the tab; types 1 and 2 also need a preview in the mediator. guideTab is set even when the
     * user is already on that tab, and then nothing is scheduled. An empty text or an unknown type
     * does nothing.
     */
    public void onResume() {
        String tips = prefs.getString("com.duanqu.qupai.editvideo_content", "");
        if(!TextUtils.isEmpty(tips)){
            String type = prefs.getString("com.duanqu.qupai.editvideo_type", "");
            int currentTab = ((FetchCurrentActiveTab) root).getCurrentActiveTab();
            if (TextUtils.equals(type, "1")){       //跳转到原声/配乐
                if(_Mediator.preview != null) {
                    guideTab = UIEditorPage.AUDIO_MIX.index();
                    if(currentTab != guideTab){
                        showEditorTabTip(R.id.tab_effect_audio_mix, tips);
                    }
                }
            }else if (TextUtils.equals(type, "2")){ //跳转到MV
                if(_Mediator.preview != null) {
                    guideTab = UIEditorPage.MV.index();
                    if(currentTab != guideTab){
                        showEditorTabTip(R.id.tab_effect_mv, tips);
                    }
                }
            }else if (TextUtils.equals(type, "3")){ //跳转到动图
                guideTab = UIEditorPage.DIY_ANIMATION.index();
                if(currentTab != guideTab){
                    showEditorTabTip(R.id.tab_effect_diy_animation, tips);
                }
            }else if (TextUtils.equals(type, "4")){ //跳转到特效
                guideTab = UIEditorPage.FILTER_EFFECT.index();
                if(currentTab != guideTab){
                    showEditorTabTip(R.id.tab_effect_filter, tips);
                }
            }else if (TextUtils.equals(type, "5")){   //跳到字幕
                guideTab = UIEditorPage.CAPTION.index();
                if(currentTab != guideTab){
                    showEditorTabTip(R.id.tab_effect_caption, tips);
                }
            }
        }
    }

    /**
     * Limits tab tips to three per 24-hour window (86,400,000 ms): a stored time of -1 means no
     * window yet, so it is stamped now; once a full day has passed the window restarts and the
     * count goes back to 0. Example: count 2 inside the window schedules a tip, stores 3 when it
     * shows, and the next call in that window schedules nothing.
     */
    public void showEditorTabTip(final int anchor, final String text){
        final long time = prefs.getLong("com.duanqu.qupai.editvideo_time", -1);
        SharedPreferences.Editor edit = prefs.edit();
        long current = System.currentTimeMillis();
        if (time < 0) {
            edit.putLong("com.duanqu.qupai.editvideo_time", current);
        } else if (current - time >= 24 * 60 * 60 * 1000){
            edit.putLong("com.duanqu.qupai.editvideo_time", current);
            int guide = prefs.getInt("com.duanqu.qupai.editvideo_limit", 0);
            if(guide != 0){
                edit.putInt("com.duanqu.qupai.editvideo_limit", 0).apply();
            }
        }
        edit.apply();
        // Read after apply so a reset just made is already visible, since apply updates the
        // in-memory values at once.
        final int first = prefs.getInt("com.duanqu.qupai.editvideo_limit", 0);
        if (first < 3 && root.getView() != null) {
            // After the 2000 ms delay the fragment may be paused, tips cancelled or the tab
            // already open, so each of these is rechecked when the runnable fires.
            root.getView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (root.isResumed() && !cancelTabGuide) {
                        int currentTab = ((FetchCurrentActiveTab) root).getCurrentActiveTab();
                        if (currentTab != guideTab) {
                            // Closes any earlier tab tip so only one stays on screen.
                            dismissTabTip();
                            BalloonTipEditorTabOverlay overlay = new BalloonTipEditorTabOverlay();
                            overlay.setAnchor(anchor);
                            overlay.setText(text);
                            tip = GuideDialog.newInstance(overlay);
                            tip.setStyle(3);
                            tip.show(root.getFragmentManager(), "tip");
                            // Counted only when a tip is really shown, using the count read at
                            // scheduling time.
                            prefs.edit().putInt("com.duanqu.qupai.editvideo_limit", first + 1).apply();
                        }
                    }
                }
            }, 2000);
        }
    }

    public void dismissTabTip(){
        if(tip != null){
            tip.dismiss();
        }
    }

    /**
     * Every cast of root to this type throws ClassCastException if the host fragment does not
     * implement it.
     */
    public interface FetchCurrentActiveTab{
        int getCurrentActiveTab();
    }

    /**
     * Shows the balloon anchored on R.id.group at most once per 24-hour window: the flag is 0
     * until shown, set to 1 when shown, and set back to 0 once a day has passed since the window
     * began. It appears only if the DIY animation tab is active when the 2 s delay ends, and it
     * uses popup, so dismissTip closes it.
     */
    public void showMorePasterGuide(){
        SharedPreferences.Editor edit = prefs.edit();
        long time = prefs.getLong(PREF_FIRST_SHOW_MORE_PASTER_TIME, -1);
        long current = System.currentTimeMillis();
        if (time < 0) {
            edit.putLong(PREF_FIRST_SHOW_MORE_PASTER_TIME, current);
        } else if (current - time >= 24 * 60 * 60 * 1000){
            edit.putLong(PREF_FIRST_SHOW_MORE_PASTER_TIME, current);
            int guide = prefs.getInt(PREF_FIRST_SHOW_MORE_PASTER, 0);
            if(guide == 1){
                edit.putInt(PREF_FIRST_SHOW_MORE_PASTER, 0);
            }
        }
        edit.apply();

        int first = prefs.getInt(PREF_FIRST_SHOW_MORE_PASTER, 0);
        if (first == 0 && root.getView() != null) {
            root.getView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (root.isResumed() && !cancelTabGuide) {
                        int currentTab = ((FetchCurrentActiveTab) root).getCurrentActiveTab();
                        if (currentTab == UIEditorPage.DIY_ANIMATION.index()) {
                            dismissTip();
                            BalloonTipEditorTabOverlay overlay = new BalloonTipEditorTabOverlay();
                            overlay.setAnchor(R.id.group);
                            overlay.setLayout(R.layout.balloon_tip_qupai_overlay_more);
                            overlay.setText(root.getString(R.string.qupai_diy_guide_tip_batch));
                            popup = GuideDialog.newInstance(overlay);
                            popup.setStyle(3);
                            popup.show(root.getFragmentManager(), "tip");
                            prefs.edit().putInt(PREF_FIRST_SHOW_MORE_PASTER, 1).apply();
                        }
                    }
                }
            }, 2000);
        }
    }

    /**
     * True only while a tab tip exists and is visible.
     */
    public boolean isGuideTabTipVisiable(){
        return tip != null && tip.isVisible();
    }

    public int getGuideTab(){
        return guideTab;
    }

    /**
     * On ACTION_DOWN while the guide is on: from the timeline step it moves to the preview guide
     * unless the mediator still reports the edit-bar guide, from the overlay step it moves to the
     * preview guide, and from the preview step it finishes the guide.
     */
    public void onTouch(MotionEvent ev) {
        if (isGuide && ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (guideStep == GUIDE_TIMELINE) {
                if (!_Mediator.isEditbarGuide())
                    startGuideForPreview();
            } else if (guideStep == GUIDE_OVERLAY){
                startGuideForPreview();
            } else if (guideStep == GUIDE_PREVIEW) {
                trackGuidePreviewStep();
            }
        }
    }

    public void dismissTip(){
        if (popup != null) {
            popup.dismiss();
        }
    }

    /**
     * Resetting guideStep first makes later taps do nothing; the event then turns isGuide off and
     * persists that.
     */
    public void trackGuidePreviewStep() {
        guideStep = -1;
        dismissTip();
        sendEvent(EVENT_GUIDE_COMPLETED);
    }

    /**
     * Does nothing without a current edit; without a preview it goes straight to
     * startGuideForPreview, which then turns the guide off. The positive button moves on only if
     * the preview step is not already active, so a tap that onTouch handled first is not repeated.
     */
    public void startGuideForTimeLine(){
        if(_Mediator.currentEdit != null) {
            if (_Mediator.preview == null) {
                startGuideForPreview();
            } else {
                GuideTimelineOverlay overlay = new GuideTimelineOverlay(_Mediator.currentEdit.getEditData(), _Mediator._Tracker);
                overlay.setPositiveClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(guideStep!= GUIDE_PREVIEW)
                            startGuideForPreview();
                    }
                });
                popup = GuideDialog.newInstance(overlay);
                popup.setTheme(R.style.Theme_Dialog_Overlay_Fullscreen_Gallery);
                guideStep = GUIDE_TIMELINE;
                popup.show(root.getFragmentManager(), "show");
            }
        }
    }

    /**
     * Plays the overlay tutorial in the current edit alongside its guide; the positive button
     * stops that tutorial before moving to the preview guide.
     */
    public void startGuideForOverlay() {
        dismissTip();
        if(_Mediator.currentEdit != null) {
            _Mediator.currentEdit.playDIYOverlayTutorial();
            GuideTSRDOverlay overlay = new GuideTSRDOverlay(_Mediator.currentEdit.getData());
            overlay.setPositiveClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    _Mediator.currentEdit.dismissOverlayGuide();
                    startGuideForPreview();
                }
            });
            popup = GuideDialog.newInstance(overlay);
            popup.show(root.getFragmentManager(), "show");
            guideStep = GUIDE_OVERLAY;
        }
    }

    /**
     * With no preview there is nothing to point at, so the guide is switched off in memory only
     * and nothing is shown. Otherwise the balloon is anchored on R.id.preview with offsetY set to
     * the negated tip padding dimension.
     */
    public void startGuideForPreview() {
        if(_Mediator.currentEdit != null) {
            if (_Mediator.preview == null) {
                isGuide = false;
            } else {
                dismissTip();
                int offsetY = -context.getResources().getDimensionPixelSize(R.dimen.qupai_tip_padding_preview_y);
                BalloonGuideOverlay overlay = generateBalloonGuideOverlay(R.id.preview,
                        R.layout.balloon_tip_qupai_diy_play,
                        0,
                        offsetY,
                        Gravity.TOP | Gravity.LEFT,
                        Gravity.TOP | Gravity.LEFT,
                        null,
                        null);
                popup = GuideDialog.newInstance(overlay);
                popup.setStyle(3);
                popup.setTheme(R.style.Theme_Dialog_Overlay_Fullscreen_Gallery);
                guideStep = GUIDE_PREVIEW;
                popup.show(root.getFragmentManager(), "show");
            }
        }
    }

    /**
     * Only records the first visit to the overlay tab and closes any guide dialog; it shows
     * nothing itself.
     */
    private void startGuideForOverlayTab() {
        boolean first = prefs.getBoolean(PREF_FIRST_IN_OVERLAY, true);
        if (first) {
            dismissTip();
            prefs.edit().putBoolean(PREF_FIRST_IN_OVERLAY, false).apply();
        }
    }

    /**
     * Reached through EVENT_GUIDE_SWITCH_SHOW; the positive button only closes the balloon and
     * there is no negative action.
     */
    private void startGuideForSwitch() {
        dismissTip();
        BalloonGuideOverlay overlay = generateBalloonGuideOverlay(R.id.guide_switch,
                R.layout.balloon_tip_qupai_guide_switch,
                0,
                0,
                Gravity.BOTTOM | Gravity.LEFT,
                Gravity.TOP | Gravity.LEFT,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissTip();
                    }
                },
                null);
        popup = GuideDialog.newInstance(overlay);
        popup.show(root.getFragmentManager(), "show");
    }

    /**
     * Same anchor and gravities as startGuideForSwitch, with a different layout and offsetY 30.
     */
    private void startGuideForSwitchClose() {
        dismissTip();
        BalloonGuideOverlay overlay = generateBalloonGuideOverlay(R.id.guide_switch,
                R.layout.balloon_tip_qupai_guide_switch_close,
                0,
                30,
                Gravity.BOTTOM | Gravity.LEFT,
                Gravity.TOP | Gravity.LEFT,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissTip();
                    }
                },
                null);
        popup = GuideDialog.newInstance(overlay);
        popup.show(root.getFragmentManager(), "show");
    }

    /**
     * The negative button turns the guide back on in memory only; PREF_GUIDE_ENABLE is not
     * written, so onCreateView reloads the stored value next time.
     */
    private void startGuideForSwitchDismiss() {
        dismissTip();
        BalloonGuideOverlay overlay = generateBalloonGuideOverlay(R.id.guide_switch,
                R.layout.balloon_tip_qupai_guide_switch_again,
                0,
                30,
                Gravity.BOTTOM | Gravity.LEFT,
                Gravity.TOP | Gravity.LEFT,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissTip();
                    }
                },
                new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissTip();
                isGuide = true;
                ToastUtil.showToast(context, "引导已开启，提示将在添加动图/字幕时出现");
            }
        });
        popup = GuideDialog.newInstance(overlay);
        popup.show(root.getFragmentManager(), "show");
    }

    /**
     * Anchor and layout are resource ids and the offsets are passed through unchanged; either
     * listener may be null, as the preview guide passes for both.
     */
    private BalloonGuideOverlay generateBalloonGuideOverlay(
            int anchor,
            int layout,
            int offsetX,
            int offsetY,
            int anchorGravity,
            int gravity,
            View.OnClickListener positive,
            View.OnClickListener negative
    ) {
        BalloonGuideOverlay overlay = new BalloonGuideOverlay();

        overlay.setLayout(layout);

        overlay.setAnchor(anchor);
        overlay.setOffsetY(offsetY);
        overlay.setOffsetX(offsetX);
        overlay.setLayoutGravity(gravity);
        overlay.setAnchorReference(anchorGravity);

        overlay.setPositiveClick(positive);
        overlay.setNegativeClick(negative);

        return overlay;
    }

    /**
     * Single dispatch point for editor events; codes not listed are ignored.
     */
    public void sendEvent(int event) {
        switch (event) {
            case EVENT_OVERLAY_TAB_CLICK:
                trackOverlayEditorActivate();
                showMorePasterGuide();
                break;
            case EVENT_GUIDE_FOR_OVERLAY:
                startGuideForOverlay();
                break;
            case EVENT_GUIDE_FOR_PREVIEW:
                trackGuidePreviewStep();
                break;
            case EVENT_GUIDE_SWITCH_SHOW:
                startGuideForSwitch();
                break;
            case EVENT_GUIDE_COMPLETED:
                isGuide = false;
                // With PREF_GUIDE_ENABLE false, the next onCreateView loads isGuide as false, so
                // the guide does not start again.
                prefs.edit().putBoolean(PREF_GUIDE_ENABLE, false).apply();
                boolean isNeeded = prefs.getBoolean(PREF_GUIDE_NEEDED, true);
                if (isNeeded){
                    prefs.edit().putBoolean(PREF_GUIDE_NEEDED, false).apply();
                }
                break;
            // Outside the guide, counts confirmations up to 3: each event stores the count plus
            // one while it is below 3 (0→1→2→3), after which the stored value stays 3. During the
            // guide nothing is counted.
            case EVENT_COMFIRM_OVERLAY_LIMIT:
                if (isGuide) {

                } else {
                    int limit = prefs.getInt(PREF_GUIDE_CONFIRM_LIMIT, 0);
                    if (limit != 3){
                        limit += 1;
                        if (limit == 2) {
                            prefs.edit().putInt(PREF_GUIDE_CONFIRM_LIMIT, limit).apply();
                        } else if (limit <= 3){
                            prefs.edit().putInt(PREF_GUIDE_CONFIRM_LIMIT, limit).apply();
                        }
                    }
                }
                break;
            case EVENT_GUIDE_FOR_TIMELINE:
                startGuideForTimeLine();
                break;
            // Adding an overlay starts the timeline guide only while the guide is on.
            case EVENT_ADD_OVERLAY:
                if(isGuide)
                    sendEvent(EVENT_GUIDE_FOR_TIMELINE);
                break;
        }
    }

    /**
     * Full-screen dialog hosting a DIYGuideOverlay and forwarding the start, stop and view-destroy
     * callbacks to it. Create it through newInstance so overlay is set before onCreateView; one
     * the system recreates has no overlay and closes itself.
     */
    public static class GuideDialog extends DialogFragment {

        /**
         * Static, so it is shared by all instances and replaced in each onCreate; the visibility
         * listener posts through whichever handler is current when it fires.
         */
        private static Handler sHandler;
        private DIYGuideOverlay overlay;
        private FrameLayout root;

        /**
         * Applied in onCreate, so setStyle and setTheme must be called before show to have any
         * effect.
         */
        private int style = DialogFragment.STYLE_NO_FRAME;
        private int theme = R.style.Theme_Dialog_Overlay_Fullscreen;

        public void setOverlay(DIYGuideOverlay overlay) {
            this.overlay = overlay;
        }

        public static GuideDialog newInstance(DIYGuideOverlay overlay) {
            GuideDialog dialog = new GuideDialog();
            dialog.setOverlay(overlay);
            return dialog;
        }

        public void setStyle(int style) {
            this.style = style;
        }

        public void setTheme(int theme) {
            this.theme = theme;
        }

        /**
         * Hides the navigation bar, and on KitKat and later also the status bar in immersive mode;
         * skipped once the dialog has no activity.
         */
        Runnable mHideRunnable = new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    int flags;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                                | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                                | View.SYSTEM_UI_FLAG_IMMERSIVE;
                    } else{
                        flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                    }

                    getActivity().getWindow().getDecorView()
                            .setSystemUiVisibility(flags);
                }
            }
        };

        @Override
        public void onCreate(Bundle savedInstanceState) {
            // Must come before the dialog is created later in the lifecycle, or the style and
            // theme are not used.
            setStyle(style, theme);
            sHandler = new Handler();
            sHandler.post(mHideRunnable);
            final View decorView = getActivity().getWindow().getDecorView();
            // Each time the system bars come back, hiding is posted again, which keeps the dialog
            // full-screen; onDestroy removes this listener.
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    sHandler.post(mHideRunnable);
                }
            });
            super.onCreate(savedInstanceState);
            // Recreated by the system: the overlay is not saved with the fragment, so the dialog
            // closes instead of showing without it.
            if (overlay == null) {
                dismiss();
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            root = (FrameLayout) FontUtil.applyFontByInflate(getActivity(), R.layout.guide_tip_qupai_dialog, container, false);
            // overlay builds its content into root. It is null only in a recreated dialog, which
            // onCreate has already closed.
            if (overlay != null) {
                overlay.onCreateView(this, root);
            }
            // consume clicks on the backdrop
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            return root;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return super.onCreateDialog(savedInstanceState);
        }

        @Override
        public void onStart() {
            super.onStart();
            // Lets the overlay start and stop its own work together with the dialog.
            overlay.onStart(this);
        }

        @Override
        public void onStop() {
            super.onStop();
            overlay.onStop(this);
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            if (overlay != null) {
                overlay.onDestroyView(this, root);
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Removes the listener set in onCreate, so the decor view stops posting this dialog's
            // runnable after it is gone.
            getActivity().getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
        }
    }
}
