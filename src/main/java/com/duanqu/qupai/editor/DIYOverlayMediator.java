/*
 * Places animated stickers and text captions over the edited video, keeps each one in step with
 * the playback position, and saves them back to the project. Each overlay is a
 * DynamicImageController that inflates its own view, adds it to the video layout, registers an
 * edit bar on the timeline and polls its animation to show or hide its text. The mediator keeps
 * the controllers in a map keyed by view id and feeds them the position in milliseconds: from the
 * player callback while previewing, and from the timeline cursor while paused. A 3 second delayed
 * runnable ends the current edit after inactivity, and an open text dialog suppresses that
 * runnable and most visibility updates. On save or deactivation, each overlay view is turned into
 * a DIYOverlayDescriptor and written through the project client.
 */
package com.duanqu.qupai.editor;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.duanqu.qupai.asset.AssetInfo;
import com.duanqu.qupai.asset.FontResolver;
import com.duanqu.qupai.bean.VideoEditBean;
import com.duanqu.qupai.face.Face;
import com.duanqu.qupai.face.faceplusplus.FaceDetect;
import com.duanqu.qupai.media.TimeUnitUtil;
import com.duanqu.qupai.media.android.ProjectPlayer;
import com.duanqu.qupai.media.android.ProjectPlayerControl;
import com.duanqu.qupai.player.play.AnimPlayerView;
import com.duanqu.qupai.player.play.AnimationBlock;
import com.duanqu.qupai.player.play.AnimationPlayer;
import com.duanqu.qupai.player.play.Clock;
import com.duanqu.qupai.player.play.ClockImpl;
import com.duanqu.qupai.project.DIYOverlayDescriptor;
import com.duanqu.qupai.project.DynamicImage;
import com.duanqu.qupai.project.FrameTime;
import com.duanqu.qupai.recorder.R;
import com.duanqu.qupai.stage.SceneFactory;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.utils.JChineseConvertor;
import com.duanqu.qupai.utils.ViewUtil;
import com.duanqu.qupai.vision.FaceDetectResult;
import com.duanqu.qupai.widget.AbstractEditOverlay;
import com.duanqu.qupai.widget.EditImageWithPlay;
import com.duanqu.qupai.widget.TextOnlyEditOverlay;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class DIYOverlayMediator extends EditParticipant {

    /**
     * Request code given to the text dialog as its target fragment request code.
     */
    private static final int TEXT_EDIT_DIALOG = 0x01;

    /**
     * True from showInputTextDialog until the dialog's dismiss listener runs; while set, the
     * auto-complete runnable, taps on overlays and visibility updates for currentEdit are skipped.
     */
    private boolean isShowTextDialog;
    final EditorTracker _Tracker;
    private Fragment root;
    private FrameLayout dynamicLayout;
    private FrameLayout video;
    ImageView preview;
    private TimelineData timelineData;
    private DIYOverlayChooserMediator2 diyChosserMediator;
    private ProjectClient _Client;
    private ProjectPlayerControl _Player;
    /**
     * True whenever the preview is not playing; it decides whether the player progress callback or
     * the timeline cursor listener drives the overlays.
     */
    private boolean pause = true;
    /**
     * Keyed by the view id that setData assigns with ++order; removeDIYOverlay looks controllers
     * up by the same id.
     */
    private HashMap<Integer, DynamicImageController> controllers;
    private FaceDetect _FDClient;
    /**
     * Overlay being edited or last selected; set back to null when that overlay is removed.
     */
    DynamicImageController currentEdit;
    /**
     * Incremented once per created overlay; the new value becomes both the view id and the edit
     * bar id, which lets removeDynamicImage remove the bar by the same number.
     */
    private int order;
    /**
     * Playback or cursor position in milliseconds; also returned to every animation player through
     * its VideoPlay getTime.
     */
    private float currentPosition;
    /**
     * Set by initDIYAnimation so saved overlays are restored only once; it also gates writing an
     * empty overlay list back to the project.
     */
    private boolean isResoreDiyAnimation;
    private boolean activited;
    FontResolver fontManager;
    TextDialog dialog;
    TextColorAndStrokeManager textColorAndStrokeManager;
    /**
     * Created only when the layout has no preview view; kept sorted largest first, so index 0 is
     * the longest overlay duration in seconds.
     */
    private List<Float> currentOverlayDuration;
    /**
     * External clock handed to every animation player; like the duration list it is only created
     * when there is no preview view.
     */
    private Clock photoClock;

    public DIYOverlayMediator(Fragment root, View view,
                              final ProjectClient client,
                              TimelineData timelinebar,
                              ProjectPlayerControl player,
                              final EditorTracker tracker,
                              final EditorComponent component) {
        controllers = new HashMap<Integer, DynamicImageController>();
        this.root = root;
        _Tracker = tracker;
        // The tracker gets the root view and this mediator before any child views are looked up.
        _Tracker.onCreateView(view, this);
        dynamicLayout = (FrameLayout) view.findViewById(R.id.dynamic);
        video = (FrameLayout) view.findViewById(R.id.dynamic_image);
        preview = (ImageView) view.findViewById(R.id.preview);
        timelineData = timelinebar;
        // With a preview button, a click toggles playback and cursor moves seek the player;
        // without one, the else branch sets up duration tracking and a shared clock instead.
        if (preview != null) {
            preview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tracker.onClick(v);
                    startPreview(v);
                }
            });
            PropertyChangeListener progressChangeListener = new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent event) {
                    // onProgress also sets the timeline progress during playback; this check keeps
                    // such updates from calling stopAt while playing.
                    if (pause) {
                        Long value = (Long) event.getNewValue();
                        currentPosition = value;
                        // The cursor value is milliseconds and stopAt takes seconds, so 2500
                        // becomes 2.5F.
                        _Player.stopAt(value / 1000F);
                        preview.setActivated(false);
                        playDynamicImageOnEdit();
                    }
                }
            };
            timelinebar.addPropertyChangeListener("cursor_progress", progressChangeListener);
        } else {
            currentOverlayDuration = new ArrayList<Float>();
            photoClock = new ClockImpl();
        }

        // Chooser item clicks are forwarded to onItemClick and always reported as handled.
        AssetListAdapter.OnItemClickListener _OnDIYItemClickListener =
                new AssetListAdapter.OnItemClickListener() {
            @Override
            public boolean onItemClick(AssetListAdapter adapter, int position) {
                AssetInfo filter = adapter.getItem(position);
                DIYOverlayMediator.this.onItemClick(filter);
                return true;
            }
        };
        diyChosserMediator = new DIYOverlayChooserMediator2(
                view.findViewById(R.id.effect_list_diy_animation),
                view.findViewById(R.id.tab_group_effect_chooser),
                _OnDIYItemClickListener, new TimelineBar.CompletedEditBarDelay() {
            @Override
            public void completedEditBar() {
                if (!tracker.isInGuide()) {
                    resetEditCompleted();
                }
            }
        }, tracker, component);
        _Client = client;
        _Player = player;
        fontManager = component.getEditorSession().getAssetRepo()
                .getFontResolver();
        // Holds saved text and stroke colours per overlay id; setData reads them for new overlays
        // and the text dialog receives the same instance.
        textColorAndStrokeManager = new TextColorAndStrokeManager(root
                .getActivity());
        textColorAndStrokeManager.init();
        // Converts player time from nanoseconds to milliseconds; only during playback does it move
        // the timeline and refresh every overlay, so a paused player leaves the cursor to the
        // user.
        ProjectPlayer.OnProgressCallback progressListener = new ProjectPlayer.OnProgressCallback() {

            @Override
            public void onProgress(ProjectPlayer stage, long time_nano) {
                currentPosition = TimeUnitUtil.nanosToMilliseconds(time_nano);
                if (!pause) {
                    timelineData.setProgress((long) currentPosition);
                    playDynamicImage();
                }
            }
        };
        _Player.setOnProgressCallback(progressListener);
    }

    /**
     * Posted 3000 ms after the last interaction by postEditCallBack; it ends editing of the
     * current overlay unless the guide runs or the text dialog is open.
     */
    private final Runnable completedEditImage = new Runnable() {
        @Override
        public void run() {
            if (!_Tracker.isInGuide() && !isShowTextDialog) {
                if (currentEdit != null && !currentEdit.isEditCompleted()) {
                    currentEdit.editTimeCompleted();
                }
            }
        }
    };

    public void setFacesDetection(FaceDetect fc) {
        this._FDClient = fc;
    }

    public DIYOverlayChooserMediator2 getDIYOverlayMediator() {
        return diyChosserMediator;
    }

    public boolean isEditbarGuide() {
        return timelineData.isInGuide();
    }

    private void playDynamicImageOnEdit() {
        playDynamicImageOnEdit(currentPosition);
    }

    /**
     * Used while paused: every overlay except the one being edited is forced out of editing so its
     * bar is final, and the edited one only gets its visibility refreshed when no dialog covers
     * it.
     */
    private void playDynamicImageOnEdit(float time) {
        Collection<DynamicImageController> values = controllers.values();
        Iterator<DynamicImageController> iterator = values.iterator();
        while (iterator.hasNext()) {
            DynamicImageController c = iterator.next();
            if (c == currentEdit) {
                if (!isShowTextDialog) {
                    c.onVisiable(time);
                }
            } else {
                if (!c.isEditCompleted()) {
                    c.editTimeCompleted();
                }
                c.onVisiable(time);
            }
        }
    }

    private void playDynamicImage() {
        playDynamicImage(currentPosition);
    }

    /**
     * Used during playback: all overlays are completed first, since an overlay still in editing
     * has a bar that can move, and then shown or hidden for the time.
     */
    private void playDynamicImage(float time) {
        Log.d("FACETEST", "playDynamicImage time " + time);
        time = time / 60F * 60F;
        Log.i("FACETEST", "playDynamicImage after time " + time);
        Collection<DynamicImageController> values = controllers.values();
        Iterator<DynamicImageController> iterator = values.iterator();
        while (iterator.hasNext()) {
            DynamicImageController c = iterator.next();
            if (!c.isEditCompleted()) {
                c.editTimeCompleted();
            }
            c.onVisiable(time);
        }
    }

    /**
     * Switches preview mode on the animation player of every controller; text-only controllers
     * have no player and ignore it.
     */
    private void isPreviewDIYAnimation(boolean preview) {
        Collection<DynamicImageController> values = controllers.values();
        Iterator<DynamicImageController> iterator = values.iterator();
        while (iterator.hasNext()) {
            DynamicImageController c = iterator.next();
            c.setAnimationPreview(preview);
        }
    }

    /**
     * Walks the views of the video layout rather than the map, so descriptors come out in view
     * stacking order; each child's tag is the controller that setData stored before adding it.
     */
    private void changeAllDynamicImage(boolean visible) {
        ArrayList<DIYOverlayDescriptor> diyOverlays = new ArrayList<DIYOverlayDescriptor>();
        int count = video.getChildCount();
        for (int i = 0; i < count; i++) {
            DynamicImageController c = (DynamicImageController) video.getChildAt(i).getTag();
            c.onCheckedChange(visible);
            // Hiding also snapshots every overlay and writes the list to the project, so leaving
            // this mode saves the current layout.
            if (!visible) {
                Log.d("TRANSFORM", "save transform : " + c.getTransform().toString());
                diyOverlays.add(generateDynamicImageDescriptor(c));
            }

        }
        if (!visible) {
            _Client.setDIYOverlays(diyOverlays);
        }
    }

    /**
     * Builds the saved form of one overlay; the content path loses its last segment, so
     * "a/b/content.mkv" is stored as "a/b", and the restoring constructor appends "/content.mkv"
     * again.
     */
    private DIYOverlayDescriptor generateDynamicImageDescriptor(DynamicImageController c) {
        String path = c.getContentUri();
        if (!TextUtils.isEmpty(path)) {
            path = path.substring(0, path.lastIndexOf("/"));
        }
        Log.d("TRANSFORM", "startAnimation : " + c.getStartTime() + " end : "
                + c.getEndTime());
        DIYOverlayDescriptor dod = new DIYOverlayDescriptor(path, c
                .getTransform(), c.getText().toString(), c.getTextColor(),
                c.getStartTime(), c.getEndTime(), c.getTextFontId(), c
                .getTrackId(), c.isTextOnly(), c.getMirror());
        dod.textStrokeColor = c.getTextStrokeColor();
        dod.textWidth = c.getContentWidth();
        dod.textHeight = c.getContentHeight();
        dod.id = c.getId();
        dod.maxTextSize = c.getMaxTextSize();
        dod.mirror = c.getMirror();
        dod.isTrack = c.isTracked();
        dod.dotteMatrix = c.getDotteMatrix();
        dod.dragTransform = c.getFaceTransform();
        dod.transformFromFinger = c.getFingerTransform();
        dod.showDotteWhenArrivedMin = c.getShowDotteWhenArrivedMin();
        return dod;
    }

    /**
     * Activation restores saved overlays once, syncs the position from the timeline, shows all
     * overlays and starts the countdown; deactivation saves, stops playback, pauses animations and
     * hides the layer.
     */
    @Override
    public void setActive(boolean value) {
        activited = value;
        if (value) {
            Log.d("DiyAnimation", "size:" + controllers.size());
            pause = true;
            dynamicLayout.setVisibility(View.VISIBLE);
            if (preview != null) {
                preview.setActivated(false);
                preview.setVisibility(View.VISIBLE);
            }
            timelineData.setIsEnable(true);
            timelineData.setIsOnEditing(true);
            // initDIYAnimation sets isResoreDiyAnimation itself, so later activations reuse the
            // existing controllers instead of creating duplicates.
            if (!isResoreDiyAnimation) {
                initDIYAnimation();
            }
            // Position comes from the timeline cursor, so overlays match what the user last saw
            // before playDynamicImage runs.
            float current = timelineData.getProgress();
            currentPosition = current;
            playDynamicImage();
            changeAllDynamicImage(true);
            if (!_Tracker.isInGuide()) {
                postEditCallBack();
            }
            diyChosserMediator.refreshCategory();
        } else {
            pause = true;
            if (preview != null) {
                preview.setActivated(true);
                preview.setVisibility(View.GONE);
            }
            timelineData.setIsEnable(false);
            timelineData.setIsOnEditing(false);
            // Saving is skipped when nothing was restored; otherwise an empty controller map would
            // overwrite the project's overlays with an empty list.
            if (isResoreDiyAnimation) {
                changeAllDynamicImage(false);
            }
            stop();
            pauseDIYOverlay();
            dynamicLayout.setVisibility(View.GONE);
            removeEditCallBack();
        }

    }

    /**
     * A click outside the overlays ends editing of the current one and restarts the countdown, but
     * not while the guide runs or the text dialog is open.
     */
    @Override
    public void onClick(View v) {
        if (!_Tracker.isInGuide()) {
            if (currentEdit != null && !currentEdit.isEditCompleted() && !isShowTextDialog) {
                currentEdit.editTimeCompleted();
            }
            if (!isShowTextDialog) {
                resetEditCompleted();
            }
        }
    }

    /**
     * Removing before posting keeps a single pending countdown, so each interaction pushes the 3
     * second deadline back instead of stacking runs.
     */
    private void resetEditCompleted() {
        if (!isShowTextDialog) {
            removeEditCallBack();
            postEditCallBack();
        }
    }

    /**
     * The root fragment's view is null before it is created and after it is destroyed; then no
     * countdown is posted.
     */
    private void postEditCallBack() {
        if (root.getView() != null) {
            root.getView().postDelayed(completedEditImage, 3000);
        }
    }

    private void removeEditCallBack() {
        if (root.getView() != null) {
            root.getView().removeCallbacks(completedEditImage);
        }
    }

    /**
     * Ends editing of the current overlay first so its bar is fixed before playback, then toggles
     * between playing and stopped.
     */
    public void startPreview(View v) {
        if (currentEdit != null && !currentEdit.isEditCompleted()) {
            currentEdit.editTimeCompleted();
        }
        if (pause) {
            start();
        } else {
            stop();
            // The cursor was hidden while an overlay was being edited; stopping preview shows it
            // again.
            timelineData.setIsCursorVisible(true);
        }
    }

    /**
     * pause is cleared only after the player starts, so the progress callback starts driving the
     * timeline from the next tick.
     */
    public void start() {
        _Player.start();
        isPreviewDIYAnimation(true);
        pause = false;
        if (preview != null) {
            preview.setActivated(true);
        }
    }

    /**
     * pause is set before stopping the player so progress callbacks arriving during the stop no
     * longer move the timeline.
     */
    public void stop() {
        pause = true;
        _Player.stop();
        isPreviewDIYAnimation(false);
        if (preview != null) {
            preview.setActivated(false);
        }
    }

    public void onTouch(MotionEvent ev) {
        _Tracker.trackTouch(ev);
    }

    @Override
    public void onStart() {
        postEditCallBack();
        refreshOverlay();
    }

    /**
     * Removes overlays whose local content file has disappeared and reapplies fonts on the rest;
     * non-file URIs are never removed here.
     */
    private void refreshOverlay() {
        List<DynamicImageController> dels = new ArrayList<DynamicImageController>();
        for (DynamicImageController c : controllers.values()) {
            Uri parsed_uri = Uri.parse(c.getContentUri());
            String path = parsed_uri.getHost() + parsed_uri.getPath();
            if ("file".equals(parsed_uri.getScheme())) {
                File overlay = new File(path);
                if (!overlay.exists()) {
                    dels.add(c);
                } else {
                    c.refreshTypeface();
                }
            } else {
                c.refreshTypeface();
            }
        }
        // Removal runs after the loop because removeDynamicImage deletes from the controllers map,
        // which would break the iteration over its values.
        for (DynamicImageController c : dels) {
            c.removeDynamicImage();
        }
    }

    @Override
    public void onResume() {
        // Only an active mediator resumes animations; the visibility refresh is skipped while the
        // guide or the text dialog is showing.
        if (activited) {
            startDIYOverlay();
            if (!_Tracker.isInGuide() && !isShowTextDialog) {
                playDynamicImage();
            }
        }
    }

    /**
     * Rebuilds controllers from the descriptors stored in the project; each restored controller
     * adds its own view and edit bar, and a descriptor whose config reads as null is skipped
     * without error.
     */
    private void initDIYAnimation() {
        isResoreDiyAnimation = true;
        SceneFactory.Client scene_client = _Client.getSceneFactory().getClient();
        for (DIYOverlayDescriptor dod : _Client.getDIYOverlays()) {
            String configPath;
            if (dod.isTextOnly) {
                // Text-only overlays all share the bundled text sample config instead of their own
                // uri.
                configPath = "assets://Qupai/paster/text_sample";
            } else {
                configPath = dod.uri;
            }
            DynamicImage conf = scene_client.readDIYAnimation(configPath);
            Log.d("TRANSFORM", "resore transform : " + dod.transform.toString());
            if (conf != null) {
                DynamicImageController controller = new DynamicImageController(_FDClient, conf, dod);
                addOverlayDuration(conf.du);
                controllers.put(controller.getView().getId(), controller);
            }

        }
    }

    /**
     * Called when an edit bar is dragged; the player seeks in seconds, so 1500 ms becomes 1.5F,
     * and overlays refresh as in paused editing.
     */
    public void onSeekToNextPosition(float time) {
        currentPosition = time;
        _Player.seek(time / 1000F);
        playDynamicImageOnEdit();
    }

    /**
     * Removes the view, its controller and its duration, clears currentEdit if it was this
     * overlay, saves the remaining overlays and brings back the timeline controls.
     */
    public void removeDIYOverlay(View view) {
        video.removeView(view);
        DynamicImageController c = controllers.remove(view.getId());
        removeOverlayDuration(c.data.du);
        if (c == currentEdit) {
            currentEdit = null;
        }
        updateDIYOverlay();
        timelineData.setIsEnable(true);
        timelineData.setIsCursorVisible(true);
    }

    private void pauseDIYOverlay() {
        for (DynamicImageController c : controllers.values()) {
            c.pauseAnimation();
        }
    }

    private void startDIYOverlay() {
        for (DynamicImageController c : controllers.values()) {
            c.startAnimation();
        }
    }

    @Override
    public void onPause() {
        pauseDIYOverlay();
    }

    @Override
    public void onStop() {
        removeEditCallBack();
    }

    /**
     * Drops the chooser and every property listener added to the timeline, including the cursor
     * listener from the constructor.
     */
    public void onDestroy() {
        diyChosserMediator.onDestroy();
        timelineData.clearPropertyListener();
    }

    /**
     * One overlay on the video: its edit view, an optional text layout, an optional animation
     * player and its timeline edit bar; created either new from a chooser asset or restored from a
     * saved descriptor.
     */
    class DynamicImageController {
        private AbstractEditOverlay view;
        private DynamicImage data;
        private TextDynamicLayout text;
        private AnimPlayerView animation;
        private View cancel;
        private View trans;
        private View textEdit;
        private View mirror;
        private int trackId;
        private long id;
        private long fontId;
        private EditBarData bar;
        private String uri;
        private long startTime, endTime;
        private boolean isOutofTrack;
        private int tipleft;
        private int tipTop;
        /**
         * Screen width in pixels; config coordinates and sizes use a 640 unit wide space and are
         * scaled by width / 640.
         */
        int width = root.getResources().getDisplayMetrics().widthPixels;
        private boolean isMirror;
        private FaceDetect _FDClient;
        /**
         * Created lazily from the first detected face in findFaceIdWhenImageMoved and reused
         * afterwards.
         */
        Detector faceDetector;
        private final MyOnGestureListener gestureListener;
        private final View.OnClickListener _CancelOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _Tracker.onClick(v);
                removeDynamicImage();
            }
        };
        /**
         * Fires when the edit bar's interval changes; type 1 overlays re-track the face when the
         * start moved, then the animation and text windows follow the new interval.
         */
        private final PropertyChangeListener editTimeChangeListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent event) {
                EditBarData.Interval interval = (EditBarData.Interval) event.getNewValue();
                if (interval.start != startTime && data.type == 1) {
                    trackFace(interval.start);
                }
                initAnimationTime(interval.start, interval.end);
            }
        };
        /**
         * Moving the bar seeks the whole editor to the new position.
         */
        private final PropertyChangeListener editPositionChangeListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent event) {
                Long time = (Long) event.getNewValue();
                onSeekToNextPosition(time);
            }
        };
        /**
         * The bar reports true while the user is adjusting it, which cancels the countdown, and
         * false when done, which restarts it.
         */
        private final PropertyChangeListener editResetChangeListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent event) {
                if (!_Tracker.isInGuide() && !isShowTextDialog) {
                    boolean isReset = (Boolean) event.getNewValue();
                    if (isReset) {
                        removeEditCallBack();
                    } else {
                        postEditCallBack();
                    }
                }
            }
        };
        /**
         * Mirrors the bar's guide flag into the timeline.
         */
        private final PropertyChangeListener editGuideChangeListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent event) {
                boolean isCompleted = (Boolean) event.getNewValue();
                timelineData.setIsInGuide(isCompleted);
            }
        };
        private boolean isTextOnly;
        /**
         * Window in milliseconds, relative to the overlay's animation position, during which the
         * text is visible; recalculated by initAnimationTime.
         */
        private long textBegin;
        private long textEnd;

        /**
         * New overlay from a chooser asset: no saved transform or colours, a font id of -1 so
         * setData resolves one, zero times that addEditbar2Timeline replaces, and resore false.
         */
        public DynamicImageController(FaceDetect client, DynamicImage data, long overlayId,
                                      int fontType, String lastText, String path,
                                      boolean isTextOnly) {
            gestureListener = new MyOnGestureListener();
            _FDClient = client;
            trackId = -1;
            setData(data, overlayId, -1, path, null, null, lastText, 0, fontType, 0,
                    0, 0, 0, 0, 0, isTextOnly, false);
        }

        /**
         * Restored overlay: colours, size, times and transforms come from the descriptor and
         * setData runs with resore true.
         */
        public DynamicImageController(FaceDetect client, DynamicImage data,
                                      DIYOverlayDescriptor dod) {
            trackId = -1;
            gestureListener = new MyOnGestureListener();
            _FDClient = client;
            isMirror = dod.mirror;
            isTrack = dod.isTrack;
            // A descriptor not flagged text-only is still treated as text-only when its uri
            // contains "text_sample".
            if (!dod.isTextOnly && !TextUtils.isEmpty(dod.uri)) {
                dod.isTextOnly = dod.uri.contains("text_sample");
            }
            Matrix resoreTransform;
            // A transform saved from finger dragging takes priority; without it the plain
            // transform is used and the saved dotted-frame matrix is dropped.
            if (dod.transformFromFinger == null) {
                resoreTransform = dod.transform;
                dod.dotteMatrix = null;
            } else {
                resoreTransform = dod.transformFromFinger;
            }
            // The content file name is appended back to the directory that
            // generateDynamicImageDescriptor stored.
            setData(data, dod.id, dod.fontId, dod.uri + "/content.mkv", dod.dotteMatrix,
                    resoreTransform, dod.text, dod.textColor, 1, dod.textStrokeColor,
                    dod.start, dod.end, dod.textWidth, dod.textHeight, dod.showDotteWhenArrivedMin,
                    dod.isTextOnly, true);
        }

        /**
         * Builds the whole overlay in a fixed order: inflate the view, wire the buttons, size and
         * place content, set up the text, apply a saved transform, add the view, register the edit
         * bar, then start the animation, mirroring and face tracking.
         */
        public void setData(DynamicImage data, final long overlayId, long typefaceId, String path,
                            Matrix dotte, Matrix transform, String lastText, int textColor,
                            int fontType, int strokeColor, long startTime, long endTime,
                            int textWidth, int textHeight, float dotteMin, boolean isTextOnly,
                            boolean resore) {
            this.isTextOnly = isTextOnly;
            if (isTextOnly) {
                view = (TextOnlyEditOverlay) FontUtil.applyFontByInflate(root.getActivity(),
                        R.layout.qupai_text_edit_overlay, null, false);
            } else {
                view = (EditImageWithPlay) FontUtil.applyFontByInflate(root.getActivity(),
                        R.layout.qupai_edit_overlay, null, false);
            }
            id = overlayId;
            fontId = typefaceId;
            cancel = view.findViewById(R.id.btn_edit_overlay_cancel);
            trans = view.findViewById(R.id.btn_edit_overlay_transform);
            textEdit = view.findViewById(R.id.btn_edit_overlay_text);
            mirror = view.findViewById(R.id.btn_edit_overlay_mirror);
            // Text-only overlays have no mirror button.
            mirror.setVisibility(isTextOnly ? View.GONE : View.VISIBLE);
            // Attaches the overlay's rotation and scale handling to the transform button.
            view.new RotationScaleBinding(trans);
            cancel.setOnClickListener(_CancelOnClickListener);
            mirror.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    _Tracker.onClick(v);
                    resetEditCompleted();
                    if (animation != null) {
                        animation.setMirror(!isMirror);
                    }
                    if (text != null) {
                        text.setMirror(!isMirror);
                    }
                    // The players get the new value first; the flag flips afterwards, so both stay
                    // in agreement.
                    isMirror = isMirror ? false : true;
                }
            });
            // Only type 0 configs carry text, so only they get the text edit button.
            textEdit.setVisibility(data.type == 0 ? View.VISIBLE
                    : View.GONE);
            this.data = data;
            uri = path;
            // The path is also written into the config object, which the text dialog later
            // receives in its bundle.
            this.data.path = path;
            view.setTag(this);
            // Content size in pixels; with data.w 320 and a 1080 px screen, dw is 320 / 640 * 1080
            // = 540.
            int dw = (int) (data.w / 640.0F * width);
            int dh = (int) (data.h / 640.0F * width);
            view.getContentView().setRotation(data.a);
            if (data.type == 0) {
                // Font resolution for an unset id: text-only uses the overlay id, others ask the
                // font manager and fall back to the config's font id; if no typeface exists the
                // default is used and the id becomes 1.
                if (fontId == -1) {
                    if (isTextOnly) {
                        fontId = id;
                    } else {
                        fontId = fontManager.getFontIdValue(id);
                        if (fontId < 0) {
                            fontId = data.fontId;
                        }
                    }
                }
                Typeface typeface = fontManager.getTypefaceByFont(fontId);
                if (typeface == null) {
                    typeface = Typeface.DEFAULT;
                    fontId = 1;
                }
                TextView v = (TextView) view.findViewById(R.id.content_text);
                // Stroke width is scaled like the sizes; with zero width the default stroke colour
                // is 0.
                float strokeWidth = data.strokeWidth / 640.0F * width;
                int dStrokeColor = strokeWidth == 0 ? 0 : data.getTextStrokeColor();
                // New overlays take the per-asset colours stored by the colour manager, else the
                // config defaults; restored overlays keep the colours passed from the descriptor.
                if (!resore) {
                    Integer color = textColorAndStrokeManager.getTextColor(id);
                    if (color != null) {
                        textColor = color;
                    } else {
                        textColor = data.getTextColor();
                    }
                    Integer stroke = textColorAndStrokeManager.getStrokeColor(id);
                    if (stroke != null) {
                        strokeColor = stroke;
                    } else {
                        strokeColor = dStrokeColor;
                    }
                }
                text = new TextDynamicLayout(v, typeface, data
                        .getTextColor(), textColor, dStrokeColor, strokeColor, strokeWidth,
                        data.tAngle, data.tSize, isTextOnly);
                text.setVisibility(View.VISIBLE);
                // With no earlier text, a sticker shows the config's placeholder text and a
                // text-only overlay stays empty until the dialog fills it; a conversion error
                // falls back to the raw string.
                if (TextUtils.isEmpty(lastText)) {
                    if (!isTextOnly) {
                        try {
                            setTextOnDIYOverlay(data.pText);
                        } catch (IOException e) {
                            text.setText(data.pText);
                            e.printStackTrace();
                        }
                    }
                } else {
                    try {
                        setTextOnDIYOverlay(lastText);
                    } catch (IOException e) {
                        text.setText(lastText);
                        e.printStackTrace();
                    }
                }
                if (!isTextOnly) {
                    // The config gives the text box centre and size; with width 1080, dw 540,
                    // tWidth 200 and tLeft 160, the box is 337.5 wide centred at 270, so left and
                    // right margins are both 101.
                    float tw = data.tWidth / 640.0F * width;
                    float th = data.tHeight / 640.0F * width;
                    float tl = data.tLeft / 640.0F * width;
                    float tt = data.tTop / 640.0F * width;
                    int left = (int) (tl - tw / 2F);
                    int top = (int) (tt - th / 2F);
                    int right = (int) (dw - (tw / 2F + tl));
                    int bottom = (int) (dh - (th / 2F + tt));
                    text.setTextWidth((int) tw);
                    text.setTextHeight((int) th);
                    text.setTextTop(top);
                    text.setTextLeft(left);
                    text.setTextRight(right);
                    text.setTextBottom(bottom);
                    text.setEditCompleted(true);
                }
            } else if (data.type == 1) {
                // Type 1 overlays record their face anchor point in pixels.
                view.setFaceCenterX(data.x / 640.0F * width);
                view.setFaceCenterY(data.y / 640.0F * width);
            } else if (data.type == 2) {
            }
            AbstractEditOverlay.LayoutParams lp = (AbstractEditOverlay.LayoutParams) view
                    .getContentView().getLayoutParams();
            // Content is centred on data.x, data.y; with data.x 320, width 1080 and dw 540, the
            // left margin is 540 - 270 = 270.
            int left = (int) (data.x / 640.0F * width - dw / 2);
            int top = (int) (data.y / 640.0F * width - dh / 2);
            // The tip sits below the content and is centred horizontally on the screen.
            tipTop = top + dh
                    + view.getResources().getDimensionPixelSize(R.dimen.qupai_tip_padding_top);
            tipleft = (width - view.getResources().getDimensionPixelSize(
                    R.dimen.qupai_tip_padding_left)) / 2;
            if (!isTextOnly) {
                view.setContentWidth(dw);
                view.setContentHeight(dh);
                // The dotted-frame threshold never exceeds the smaller content side.
                float showDotteWidth = view.getShowDotteWhenArrivedMin();
                int min = Math.min(dw, dh);
                if (min < showDotteWidth) {
                    view.setShowDotteWhenArrivedMin(min);
                }
                if (resore) {
                    if (data.type == 0) {
                        text.resore(dw, dh);
                    }
                }
            } else {
                // A restored text-only overlay starts in the completed text state and uses its
                // saved text box size, falling back to the config size when a saved value is zero.
                if (resore) {
                    setTextEditCompleted(true);
                    if (textWidth == 0) {
                        textWidth = dw;
                    }
                    if (textHeight == 0) {
                        textHeight = dh;
                    }
                    view.setContentWidth(textWidth);
                    view.setContentHeight(textHeight);
                    text.resore(textWidth, textHeight);
                }
            }
            lp.leftMargin = left;
            lp.topMargin = top;
            // The view is reset before a saved transform and dotted-frame matrix are applied, so
            // restored overlays start from the saved state.
            view.reset();
            if (transform != null) {
                view.setTransform(transform);
                view.setDotteMatrixAndMin(dotte, dotteMin);
            }
            // The id is set before the edit bar is built, so the bar reads the same order value as
            // its id.
            view.setId(++order);
            video.addView(view);
            final GestureDetector gesture = new GestureDetector(root.getActivity(), gestureListener);
            // Every touch goes to the gesture detector and is consumed, so taps and drags never
            // reach views underneath.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    gesture.onTouchEvent(event);
                    return true;
                }
            });
            view.setCompletedListener(new TimelineBar.CompletedEditBarDelay() {
                @Override
                public void completedEditBar() {
                    resetEditCompleted();
                }
            });
            textEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("SHOWTEXT", "show text dialog : " + v.isEnabled());
                    // The button is disabled so a second tap cannot open another dialog;
                    // setTextEditEnable turns it back on.
                    v.setEnabled(false);
                    _Tracker.onClick(v);
                    showInputText();
                }
            });
            // Config text times are seconds; these defaults are replaced once initAnimationTime
            // runs.
            textBegin = (long) (data.tBegin * 1000);
            textEnd = (long) (data.tEnd * 1000);
            // Restore keeps the saved times, builds the bar in completed state and shows the
            // overlay for the current cursor; a new overlay gets a bar at the cursor and enters
            // editing at once.
            if (resore) {
                initAnimationTime(startTime, endTime);
                resoreTimeline();
                onVisiable(timelineData.getProgress());
            } else {
                addEditbar2Timeline();
            }
            // A new text-only overlay opens the text dialog right away, since it has nothing to
            // show yet.
            if (isTextOnly) {
                if (!resore) {
                    showInputText();
                }
            } else {
                animation = new AnimPlayerView((TextureView) view.getContentView()
                        .findViewById(R.id.content_animation));
                List<AnimationBlock> blocks = new ArrayList<AnimationBlock>();
                // Each frame timing block is converted from seconds to milliseconds for the
                // player.
                for (FrameTime time : data.timeArry) {
                    AnimationBlock block = new AnimationBlock((long) (time.beginTime * 1000),
                            (long) (time.endTime * 1000), (long) (time.minTime * 1000),
                            (long) (time.maxTime * 1000), time.shrink);
                    blocks.add(block);
                }
                Log.d("DURATION", "init duration : " + (long) (data.du * 1000));
                animation.setAnimationBlocks(blocks);
                animation.setDefaltDuration((long) (data.du * 1000));
                animation.setPlayTime(this.startTime, this.endTime);
                animation.setAnimationPath(path);
                animation.setPreview(false);
                animation.setExternalClock(photoClock);
                // The player reads time from currentPosition, so it follows whichever source
                // drives the mediator.
                animation.setOnVideoPlayListener(new AnimationPlayer.VideoPlay() {
                    @Override
                    public long getTime() {
                        return (long) currentPosition;
                    }
                });
            }
            // Text polling starts for sticker overlays; text-only overlays and overlays without
            // text are skipped inside.
            startTextAnimation();
            if (animation != null) {
                animation.setMirror(isMirror);
            }
            if (text != null) {
                text.setMirror(isMirror);
            }
            // A face overlay is placed on a face at the current cursor right after creation.
            if (data.type == 1) {
                trackFace(timelineData.getProgress());
            }
        }

        public void playDIYOverlayTutorial() {
            setVisibility(View.GONE);
        }

        public void dismissOverlayGuide() {
            setVisibility(View.VISIBLE);
        }

        /**
         * An empty string is ignored and the old text stays; font type 3 passes the text through
         * s2t, type 2 through t2s, other types set it unchanged.
         */
        private void setTextOnDIYOverlay(String str) throws IOException {
            if (!TextUtils.isEmpty(str)) {
                int fonttype = fontManager.getFontType(id);
                if (fonttype == 3) {
                    str = JChineseConvertor.getInstance(view.getContext()).s2t(str);
                } else if (fonttype == 2) {
                    str = JChineseConvertor.getInstance(view.getContext()).t2s(str);
                }
                text.setText(str);
            }
        }

        public boolean getMirror() {
            return isMirror;
        }

        public float getMaxTextSize() {
            return text != null ? text.getMaxTextSize() : 0F;
        }

        public boolean isTracked() {
            return isTrack;
        }

        public int getTrackId() {
            return trackId;
        }

        public long getId() {
            return id;
        }

        public DynamicImage getData() {
            return data;
        }

        /**
         * Builds a detector, reusing the known face id if any; on success it stores a new face id,
         * shows the view and moves it onto the face; on failure a tracked overlay is hidden only
         * during playback. Without a face client nothing changes and false is returned.
         */
        public boolean trackFace(long timestamp) {
            boolean tracked = false;
            if (_FDClient != null) {
                TrackDetector3 detector;
                if (trackId != -1) {
                    detector = new TrackDetector3(_FDClient, 480, width, trackId);
                } else {
                    detector = new TrackDetector3(_FDClient, 480, width);
                }
                // The timestamp is milliseconds and the detector takes nanoseconds.
                if (detector.detectFace(data, TimeUnit.MILLISECONDS.toNanos(timestamp))) {
                    if (detector.faceId != -1) {
                        trackId = detector.faceId;
                    }
                    setVisibility(View.VISIBLE);
                    view.trackFace2(detector);
                    tracked = true;
                } else {
                    if (isTrack) {
                        if (!pause) {
                            setVisibility(View.GONE);
                        }
                    }
                }
            }
            return tracked;
        }

        /**
         * Returns false when no face client is set.
         */
        private boolean hasFace(long timestamp) {
            return _FDClient == null ? false : _FDClient.haveFace(TimeUnit.MILLISECONDS
                    .toNanos(timestamp));
        }

        // Samples nine timestamps spread over the 500 ms following start.
        private boolean trackFaceIfNeed(long start) {
            int act = 8;
            boolean found = false;
            for (int i = 0; i < act + 1; i++) {
                // Integer division: for i = 3 the offset is 1500 / 8 = 187 ms, and i = 8 reaches
                // exactly 500 ms.
                long timestamp = i * 500 / act + start;
                if (hasFace(timestamp)) {
                    found = true;
                    break;
                }
            }
            return found;
        }

        public boolean isTextOnly() {
            return isTextOnly;
        }

        public void setText(String s) {
            if (text != null) {
                text.setText(s);
            }
        }

        public void setTextColor(int color) {
            if (text != null) {
                text.setCurrentColor(color);
            }
        }

        public void setTextStrokeColor(int color) {
            if (text != null) {
                text.setTextStrokeColor(color);
            }
        }

        /**
         * After applying the typeface the font id is refreshed from the font manager; a result of
         * -1 keeps the old id.
         */
        public void setTypeface(Typeface typeface) {
            if (text != null) {
                text.setTypeface(typeface);
                long fd = fontManager.getFontIdValue(id);
                if (fd != -1) {
                    fontId = fd;
                }
            }
        }

        /**
         * Runs on start; when the stored font no longer exists, text-only overlays fall back to
         * font 2 and stickers to the config font, or to font 1 when that is missing too.
         */
        public void refreshTypeface() {
            if (text != null && !fontManager.isFontExit(fontId)) {
                if (isTextOnly()) {
                    fontId = 2;
                } else {
                    if (fontManager.isFontExit(data.fontId)) {
                        fontId = data.fontId;
                    } else {
                        fontId = 1;
                    }
                }
                text.setTypeface(fontManager.getTypefaceByFont(fontId));
            }
        }

        public void setTextEditEnable() {
            textEdit.setEnabled(true);
        }

        public void resore() {
            view.resore();
            trans.setVisibility(View.VISIBLE);
            textEdit.setVisibility(View.VISIBLE);
        }

        public String getContentUri() {
            return uri;
        }

        public boolean contentContains(float x, float y) {
            return view.contentContains(x, y);
        }

        /**
         * Completed means the edit bar is no longer being adjusted; the bar is set by both
         * creation paths in setData.
         */
        public boolean isEditCompleted() {
            return !bar.isStartOrEndEditing();
        }

        public void setActivated(boolean activated) {
            view.setActivated(activated);
        }

        /**
         * Without a text layout the result is empty; text-only overlays return their text or an
         * empty string, while stickers with empty text fall back to the config placeholder.
         */
        public CharSequence getText() {
            return text == null ? "" : isTextOnly ? TextUtils.isEmpty(text.getText()) ? ""
                    : text.getText() : TextUtils.isEmpty(text.getText()) ? data.pText : text
                    .getText();
        }

        public long getTextFontId() {
            return fontId;
        }

        public int getTextColor() {
            return text == null ? 0 : text.getTextColor();
        }

        public int getTextStrokeColor() {
            return text == null ? 0 : text.getTextStrokeColor();
        }

        public float getTextStrokeWidth() {
            return text == null ? 0 : text.getTextStrokeWidth();
        }

        public int getContentWidth() {
            return view.getContentWidth();
        }

        public int getContentHeight() {
            return view.getContentHeight();
        }

        public float getTextSize() {
            return text == null ? 0 : text.getTextSize();
        }

        /**
         * Each call copies the current transform into a new matrix, so callers can keep it while
         * the view keeps changing.
         */
        public Matrix getTransform() {
            Matrix m = new Matrix();
            view.getTransform(m);
            return m;
        }

        public Matrix getDotteMatrix() {
            return view.getDotteMatrix();
        }

        public Matrix getFaceTransform() {
            return view.getFaceTransform();
        }

        public Matrix getFingerTransform() {
            Matrix m = new Matrix();
            view.getDragTransformFromFinger(m);
            return m;
        }

        public float getShowDotteWhenArrivedMin() {
            return view.getShowDotteWhenArrivedMin();
        }

        public void moveContent2Bottom() {
            view.moveToBottom();
        }

        public void moveContent2Top() {
            view.moveToTop();
        }

        /**
         * Pauses the tracker, packs the current text, colours, defaults, config and font into a
         * bundle, marks text editing open and hides the overlay before the mediator shows the
         * dialog.
         */
        private void showInputText() {
            if (text != null) {
                _Tracker.onPause();
                Bundle bundle = new Bundle();
                bundle.putString("hint", getText().toString());
                bundle.putInt("color", text.getTextColor());
                bundle.putInt("strokecolor", text.getTextStrokeColor());
                bundle.putInt("d_color", text.getDefaultColor());
                bundle.putInt("d_strokecolor", text.getDefaulStrokeColor());
                bundle.putSerializable("config", data);
                bundle.putString("uri", animation == null ? null : animation.getAnimationPath());
                bundle.putLong("overlayId", id);
                bundle.putBoolean("mirror", isMirror);
                bundle.putBoolean("isTextOnly", isTextOnly);
                bundle.putLong("fontId", fontId);
                setTextEditCompleted(false);
                setVisibility(View.GONE);
                DIYOverlayMediator.this.showInputTextDialog(bundle);
            }
        }

        /**
         * Always re-enables the text button; only text-only overlays also switch their view and
         * text edit state.
         */
        public void setTextEditCompleted(boolean editCompleted) {
            Log.d("SHOWTEXT", "setTextEditCompleted");
            setTextEditEnable();
            if (isTextOnly) {
                ((TextOnlyEditOverlay) view).setEditCompleted(editCompleted);
                text.setEditCompleted(editCompleted);
            }
        }

        /**
         * Has a side effect: an empty text-only overlay is removed before true is returned.
         */
        public boolean isTextOnlyEmpty() {
            if (isTextOnly && TextUtils.isEmpty(getText())) {
                removeDynamicImage();
                return true;
            }
            return false;
        }

        /**
         * The animation is paused first, then the view and controller go, and finally the timeline
         * bar whose id matches the view id.
         */
        public void removeDynamicImage() {
            pauseAnimation();
            removeDIYOverlay(view);
            timelineData.removeEditbarFromTimeline(bar.getId());
        }

        public View getView() {
            return view;
        }

        public int getTipTop() {
            return tipTop;
        }

        /**
         * shouldDrag is recomputed on each down event: true only when this overlay is being edited
         * and the touch lands on its content.
         */
        private class MyOnGestureListener extends GestureDetector.SimpleOnGestureListener {
            boolean shouldDrag;
            float mPosX;
            float mPosY;

            {
                shouldDrag = true;
            }

            boolean shouldDrag() {
                return shouldDrag;
            }

            public void allowDrag(boolean shouldDrag) {
                this.shouldDrag = shouldDrag;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                Log.d("MOVE", "onDoubleTap");
                if (shouldDrag()) {
                    _Tracker.onDoubleTap(view);
                    showInputText();
                }
                return super.onDoubleTap(e);
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                Log.d("MOVE", "onDoubleTapEvent");
                return super.onDoubleTapEvent(e);
            }

            /**
             * Ignored while the text dialog is open; otherwise selects an overlay or switches
             * editing between overlays, then restarts the countdown.
             */
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                Log.d("MOVE", "onSingleTapConfirmed");
                Log.d("MOVE", "onSingleTapUp");
                if (isShowTextDialog) {
                    return super.onSingleTapConfirmed(e);
                } else {
                    // Not dragging: views are searched from the top of the stack down for a
                    // visible overlay under the tap, which becomes currentEdit; the previous one
                    // is completed and the hit one enters editing if it was completed.
                    if (!shouldDrag) {
                        boolean outside = true;
                        int count = video.getChildCount();
                        for (int i = count - 1; i >= 0; i--) {
                            DynamicImageController c = (DynamicImageController) video
                                    .getChildAt(i).getTag();
                            if (c.isVisible() && c.contentContains(e.getX(), e.getY())) {
                                outside = false;
                                if (currentEdit != null && currentEdit != c
                                        && !currentEdit.isEditCompleted()) {
                                    currentEdit.editTimeCompleted();
                                }
                                currentEdit = c;
                                if (c.isEditCompleted()) {
                                    stop();
                                    c.editTimeStart();
                                }
                                break;
                            }
                        }
                        // A tap that hits no overlay ends editing of the current one, except
                        // during the guide.
                        if (outside && currentEdit != null && !currentEdit.isEditCompleted()
                                && !_Tracker.isInGuide()) {
                            currentEdit.editTimeCompleted();
                        }
                    } else {
                        // Tap on this overlay while editing: another visible overlay under the
                        // same point takes over editing, completing this one first.
                        if (!isEditCompleted()) {
                            for (DynamicImageController c : controllers.values()) {
                                if (c.isVisible() && c.contentContains(e.getX(), e.getY())
                                        && c != DynamicImageController.this) {
                                    editTimeCompleted();
                                    currentEdit = c;
                                    if (c.isEditCompleted()) {
                                        stop();
                                        c.editTimeStart();
                                    }
                                    break;
                                }
                            }
                        } else {
                            // Otherwise editing of this overlay restarts, stopping playback first.
                            stop();
                            editTimeStart();
                        }
                    }
                    resetEditCompleted();
                    return super.onSingleTapConfirmed(e);
                }
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return super.onSingleTapUp(e);
            }

            @Override
            public void onShowPress(MotionEvent e) {
                Log.d("MOVE", "onShowPress");
            }

            /**
             * Moves the content by the finger's travel since the last event; zero positions mean
             * the first scroll after onDown, so the start point is seeded from the first event.
             */
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                    float distanceY) {
                if (shouldDrag()) {
                    if (mPosX == 0 || mPosY == 0) {
                        mPosX = e1.getX();
                        mPosY = e1.getY();
                    }
                    final float x = e2.getX();
                    final float y = e2.getY();
                    view.moveContent(x - mPosX, y - mPosY);
                    // Records whether the moved content still sits over a detected face, which
                    // editTimeCompleted uses to keep tracking.
                    int trackId = findFaceIdWhenImageMoved();
                    if (trackId < 0) {
                        isOutofTrack = true;
                    } else {
                        isOutofTrack = false;
                    }
                    mPosX = x;
                    mPosY = y;
                }
                Log.d("MOVE", "onScroll shouldDrag : " + shouldDrag + " x : " + mPosX + " y : "
                        + mPosY + " dx : " + distanceX + " dy : " + distanceY);
                resetEditCompleted();
                return false;
            }

            /**
             * Looks up faces at the current cursor and returns the id of the first whose detector
             * places the content centre within track, or -1 when none match or no faces exist.
             */
            private int findFaceIdWhenImageMoved() {
                if (_FDClient == null) {
                    return -1;
                }
                FaceDetectResult faceFrame = _FDClient.getFrontFaceSet(TimeUnit.MILLISECONDS
                        .toNanos(timelineData.getProgress()));
                if (faceFrame == null || faceFrame.getFaceCount() == 0) {
                    return -1;
                }
                float[] center = view.getCenter();
                for (int i = 0, count = faceFrame.getFaceCount(); i < count; i++) {
                    Face f = faceFrame.get(i);
                    if (faceDetector == null) {
                        faceDetector = new TrackDetector2(f.width, width);
                    }
                    faceDetector.detectFace(data, f.keyPoint);
                    if (!faceDetector.isOutofTrack(center[0], center[1])) {
                        return f.id;
                    }
                }
                return -1;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                Log.d("MOVE", "onLongPress");
                resetEditCompleted();
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                Log.d("MOVE", "onFling");
                return false;
            }

            /**
             * Returning false leaves the gesture detector's handling of the rest of the gesture
             * unchanged.
             */
            @Override
            public boolean onDown(MotionEvent e) {
                Log
                        .d("MOVE", "onDown (" + e.getX() + " : " + e.getY() + ")");
                if (!isEditCompleted()
                        && view.contentContains(e.getX(), e.getY())) {
                    shouldDrag = true;
                } else {
                    shouldDrag = false;
                }
                // Positions are cleared so onScroll seeds them from the new gesture.
                mPosX = 0;
                mPosY = 0;
                return false;
            }
        }

        /**
         * Sums the blocks' maximum times in seconds, but any block with maxTime 0 makes the result
         * 0: blocks of 2 and 3 give 5, blocks of 2 and 0 give 0.
         */
        private float getMaxTime() {
            float max = 0f;
            for (FrameTime time : data.timeArry) {
                if (time.maxTime == 0) {
                    max = 0;
                    break;
                } else {
                    max += time.maxTime;
                }
            }
            return max;
        }

        /**
         * Sums all blocks' minimum times in seconds.
         */
        private float getMinTime() {
            float min = 0f;
            for (FrameTime time : data.timeArry) {
                min += time.minTime;
            }
            return min;
        }

        /**
         * The new bar starts at the cursor and lasts the config duration: with du 3.5 and the
         * cursor at 1000 it spans 1000 to 4500. The listeners are attached before editing starts
         * so later bar changes reach this overlay.
         */
        private void addEditbar2Timeline() {
            EditBarData ebd = new EditBarData();
            long start = timelineData.getProgress();
            long end = start + (long) (data.du * 1000);
            ebd.setId(order);
            ebd.setStartAndEnd(start, end);
            ebd.setExpand(data.pExtend);
            ebd.setMaxTime(getMaxTime() * 1000);
            ebd.setMinTime(getMinTime() * 1000);
            timelineData.addEditbar2Timeline(ebd);
            bar = ebd;
            bar.addPropertyChangeListener("edit_duration_change", editTimeChangeListener);
            bar.addPropertyChangeListener("edit_guide", editGuideChangeListener);
            bar.addPropertyChangeListener("edit_position_change", editPositionChangeListener);
            bar.addPropertyChangeListener("edit_reset", editResetChangeListener);
            initAnimationTime(start, end);
            editTimeStart();
        }

        /**
         * Rebuilds the bar from the restored times, attaches the listeners before adding it, and
         * leaves the overlay in completed state without moving the cursor.
         */
        public void resoreTimeline() {
            EditBarData ebd = new EditBarData();
            ebd.setId(order);
            ebd.setStartAndEnd(startTime, endTime);
            ebd.setExpand(data.pExtend);
            ebd.setMaxTime(getMaxTime() * 1000);
            ebd.setMinTime(getMinTime() * 1000);
            bar = ebd;
            bar.addPropertyChangeListener("edit_duration_change", editTimeChangeListener);
            bar.addPropertyChangeListener("edit_guide", editGuideChangeListener);
            bar.addPropertyChangeListener("edit_position_change", editPositionChangeListener);
            bar.addPropertyChangeListener("edit_reset", editResetChangeListener);
            timelineData.addEditbar2Timeline(ebd);
            timelineData.setIsEnable(true);
            gestureListener.allowDrag(false);
            editTimeCompleted(false);
        }

        public EditBarData getEditData() {
            return bar;
        }

        private boolean isTrack;

        /**
         * The root fragment is cast to DIYOverlayTabToggle, so a root that does not implement it
         * throws here; the tab switches to captions or overlays to match this overlay.
         */
        public void editTimeStart() {
            if (isTextOnly()) {
                ((DIYOverlayTabToggle) root).toggleToCaption();
            } else {
                ((DIYOverlayTabToggle) root).toggleToOverlay();
            }
            // The bar enters editing, face overlays check for a face in the first 500 ms, the
            // buttons are enabled, the view is raised, and the timeline is locked with its cursor
            // hidden at the bar start.
            bar.setStartOrEndEditing(true);
            long start = bar.getInterval().start;
            if (data.type == 1) {
                isTrack = trackFaceIfNeed(start);
            }
            setActivated(false);
            cancel.setEnabled(true);
            trans.setEnabled(true);
            textEdit.setEnabled(true);
            mirror.setEnabled(true);
            view.setDottedFrameActivied(true);
            ViewUtil.bringToFront(view);
            timelineData.setIsEnable(false);
            timelineData.setIsCursorVisible(false);
            timelineData.setProgress(start);
            gestureListener.allowDrag(true);
        }

        public void editTimeCompleted() {
            editTimeCompleted(true);
        }

        /**
         * A restore passes false, so the cursor stays where the user left it.
         */
        private void editTimeCompleted(boolean moveCursor) {
            timelineData.setIsEnable(true);
            bar.setStartOrEndEditing(false);
            long start = bar.getInterval().start;
            long end = bar.getInterval().end;
            if (data.type == 1) {
                // Tracking stays on only if the last drag left the content over a face and a face
                // appears near the start.
                isTrack = !isOutofTrack && trackFaceIfNeed(start);
            }
            timelineData.setIsCursorVisible(true);
            if (moveCursor) {
                timelineData.setProgress(start);
            }
            initAnimationTime(start, end);
            setActivated(true);
            cancel.setEnabled(false);
            trans.setEnabled(false);
            textEdit.setEnabled(false);
            mirror.setEnabled(false);
            view.setDottedFrameActivied(false);
            gestureListener.allowDrag(false);
            // Reverses every step of editTimeStart and reports the confirmed overlay to the
            // tracker.
            _Tracker.sendEventForComfirmOverlay();
        }

        public void setStartAndEnd(long start, long end) {
            bar.setStartAndEnd(start, end);
        }

        /**
         * Text-only overlays show text for the whole span; stickers stretched to at least 100 ms
         * under the config duration keep the config text margins, else the text spans the whole
         * bar. With du 4, tBegin 0.5, tEnd 3.5 and a 6000 ms bar, textBegin is 500 and textEnd is
         * 500 + (6000 - 500 - 500) = 5500.
         */
        private void initAnimationTime(long start, long end) {
            if (animation != null) {
                animation.setPlayTime(start, end);
            }
            startTime = start;
            endTime = end;
            long delta = endTime - startTime;
            long duration = (long) (data.du * 1000);
            if (isTextOnly) {
                textBegin = 0;
                textEnd = delta;
            } else {
                if (delta >= duration - 100) {
                    long tBegin = (long) (data.tBegin * 1000);
                    long tEnd = (long) (duration - data.tEnd * 1000);
                    textBegin = (long) (data.tBegin * 1000);
                    textEnd = textBegin + (delta - tBegin - tEnd);
                } else {
                    textBegin = 0;
                    textEnd = delta;
                }
            }
        }

        public long getStartTime() {
            return startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public long getTextBegin() {
            return textBegin;
        }

        public long getTextEnd() {
            return textEnd;
        }

        public void setAnimationPreview(boolean preview) {
            if (animation != null) {
                animation.setPreview(preview);
            }
        }

        public void stopAniamtiom() {
            if (animation != null) {
                animation.stop();
            }
            stopTextAnimation();
        }

        public void pauseAnimation() {
            if (animation != null) {
                animation.pause();
            }
            stopTextAnimation();
        }

        public void startAnimation() {
            if (animation != null) {
                animation.start();
            }
            startTextAnimation();
        }

        /**
         * Showing restarts animations and relocks the timeline if the bar is still being edited;
         * hiding pauses animations and hides only bars that are not being edited.
         */
        public void onCheckedChange(boolean visible) {
            if (visible) {
                startAnimation();
                if (bar.isStartOrEndEditing()) {
                    bar.setIsVisible(true);
                    timelineData.setIsEnable(false);
                    timelineData.setIsCursorVisible(false);
                }
            } else {
                pauseAnimation();
                if (!bar.isStartOrEndEditing()) {
                    bar.setIsVisible(false);
                }
            }
        }

        public boolean isVisible() {
            return view.getVisibility() == View.VISIBLE;
        }

        public void setVisibility(int visibility) {
            view.setVisibility(visibility);
        }

        public void setEnabled(boolean enabled) {
            view.setEnabled(enabled);
        }

        /**
         * Skipped for the overlay under the text dialog; within 10 ms of either end the overlay is
         * shown and animated, with tracked face overlays repositioned, which can hide them again.
         */
        public void onVisiable(float time) {
            if (currentEdit != this || !isShowTextDialog) {
                if (time >= startTime - 10 && time <= endTime + 10) {
                    setVisibility(View.VISIBLE);
                    if (data.type == 1 && isTrack) {
                        trackFace((long) time);
                    } else {
                        setVisibility(View.VISIBLE);
                    }
                    startAnimation();
                } else {
                    setVisibility(View.GONE);
                    pauseAnimation();
                }
            }
        }

        private boolean isTextStop = true;
        /**
         * Runs every 100 ms until stopped and shows the text only inside the text window; a
         * position of -1 means there is no player, so visibility is left unchanged.
         */
        private Runnable textAnimation = new Runnable() {
            @Override
            public void run() {
                if (!isTextStop) {
                    long current = getCurrentPosition();
                    if (current != -1) {
                        if (current >= textBegin && current <= textEnd) {
                            text.setVisibility(View.VISIBLE);
                        } else {
                            text.setVisibility(View.GONE);
                        }
                    }
                    view.postDelayed(this, 100);
                }
            }
        };

        /**
         * The isTextStop check plus removeCallbacks keep exactly one polling loop alive however
         * often this is called.
         */
        public void startTextAnimation() {
            if (text != null && !isTextOnly) {
                if (isTextStop) {
                    isTextStop = false;
                    view.removeCallbacks(textAnimation);
                    view.post(textAnimation);
                }
            }
        }

        public void stopTextAnimation() {
            if (!isTextOnly) {
                isTextStop = true;
                view.removeCallbacks(textAnimation);
            }
        }

        public long getCurrentPosition() {
            return animation != null ? animation.getCurrentPosition() : -1;
        }
    }

    /**
     * Implemented by the root fragment; editTimeStart calls it to switch between the overlay and
     * caption tabs.
     */
    public interface DIYOverlayTabToggle {
        void toggleToOverlay();

        void toggleToCaption();
    }

    /**
     * Locked assets open a dialog that replaces any earlier one with the same tag; unlocked ones
     * replace the overlay being edited, carrying its text over, and add a new controller that
     * becomes currentEdit.
     */
    public void onItemClick(AssetInfo asset) {
        if (asset != null) {
            stop();
            if (asset.isLocked()) {
                DIYShowDialog diydialog = DIYShowDialog.newInstance(asset.getID(), asset.getContent().getMediaURIString());
                FragmentManager fm = root.getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                Fragment prev = fm.findFragmentByTag("showdialog");
                if (prev != null) {
                    ft.remove(prev);
                }
                if (!diydialog.isAdded()) {
                    ft.addToBackStack(null);
                    diydialog.setTargetFragment(root, 0);
                    diydialog.show(ft, "showdialog");
                }
            } else {
                if (asset.getContentURIString() != null) {
                    String lastText = null;
                    // Only an overlay still in editing is replaced; a completed one stays, and the
                    // new asset is added next to it.
                    if (currentEdit != null && !currentEdit.isEditCompleted()) {
                        CharSequence text = currentEdit.getText();
                        if (!TextUtils.isEmpty(text)) {
                            lastText = text.toString();
                        }
                        currentEdit.editTimeCompleted();
                        currentEdit.removeDynamicImage();
                    }
                    String configPath;
                    // Group 200 assets use the bundled text sample config and create a text-only
                    // overlay.
                    if (asset.getGroupID() == 200) {
                        configPath = "assets://Qupai/paster/text_sample";
                    } else {
                        configPath = asset.getContentURIString();
                    }
                    SceneFactory.Client scene_client = _Client.getSceneFactory()
                            .getClient();
                    DynamicImage data = scene_client.readDIYAnimation(configPath);
                    Log.d("DIYOVERLAY", asset.getContentURIString() + " data : "
                            + (data == null));
                    if (data != null) {
                        // The asset is cast to VideoEditBean for its font type, so other asset
                        // types cannot be added this way.
                        DynamicImageController controller = new DynamicImageController(_FDClient,
                                data, asset.getID(), ((VideoEditBean) asset).fonttype, lastText, asset
                                .getContent().getMediaURIString(), asset.getGroupID() == 200);
                        controllers.put(controller.getView().getId(), controller);
                        currentEdit = controller;
                        addOverlayDuration(data.du);
                        if (asset.getGroupID() != 200) {
                            _Tracker.sendEventForAddOverlay();
                        }
                        if (!_Tracker.isInGuide()) {
                            resetEditCompleted();
                        }
                    }
                }
            }
        }
    }

    /**
     * Only active when the duration list exists; after sorting largest first, every bar spans 0 to
     * the longest duration, so durations 2.0 and 3.5 give all bars 0 to 3500.
     */
    private void addOverlayDuration(float duration) {
        if (currentOverlayDuration != null) {
            currentOverlayDuration.add(duration);
            Collections.sort(currentOverlayDuration, new Comparator<Float>() {
                @Override
                public int compare(Float lhs, Float rhs) {
                    return rhs.compareTo(lhs);
                }
            });
            updateOverlayDuration(currentOverlayDuration.get(0));
        }
    }

    /**
     * The float is boxed, so one equal value is removed; when the list becomes empty the bars keep
     * their last span.
     */
    private void removeOverlayDuration(float duration) {
        if (currentOverlayDuration != null) {
            currentOverlayDuration.remove(duration);
            if (!currentOverlayDuration.isEmpty()) {
                updateOverlayDuration(currentOverlayDuration.get(0));
            }
        }
    }

    private void updateOverlayDuration(float maxDuration) {
        for (DynamicImageController c : controllers.values()) {
            c.setStartAndEnd(0, (long) (maxDuration * 1000));
        }
    }

    /**
     * Ends editing first so the saved times are final, then writes one descriptor per overlay view
     * in stacking order; with no overlays an empty list is written only after a restore.
     */
    public void updateDIYOverlay() {
        if (currentEdit != null && !currentEdit.isEditCompleted()) {
            currentEdit.editTimeCompleted();
        }
        ArrayList<DIYOverlayDescriptor> diyOverlays = new ArrayList<DIYOverlayDescriptor>();
        if (controllers.size() == 0) {
            if (isResoreDiyAnimation) {
                _Client.setDIYOverlays(diyOverlays);
            }
        } else {
            int count = video.getChildCount();
            for (int i = 0; i < count; i++) {
                DynamicImageController c = (DynamicImageController) video.getChildAt(i).getTag();
                diyOverlays.add(generateDynamicImageDescriptor(c));
            }
            _Client.setDIYOverlays(diyOverlays);
        }
    }

    @Override
    public void onSave() {
        updateDIYOverlay();
    }

    /**
     * Opens the text dialog for currentEdit; the dialog's send and dismiss callbacks copy text,
     * colours and typeface back, and an empty text-only overlay is removed instead.
     */
    public void showInputTextDialog(Bundle bundle) {
        isShowTextDialog = true;
        dialog = TextDialog.newInstance();
        dialog.setTextColorAndStrokeManager(textColorAndStrokeManager);
        dialog.setTargetFragment(root, TEXT_EDIT_DIALOG);
        dialog.setmOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                isShowTextDialog = false;
                // After closing, a non-empty overlay gets its text edit state completed and the
                // add event sent, both 500 ms later; isTextOnlyEmpty removes an empty text-only
                // overlay instead.
                if (currentEdit != null && !currentEdit.isTextOnlyEmpty()) {
                    currentEdit.getView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (currentEdit != null) {
                                currentEdit.setTextEditCompleted(true);
                            }
                        }
                    }, 500);
                    currentEdit.getView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            _Tracker.sendEventForAddOverlay();
                        }
                    }, 500);
                }
                diyChosserMediator.setResourcesListener();
            }
        });
        dialog.setOnStateChangeListener(new TextDialog.OnStateChangeListener() {

            @Override
            public void onSendButtonClick(String text, int textColor, int textStroke,
                                          Typeface typeface) {
                if (currentEdit != null) {
                    currentEdit.setVisibility(View.VISIBLE);
                    // Stickers accept empty text, which getText later turns back into the
                    // placeholder; an empty text-only overlay is deleted.
                    if (!TextUtils.isEmpty(text) || !currentEdit.isTextOnly()) {
                        currentEdit.setText(text);
                        currentEdit.setTextColor(textColor);
                        currentEdit.setTextStrokeColor(textStroke);
                        currentEdit.setTypeface(typeface);
                    } else {
                        currentEdit.removeDynamicImage();
                    }
                }

            }

            @Override
            public void onDismiss(String text, int textColor, int textStroke, Typeface typeface) {
                if (currentEdit != null) {
                    currentEdit.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(text) || !currentEdit.isTextOnly()) {
                        currentEdit.setText(text);
                        currentEdit.setTextColor(textColor);
                        currentEdit.setTextStrokeColor(textStroke);
                        currentEdit.setTypeface(typeface);
                        // Unlike sending, dismissing with text also restarts the countdown.
                        postEditCallBack();
                    } else {
                        currentEdit.removeDynamicImage();
                    }
                }
            }

            // Cancelling removes the overlay being edited and closes the dialog.
            @Override
            public void onCancel() {
                if (currentEdit != null) {
                    currentEdit.removeDynamicImage();
                }
                dismissActionDialog();
            }
        });
        dialog.setArguments(bundle);
        dialog.show(root.getFragmentManager(), "dialog");
        // The countdown is cancelled so the overlay does not leave editing while the dialog is
        // open.
        removeEditCallBack();
        _Tracker.setCancelTabGuide();
    }

    public void dismissActionDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
