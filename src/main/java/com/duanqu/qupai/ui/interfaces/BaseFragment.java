package com.duanqu.qupai.ui.interfaces;

import android.support.v4.app.Fragment;

/**
 * Common base of the app's support-library fragments, the counterpart of BaseActivity for the
 * screens hosted in a FragmentActivity.
 */
public class BaseFragment extends Fragment {

    public BaseFragment() {
    }
}
