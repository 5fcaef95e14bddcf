package com.duanqu.qupai.trim;

import com.duanqu.qupai.engine.session.VideoSessionClient;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Calls GalleryModule.provideGalleryNameResolver on every get().
 */
public final class GalleryModule_ProvideGalleryNameResolverFactory implements Factory<GalleryNameResolver> {
  private final GalleryModule module;
  private final Provider<VideoSessionClient> clientProvider;

  public GalleryModule_ProvideGalleryNameResolverFactory(GalleryModule module, Provider<VideoSessionClient> clientProvider) {
    assert module != null;
    this.module = module;
    assert clientProvider != null;
    this.clientProvider = clientProvider;
  }

  @Override
  public GalleryNameResolver get() {
    GalleryNameResolver provided = module.provideGalleryNameResolver(clientProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<GalleryNameResolver> create(GalleryModule module, Provider<VideoSessionClient> clientProvider) {
    return new GalleryModule_ProvideGalleryNameResolverFactory(module, clientProvider);
  }
}
