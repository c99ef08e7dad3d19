/*
 * Fills the activity's injected field: it first lets the BaseMVPActivity injector handle inherited
 * members, then assigns the presenter taken from its provider.
 */
package welnonor.com.gktapp.pointxuncha.replaceprowl;

import welnonor.com.gktapp.common.BaseMVPActivity;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ReplaceProwlActivity_MembersInjector
    implements MembersInjector<ReplaceProwlActivity> {
  private final MembersInjector<BaseMVPActivity> supertypeInjector;
  private final Provider<ReplaceProwlPresenter> mReplaceProwlPresenterProvider;

  public ReplaceProwlActivity_MembersInjector(
      MembersInjector<BaseMVPActivity> supertypeInjector,
      Provider<ReplaceProwlPresenter> mReplaceProwlPresenterProvider) {
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mReplaceProwlPresenterProvider != null;
    this.mReplaceProwlPresenterProvider = mReplaceProwlPresenterProvider;
  }

  @Override
  public void injectMembers(ReplaceProwlActivity instance) {
    // A null activity is rejected before any provider is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Superclass members go first, so the subclass field is set last; with the no-op injector that
    // the component passes, this step does nothing.
    supertypeInjector.injectMembers(instance);
    instance.mReplaceProwlPresenter = mReplaceProwlPresenterProvider.get();
  }

  public static MembersInjector<ReplaceProwlActivity> create(
      MembersInjector<BaseMVPActivity> supertypeInjector,
      Provider<ReplaceProwlPresenter> mReplaceProwlPresenterProvider) {
    return new ReplaceProwlActivity_MembersInjector(
        supertypeInjector, mReplaceProwlPresenterProvider);
  }
}
