/*
 * Wires the replace-prowl screen's objects together: the Builder takes the module, initialize
 * chains the module's factories into a presenter provider, and inject hands that provider to a
 * members injector that fills the activity's presenter field.
 */
package welnonor.com.gktapp.pointxuncha.replaceprowl;

import welnonor.com.gktapp.common.BaseMVPActivity;
import welnonor.com.gktapp.common.data.CommonRepository;

import dagger.MembersInjector;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class DaggerRPPresenterComponents implements RPPresenterComponents {
  private Provider<CommonRepository> provideReplaceProwlRepositoryProvider;

  private Provider<ReplaceProwlContract.View> provideReplaceProwlContractViewProvider;

  private Provider<ReplaceProwlPresenter> replaceProwlPresenterProvider;

  private MembersInjector<ReplaceProwlActivity> replaceProwlActivityMembersInjector;

  private DaggerRPPresenterComponents(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters: each provider is built from those assigned above it, so the presenter provider
   * needs both module providers set first, and the activity injector needs the presenter provider.
   */
  private void initialize(final Builder builder) {

    this.provideReplaceProwlRepositoryProvider =
        RPPresenterModule_ProvideReplaceProwlRepositoryFactory.create(builder.rPPresenterModule);

    this.provideReplaceProwlContractViewProvider =
        RPPresenterModule_ProvideReplaceProwlContractViewFactory.create(builder.rPPresenterModule);

    this.replaceProwlPresenterProvider =
        ReplaceProwlPresenter_Factory.create(
            provideReplaceProwlRepositoryProvider, provideReplaceProwlContractViewProvider);

    // The supertype injector is a no-op, so only the presenter field gets filled.
    this.replaceProwlActivityMembersInjector =
        ReplaceProwlActivity_MembersInjector.create(
            MembersInjectors.<BaseMVPActivity>noOp(), replaceProwlPresenterProvider);
  }

  @Override
  public void inject(ReplaceProwlActivity activity) {
    replaceProwlActivityMembersInjector.injectMembers(activity);
  }

  public static final class Builder {
    private RPPresenterModule rPPresenterModule;

    private Builder() {}

    public RPPresenterComponents build() {
      // Calling build without a module fails here, before inject would ever reach a factory.
      if (rPPresenterModule == null) {
        throw new IllegalStateException("rPPresenterModule must be set");
      }
      return new DaggerRPPresenterComponents(this);
    }

    public Builder rPPresenterModule(RPPresenterModule rPPresenterModule) {
      if (rPPresenterModule == null) {
        throw new NullPointerException("rPPresenterModule");
      }
      this.rPPresenterModule = rPPresenterModule;
      return this;
    }
  }
}
