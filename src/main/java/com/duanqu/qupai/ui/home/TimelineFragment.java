/*
 * Thin fragment shell around a TimelineIndexMeditor, which does the real work of the timeline
 * page: every lifecycle callback and public method here forwards to it. The root view is inflated
 * once and handed to the meditor together with objects taken from the host activity and the
 * fragment's handler. A message with what == 1 on that handler stops playback and, if the fragment
 * is visible to the user, shows a message dialog; onPause removes any such pending message.
 */
package com.duanqu.qupai.ui.home;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.duanqu.qupai.R;
import com.duanqu.qupai.ui.dialog.MyDialogFragment;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.ui.interfaces.BaseFragment;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.widget.TipsTutorial;

import java.lang.ref.WeakReference;

public class TimelineFragment extends BaseFragment {
    private final String TAG = TimelineFragment.class.getSimpleName();
    /**
     * Created with the fragment, so forwarding calls such as setUserVisibleHint reach it even
     * before onCreateView has given it its views.
     */
    private TimelineIndexMeditor meditor = new TimelineIndexMeditor();
    /**
     * Passed to the meditor in onCreateView so it can post messages back; only what == 1 is acted
     * on by MyHandler.
     */
    Handler mHandler = new MyHandler(this);
    /**
     * Kept for the fragment's whole lifetime so that a recreated view hierarchy reuses the same
     * inflated tree and meditor state.
     */
    private View rootView;

    public static TimelineFragment newInstance(){
        TimelineFragment fragment = new TimelineFragment();
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Activity activity) {
        Log.d(TAG,"TimelineFragment---------onAttach：") ;
        super.onAttach(activity);
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is set on the host activity's window, so it applies to the whole activity, not
        // just this fragment.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A cached view still belongs to its previous container, and a View can have only one
        // parent, so it must be detached before the framework adds it again or that add throws
        // IllegalStateException.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            // First creation only: inflate without attaching, then bind the meditor once. The
            // casts require the host activity to be both a BaseActivity and a QupaiActivity.
            rootView = FontUtil.applyFontByInflate(getActivity(), R.layout.fragment_timeine_layout,null,false);
            meditor.setActivity(getActivity());
            meditor.onCreateView(rootView.findViewById(R.id.layout_index_root), ((BaseActivity)getActivity()).getTokenClient(),((QupaiActivity)getActivity()).mLikeModel, ((QupaiActivity)getActivity()).sinaBind, mHandler);
        }
        return rootView;
    }

    public void firstLoadData(float longitude, float latitude) {
        meditor.firstLoadData(longitude, latitude);
    }

    public void setLocationData(float longitude, float latitude) {
        meditor.setLocationData(longitude, latitude);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The meditor is told before the base class updates its own flag.
        meditor.onUserVisibleHint(isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
    }

    public void handlerBackFromDetailPage(Intent data) {
        meditor.handlerBackFromDetailPage(data);
    }

    public boolean getIsHasFollows() {
        return meditor.getIsHasFollows();
    }

    public void showImageAfterAnimation() {
        meditor.showImageAfterAnimation();
    }

    public TipsTutorial getTutorial() {
        return meditor.getTutorial();
    }

    public void setGuideView() {
        meditor.setGuideView();
    }

    public void setResTipView(String image, String tipText) {
        meditor.setResTipView(image, tipText);
    }



    @Override
    public void onDestroy() {
        // The meditor is torn down before the base fragment finishes destroying.
        meditor.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG,"TimelineFragment---------onDestroyView：") ;
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        Log.d(TAG,"TimelineFragment---------onDetach：") ;
        super.onDetach();
    }

    @Override
    public void onPause() {
        Log.d(TAG,"TimelineFragment---------onPause：") ;
        meditor.onPause();
        if(mHandler!=null){
            // Removing message 1 here keeps the dialog from appearing after the fragment has been
            // paused.
            mHandler.removeMessages(1);
        }
        super.onPause();
    }
    /**
     * Handles message 1: playback is stopped first, whether or not the dialog is then shown.
     */
    private void friendHander(){
        if(meditor != null){
            meditor.stopPlay();
        }
        /**
         * 如果是不可见就不弹出
         */
        if(getUserVisibleHint()){
            // Shown only when the fragment is the user-visible page; the registered negative click
            // does nothing but dismiss the dialog.
            MyDialogFragment dialog = MyDialogFragment.newInstance(-1,R.string.message,"",
                    -1,-1,R.string.ok, null,false);
            dialog.setNegativeClick(new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            // Shown through the activity's support fragment manager with no tag.
            dialog.show(getActivity().getSupportFragmentManager(),null);
        }
    }

    @Override
    public void onResume() {
        Log.d(TAG,"TimelineFragment---------onResume：") ;
        meditor.onResume();
        super.onResume();
    }

    @Override
    public void onStart() {
        meditor.onStart();
        super.onStart();
    }

    @Override
    public void onStop() {
        meditor.onStop();
        super.onStop();
    }

    public void flushNewData() {
        meditor.flushNewData();
    }

    public void setSelectImmediate(int position) {
        meditor.setSelectImmediate(position);
    }

    public void setSelectSigleTop(boolean bool) {
        meditor.setSelectSigleTop(bool);
    }

    public boolean isFirstLoadData() {
        return meditor.isFirstLoadData();
    }
    public void setFirstLoadData(boolean isFirstLoadData){
        meditor.setFirstLoadData(isFirstLoadData);
    }

    /**
     * Holds the fragment only weakly, so a queued message cannot keep a destroyed fragment alive;
     * if it has been collected, the message is ignored.
     */
    static class MyHandler extends Handler{
        private WeakReference<TimelineFragment> mParent;

        public MyHandler(TimelineFragment parent){
            mParent = new WeakReference<>(parent);
        }
        @Override
        public void handleMessage(Message msg) {
            // Only what == 1 is handled; any other message goes straight to the base handler.
            switch (msg.what){
                case 1:
                    if(mParent.get()!=null){
                        mParent.get().friendHander();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    }
}
