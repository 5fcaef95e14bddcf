/*
 * Abstract serializable factory that builds a VideoSessionClient from a context and serializable
 * data.
 */
package com.duanqu.qupai.engine.session;

import android.content.Context;

import java.io.Serializable;

public abstract  class SessionClientFactory implements Serializable {

    public abstract VideoSessionClient createSessionClient(Context context, Serializable data);
}
