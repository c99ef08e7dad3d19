/*
 * Checks the position-picking map screen. Opened with QueryX and QueryY, its confirm button
 * finishes the activity with result code 20 and the position as lng and lat strings. The test also
 * ties that position to the pixel centre of the laid-out MapView. Last, it checks that the zoom
 * controls, the map's last child, sit inside the map and change its zoom.
 */
package welnonor.com.gktapp.map.e511;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ZoomControls;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import com.oblerio.android.maps.GeoPoint;
import com.oblerio.android.maps.MapView;

import start.StartApp;
import welnonor.com.gktapp.R;

@RunWith(RobolectricTestRunner.class)
public class Map_MarkPos_ActivityTest {

    @Test
    public void confirmReturnsTheOpeningPositionAtTheVisibleCentre() throws Exception {
        Intent start = new Intent().putExtra("QueryX", 113.9).putExtra("QueryY", 22.5);
        Map_MarkPos_Activity activity = Robolectric.buildActivity(Map_MarkPos_Activity.class, start)
                .setup().get();
        // The map was laid out, so its engine runs.
        MapView map = (MapView) activity.findViewById(R.id.mapview);
        // fromPixels at half the width and height finds the centre only once the view has a real
        // size.
        assertTrue(map.getWidth() > 0);
        // under the title bar: what 确定 hands back is the visible centre (within a pixel)
        GeoPoint centre = map.getProjection().fromPixels(map.getWidth() / 2, map.getHeight() / 2);

        ArrayList<View> buttons = new ArrayList<View>();
        // The button is found by its label text rather than by an id, and the first view showing
        // map_confirm is clicked.
        activity.getWindow().getDecorView().findViewsWithText(buttons,
                activity.getString(R.string.map_confirm), View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();

        ShadowActivity shadow = Shadows.shadowOf(activity);
        assertEquals(20, shadow.getResultCode());
        assertEquals(113.9, Double.parseDouble(shadow.getResultIntent().getStringExtra("lng")), 1e-5);
        assertEquals(22.5, Double.parseDouble(shadow.getResultIntent().getStringExtra("lat")), 1e-5);
        assertTrue(activity.isFinishing());
        // The looser 1e-4 bound allows for pixel rounding in fromPixels, while the returned
        // strings match the opening values to 1e-5.
        assertEquals(centre.getLongitudeE6() / 1e6, Double.parseDouble(shadow.getResultIntent().getStringExtra("lng")), 1e-4);
        assertEquals(centre.getLatitudeE6() / 1e6, Double.parseDouble(shadow.getResultIntent().getStringExtra("lat")), 1e-4);

        // the zoom buttons lie inside the map and zoom it
        ZoomControls zoom = (ZoomControls) map.getChildAt(map.getChildCount() - 1);
        assertTrue(zoom.getBottom() <= map.getHeight());
        // Child 1 of the ZoomControls is one of its two buttons. The level changes only after
        // queued work runs, hence the polling.
        zoom.getChildAt(1).performClick();
        assertTrue(StartApp.idleUntil(() -> map.getZoomLevel() == 16));
    }
}
