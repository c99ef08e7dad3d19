/*
 * Binds the required view with id mapview from the inflated source into the activity's mMapview
 * field, so a missing view fails at bind time. unbind sets that field back to null.
 */
package welnonor.com.gktapp.pointxuncha;

import android.view.View;

import butterknife.ButterKnife;

import com.oblerio.android.maps.MapView;

import welnonor.com.gktapp.R;

public class CaiJi_XunCha_Map_Activity$$ViewBinder<T extends welnonor.com.gktapp.pointxuncha.CaiJi_XunCha_Map_Activity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.mapview, "field 'mMapview'");
        target.mMapview = finder.castView(view, R.id.mapview, "field 'mMapview'");
    }

    @Override
    public void unbind(T target) {
        target.mMapview = null;
    }
}
