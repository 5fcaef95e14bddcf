/*
 * Contract for filling a LiveRecordActivity's injected members in one call.
 */
package com.duanqu.qupai.component;

import com.duanqu.qupai.ui.live.LiveRecordActivity;

public interface LiveRecordComponent {
    void inject(LiveRecordActivity activity);
}
