/*
 * Adds to PageRequest a SessionClientFactory and its data, both carried inside the serialized
 * request. The target page can then rebuild a VideoSessionClient with getVideoSessionClient.
 * marshall refuses to store a request without a factory, so toIntent never sends one that lacks
 * it.
 */
package com.duanqu.qupai.engine.session;

import android.content.Context;
import android.os.Bundle;

import java.io.Serializable;

public abstract class SessionPageRequest extends PageRequest {

    private SessionClientFactory _Factory;
    private Serializable         _FactoryData;

    protected SessionPageRequest(SessionPageRequest original) {
        // Copies the references, not the factory or data objects themselves.
        this(original._Factory, original._FactoryData);
    }

    protected SessionPageRequest(SessionClientFactory factory, Serializable factoryData) {
        this._Factory = factory;
        this._FactoryData = factoryData;
    }

    protected SessionPageRequest() {
    }

    public SessionPageRequest setFactory(SessionClientFactory factory) {
        this._Factory = factory;
        return this;
    }

    public SessionPageRequest setFactoryData(Serializable factoryData) {
        this._FactoryData = factoryData;
        return this;
    }

    public VideoSessionClient getVideoSessionClient(Context context) {
        // Throws NullPointerException if no factory was set, for example after the no-argument
        // constructor.
        return this._Factory.createSessionClient(context, this._FactoryData);
    }

    @Override
    protected void marshall(Bundle bundle) {
        if (this._Factory == null) {
            throw new IllegalArgumentException("session client factory must not be null.");
        }
        super.marshall(bundle);
    }

}
