package com.duanqu.qupai.editor;

import android.view.View;

import com.duanqu.qupai.asset.AssetID;

/**
 * One page of the editor as the EditorSession drives it: the session passes on the life cycle,
 * the page switches, taps on the preview and the save and export requests. Every hook does nothing
 * by default.
 */
public abstract class EditParticipant {

    public void setActive(boolean active) {
    }

    public void onClick(View v) {
    }

    /**
     * Called before the project is written.
     */
    public void onSave() {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    /**
     * False keeps the editor from going on to export.
     */
    public boolean requestExport() {
        return true;
    }

    public void scrollTo(AssetID id) {
    }
}
