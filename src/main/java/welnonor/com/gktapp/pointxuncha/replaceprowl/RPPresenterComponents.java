/*
 * Declares one injection target, ReplaceProwlActivity, served by RPPresenterModule.
 */
package welnonor.com.gktapp.pointxuncha.replaceprowl;

import dagger.Component;

@Component(modules = RPPresenterModule.class)
public interface RPPresenterComponents {
    void inject(ReplaceProwlActivity activity);
}
