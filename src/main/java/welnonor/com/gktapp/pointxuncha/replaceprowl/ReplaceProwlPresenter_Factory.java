/*
 * A factory that builds a ReplaceProwlPresenter from two providers, reading a fresh repository and
 * view from them on each get() call, so every call creates a new presenter.
 */
package welnonor.com.gktapp.pointxuncha.replaceprowl;

import welnonor.com.gktapp.common.data.CommonRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ReplaceProwlPresenter_Factory implements Factory<ReplaceProwlPresenter> {
  private final Provider<CommonRepository> repositoryProvider;

  private final Provider<ReplaceProwlContract.View> viewProvider;

  public ReplaceProwlPresenter_Factory(
      Provider<CommonRepository> repositoryProvider,
      Provider<ReplaceProwlContract.View> viewProvider) {
    // These null checks run only when Java assertions are enabled; otherwise a null provider fails
    // later, in get().
    assert repositoryProvider != null;
    this.repositoryProvider = repositoryProvider;
    assert viewProvider != null;
    this.viewProvider = viewProvider;
  }

  @Override
  public ReplaceProwlPresenter get() {
    return new ReplaceProwlPresenter(repositoryProvider.get(), viewProvider.get());
  }

  public static Factory<ReplaceProwlPresenter> create(
      Provider<CommonRepository> repositoryProvider,
      Provider<ReplaceProwlContract.View> viewProvider) {
    // Equivalent to calling the constructor; it gives callers a Factory-typed handle.
    return new ReplaceProwlPresenter_Factory(repositoryProvider, viewProvider);
  }
}
