package welnonor.com.gktapp.map.e511;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowEnvironment;

import com.oblerio.android.maps.GeoPoint;
import com.oblerio.android.maps.ItemizedOverlay;
import com.oblerio.android.maps.MapView;
import com.oblerio.android.maps.MyLocationOverlay;
import com.oblerio.android.maps.TileMapSource;

import start.StartApp;
import tilehost.TileHostStandIn;

import welnonor.com.gktapp.R;

@RunWith(RobolectricTestRunner.class)
public class Map_Show_ActivityTest {

    @Test
    public void marksTheGivenPointInTheMiddleOfTheMap() {
        Intent start = new Intent().putExtra("lng", 114.0616).putExtra("lat", 22.5464);
        Map_Show_Activity activity = Robolectric.buildActivity(Map_Show_Activity.class, start)
                .setup().get();
        MapView map = (MapView) activity.findViewById(R.id.mapview);

        ItemizedOverlay<?> markers = (ItemizedOverlay<?>) map.getOverlays().get(0);
        GeoPoint point = markers.getItem(0).getPoint();
        assertEquals(22546400, point.getLatitudeE6(), 1);
        assertEquals(114061600, point.getLongitudeE6(), 1);
        assertTrue(map.getOverlays().get(1) instanceof MyLocationOverlay);

        // The map is centred on the point, so its marker sits in the middle of the view.
        assertTrue(map.getWidth() > 0);
        Point pixel = map.getProjection().toPixels(point, null);
        assertEquals(map.getWidth() / 2, pixel.x, 1);
        assertEquals(map.getHeight() / 2, pixel.y, 1);

        // A tap on the pin is taken by the marker layer; one far from it is not.
        GeoPoint onPin = map.getProjection().fromPixels(pixel.x, pixel.y - 10);
        assertTrue(markers.onTap(onPin, map));
        assertFalse(markers.onTap(map.getProjection().fromPixels(pixel.x + 100, pixel.y), map));
    }

    @Test
    public void zoomingOutAboutAPointMovesTheCentreAwayFromIt() throws Exception {
        Intent start = new Intent().putExtra("lng", 114.0616).putExtra("lat", 22.5464);
        MapView map = (MapView) Robolectric.buildActivity(Map_Show_Activity.class, start)
                .setup().get().findViewById(R.id.mapview);
        int zoom = map.getZoomLevel();
        GeoPoint centre = map.getMapCenter();
        GeoPoint held = map.getProjection().fromPixels(map.getWidth() / 4, map.getHeight() / 4);

        map.getController().zoomOutFixing(map.getWidth() / 4, map.getHeight() / 4);
        assertTrue(StartApp.idleUntil(() -> map.getZoomLevel() == zoom - 1));
        // one level out, the held point keeps its place: the new centre lies as far beyond the
        // old one as the held point lies before it
        GeoPoint now = map.getMapCenter();
        assertEquals(2 * centre.getLongitudeE6() - held.getLongitudeE6(), now.getLongitudeE6(), 100);
        assertEquals(2 * centre.getLatitudeE6() - held.getLatitudeE6(), now.getLatitudeE6(), 100);
    }

    @Test
    public void followsTheLocationOnlyWhileTheMapIsShown() {
        Intent start = new Intent().putExtra("lng", 114.0616).putExtra("lat", 22.5464);
        ActivityController<Map_Show_Activity> shown = Robolectric.buildActivity(Map_Show_Activity.class, start).setup();
        ShadowLocationManager locations = shadowOf((LocationManager) shown.get().getSystemService(Context.LOCATION_SERVICE));
        MapView map = (MapView) shown.get().findViewById(R.id.mapview);
        MyLocationOverlay me = (MyLocationOverlay) map.getOverlays().get(1);

        // paused, the map asks for no fixes; resumed, it asks again
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shown.pause();
        assertTrue(locations.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        shown.resume();
        assertFalse(locations.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());

        // with the network off, the GPS still gives fixes and the marker stays
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(me.isMyLocationEnabled());
    }

    @Test
    public void fetchesTheTilesBelowTheEngineLevelsFromTheTileHost() throws Exception {
        TileHostStandIn host = new TileHostStandIn(0);
        host.start();
        try {
            System.setProperty("e511map.tilehost", host.getHost());
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            Intent start = new Intent().putExtra("lng", 114.0616).putExtra("lat", 22.5464);
            Map_Show_Activity activity = Robolectric.buildActivity(Map_Show_Activity.class, start)
                    .setup().get();
            MapView map = (MapView) activity.findViewById(R.id.mapview);
            map.getController().setZoom(10);

            // Level 10 is drawn from tiles; the one under the point is z=10, row 446, column 836.
            File centreTile = new File(TileMapSource.tilePath(836, 446, 10, TileMapSource.TYPE_IMAGE));
            Bitmap frame = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
            for (int i = 0; i < 100 && !centreTile.exists(); i++) {
                map.draw(new Canvas(frame));
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
            assertTrue(host.m_cLog.contains("10/446/836"));
            assertTrue(centreTile.length() > 0);
            // and draws it (Robolectric's canvas keeps a list of what was drawn)
            map.draw(new Canvas(frame));
            assertTrue(shadowOf(frame).getDescription().contains("Bitmap for file:" + centreTile.getPath() + " at "));
        } finally {
            host.stop();
        }
    }

    @Test
    public void aTileFileTellsItsType() {
        // tilePath names vector tiles "v…" and vector annotation tiles "va…"
        assertEquals(TileMapSource.TYPE_VECTOR, TileMapSource.typeFromPath("/sdcard/e511map/map/12/vx=3&y=5&z=12.map"));
        assertEquals(TileMapSource.TYPE_VECTOR_ANNO, TileMapSource.typeFromPath("/sdcard/e511map/map/12/vax=3&y=5&z=12.map"));
    }

    @Test
    public void closingTheMapEndsItsTileDownloads() throws Exception {
        TileHostStandIn host = new TileHostStandIn(0);
        host.start();
        try {
            System.setProperty("e511map.tilehost", host.getHost());
            Set<Thread> before = Thread.getAllStackTraces().keySet();
            Intent start = new Intent().putExtra("lng", 114.0616).putExtra("lat", 22.5464);
            ActivityController<Map_Show_Activity> shown = Robolectric.buildActivity(Map_Show_Activity.class, start).setup();
            MapView map = (MapView) shown.get().findViewById(R.id.mapview);
            map.getController().setZoom(10);
            map.draw(new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888)));
            List<Thread> workers = Thread.getAllStackTraces().keySet().stream()
                    .filter(t -> !before.contains(t) && t.getClass().getName().endsWith("TileMapSource$DownloadWorker"))
                    .collect(Collectors.toList());
            assertFalse(workers.isEmpty());

            // closed, the map's download threads end
            shown.pause().stop().destroy();
            for (Thread worker : workers) {
                worker.join(5000);
                assertFalse(worker.isAlive());
            }
        } finally {
            host.stop();
        }
    }
}
