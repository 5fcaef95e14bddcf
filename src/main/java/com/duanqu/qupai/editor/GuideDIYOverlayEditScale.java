/*
 * Full-screen guide dialog that places one editable overlay on the video frame, built from a
 * DynamicImage passed in its arguments. The inner controller inflates the overlay and scales its
 * stored geometry from a 640-unit square to screen pixels. It also drives drag gestures and, for
 * text overlays, polls the animation clock every 100 ms so the text shows only inside its time
 * window. Cancel, a finished change, a tap and the text button each end in a listener callback.
 * All but cancel first save the overlay's path, transform, text, colour and time range into the
 * clip manager as its only DIY overlay.
 */
package com.duanqu.qupai.editor;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.duanqu.qupai.VideoActivity;
import com.duanqu.qupai.android.graphics.TypefaceCache;
import com.duanqu.qupai.project.DynamicImage;
import com.duanqu.qupai.project.FrameTime;
import com.duanqu.qupai.player.play.AnimPlayerView;
import com.duanqu.qupai.player.play.AnimationBlock;
import com.duanqu.qupai.project.DIYOverlayDescriptor;
import com.duanqu.qupai.recorder.ClipManager;
import com.duanqu.qupai.recorder.R;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.widget.MyEditOverlay;

import java.util.ArrayList;
import java.util.List;

public class GuideDIYOverlayEditScale extends DialogFragment {

    /**
     * Argument keys: newInstance writes both and onResume reads them back, so the DynamicImage
     * must be Serializable.
     */
    public static final String DATA_KEY="dynamicimage";
    public static final String URI_KEY="contenturi";
    /**
     * Full-screen frame from the inflated layout. The controller adds its overlay here, so
     * onCreateView must set it before the first onResume.
     */
    private FrameLayout video;

    /**
     * Created once in the first onResume and kept for the fragment's lifetime; it is null until
     * then.
     */
    private DynamicImageController controller;

    public static  GuideDIYOverlayEditScale newInstance(DynamicImage data,String uri){
        GuideDIYOverlayEditScale dialog =new GuideDIYOverlayEditScale();
        Bundle b = new Bundle();
        b.putSerializable(DATA_KEY, data);
        b.putString(URI_KEY,uri);
        dialog.setArguments(b);
        return dialog;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    private VideoActivity getVideoActivity(){
        return (VideoActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.DIY_Dialog_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View root=FontUtil.applyFontByInflate(getActivity(),R.layout.diy_guide_scale,null);
        video=(FrameLayout)root.findViewById(R.id.video);
        return root;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window=dialog.getWindow();
        WindowManager.LayoutParams lp=window.getAttributes();

        window.setAttributes(lp);
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        // The constructor adds the overlay to the video frame and sizes it from the screen width.
        // Creating it once, after the view exists, keeps a later onResume from adding a second
        // overlay.
        if(controller==null){
          DynamicImage di = (DynamicImage) getArguments().getSerializable(DATA_KEY);
          String uri=getArguments().getString(URI_KEY);
          controller=new DynamicImageController(di,uri);
        }
        super.onResume();
    }


    /**
     * Pauses playback and text polling, then replaces the clip manager's overlay list with a
     * one-element list built from the controller's state. The stored path is the content URI cut
     * at its last '/', so "x/y/z" gives "x/y"; the URI must contain a '/'.
     */
    private void updateDIYOverlay() {
        ClipManager cm=getVideoActivity().getClipManager();
        ArrayList<DIYOverlayDescriptor> diyOverlays = new ArrayList<DIYOverlayDescriptor>();
        controller.pause();
        String path=controller.getContentUri();
        Log.d("TRANSFORM","save transform : "+controller.getTransform().toString());
        DIYOverlayDescriptor dod = new DIYOverlayDescriptor(path.substring(0, path.lastIndexOf("/")), controller.getTransform(), controller.getText().toString(), controller.getTextColor(),controller.getStartTime(),controller.getEndTime());
        diyOverlays.add(dod);
        cm.setDIYOverlays(diyOverlays);
    }

    /**
     * Optional: every call site checks for null, so with no listener the actions only dismiss or
     * save.
     */
    private DIYUserGuideListener listener;

    public void setListener(DIYUserGuideListener listener) {
        this.listener = listener;
    }

    /**
     * Owns the overlay view for one DynamicImage and all state tied to it: layout, drag gestures,
     * the animation player and the text visibility loop. Its constructor adds the overlay to
     * video, so it can only run after onCreateView.
     */
    class DynamicImageController{
            private long startTime;
            private long endTime;

        /**
         * Reschedules itself every 100 ms while isTextStop is false. With no animation player the
         * position is -1 and the text stays visible. Otherwise the text shows only while the
         * position is within textBegin..textEnd ms; for a window of 1500..3000, a position of 3100
         * hides it.
         */
        private  Runnable textAnimation=new Runnable() {
                @Override
                public void run() {
                    Log.d("TEXTANIMATION","控制字体 ： "+isTextStop);
                    if(!isTextStop){
                        long currentProgress = getCurrentPosition();
                        if(currentProgress==-1){
                            text.setVisibility(View.VISIBLE);
                        }else{
                            if (currentProgress>=textBegin && currentProgress<=textEnd) {
                                text.setVisibility(View.VISIBLE);
                            } else {
                                text.setVisibility(View.GONE);
                            }
                        }
                        view.postDelayed(this,100);
                    }
                }
            };

        public long getStartTime() {
            return startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        /**
         * Dismisses without saving anything, then tells the listener.
         */
        private final View.OnClickListener _CancelOnClickListener=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if(listener!=null) listener.cancel();
            }
        };

        /**
         * Runs when the overlay reports a change: the dialog closes and the new state is saved
         * before the listener syncs.
         */
        private final MyEditOverlay.OnChangeListener _ChangeListener =new MyEditOverlay.OnChangeListener() {
            @Override
            public void onChange(MyEditOverlay overlay) {
                dismiss();
                updateDIYOverlay();
                if(listener!=null) {
                    listener.syncDIYOverlay();
                }
            }
        };

        private final View.OnClickListener _TextOnClickListener =new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                updateDIYOverlay();
                if(listener!=null) {
                    listener.onTextEdit();
                }
            }
        };

        /**
         * Turns gestures into drags of the overlay content. onDown decides whether this gesture
         * may drag and clears the last position; onScroll then moves the content by the distance
         * since that position.
         */
        private class MyOnGestureListener extends GestureDetector.SimpleOnGestureListener{

            float mPosX;
            float mPosY;

            boolean shouldDrag = true;
            boolean shouldDrag(){
                return shouldDrag;
            }

            public void allowDrag(boolean b){
                shouldDrag =b;
            }

            @Override
            public void onShowPress(MotionEvent e) {
                Log.d("MOVE","onShowPress");
            }

            /**
             * A tap saves and syncs but leaves the dialog open, unlike the change and text
             * actions.
             */
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                updateDIYOverlay();
                if(listener!=null) {
                    listener.syncDIYOverlay();
                }
                return super.onSingleTapUp(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (shouldDrag()) {
                    // Zero marks the first scroll after onDown, so the base comes from the down
                    // event e1; later steps use the previous e2. For example, a down at (100,100)
                    // followed by a scroll to (130,90) moves the content by (30,-10).
                    if (mPosX==0 || mPosY==0){
                        mPosX = e1.getX();
                        mPosY = e1.getY();
                    }
                    float x = e2.getX();
                    float y = e2.getY();
                    view.moveContent(x - mPosX, y - mPosY);
                    mPosX = x ;
                    mPosY = y ;
                }

                Log.d("MOVE","onScroll shouldDrag : "+shouldDrag+" x : "+mPosX + " y : "+mPosY+" dx : "+distanceX +" dy : "+distanceY);
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                Log.d("MOVE","onLongPress");
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                Log.d("MOVE","onFling");
                return false;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                Log.d("MOVE","onDown ("+e.getX() +" : "+e.getY()+")");
                //判断是否投到内容区域
                if(view.contentContains(e.getX(),e.getY())){
                    shouldDrag=true;
                }else{
                    shouldDrag = false;
                }
                // Clearing the last position makes the next onScroll take its base from this down
                // event.
                mPosX=0;
                mPosY=0;
                return false;
            }
        }


        private final MyEditOverlay view;
        private final View cancel;
        private final View trans;
        private final View textEdit;
        private final MyOnGestureListener gestureListener=new MyOnGestureListener();
        private AnimPlayerView animation;
        private TextDynamicLayout text;
        private long textBegin;
        private long textEnd;
        /**
         * True while the text loop is not scheduled. startTextAnimation posts only when it is
         * true, so two loops never run at once.
         */
        private boolean isTextStop=true;
        private DynamicImage data;
        private String uri;
        private FrameLayout content;

        public DynamicImageController(DynamicImage data,String path){
            view = (MyEditOverlay)FontUtil.applyFontByInflate(getActivity(), R.layout.myedit_overlay, null, false);
            //用于调整大小和旋转的控制
            view.new RotationScaleBinding(trans = view.findViewById(R.id.btn_edit_overlay_transform));
            cancel = view.findViewById(R.id.btn_edit_overlay_cancel);
            cancel.setOnClickListener(_CancelOnClickListener);
            textEdit = view.findViewById(R.id.btn_edit_overlay_text);
            //文字框
            textEdit.setVisibility(data.type==0?View.VISIBLE:View.GONE);
            content=view.getContentView();
            this.data=data;
            this.uri=path;
            view.setTag(this);
            // The screen width, which the full-screen frame spans: the first onResume runs before
            // layout, while video.getWidth() is still 0.
            int width = getResources().getDisplayMetrics().widthPixels;
            // Stored geometry is in units of a 640-wide square scaled by width/640, and x,y mark
            // the content centre. For example, with width 1080, w 320 and x 320, dw is 540 and
            // leftMargin is 540-270 = 270.
            int dw = (int) ((float)data.w / 640f * width);
            int dh = (int)((float)data.h / 640f * width);
            int leftMargin = (int)((float)data.x / 640f * width - dw/2);
            int topmargin = (int)((float)data.y / 640f * width  - dh/2);
            // 640 为标准正方形
            MyEditOverlay.LayoutParams lp = (MyEditOverlay.LayoutParams) content.getLayoutParams();
            view.setContent_width(dw);
            view.setContent_height(dh);
            lp.leftMargin = leftMargin;
            lp.topMargin = topmargin;
            content.setRotation(data.a);
            if(data.type==0){
                Typeface typeface =TypefaceCache.load(getActivity(),data.tFont);
                TextView v = (TextView) view.findViewById(R.id.content_text);
                text = new TextDynamicLayout(v,typeface, data.getTextColor(),data.tAngle,data.tSize);
                text.setVisibility(View.VISIBLE);
                text.setText(data.pText);
                // The text box uses the same 640 scale. left/top and right/bottom are insets from
                // the content edges, measured from the box centre: with dw 540, tw 270 and tl 270,
                // left is 135 and right is 540-405 = 135.
                float tw=(float)data.tWidth/640f*width;
                float th=(float)data.tHeight/640f*width;
                float tl=(float) data.tLeft/640f*width;
                float tt=(float)data.tTop/640f*width;
                int left = (int)(tl - tw/2);
                int top =(int)( tt - th/2);
                int right = (int)(dw-(tw/2+tl));
                int bottom =(int)(dh - (th/2+tt));
                text.setmWidth((int)tw);
                text.setmHeight((int)th);
                text.setmTop(top);
                text.setmLeft(left);
                text.setmRight(right);
                text.setmBottom(bottom);
                // Seconds become milliseconds, the unit getCurrentPosition reports in the text
                // loop.
                textBegin=(long)(data.tBegin * 1000.0f);
                textEnd =(long)(data.tEnd*1000.0f);
            }else if(data.type==1){
            }else if(data.type==2){
            }

            view.reset();
            video.addView(view);
            //手势处理
            final GestureDetector gesture=new GestureDetector(getActivity(),gestureListener);
            // Returns true for every event so the view keeps the whole touch stream even though
            // the gesture callbacks return false.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    gesture.onTouchEvent(event);
                    return true;
                }
            });
            view.setOnChangeListener(_ChangeListener);
            textEdit.setOnClickListener(_TextOnClickListener);
            // The "text_sample" overlay hides the animation player and leaves animation null, so
            // getCurrentPosition returns -1 and its text stays visible throughout.
            if(TextUtils.equals(data.n,"text_sample")){
                view.getContentView().findViewById(R.id.content_animation).setVisibility(View.GONE);
            }else{
                animation= (AnimPlayerView) view.getContentView().findViewById(R.id.content_animation);
                List<AnimationBlock> blocks = new ArrayList<AnimationBlock>();
                for(FrameTime time : data.timeArry){
                    // Each frame's times are converted from seconds to milliseconds, like the
                    // duration below.
                    AnimationBlock block=new AnimationBlock((long)(time.beginTime*1000.0f),(long)(time.endTime*1000.0f),(long)(time.minTime*1000.0f),(long)(time.maxTime*1000.0f),time.shrink);
                    blocks.add(block);
                }
                Log.d("DURATION","init duration : "+(long)(data.du*1000.0f));

                animation.setAnimationBlocks(blocks);
                animation.setDefaltDuration((long)(data.du*1000.0f));
                animation.setPlayTime(0,(long)(data.du*1000.0f));
                animation.setAnimationPath(path);
                animation.setPreview(false);
            }
            // Does nothing for non-text overlays, where text is null.
            startTextAnimation();
        }

        public void startTextAnimation() {
            if(text!=null && isTextStop ){
                isTextStop =false;
                // Removing any pending post first keeps a single queued run.
                view.removeCallbacks(textAnimation);
                view.post(textAnimation);
            }
        }

        public void stopTextAnimation() {
            isTextStop =true;
            view.removeCallbacks(textAnimation);
        }

        public long getCurrentPosition(){
            if(animation!=null) return animation.getCurrentPosition();
            return -1;
        }

        public void pause() {
            if(animation!=null)animation.pause();
            stopTextAnimation();
        }

        public void start() {
            if(animation!=null)animation.start();
            startTextAnimation();
        }

        public String getContentUri() {
            return uri;
        }

        public CharSequence getText() {
            // For "text_sample", an empty text or one still equal to the placeholder pText yields
            // "", so only typed text is saved. For other overlays an empty text falls back to
            // pText. With no text layout the result is "".
            return text==null?"":TextUtils.equals(data.n, "text_sample")?(TextUtils.isEmpty(text.getText())?"":(TextUtils.equals(data.pText, text.getText())?"":text.getText())):(TextUtils.isEmpty(text.getText())?data.pText:text.getText());
        }

        public int getTextColor() {
            // Returns 0 when there is no text layout.
            return text==null?0:text.getTextColor();
        }

        public Matrix getTransform() {
            // A new Matrix on each call, filled by the overlay view, so callers can keep it.
            Matrix m = new Matrix();
            view.getTransform(m);
            return m;
        }
    }
    /**
     * Callbacks the host receives: cancel with no save, and text edit and sync after the overlay
     * state is saved.
     */
    public interface DIYUserGuideListener{
        public void cancel();
        public void onTextEdit();
        public void syncDIYOverlay();
    }
}
