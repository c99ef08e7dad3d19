/*
 * Adapts the module's view method to a Factory that calls the method again on every get, with no
 * caching.
 */
package welnonor.com.gktapp.pointxuncha.replaceprowl;

import dagger.internal.Factory;

public final class RPPresenterModule_ProvideReplaceProwlContractViewFactory
    implements Factory<ReplaceProwlContract.View> {
  private final RPPresenterModule module;

  public RPPresenterModule_ProvideReplaceProwlContractViewFactory(RPPresenterModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public ReplaceProwlContract.View get() {
    ReplaceProwlContract.View provided = module.provideReplaceProwlContractView();
    // A null view, for example from a module built with null, becomes a NullPointerException here
    // instead of reaching the presenter.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<ReplaceProwlContract.View> create(RPPresenterModule module) {
    return new RPPresenterModule_ProvideReplaceProwlContractViewFactory(module);
  }
}
