/*
 * Contract for an object that reports each size change of a view, new and old, to a Listener.
 */
package com.duanqu.qupai.view;

import android.view.View;

public interface SizeChangedNotifier {

    void setOnSizeChangedListener(Listener listener);

    interface Listener {

        void onSizeChanged(View view, int w, int h, int oldw, int oldh);

    }

}
