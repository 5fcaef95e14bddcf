/*
 * Declares the recorder fragment's injection point and its UI settings source.
 */
package com.duanqu.qupai.recorder;

import com.duanqu.qupai.engine.session.UISettings;

/**
 * 录制界面的依赖注入
 */
abstract class RecorderComponent {



    abstract void inject(VideoRecordFragment entryActivity);

    abstract UISettings getUISettings();
}
