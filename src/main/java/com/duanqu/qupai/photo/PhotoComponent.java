/*
 * Abstract Dagger component for the photo screen, which injects PhotoFragment and exposes
 * RecorderPrefs.
 */
package com.duanqu.qupai.photo;

import com.duanqu.qupai.recorder.RecorderPrefs;

abstract class PhotoComponent {

    abstract void inject(PhotoFragment photoFragment);

    abstract RecorderPrefs getRecorderPrefs();
}
