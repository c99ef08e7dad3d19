/*
 * Shows inspection task records from a JSON array as markers on a map, shows a record's details in
 * a popup when its marker is tapped, and starts the task screen from that popup. init reads the
 * dataList extra, and load parses a JSON array string into datas once. createSuccessView inflates
 * the layout and sets up mMapview and mMapController. bindDatas then centers on the GPS fix,
 * builds one OverlayItem for each record inside a fixed coordinate box, and installs the overlays.
 * geoList and shownDatas are filled in the same step, so marker i in OverItemT always matches
 * record i. The task screen is started for result with RETURNPARAMS, and a matching result removes
 * the tapped record from datas.
 */
package welnonor.com.gktapp.pointxuncha;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import bpower.mobile.common.BPowerGPSInfo;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.oblerio.android.maps.GeoPoint;
import com.oblerio.android.maps.ItemizedOverlay;
import com.oblerio.android.maps.MapController;
import com.oblerio.android.maps.MapView;
import com.oblerio.android.maps.MyLocationOverlay;
import com.oblerio.android.maps.Overlay;
import com.oblerio.android.maps.OverlayItem;

import welnonor.com.gktapp.R;
import welnonor.com.gktapp.android.CProgressDialog;
import welnonor.com.gktapp.framework.base.BaseActivity;
import welnonor.com.gktapp.framework.base.BaseFragment;
import welnonor.com.gktapp.lib.PublicTools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class CaiJi_XunCha_Map_Activity extends BaseActivity<String, JSONArray> {
    @Bind(R.id.mapview)
    MapView mMapview;
    private OverItemT mOverlay = null; //图层
    private MapController mMapController = null;  //mapcontroller
    private MyLocationOverlay mMyLocation = null; //我的位置
    /**
     * Markers for records inside the coordinate box, index-aligned with shownDatas.
     */
    private List<OverlayItem> geoList;
    /**
     * All parsed records: set once by load and reduced by onActivityResult.
     */
    private JSONArray datas;
    private JSONArray shownDatas;
    private Display display;
    /**
     * Request code passed to startActivityForResult in startDetailsUI and checked again in
     * onActivityResult.
     */
    public static final int RETURNPARAMS = 0x0042;

    @Override
    protected String getActivityKey() {
        return null;
    }

    @Override
    public void setSelectedFragment(BaseFragment selectedFragment) {

    }

    /**
     * Builds the location overlay on the first call with compass and location updates on; later
     * calls return the same instance, which onPause and onResume switch off and on while it
     * exists.
     */
    public MyLocationOverlay getMyLocation() {
        if (mMyLocation == null) {
            mMyLocation = new MyLocationOverlay(this, mMapview);
            mMyLocation.enableCompass();
            mMyLocation.enableMyLocation();
        }
        return mMyLocation;
    }

    @Override
    protected void onPause() {
        if (mMyLocation != null) {
            mMyLocation.disableCompass();
            mMyLocation.disableMyLocation();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mMyLocation != null) {
            mMyLocation.enableCompass();
            mMyLocation.enableMyLocation();
        }
    }

    @Override
    protected String init() {
        return getIntent().getExtras().getString("dataList");
    }

    @Override
    protected void onReError(Exception e) {

    }

    @Override
    public JSONArray load(String param) throws Exception {
        // Parses only while datas is null, so a repeated load returns the current list, including
        // any removals, instead of re-reading param.
        if (datas == null)
            datas = JSON.parseArray(param);
        return datas;
    }

    @Override
    public View createSuccessView() {
        View view = View.inflate(this, R.layout.activity_caiji__xuncha__map, null);
        ButterKnife.bind(this, view);
        mMapview.SetMapServerUrl("http://203.0.113.10/vecmap");
        mMapview.setBuiltInZoomControls(true); //设置启用内置的缩放控件
        // setCenter and bindDatas use mMapController, so this view must be created before
        // bindDatas runs.
        mMapController = mMapview.getController();  //得到mMapView的控制权,可以用它控制和驱动平

        mMapview.setPlaceName(true);
        return view;
    }


    @Override
    protected void bindDatas(JSONArray result) {
        // The count covers every record in result, not only those inside the box below that get
        // markers.
        setTitle("定点巡查任务图" + "(" + result.size() + ")");
        // 获取当前位置
        BPowerGPSInfo gps = new BPowerGPSInfo();
        // Fills gps in place; its Latitude and Longitude become the initial map center.
        PublicTools.getBaiduGps(gps);
        // 将地图中心移动到当前位置
        setCenter(gps.Latitude, gps.Longitude);

        // Ends up holding the last record that passed the box test; the final animateTo uses it.
        JSONObject tempJsonObj = new JSONObject();
        // 按位置设置图标，添加到覆盖物中
        geoList = new ArrayList<OverlayItem>();
        shownDatas = new JSONArray();
        for (int i = 0; i < datas.size(); i++) {
            JSONObject obj = datas.getJSONObject(i);
            double lat = obj.getDouble("目标纬度");
            double lng = obj.getDouble("目标经度");
            // Only points strictly inside this box get a marker; shownDatas keeps their records
            // in marker order for the overlay.
            if (lat > 22.44 && lat < 22.90 && lng > 113.63 && lng < 114.63) {
                //生成一个Geopoint类型的坐标
                GeoPoint p = new GeoPoint((int) (lat * 1e6), (int) (lng * 1e6));
                //再生成一个OverlayItem对象，将GeoPoint传入
                OverlayItem item = new OverlayItem(p, "P1", "point1");
                //向ArrayList中加入坐标
                geoList.add(item);
                // Added in the same step as its marker, keeping shownDatas index i matched to
                // geoList index i.
                shownDatas.add(obj);
                tempJsonObj = obj;
            }
        }
        // Reads geoList and shownDatas, so it must follow the loop.
        addOverlay();
        // 移动至最后一个有效点位
        if (!geoList.isEmpty()) {
            // Degrees become integer microdegrees, e.g. 22.5 gives 22500000; the cast drops any
            // fraction.
            GeoPoint point = new GeoPoint((int) (tempJsonObj.getDouble("目标纬度") * 1e6), (int) (tempJsonObj.getDouble("目标经度") * 1e6));
            mMapController.animateTo(point);
        }
    }


    @Override
    public Display getDisplay() {
        // Looked up once and reused on later calls.
        if (display == null) {
            WindowManager m = getWindowManager();
            display = m.getDefaultDisplay();
        }
        return display;
    }

    private void initMyLocation() {
        List<Overlay> list = mMapview.getOverlays();
        // Added after addOverlay clears the list, so the location overlay follows the marker
        // overlay.
        list.add(getMyLocation());
    }

    /**
     * 将MapController移到我的位置
     *
     * @param view
     */
    public void moveToMyPos(View view) {
        // point stays null until the location overlay has a fix, and then the map is not moved.
        GeoPoint point = mMyLocation.getMyLocation();
        if (point != null) {
            mMapview.getController().animateTo(point);
        }
    }

    /**
     * 方法说明：设置地图的中心点
     * param：latitude,longitude
     */
    private void setCenter(double latitude, double longitude) {
        // E.g. 113.75 becomes 113750000 microdegrees; the zoom level is fixed at 15 on every call.
        GeoPoint point = new GeoPoint((int) (latitude * 1e6), (int) (longitude * 1e6));
        mMapController.setCenter(point);//以设定好的点为地图中心，显示地图
        mMapController.setZoom(15);//设置地图的缩放级别
    }

    //初始化图层
    private void addOverlay() {
        Drawable marker = getResources().getDrawable(R.drawable.event);  //得到需要标在地图上的资源
        // With a null drawable no marker overlay is added, but the location overlay is still added
        // below.
        if (marker != null) {
            mOverlay = new OverItemT(marker, this, geoList, shownDatas, 0, mMapview, getDisplay());
            // Clearing drops the overlays from any earlier call, including the previous marker and
            // location overlays, before re-adding.
            mMapview.getOverlays().clear();
            mMapview.getOverlays().add(mOverlay);
        }
        initMyLocation();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Only the JSON record at the last tapped position is removed; geoList and the overlay are
        // left as they are.
        if (requestCode == RETURNPARAMS && resultCode == 0X0014) {
            // currentPos indexes shownDatas, and the record found there is then removed from
            // datas.
            datas.remove(shownDatas.get(mOverlay.getCurrentPos()));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Marker overlay with one shared popup view: tapping marker i fills the popup from record i of
     * jsonDatas, and the popup's button opens the task screen for that record.
     */
    static class OverItemT extends ItemizedOverlay<OverlayItem> implements Overlay.Snappable {
        private Context mContext = null;    // Context
        /**
         * Static, so it holds the marker from the most recently built overlay, and addItem applies
         * that marker for every instance.
         */
        private static Drawable mMaker = null;  // marker drawable
        private View mPopWindow;
        private JSONArray jsonDatas;
        private int uiType;
        private List<OverlayItem> geoList = new ArrayList<OverlayItem>();
        private MapView mMapView;
        private Display mDisplay;
        /**
         * Index of the last tapped marker, 0 before any tap; read by the button and by the
         * activity.
         */
        private int currentPos;
        private CProgressDialog dialog;
        private boolean isClicked;

        public OverItemT(Drawable marker, Context context, List<OverlayItem> list, JSONArray objs, int type, MapView mapView, Display display) {
            super(mMaker = boundCenterBottom(marker));
            this.mContext = context;
            this.geoList = list;
            this.jsonDatas = objs;
            this.uiType = type;
            this.mMapView = mapView;
            this.mDisplay = display;
            //弹出窗口
            mPopWindow = ((Activity) mContext).getLayoutInflater().inflate(R.layout.popview_poi, null);
            int i = (int) (this.mDisplay.getWidth() * 0.8);
            // Text width is 60% of the display width, e.g. 648 px on a 1080 px display; the height
            // wraps the content.
            ViewGroup.LayoutParams params = new LinearLayout.LayoutParams((int) (this.mDisplay.getWidth() * 0.6), ViewGroup.LayoutParams.WRAP_CONTENT);

            TextView t = ((TextView) mPopWindow.findViewById(R.id.textcontent));
            ((TextView) mPopWindow.findViewById(R.id.textcontent)).setLayoutParams(params);
            // 81: 底部居中
            mMapView.addView(mPopWindow, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, null, 81));
            mPopWindow.setVisibility(View.GONE);

            Button detailsBtn = (Button) mPopWindow.findViewById(R.id.pop_details_btn);
            detailsBtn.setText("执行任务");
            detailsBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPopWindow.setVisibility(View.GONE);
                    // currentPos comes from the most recent onTap(int), so the task opened is the
                    // one shown in the popup.
                    startDetailsUI(currentPos);
                }
            });
            // Runs after geoList is assigned, since size and createItem read it.
            this.populate();
        }

        public int getCurrentPos() {
            return currentPos;
        }

        public View getPopWindow() {
            return mPopWindow;
        }

        public boolean isClicked() {
            return isClicked;
        }

        public void setClicked(boolean clicked) {
            isClicked = clicked;
        }

        @Override
        protected OverlayItem createItem(int i) {
            // Returns the entry from the list the activity passed in; index i lines up with
            // jsonDatas index i.
            return geoList.get(i);
        }

        @Override
        public int size() {
            return geoList.size();
        }

        // 添加一个图标
        public void addItem(OverlayItem item) {
            // Uses the shared static marker and appends to geoList, which is the same list object
            // the activity passed in.
            item.setMarker(mMaker);
            geoList.add(item);
        }

        // 处理item被点击后的动作
        @Override
        protected boolean onTap(int i) {
            // Stored first so the popup button and onActivityResult act on this marker.
            currentPos = i;
            GeoPoint pt = geoList.get(i).getPoint();  // 获取i被点击item的坐标。
            JSONObject obj = jsonDatas.getJSONObject(i);
            StringBuffer tipsSB = new StringBuffer();
            // Each label in the xuncha_pop_list array is also used as a key into the record,
            // giving one bold line per label: label L with value v yields <b>L :</b>v<br>.
            List<String> arrays = Arrays.asList(mContext.getResources().getStringArray(R.array.xuncha_pop_list));
            for (String item : arrays) {
                tipsSB.append("<b>").append(item).append(" :").append("</b>").append(obj.getString(item)).append("<br>");
            }
            //移动锚点
            mMapView.updateViewLayout(mPopWindow, new MapView.LayoutParams(
                    MapView.LayoutParams.WRAP_CONTENT,
                    MapView.LayoutParams.WRAP_CONTENT, pt,
                    81));
            //设置值
            mPopWindow.setVisibility(View.VISIBLE);
            TextView t = ((TextView) mPopWindow.findViewById(R.id.textcontent));
            // The text width is applied again at 60% of the display width on every tap.
            ViewGroup.LayoutParams params = new LinearLayout.LayoutParams((int) (this.mDisplay.getWidth() * 0.6), ViewGroup.LayoutParams.WRAP_CONTENT);
            ((TextView) mPopWindow.findViewById(R.id.textcontent)).setLayoutParams(params);
            ((TextView) mPopWindow.findViewById(R.id.textcontent)).setText(Html.fromHtml(tipsSB.toString()));
            // Pans to the tapped point; returning true reports the tap as handled.
            this.mMapView.getController().animateTo(pt);
            return true;
        }

        /**
         * Flattens the record into key!@!value entries and stops with a toast if the planned start
         * time is still in the future; otherwise it starts CaiJi_XunCha_Event for result with
         * those entries.
         */
        private void startDetailsUI(int i) {
            try {
                StringBuffer sb = new StringBuffer();
                JSONObject obj = jsonDatas.getJSONObject(i);
                Set<String> keys = obj.keySet();
                Iterator<String> iterator = keys.iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    String value = obj.getString(key);
                    sb = sb.append(key).append("!@!").append(value).append("#");
                }
                // Drops the last '#' so the split gives one entry per key, e.g. {a:"1",b:""}
                // becomes a!@!1#b!@! and then [a!@!1, b!@!].
                sb.setLength(sb.length() - 1);
                String queryString = sb.toString();
                String[] queryDatas = queryString.split("#");
                if (queryDatas != null && queryDatas.length > 0) {
                    for (int j = 0; j < queryDatas.length; j++) {
                        // The -1 limit keeps a trailing empty value, so b!@! splits into [b, ""]
                        // and x[1] exists.
                        String[] x = queryDatas[j].split("!@!", -1);
                        if ("计划开始时间".equalsIgnoreCase(x[0])) {
                            String startTime = x[1];
                            SimpleDateFormat sdf;
                            // A value containing 00:00:00 is parsed with its time part; otherwise
                            // only the leading yyyy-MM-dd part is read.
                            if (!TextUtils.isEmpty(startTime) && startTime.contains("00:00:00")) {
                                sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            } else {
                                sdf = new SimpleDateFormat("yyyy-MM-dd");
                            }
                            Date startDate = sdf.parse(startTime);
                            Date nowDate = new Date();
                            // If now is still before the start date, a toast is shown and the
                            // method returns without opening the task screen.
                            if (nowDate.compareTo(startDate) < 0) {
                                PublicTools.displayToast(mContext, "还未到计划开始时间!");
                                return;
                            }
                        }
                    }
                }
                Intent intent2 = new Intent(mContext, CaiJi_XunCha_Event.class);
                // Passes the flattened entries as a String array extra.
                intent2.putExtra("QueryData", queryDatas);
                ((Activity) mContext).startActivityForResult(intent2, RETURNPARAMS);
            } catch (ParseException e) {
                PublicTools.displayToast(mContext, e.toString());
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event, MapView mapView) {
            if (event.getAction() == 1) {
            }
            return super.onTouchEvent(event, mapView);
        }

        @Override
        public boolean onKeyUp(int keyCode, KeyEvent event, MapView mapView) {
            return super.onKeyUp(keyCode, event, mapView);
        }

        @Override
        public boolean onTrackballEvent(MotionEvent event, MapView mapView) {
            return super.onTrackballEvent(event, mapView);
        }

        // 重绘，不绘制阴影
        @Override
        public void draw(Canvas canvas, MapView mapView, boolean shadow) {
            if (!shadow)
                super.draw(canvas, mapView, shadow);
        }

        @Override
        public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
            return super.draw(canvas, mapView, shadow, when);
        }

        @Override
        public boolean onTap(GeoPoint p, MapView mapView) {
            // Hides the popup before the base handling runs; onTap(int) is the only place that
            // makes it visible again for a marker.
            mPopWindow.setVisibility(View.GONE);
            return super.onTap(p, mapView);
        }

    }
}
