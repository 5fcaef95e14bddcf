/*
 * Forwards a fragment's result to its target fragment, or else to a host activity implementing
 * OnActivityResult, and reports whether either received it.
 */
package com.duanqu.qupai.android.app;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;

public class FragmentUtil {
    public static boolean onResult(Fragment frag, int request, Intent result_intent) {
        boolean handle = false;
        Fragment target_fragment = frag.getTargetFragment();
        int target_request = frag.getTargetRequestCode();
        if(null != target_fragment) {
            target_fragment.onActivityResult(target_request, request, result_intent);
            handle = true;
        } else {
            Activity activity = frag.getActivity();
            // With a target request code of zero the activity is not notified and false is
            // returned.
            if(0 != target_request && activity instanceof OnActivityResult) {
                ((OnActivityResult)activity).onActivityResult(target_request, request, result_intent);
                handle = true;
            }
        }
        return handle;
    }
}
