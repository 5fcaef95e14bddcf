/*
 * Fans one ProjectClient change callback out to any number of listeners. It is itself a
 * ProjectClient listener, and each onChange passes the same client and bitmask to every listener
 * in the order they were added.
 */
package com.duanqu.qupai.editor;

import java.util.ArrayList;

public class ProjectClientDelegate  implements ProjectClient.OnChangeListener {

    private final ProjectClient _Client;
    private final ArrayList<ProjectClient.OnChangeListener> _OnChangeListenerList;

    public ProjectClientDelegate(ProjectClient client) {

        this._OnChangeListenerList = new ArrayList<ProjectClient.OnChangeListener>();

        this._Client = client;

    }

    public ProjectClient getClient() {
        return _Client;
    }

    /**
     * A listener added twice through addOnChangeListener is called twice per change.
     */
    public void onChange(ProjectClient client, int changes) {
        for(ProjectClient.OnChangeListener item: _OnChangeListenerList) {
            item.onChange(client, changes);
        }
    }

    public void addOnChangeListener(ProjectClient.OnChangeListener listener) {
        this._OnChangeListenerList.add(listener);
    }

    /**
     * Adds only when an equal listener is not already listed, and returns whether it was added.
     */
    public boolean addOnChangeListenerUnique(ProjectClient.OnChangeListener listener) {
        if(!_OnChangeListenerList.contains(listener)) {
            _OnChangeListenerList.add(listener);
            return true;
        } else
            return false;
    }
}
