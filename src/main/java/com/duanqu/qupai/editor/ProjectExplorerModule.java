/*
 * Supplies the fragment's ProjectConnection and its activity, as the Context, to the injection
 * graph. Both are read only when a provider is called, so _Connection must already be set and the
 * fragment must be attached to an activity.
 */
package com.duanqu.qupai.editor;

import android.content.Context;

import com.duanqu.qupai.project.ProjectConnection;

import dagger.Module;
import dagger.Provides;

@Module
class ProjectExplorerModule {
    @Provides
    ProjectConnection provideProjectConnection(){
        return _Fragment._Connection;
    }

    @Provides
    Context provideContext(){
        return _Fragment.getActivity();
    }

    public ProjectExplorerModule(ProjectExplorerFragment fragment){
        _Fragment = fragment;
    }

    private final ProjectExplorerFragment
            _Fragment;
}
