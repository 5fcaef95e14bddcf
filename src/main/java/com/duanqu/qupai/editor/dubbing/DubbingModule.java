/*
 * Supplies the fragment's host activity both as Context and as Activity, plus a
 * DubbingSessionClient tied to the same fragment. getActivity returns null while the fragment is
 * detached.
 */
package com.duanqu.qupai.editor.dubbing;

import android.app.Activity;
import android.content.Context;

class DubbingModule {

    private final DubbingFragment _Fragment;

    DubbingModule(DubbingFragment fragment) {
        _Fragment = fragment;
    }

    Context provideContext() {
        return _Fragment.getActivity();
    }

    Activity provideActivity() {
        return _Fragment.getActivity();
    }

    DubbingSessionClient provideSessionClient() {
        return new DubbingSessionClient(_Fragment);
    }

}
