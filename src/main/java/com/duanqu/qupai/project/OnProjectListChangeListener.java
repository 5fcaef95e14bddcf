/*
 * Callback that receives the WorkspaceClient when the project list changes.
 */
package com.duanqu.qupai.project;

public interface OnProjectListChangeListener{

	public void onProjectListChange(WorkspaceClient wsc);
}
