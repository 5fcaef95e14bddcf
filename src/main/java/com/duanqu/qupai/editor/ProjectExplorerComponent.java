/*
 * Abstract component that exposes ProjectOptions and injects ProjectExplorerFragment's
 * dependencies.
 */
package com.duanqu.qupai.editor;

import com.duanqu.qupai.engine.session.ProjectOptions;

abstract class ProjectExplorerComponent {
    abstract ProjectOptions getProjectOptions();
    abstract void inject(ProjectExplorerFragment fragment);
}
