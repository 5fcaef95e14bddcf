/*
 * Carries a serializable request to an Activity. toIntent builds an Intent aimed at the Activity
 * class that encloses the request's own class, and marshall stores the request object itself under
 * KEY in the extras Bundle. On the receiving side, the static from overloads read that object back
 * from an Activity's intent, a Fragment's arguments, a Bundle or an Intent. They then call
 * unmarshall so subclasses can restore extra state. Subclasses override the Bundle forms of
 * marshall and unmarshall, and the Intent forms route through them.
 */
package com.duanqu.qupai.engine.session;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.Serializable;

/**
 * Builder for createPage Activity
 *
 */
public class PageRequest implements Serializable {
    public static final String KEY = SessionPageRequest.class.getName();

    @SuppressWarnings("unchecked")
    public static <T extends SessionPageRequest> T from(Activity activity) {
        Intent intent = activity.getIntent();
        return from(intent);
    }

    @SuppressWarnings("unchecked")
    public static <T extends SessionPageRequest> T from(Fragment fragment) {
        Bundle bundle = fragment.getArguments();
        return from(bundle);
    }

    @SuppressWarnings("unchecked")
    public static <T extends SessionPageRequest> T from(Bundle bundle) {
        // If nothing is stored under KEY, req is null and the unmarshall call throws
        // NullPointerException.
        T req = (T) bundle.getSerializable(KEY);
        req.unmarshall(bundle);
        return req;
    }

    @SuppressWarnings("unchecked")
    public static <T extends SessionPageRequest> T from(Intent intent) {
        T req = (T) intent.getSerializableExtra(KEY);
        req.unmarshall(intent);
        return req;
    }

    protected void marshall(Bundle bundle) {
        bundle.putSerializable(KEY, this);
    }

    protected void unmarshall(Bundle bundle) {
        // OVERRIDE ME.
    }

    protected void marshall(Intent intent) {
        Bundle bundle = new Bundle();
        marshall(bundle);
        intent.putExtras(bundle);
    }

    protected void unmarshall(Intent intent) {
        Bundle bundle = intent.getExtras();
        unmarshall(bundle);
    }

    public final Intent toIntent(Context context) {
        Intent intent = new Intent(context, getActivityClass());
        marshall(intent);
        return intent;
    }

    public void startForResult(Activity activity, int request_code) {
        Intent intent = toIntent(activity);
        activity.startActivityForResult(intent, request_code);
    }

    public void startWithFlags(Activity activity, int flags) {
        Intent intent = toIntent(activity);
        intent.addFlags(flags);
        activity.startActivity(intent);
    }

    public void startForResult(Fragment fragment, int request_code) {
        Intent intent = toIntent(fragment.getActivity());
        fragment.startActivityForResult(intent, request_code);
    }

    @SuppressWarnings("unchecked")
    protected final Class<? extends Activity> getActivityClass() {
        // A request declared as a nested class of an Activity subclass targets that Activity. An
        // enclosing class that is not an Activity gives null.
        Class<Activity> superClass = Activity.class;
        Class<?> enclosingClass = getClass().getEnclosingClass();
        if (!superClass.isAssignableFrom(enclosingClass)) {
            enclosingClass = null;
        }
        return (Class<? extends Activity>) enclosingClass;
    }

}
