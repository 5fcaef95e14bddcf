/*
 * Supplies ImportVideoFragment with its tracker, taken from a DraftsActivityComponent given to the
 * Builder. The tracker is fetched from that parent on every lookup, and a null result raises
 * NullPointerException.
 */
package com.duanqu.qupai.editor;

import com.duanqu.qupai.DraftsActivityComponent;
import com.duanqu.qupai.tracking.Tracker;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class DaggerImportComponent extends ImportComponent {
  private Provider<Tracker> getTrackerProvider;

  private MembersInjector<ImportVideoFragment> importVideoFragmentMembersInjector;

  private DaggerImportComponent(Builder builder) {  
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {  
    return new Builder();
  }

  private void initialize(final Builder builder) {  
    // Nothing is cached here: each get calls the parent again and turns a null tracker into a
    // NullPointerException.
    this.getTrackerProvider = new Factory<Tracker>() {
      private final DraftsActivityComponent draftsActivityComponent = builder.draftsActivityComponent;

      @Override
      public Tracker get() {
        Tracker provided = draftsActivityComponent.getTracker();
        if (provided == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };

    // The noOp first argument supplies nothing for the fragment's supertype members; only the
    // tracker is injected.
    this.importVideoFragmentMembersInjector = ImportVideoFragment_MembersInjector.create(
        MembersInjectors.noOp(), 
        getTrackerProvider);
  }

  @Override
  public void inject(ImportVideoFragment fragment) {  
    importVideoFragmentMembersInjector.injectMembers(fragment);
  }

  public static final class Builder {
    private DraftsActivityComponent draftsActivityComponent;

    private Builder() {  
    }

    /**
     * The parent component is the only required input, and no modules are involved.
     */
    public ImportComponent build() {  
      if (draftsActivityComponent == null) {
        throw new IllegalStateException("draftsActivityComponent must be set");
      }
      return new DaggerImportComponent(this);
    }

    public Builder draftsActivityComponent(DraftsActivityComponent draftsActivityComponent) {  
      if (draftsActivityComponent == null) {
        throw new NullPointerException("draftsActivityComponent");
      }
      this.draftsActivityComponent = draftsActivityComponent;
      return this;
    }
  }
}
