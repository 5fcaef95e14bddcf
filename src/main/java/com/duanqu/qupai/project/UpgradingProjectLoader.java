/*
 * Loads projects for the manager through a DraftLoaderTask; on completion it attaches the list,
 * reports itself done and drops the task. cancel(false) lets a running task finish without
 * interrupting it, and a cancelled AsyncTask skips onPostExecute, so a cancelled loader never
 * reports back.
 */
package com.duanqu.qupai.project;

import android.content.Context;

public class UpgradingProjectLoader implements ProjectManager.Loader {
    @Override
    public void start(final ProjectManager pm) {
        _Task = new DraftLoaderTask(pm, pm.getJSONSupport()) {
            @Override
            protected void onPostExecute(final Void result) {
                _ProjectManager.attachProject(getList());
                _ProjectManager.onLoaderComplete(UpgradingProjectLoader.this);
                _Task = null;
            }
        };
        _Task.execute();
    }

    @Override
    public void cancel() {
        if (_Task != null) {
            _Task.cancel(false);
            _Task = null;
        }
    }

    public UpgradingProjectLoader(final Context context) {

    }

    private DraftLoaderTask _Task;
}
