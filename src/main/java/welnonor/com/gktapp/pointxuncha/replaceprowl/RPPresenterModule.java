/*
 * Supplies two bindings: the view given to the constructor, and the shared CommonRepository from
 * getInstance.
 */
package welnonor.com.gktapp.pointxuncha.replaceprowl;

import android.app.Activity;

import welnonor.com.gktapp.common.data.CommonRepository;

import dagger.Provides;

@dagger.Module
public class RPPresenterModule {

    private ReplaceProwlContract.View view;
    private Activity activity;

    public RPPresenterModule(ReplaceProwlContract.View view, Activity activity) {
        this.view = view;
        this.activity = activity;
    }

    @Provides
    ReplaceProwlContract.View provideReplaceProwlContractView() {
        // Returns the stored view as is; a null view is rejected only later, by the view factory.
        return view;
    }

    @Provides
    CommonRepository provideReplaceProwlRepository() {
        return CommonRepository.getInstance();
    }

}
