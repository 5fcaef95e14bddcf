/*
 * Base for chained dialog builders. Subclasses fill the shared Bundle, and get() creates the
 * fragment through newInstance and attaches that Bundle as its arguments.
 */
package com.duanqu.qupai.dialog;

import android.app.Fragment;
import android.os.Bundle;

public abstract class DialogBuilder {

    protected final Bundle _Data = new Bundle();

    protected abstract Fragment newInstance();

    public Fragment get() {
        Fragment ret = newInstance();

        ret.setArguments(_Data);

        return ret;
    }

}
