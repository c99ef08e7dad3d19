/*
 * Lets the user pick a location by panning a map, then returns the map's center to the caller.
 * onCreate reads latitude from the "QueryY" extra and longitude from "QueryX", in degrees, and
 * opens the map centered there at zoom 15. If either extra is missing, lat and lng keep their
 * default of zero and the map opens at 0,0. confirmPos reads the current center back and returns
 * it in "lng" and "lat" string extras with result code 20.
 */
package welnonor.com.gktapp.map.e511;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.oblerio.android.maps.GeoPoint;
import com.oblerio.android.maps.MapActivity;
import com.oblerio.android.maps.MapController;
import com.oblerio.android.maps.MapView;

import welnonor.com.gktapp.R;

public class Map_MarkPos_Activity extends MapActivity {

    private MapView mapView;
    private MapController mMapController;
    private double lat;
    private double lng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map__mark_pos_);
        /**
         * 初始化头部
         */
        TextView t=((TextView)findViewById(R.id.comm_title_tv));
        t.setText("标注地点");
        findViewById(R.id.comm_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Intent intent=getIntent();
        if(intent.hasExtra("QueryX")&&intent.hasExtra("QueryY")){
            Bundle data=intent.getExtras();
            // QueryY carries latitude and QueryX longitude, so swapping the keys would put the
            // center in the wrong place.
            lat=data.getDouble("QueryY");
            lng=data.getDouble("QueryX");
        }


        mapView = (MapView) findViewById(R.id.mapview);
        mapView.SetMapServerUrl("http://203.0.113.10/vecmap");
        mapView.setBuiltInZoomControls(true);
        // 得到mMapView的控制权,可以用它控制和驱动平移和缩放
        mMapController = mapView.getController();
        // Degrees are scaled to microdegrees and truncated by the int cast, e.g. 39.9042 becomes
        // 39904200.
        GeoPoint point = new GeoPoint((int) (lat * 1000000), (int) (lng * 1000000));
        // 用给定的经纬度构造一个GeoPoint，单位是微度 (度 * 1E6)
        // 设置地图中心点
        mMapController.setCenter(point);
        // 设置地图zoom级别
        mMapController.setZoom(15);
    }

    /**
     * 确定位置按钮
     *
     * @param v
     */
    public void confirmPos(View v) {
        GeoPoint mapCenter = mapView.getMapCenter();
        Intent intent = getIntent();
        // This reverses the scaling in onCreate by dividing by 1e6 as a double, e.g. 116407400
        // gives 116.4074.
        double lC = mapCenter.getLongitudeE6() / 1000000.0;
        double LC = mapCenter.getLatitudeE6() / 1000000.0;
        // The coordinates are sent as strings, so the receiver has to parse them.
        intent.putExtra("lng", lC + "");
        intent.putExtra("lat", LC + "");
        // The launching intent is reused as the result, so its original extras go back to the
        // caller as well.
        setResult(20, intent);
        finish();
    }
}
