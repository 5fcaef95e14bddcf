package com.duanqu.qupai.assetstore;

import com.duanqu.qupai.provider.DataProvider2;

import dagger.internal.Factory;

public final class DataProviderModule_ProvideDataProviderFactory implements Factory<DataProvider2> {
  private final DataProviderModule module;

  public DataProviderModule_ProvideDataProviderFactory(DataProviderModule module) {  
    assert module != null;
    this.module = module;
  }

  @Override
  public DataProvider2 get() {  
    DataProvider2 provided = module.provideDataProvider();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<DataProvider2> create(DataProviderModule module) {  
    return new DataProviderModule_ProvideDataProviderFactory(module);
  }
}
