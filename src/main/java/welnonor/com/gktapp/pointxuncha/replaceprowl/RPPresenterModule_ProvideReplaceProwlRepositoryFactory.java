/*
 * Dagger factory: each get() asks the module anew for the repository and rejects a null result
 * with NullPointerException; create only wraps the module.
 */
package welnonor.com.gktapp.pointxuncha.replaceprowl;

import welnonor.com.gktapp.common.data.CommonRepository;

import dagger.internal.Factory;

public final class RPPresenterModule_ProvideReplaceProwlRepositoryFactory
    implements Factory<CommonRepository> {
  private final RPPresenterModule module;

  public RPPresenterModule_ProvideReplaceProwlRepositoryFactory(RPPresenterModule module) {
    // The assert runs only with assertions enabled; otherwise a null module fails at the first
    // get().
    assert module != null;
    this.module = module;
  }

  @Override
  public CommonRepository get() {
    CommonRepository provided = module.provideReplaceProwlRepository();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<CommonRepository> create(RPPresenterModule module) {
    return new RPPresenterModule_ProvideReplaceProwlRepositoryFactory(module);
  }
}
