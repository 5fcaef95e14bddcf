package com.duanqu.qupai.assetstore;

import com.duanqu.qupai.provider.ProviderUris;

import dagger.internal.Factory;

public final class DataProviderModule_ProvideProviderUrisFactory implements Factory<ProviderUris> {
  private final DataProviderModule module;

  public DataProviderModule_ProvideProviderUrisFactory(DataProviderModule module) {  
    assert module != null;
    this.module = module;
  }

  @Override
  public ProviderUris get() {  
    ProviderUris provided = module.provideProviderUris();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<ProviderUris> create(DataProviderModule module) {  
    return new DataProviderModule_ProvideProviderUrisFactory(module);
  }
}
