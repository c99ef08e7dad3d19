/*
 * Hosts the replace-prowl fragment and gets its presenter injected, with that fragment serving as
 * the presenter's view.
 */
package welnonor.com.gktapp.pointxuncha.replaceprowl;

import android.os.Bundle;
import android.support.annotation.Nullable;

import welnonor.com.gktapp.common.BaseMVPActivity;
import welnonor.com.gktapp.common.utils.ActivityUtils;

import javax.inject.Inject;

/**
 * 代巡页面
 */

public class ReplaceProwlActivity extends BaseMVPActivity {
    @Inject
    ReplaceProwlPresenter mReplaceProwlPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ReplaceProwlFragment replaceProwlFragment =
                (ReplaceProwlFragment) getSupportFragmentManager().findFragmentById(getFragmentContain());
        // After recreation the fragment manager already holds the fragment, so it is reused rather
        // than a second copy being added to the container.
        if (replaceProwlFragment == null) {
            // Create the fragment
            replaceProwlFragment = ReplaceProwlFragment.newInstance();
            ActivityUtils.addFragmentToActivity(
                    getSupportFragmentManager(), replaceProwlFragment, getFragmentContain());
        }

        // This runs after the fragment lookup because the module needs the fragment as its view;
        // every onCreate builds a fresh component.
        DaggerRPPresenterComponents.builder()
                .rPPresenterModule(new RPPresenterModule(replaceProwlFragment, this))
                .build()
                .inject(this);

    }

    @Override
    protected void initContent(@Nullable Bundle savedInstanceState) {

    }
}
