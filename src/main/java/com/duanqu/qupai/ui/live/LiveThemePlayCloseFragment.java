/*
 * Handles the viewer's close action on a themed live playback page. When a live form is present,
 * it reports leaving that live through QuitLiveLoader and then finishes the activity at once. The
 * loader results are only logged, since the page is already closing.
 */
package com.duanqu.qupai.ui.live;

import android.util.Log;

import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.bean.NewLiveForm;
import com.duanqu.qupai.dao.http.loader.QuitLiveLoader;

import java.util.ArrayList;
import java.util.List;

public class LiveThemePlayCloseFragment extends LiveThemeCloseFragment implements LoadListenner {

    public static final String TAG = LiveThemePlayCloseFragment.class.getName();

    private QuitLiveLoader mQuitLiveLoader;

    public static LiveThemePlayCloseFragment newInstance(int themeId, NewLiveForm form) {
        LiveThemePlayCloseFragment frag = new LiveThemePlayCloseFragment();
        frag.setArgs(themeId, form);
        return frag;
    }

    @Override
    public void onClose() {
        if (mLiveForm!=null) {
            // The loader is created and bound to this listener once, with the live id as its only
            // parameter; later closes reuse it and just load again.
            if (mQuitLiveLoader==null) {
                mQuitLiveLoader = new QuitLiveLoader(mTokenClient);

                List<Object> params = new ArrayList<>();
                params.add(mLiveForm.getId());
                mQuitLiveLoader.init(this,null,params);
            }
            mQuitLiveLoader.loadData();
        }
        // Runs whether or not a request was sent, so a missing live form still closes the page.
        getActivity().finish();
    }

    @Override
    public void onLoadEnd(Object result, int statecode, DataLoader.LoadType operation) {
        Log.d(TAG, "======= viewer exit live success ======");
    }

    @Override
    public void onLoadError(int errcode, Object result, DataLoader.LoadType operation) {
        Log.d(TAG, "======= viewer exit live failed ======");
    }
}
