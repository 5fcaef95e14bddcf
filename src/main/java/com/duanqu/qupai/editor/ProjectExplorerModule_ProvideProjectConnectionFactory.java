package com.duanqu.qupai.editor;

import com.duanqu.qupai.project.ProjectConnection;

import dagger.internal.Factory;

/**
 * Returns the explorer fragment's project connection, read at each get(). A null result throws instead of being returned.
 */
public final class ProjectExplorerModule_ProvideProjectConnectionFactory implements Factory<ProjectConnection> {
  private final ProjectExplorerModule module;

  public ProjectExplorerModule_ProvideProjectConnectionFactory(ProjectExplorerModule module) {  
    assert module != null;
    this.module = module;
  }

  @Override
  public ProjectConnection get() {  
    ProjectConnection provided = module.provideProjectConnection();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<ProjectConnection> create(ProjectExplorerModule module) {  
    return new ProjectExplorerModule_ProvideProjectConnectionFactory(module);
  }
}
