package com.duanqu.qupai.photo;

import com.duanqu.qupai.widget.overlay.OverlayManager;

import dagger.internal.Factory;

/**
 * Builds a new OverlayManager on the fragment on every get().
 */
public final class PhotoModule_ProvideOverlayManagerFactory implements Factory<OverlayManager> {
  private final PhotoModule module;

  public PhotoModule_ProvideOverlayManagerFactory(PhotoModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public OverlayManager get() {
    OverlayManager provided = module.provideOverlayManager();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<OverlayManager> create(PhotoModule module) {
    return new PhotoModule_ProvideOverlayManagerFactory(module);
  }
}
