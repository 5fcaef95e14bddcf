/*
 * Dagger component that yields a GalleryNameResolver. The Builder must receive both a
 * GalleryModule and a VideoSessionClient before build(). initialize then wires the client into the
 * module's provider method. The resolver provider is scoped, so every getGalleryNameResolver call
 * on one component returns the instance created on the first call.
 */
package com.duanqu.qupai.trim;

import com.duanqu.qupai.engine.session.VideoSessionClient;

import dagger.internal.InstanceFactory;
import dagger.internal.ScopedProvider;

import javax.inject.Provider;

public final class DaggerGalleryComponent extends GalleryComponent {
  private Provider<VideoSessionClient> videoSessionClientProvider;
  private Provider<GalleryNameResolver> provideGalleryNameResolverProvider;

  private DaggerGalleryComponent(Builder builder) {  
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {  
    return new Builder();
  }

  private void initialize(final Builder builder) {  
    // InstanceFactory hands back the client given to the builder on every get().
    this.videoSessionClientProvider = InstanceFactory.create(builder.videoSessionClient);
    // ScopedProvider keeps the first result, so the module's provideGalleryNameResolver runs at
    // most once per component.
    this.provideGalleryNameResolverProvider = ScopedProvider.create(GalleryModule_ProvideGalleryNameResolverFactory.create(builder.galleryModule, videoSessionClientProvider));
  }

  @Override
  public GalleryNameResolver getGalleryNameResolver() {  
    return provideGalleryNameResolverProvider.get();
  }

  public static final class Builder {
    private GalleryModule galleryModule;
    private VideoSessionClient videoSessionClient;
  
    private Builder() {  
    }
  
    /**
     * The setters reject null right away with NullPointerException. build() rejects a value that
     * was never set with IllegalStateException, so both setters must be called first.
     */
    public GalleryComponent build() {  
      if (galleryModule == null) {
        throw new IllegalStateException("galleryModule must be set");
      }
      if (videoSessionClient == null) {
        throw new IllegalStateException("videoSessionClient must be set");
      }
      return new DaggerGalleryComponent(this);
    }
  
    public Builder galleryModule(GalleryModule galleryModule) {  
      if (galleryModule == null) {
        throw new NullPointerException("galleryModule");
      }
      this.galleryModule = galleryModule;
      return this;
    }
  
    public Builder videoSessionClient(VideoSessionClient videoSessionClient) {  
      if (videoSessionClient == null) {
        throw new NullPointerException("videoSessionClient");
      }
      this.videoSessionClient = videoSessionClient;
      return this;
    }
  }
}
