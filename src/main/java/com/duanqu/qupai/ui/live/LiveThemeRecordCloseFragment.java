/*
 * Handles the broadcaster's close action on a themed live page. Closing first asks for
 * confirmation in a MessageDialog, and only a confirm sends the close request through
 * CloseLiveLoader. Whatever the outcome, the hosting LiveRecordActivity receives liveClose: with
 * the summary counts from the server on success, and with zeros otherwise.
 */
package com.duanqu.qupai.ui.live;

import com.duanqu.qupai.R;
import android.view.View;

import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.bean.NewLiveForm;
import com.duanqu.qupai.dao.http.loader.CloseLiveLoader;
import com.duanqu.qupai.ui.dialog.MessageDialog;

import java.util.ArrayList;
import java.util.List;

public class LiveThemeRecordCloseFragment extends LiveThemeCloseFragment
        implements LoadListenner, MessageDialog.OnButtonClickListener {

    public static final String TAG = LiveThemeRecordCloseFragment.class.getName();
    private MessageDialog mCloseDialog;
    private CloseLiveLoader mCloseLiveLoader;

    public static LiveThemeRecordCloseFragment newInstance(int themeId, NewLiveForm form) {
        LiveThemeRecordCloseFragment frag = new LiveThemeRecordCloseFragment();
        frag.setArgs(themeId, form);
        return frag;
    }

    @Override
    public void onClose() {
        // The dialog is built once, with this fragment as both button listeners, and shown again
        // on later closes.
        if (mCloseDialog == null) {
            mCloseDialog = new MessageDialog.Builder().setMessage(getString(R.string.live_record_close_confirm))
                    .setNegativeText(getString(R.string.dialog_cancel))
                    .setPositiveText(getString(R.string.dialog_ok))
                    .setNegativeButtonListener(this)
                    .setPositiveButtonListener(this)
                    .build();
        }
        mCloseDialog.show(getFragmentManager(),TAG);
    }

    @Override
    public void onButtonClick(View v, int type) {
        // Type 1 dismisses the dialog and sends the close request, type 0 only dismisses it, and
        // any other type is ignored.
        switch (type) {
            case 0:
                mCloseDialog.dismiss();
                break;
            case 1:
                mCloseDialog.dismiss();
                sendCloseRequest();
                break;
        }
    }

    private void sendCloseRequest() {
        // The loader is created once with the live id as its only parameter, so mLiveForm must be
        // non-null here; later requests reuse it.
        if (mCloseLiveLoader == null) {
            mCloseLiveLoader = new CloseLiveLoader(mTokenClient);
            List<Object> params = new ArrayList<>();
            params.add(mLiveForm.getId());
            mCloseLiveLoader.init(this,null,params);
        }
        mCloseLiveLoader.loadData();
    }

    @Override
    public void onLoadEnd(Object result, int statecode, DataLoader.LoadType operation) {
        // A NewLiveForm result supplies the summary: 12 likes, 3 comments and 40 viewers become
        // liveClose(12, 3, 40). Any other result falls back to zeros. The host must be a
        // LiveRecordActivity for these casts.
        if (result!=null&&result instanceof NewLiveForm) {
            NewLiveForm temp = (NewLiveForm) result;
            LiveRecordActivity activity = (LiveRecordActivity) getActivity();
            activity.liveClose(temp.getLikeNum(),temp.getCommentNum(),temp.getViewerNum());
        } else {
            ((LiveRecordActivity)getActivity()).liveClose(0,0,0);
        }
    }

    /**
     * Failure also ends the live on screen, just with zero counts.
     */
    @Override
    public void onLoadError(int errcode, Object result, DataLoader.LoadType operation) {
        ((LiveRecordActivity)getActivity()).liveClose(0,0,0);
    }
}
