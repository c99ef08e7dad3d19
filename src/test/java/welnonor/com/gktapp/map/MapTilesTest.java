package welnonor.com.gktapp.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Spinner;

import java.io.Closeable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import start.ShadowSaxXml;
import start.StartApp;
import welnonor.com.gktapp.R;
import welnonor.com.gktapp.lib.WebViewObject;
import welnonor.com.gktapp.map.e511.Map_MarkPos_Activity;

/** The menu's map tiles as the seeded phone reaches them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSaxXml.class)
public class MapTilesTest {
    private static final String PAGE = "file:///android_asset/html/overlay.html";

    @Test
    public void queryTileOffersTheServersStreetsAndCommunities() throws Exception {
        try (Closeable c = StartApp.startStandIns()) {
            Activity query = StartApp.openModule(StartApp.SEEDED_IMSI, "w020501");
            final Spinner streets = (Spinner) query.findViewById(R.id.man_street_spinner);
            assertTrue(StartApp.idleUntil(() -> streets.getCount() > 0));
            assertEquals("市综合管理中心", streets.getItemAtPosition(0)); // 10032
            assertEquals("第一网格站", ((Spinner) query.findViewById(R.id.man_shequ_spinner)).getItemAtPosition(0));
        }
    }

    @Test
    public void webMapTileLoadsTheMapPage() throws Exception {
        try (Closeable c = StartApp.startStandIns()) {
            Activity map = StartApp.openModule(StartApp.SEEDED_IMSI, "w020502");
            assertEquals(PAGE, shadowOf((WebView) map.findViewById(R.id.bdWebview)).getLastLoadedUrl());
        }
    }

    @Test
    public void markerTileMarksAPointOnTheMapAndReturnsIt() throws Exception {
        try (Closeable c = StartApp.startStandIns()) {
            Activity marker = StartApp.openModule(StartApp.SEEDED_IMSI, "w020503");
            WebView web = (WebView) marker.findViewById(R.id.gps_map_webview);
            assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
            // what the page's buttons call
            WebViewObject page = (WebViewObject) shadowOf(web).getJavascriptInterface("webViewObject");
            page.tagMap();
            shadowOf(Looper.getMainLooper()).idle();
            Intent pick = shadowOf(marker).getNextStartedActivityForResult().intent;
            assertEquals(Map_MarkPos_Activity.class.getName(), pick.getComponent().getClassName());
            shadowOf(marker).receiveResult(pick, 20, new Intent().putExtra("lat", "22.54").putExtra("lng", "113.95"));
            assertEquals("javascript:setLatLng(22.54,113.95)", shadowOf(web).getLastLoadedUrl());
            assertEquals("{\"lng\":113.95,\"lat\":22.54}", page.getArea());
            page.markToDetail();
            assertEquals(20, shadowOf(marker).getResultCode());
            assertEquals("113.95", shadowOf(marker).getResultIntent().getStringExtra("lng"));
        }
    }
}
