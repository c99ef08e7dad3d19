/*
 * Shows one location on a map and offers navigation to it. onCreate reads the "lat" and "lng"
 * double extras into static fields, centers the map there at zoom 11, and then adds two overlays:
 * a single pin built from those same statics, and a my-location overlay with a compass. The order
 * matters: OverItemT reads the statics in its constructor, and addOverlay clears every overlay, so
 * it must run before initMyLocation. onResume and onPause switch location and compass updates on
 * and off. The navigation button converts the point with GPSConvetor.gcj2bd and hands it to
 * PublicTools.jupm2mapApp.
 */
package welnonor.com.gktapp.map.e511;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.oblerio.android.maps.GeoPoint;
import com.oblerio.android.maps.ItemizedOverlay;
import com.oblerio.android.maps.MapActivity;
import com.oblerio.android.maps.MapController;
import com.oblerio.android.maps.MapView;
import com.oblerio.android.maps.MyLocationOverlay;
import com.oblerio.android.maps.Overlay;
import com.oblerio.android.maps.OverlayItem;

import welnonor.com.gktapp.R;
import welnonor.com.gktapp.lib.GPSConvetor;
import welnonor.com.gktapp.lib.PublicTools;

import java.util.ArrayList;
import java.util.List;

public class Map_Show_Activity extends MapActivity implements View.OnClickListener {

    private MapView mapView;
    private MapController mMapController;

    /**
     * These are static so that the static nested OverItemT can read them. They outlive the
     * activity, so an intent without both extras shows the previous screen's point, or 0,0 the
     * first time.
     */
    private static double lat;
    private static double lng;
    private MyLocationOverlay mMyLocation; //自己位置

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_show);
        Intent intent = getIntent();
        if (intent.hasExtra("lng") && intent.hasExtra("lat")) {
            Bundle data = intent.getExtras();
            lat = data.getDouble("lat");
            lng = data.getDouble("lng");
        }

        Button btn_navigation= (Button) findViewById(R.id.navigation_btn);
        btn_navigation.setOnClickListener(this);

        mapView = (MapView) findViewById(R.id.mapview);
        mapView.SetMapServerUrl("http://203.0.113.10/vecmap");
        mapView.setBuiltInZoomControls(true);
        // 得到mMapView的控制权,可以用它控制和驱动平移和缩放
        mMapController = mapView.getController();
        // The point is in microdegrees, degrees times 1e6, truncated by the int cast.
        GeoPoint point = new GeoPoint((int) (lat * 1000000), (int) (lng * 1000000));
        // 用给定的经纬度构造一个GeoPoint，单位是微度 (度 * 1E6)
        // 设置地图中心点
        mMapController.setCenter(point);
        // 设置地图zoom级别
        mMapController.setZoom(11);
        init();

        // 添加点阵图标
        addOverlay();

        //初始化我的位置挂件
        initMyLocation();
    }

    private void init() {

    }

    private void addOverlay() {
        Drawable marker = getResources().getDrawable(R.drawable.pin2); //得到需要标在地图上的资源
        mOverlay = new OverItemT(marker, this);
        // Clearing drops every overlay already on the map, which is why initMyLocation has to add
        // its overlay afterwards.
        mapView.getOverlays().clear();
        mapView.getOverlays().add(mOverlay);               //添加ItemizedOverlay实例到mMapView
    }

    /**
     * 初始化我的位置图层
     */
    private void initMyLocation() {
        List<Overlay> overlays = mapView.getOverlays();
        mMyLocation = new MyLocationOverlay(this, mapView);
        mMyLocation.enableCompass();
        mMyLocation.enableMyLocation();
        overlays.add(mMyLocation);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mMyLocation is created in onCreate, which always runs before onResume, so it is non-null
        // here.
        mMyLocation.enableCompass();
        mMyLocation.enableMyLocation();
    }

    @Override
    protected void onPause() {
        // Updates are stopped before super.onPause so location and compass tracking do not keep
        // running while the screen is hidden.
        mMyLocation.disableMyLocation();
        mMyLocation.disableCompass();
        super.onPause();
    }

    /**
     * Keeps the pins as OverlayItems in GeoList. ItemizedOverlay reads them through size() and
     * createItem(i) after populate() is called. The constructor adds one item at the static
     * lat/lng.
     */
    static class OverItemT extends ItemizedOverlay<OverlayItem> implements Overlay.Snappable {
        /**
         * The marker is static and therefore shared, so addItem uses whichever marker the most
         * recently built overlay stored.
         */
        private static Drawable mMaker = null;
        private List<OverlayItem> GeoList = new ArrayList<OverlayItem>();

        public OverItemT(Drawable defaultMarker, Context context) {
            // boundCenterBottom sets the drawable's bounds so its bottom-center sits on the point,
            // putting the pin tip on the location. The bounded drawable is what gets stored in
            // mMaker.
            super(defaultMarker = boundCenterBottom(defaultMarker));
            mMaker = defaultMarker;
            GeoPoint p1 = new GeoPoint((int) (lat * 1000000), (int) (lng * 1000000));
            GeoList.add(new OverlayItem(p1, "P1", "point1")); // 往ArrayList中加Maker。
            // populate runs after the item is added so the overlay picks up size() and createItem
            // for the item it now holds.
            this.populate();
        }

        @Override
        protected OverlayItem createItem(int i) {
            return GeoList.get(i);
        }

        @Override
        public int size() {
            return GeoList.size();
        }

        /**
         * Unlike the constructor, addItem does not call populate, and it gives the item the shared
         * static marker.
         */
        public void addItem(OverlayItem item) {
            item.setMarker(mMaker);
            GeoList.add(item);
        }

        @Override
        protected boolean onTap(int index) {
            GeoList.get(index).getPoint(); // 这个函数可取得GeoList调入的值。
            // Returning true marks the tap as handled.
            return true;
        }

        @Override
        public boolean onTouchEvent(MotionEvent e, MapView mapView) {
            if (e.getAction() == MotionEvent.ACTION_DOWN) {
            }
            return super.onTouchEvent(e, mapView);
        }

        @Override
        public boolean onKeyUp(int keyCode, KeyEvent event, MapView mapView) {
            return super.onKeyUp(keyCode, event, mapView);
        }

        @Override
        public boolean onTrackballEvent(MotionEvent event, MapView mapView) {
            return super.onTrackballEvent(event, mapView);
        }

        @Override
        public void draw(Canvas canvas, MapView mapView, boolean shadow) {
            super.draw(canvas, mapView, shadow);
        }

        @Override
        public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
            return super.draw(canvas, mapView, shadow, when);
        }

        @Override
        public boolean onTap(GeoPoint p, MapView mapView) {
            return super.onTap(p, mapView);
        }
    }

    /**
     * Holds the pin overlay that addOverlay creates.
     */
    private OverItemT mOverlay;
    private View mPopView = null;


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.navigation_btn:
                try {
                    // gcj2bd receives lng first, and its result is passed on in reverse index
                    // order, gps[1] then gps[0].
                    double[] gps=GPSConvetor.gcj2bd(lng,lat);
                    PublicTools.jupm2mapApp(this, gps[1], gps[0]);
                } catch (Exception e) {
                    // Any exception from the conversion or the app launch ends up here and shows a
                    // toast instead of crashing.
                    PublicTools.displayToast(this, "调用地图应用失败,请确认已安装百度地图等应用");
                }
                break;
        }
    }
}
