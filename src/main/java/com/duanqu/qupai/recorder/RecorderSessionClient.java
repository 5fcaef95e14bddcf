/*
 * Package-private contract through which RecorderSession reads its create info and context, asks
 * to move to the next step, and reports file, start, memory and camera failures. cancelSession and
 * openGalleryPage are not called from RecorderSession.
 */
package com.duanqu.qupai.recorder;

import android.content.Context;

import com.duanqu.qupai.engine.session.VideoSessionCreateInfo;

abstract class RecorderSessionClient {

     abstract VideoSessionCreateInfo getCreateInfo();

     abstract Context getContext();

     abstract void nextStep();

     abstract void onFileCreationFailure();

     abstract void onRecorderStartFailure();

     abstract void onRecorderNoMemory();

     abstract void onCameraError(int error);

     abstract void cancelSession();

     abstract void openGalleryPage();
}
