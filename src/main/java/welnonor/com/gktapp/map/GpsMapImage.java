/*
 * Keeps one point as lat and lng and shows it on a WebView page. The page calls this activity's
 * public methods through WebViewObject: setGPS and onActivityResult change the point, refreshMap
 * pushes it back into the page, getArea hands it to the page as JSON, and markToFeitian and
 * markToDetail end the activity with it.
 */
package welnonor.com.gktapp.map;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.alibaba.fastjson.JSONObject;

import bpower.mobile.android.BPowerBaseActivity;
import welnonor.com.gktapp.R;
import welnonor.com.gktapp.lib.PublicTools;
import welnonor.com.gktapp.lib.WebViewObject;
import welnonor.com.gktapp.map.e511.Map_MarkPos_Activity;

/**
 * Map page (html/overlay.html) in a WebView, driven from the page through WebViewObject. Holds one
 * point (extras lng/lat, doubles); the page sets it with setGPS, and tagMap lets the user pick it on
 * Map_MarkPos_Activity. markToFeitian and markToDetail return it like Map_MarkPos_Activity does
 * (result 20, String extras lng/lat).
 */
public class GpsMapImage extends BPowerBaseActivity {
    /**
     * Request code that onActivityResult matches to accept the point picked on
     * Map_MarkPos_Activity.
     */
    private static final int TAGMAP = 1;

    private WebViewObject webViewObject;
    private double lat;
    private double lng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gps_map_image);
        Intent intent = getIntent();
        // A missing extra leaves the coordinate at 0.0.
        lat = intent.getDoubleExtra("lat", 0);
        lng = intent.getDoubleExtra("lng", 0);
        webViewObject = new WebViewObject(this, new Handler(), R.id.gps_map_webview,
                intent.getStringExtra("data"), intent.getStringExtra("callformtype"));
        webViewObject.initWebView();
        webViewObject.webView.loadUrl("file://" + PublicTools.INNER_BPOWER + "html/overlay.html");
    }

    /**
     * Takes the point from the page as JSON {"lng":..,"lat":..} and shows it.
     */
    public void setGPS(String sObj) {
        // A key that is absent reads as 0, so the point moves to 0,0 on that axis; text that is
        // not JSON makes parseObject throw before anything changes.
        JSONObject gps = JSONObject.parseObject(sObj);
        lng = gps.getDoubleValue("lng");
        lat = gps.getDoubleValue("lat");
        refreshMap();
    }

    public void refreshMap() {
        // Latitude goes first in the script call, e.g. setLatLng(30.5,114.3), using
        // Double.toString for each number.
        webViewObject.webView.loadUrl("javascript:setLatLng(" + lat + "," + lng + ")");
    }

    /**
     * Produces e.g. {"lng":114.3,"lat":30.5} for the page to read back.
     */
    public String getArea() {
        JSONObject gps = new JSONObject();
        gps.put("lng", lng);
        gps.put("lat", lat);
        return gps.toJSONString();
    }

    public void tagMap() {
        Intent intent = new Intent(this, Map_MarkPos_Activity.class);
        // QueryX carries the longitude and QueryY the latitude, sent as doubles.
        intent.putExtra("QueryX", lng);
        intent.putExtra("QueryY", lat);
        startActivityForResult(intent, TAGMAP);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result 20 with data is taken; any other result leaves the point as it was.
        // Double.valueOf throws if either extra is missing or is not a number.
        if (requestCode == TAGMAP && resultCode == 20 && data != null) {
            lng = Double.valueOf(data.getStringExtra("lng"));
            lat = Double.valueOf(data.getStringExtra("lat"));
            refreshMap();
        }
    }

    public void markToFeitian() {
        returnPosition();
    }

    public void markToDetail() {
        returnPosition();
    }

    private void returnPosition() {
        Intent intent = getIntent();
        // The launching intent is reused, so its original extras go back with the caller along
        // with the new String coordinates, e.g. "114.3".
        intent.putExtra("lng", lng + "");
        intent.putExtra("lat", lat + "");
        setResult(20, intent);
        finish();
    }
}
