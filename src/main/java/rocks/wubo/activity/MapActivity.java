/*
 * Shows a Baidu map that follows the device's location and loads shop markers for the visible area
 * from the server. It also plans walking routes to a shop the user taps. onCreate wires the parts
 * together: location fixes reach MyLocationListener, which stores mlocation and centres the map
 * once. Map load, the locate button and the zoom handler all call initOverlay, which turns the
 * screen bounds into corner strings, queries the server and rebuilds the markers and mMarkerMap. A
 * marker tap looks up mMarkerMap by the marker's title to fill the detail panel and arms the route
 * button. That button searches from mlocation to markerLatlng, and the result is drawn in
 * onGetWalkingRouteResult.
 */
package rocks.wubo.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import rocks.wubo.R;
import rocks.wubo.common.http.api.WuboApi;
import rocks.wubo.common.util.WuboUtil;

public class MapActivity extends SwipeBackActivity implements OnGetRoutePlanResultListener {
    private SwipeBackLayout mSwipeBackLayout;
    @Bind(R.id.bmapView)
    MapView mMapView;
    BaiduMap mBaiduMap;
    @Bind(R.id.btnLocate)
    Button requestLocButton;
    /**
     * The first fix clears this flag, so the map is centred on the user only once and later fixes
     * just move the location dot.
     */
    boolean isFirstLoc = true;// 是否首次定位
    /**
     * Set by the locate button. While it is true, the next finished map movement either reloads
     * markers (zoom 14 or closer) or first zooms to 14. The flag is cleared after that reload.
     */
    boolean isManualLoc = false;
    private MyLocationConfiguration.LocationMode mCurrentMode;
    LocationClient mLocClient;
    @Bind(R.id.btnRoutePlan)
    Button btnRoutePlan;
    @Bind(R.id.rlNameArea)
    RelativeLayout rlNameArea;
    @Bind(R.id.tvShopAddress)
    TextView tvShopAddress;
    @Bind(R.id.tvShopName)
    TextView tvShopName;
    @Bind(R.id.rlDetailDialog)
    RelativeLayout rlDetailDialog;
    public MyLocationListener myLocationListener = new MyLocationListener();

    /**
     * Maps a shop id, which is also each marker's title, to that shop's details. It is null until
     * the first non-empty marker response, and each later non-empty response replaces it rather
     * than merging into it.
     */
    private Map<String, Map<String, Object>> mMarkerMap;
    /**
     * Latest location fix. It stays null until the first fix arrives, and until then the locate
     * and route buttons do nothing.
     */
    BDLocation mlocation;
    private String productId;
    /**
     * Visible bounds as "lon,lat" strings. getLatLngOnScreenBound rewrites them before each marker
     * request.
     */
    String latLngNE;
    String latLngSW;
    /**
     * Position of the last tapped marker. The route button reads it as the walking destination
     * when pressed.
     */
    LatLng markerLatlng;
    WalkingRouteOverlay walkingRouteOverlay;
    RoutePlanSearch mSearch = null;
    RouteLine route = null;
    OverlayManager routeOverlay = null;
    int nodeIndex = -1;
    private TextView popupText = null;

    /**
     * A single icon shared by every shop marker.
     */
    BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(R.mipmap.icon_gcoding);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The Baidu SDK must be initialised before setContentView, because the layout contains
            // the MapView.
            SDKInitializer.initialize(getApplicationContext());

            setContentView(R.layout.activity_map);

            this.mSwipeBackLayout = getSwipeBackLayout();
            WuboUtil.getSwipeBackLayout(this, mSwipeBackLayout);

            // The @Bind fields are null until this call, so nothing above it may use them.
            ButterKnife.bind(this);

            // Falls back to a fixed product id when the intent has no "productId" extra. The
            // intent must still carry an extras bundle.
            productId = getIntent().getExtras().getString("productId", "a19a7899161649fdb3ef003bf304baa7");

            initToolbar();

            mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;

            requestLocButton.setOnClickListener(locateBtnClickListener);

        // 获取地图控件引用
            mBaiduMap = mMapView.getMap();

            //设置初始地图缩放比例
            MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(16.0f);
            mBaiduMap.setMapStatus(msu);

            // 开启定位图层
            mBaiduMap.setMyLocationEnabled(true);

            // 定位初始化
            mLocClient = new LocationClient(this);
            mLocClient.registerLocationListener(myLocationListener);

            LocationClientOption option = new LocationClientOption();
            option.setOpenGps(true); // 打开gps
            option.setCoorType("bd09ll"); // 设置坐标类型
            // Requests a fix every 1000 ms, so MyLocationListener runs about once per second.
            // bd09ll returns coordinates in the map's own system, so fixes can be drawn without
            // conversion.
            option.setScanSpan(1000);
            mLocClient.setLocOption(option);
            mLocClient.start();


            // The load callback fetches the first markers, and the status listener handles zooming
            // after the locate button. The marker and map click listeners show and hide the shop
            // panel.
            mBaiduMap.setOnMapLoadedCallback(mapLoadedCallback);
            mBaiduMap.setOnMapStatusChangeListener(mapStatusChangeListener);
            mBaiduMap.setOnMarkerClickListener(markerClickListener);
            mBaiduMap.setOnMapClickListener(mapClickListener);

            // 初始化搜索模块，注册事件监听
            mSearch = RoutePlanSearch.newInstance();
            // Walking results come back to onGetWalkingRouteResult on this activity.
            mSearch.setOnGetRoutePlanResultListener(this);
    }

    @Override
    protected void onPause() {
        // The MapView must be paused and resumed together with the activity.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // 退出时销毁定位
        mLocClient.stop();
        // 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        // The MapView is destroyed only after location updates stop and the location layer is off,
        // so no new fix is drawn on a destroyed map.
        mMapView.onDestroy();
        mMapView = null;
        super.onDestroy();
    }

    private void initToolbar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView mToolBarTextView = (TextView) findViewById(R.id.text_view_toolbar_title);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mToolbar.setNavigationIcon(R.mipmap.btn_back);
        //设置返回按钮点击动作
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                // scrollToFinishActivity closes the page with the swipe-back slide.
                scrollToFinishActivity();
            }
        });

        mToolBarTextView.setText(getString(R.string.title_activity_map));
    }



    //定位SDK监听函数
    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // map view 销毁后不在处理新接收的位置
            if (location == null || mMapView == null)
                return;

            //保存上一次
            mlocation = location;

            // Direction is fixed at 100 rather than read from the fix, so the location arrow
            // always points the same way.
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .direction(100)
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);
            // 是否首次定位
            if (isFirstLoc) {
                // This pan does not reload markers, because isManualLoc is still false. The
                // markers stay those of the view at load time until the locate button is pressed.
                isFirstLoc = false;
                LatLng ll = new LatLng(location.getLatitude(),
                        location.getLongitude());
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
                mBaiduMap.animateMapStatus(u);
            }
        }

    }

    //定位点击事件
    View.OnClickListener locateBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mlocation == null) return;
            isManualLoc = true;
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(new LatLng(mlocation.getLatitude(),
                    mlocation.getLongitude()));
            mBaiduMap.animateMapStatus(u);
            // The status is read as soon as the pan is requested, so markers are queried for the
            // current view at once. mapStatusChangeListener queries again when the movement
            // finishes.
            MapStatus ms = mBaiduMap.getMapStatus();
            //地图刷新
            initOverlay(ms);
        }
    };

    // 地图状态加载完毕
    BaiduMap.OnMapLoadedCallback mapLoadedCallback = new BaiduMap.OnMapLoadedCallback() {
        @Override
        public void onMapLoaded() {
            // 获取地图范围
            MapStatus ms = mBaiduMap.getMapStatus();
            //地图刷新
            initOverlay(ms);
        }

    };

    // 地图状态中
    BaiduMap.OnMapStatusChangeListener mapStatusChangeListener = new BaiduMap.OnMapStatusChangeListener() {
        @Override
        public void onMapStatusChangeStart(MapStatus status) {
        }

        @Override
        public void onMapStatusChange(MapStatus status) {
        }

        @Override
        public void onMapStatusChangeFinish(MapStatus status) {
            if (isManualLoc) {
                // Example: a locate tap at zoom 12 starts zoomTo(14). That animation ends here
                // again with zoom 14, which reloads the markers and clears the flag.
                if (status.zoom >= 14f) {
                    initOverlay(status);
                    isManualLoc = false;
                } else {
                    MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(14f);
                    mBaiduMap.animateMapStatus(u);
                }
            }
        }
    };

    /*
        地图重新刷新marker，调用MapNearby接口
     */
    public void initOverlay(MapStatus ms) {
        //获得地图显示范围
        getLatLngOnScreenBound(ms);

        //调用MapNearby接口
        final String requestNE = latLngNE;
        // The request is asynchronous, so its callbacks can run after newer calls have rewritten
        // latLngNE. Two requests for the same bounds both pass the check, and each rebuilds the
        // markers.
        WuboApi.mapNearBy(productId, latLngNE, latLngSW, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // 之后已按新的地图范围请求过，丢弃旧范围的迟到结果
                if (!requestNE.equals(latLngNE)) return;
                try {
                    String resultString = new String(responseBody, "UTF-8");

                    System.out.println("地图MapActivity：" + resultString);

                    JSONTokener jsonTokener = new JSONTokener(resultString);
                    JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                    // Only an rtCode of 1100011 is handled as success. Any other code shows the
                    // server's rtMsg and leaves the current markers in place.
                    if (jsonObject.getInt("rtCode") == 1100011){
                        JSONArray jArray = jsonObject.getJSONArray("content");
                        // An empty list only shows a toast and does not clear the map, so the
                        // previous markers and mMarkerMap remain.
                        if (jArray.length() > 0) {
                            // Old overlays are cleared and the id map is recreated before the
                            // loop, so markers and map entries match. A JSONException part way
                            // through leaves only the shops parsed so far.
                            mBaiduMap.clear();
                            mMarkerMap = new HashMap<String, Map<String, Object>>();

                            for(int i=0; i<jArray.length(); i++) {
                                JSONObject jObj = jArray.getJSONObject(i);
                                PackageMarkerMap(jObj);
                            }
                        }else {
                            Toast.makeText(getApplicationContext(), getString(R.string.no_review), Toast.LENGTH_SHORT).show();
                        }
                    }
                    else {
                        Toast.makeText(getApplicationContext(), jsonObject.getString("rtMsg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                } catch (JSONException e) {
                    // A malformed body gets the same message as a network failure.
                    Toast.makeText(getApplicationContext(), "服务器连接异常，请稍后再试", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A NullPointerException raised while showing the toast is ignored.
                try{
                    Toast.makeText(getApplicationContext(), "服务器连接异常，请稍后再试", Toast.LENGTH_SHORT).show();
                }
                catch(NullPointerException ne) {

                }
            }
        });

    }


    /**
     * 路线规划结果事件处理
     */
    @Override
    public void	onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {
        //获取步行线路规划结果
        if (walkingRouteResult == null || walkingRouteResult.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(getApplicationContext(), "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
            return;
        }
        if (walkingRouteResult.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
            //起终点可能有歧义，需要选择具体的起终点
            return;
        }

        if (walkingRouteResult.error == SearchResult.ERRORNO.NO_ERROR) {
            nodeIndex = -1;

            // Only the first returned route line is drawn, and route and routeOverlay keep
            // references to it.
            route = walkingRouteResult.getRouteLines().get(0);
            walkingRouteOverlay = new WalkingRouteOverlay(mBaiduMap);
            // Marker taps stay with the shop marker listener, so another shop can still be chosen.
            mBaiduMap.setOnMarkerClickListener(markerClickListener);
            routeOverlay = walkingRouteOverlay;
            walkingRouteOverlay.setData(walkingRouteResult.getRouteLines().get(0));
            walkingRouteOverlay.addToMap();
            // zoomToSpan moves the camera to fit the whole route. Because isManualLoc is false,
            // this move does not reload markers.
            walkingRouteOverlay.zoomToSpan();
        }
    }

    /**
     * Only walking searches are issued here, so this callback and the driving one are empty.
     */
    @Override
    public void	onGetTransitRouteResult(TransitRouteResult transitRouteResult) {
        //获取公交换乘路径规划结果
    }

    @Override
    public void	onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {
        //获取驾车线路规划结果
    }

    /*
        封装成Map，key是id，val是id、shopName、shopAddress、lon、lat
     */
    private void PackageMarkerMap(JSONObject jObj) throws JSONException {
        LatLng ll;
        MarkerOptions mo;

        // The id also becomes the marker title, which the click listener uses to find this shop. A
        // repeated id adds a second marker, but its map entry overwrites the first, so both
        // markers show the later shop.
        String id = (String)jObj.get("id");

        // Marker
        ll =  new LatLng((Double)jObj.get("lat"), (Double)jObj.get("lon"));

        // 展示覆盖物
        mo = new MarkerOptions()
                .position(ll)// 设置marker的位置
                .icon(bd)// 设置marker图标
                .zIndex(9)// 设置marker所在层级
                .draggable(false)// 设置手势拖拽
                .title(id);

        // 添加到地图上
        mBaiduMap.addOverlay(mo);

        // Only these five fields are kept; the click listener reads shopName and shopAddress.
        Map<String, Object> map = new HashMap<>();
        map.put("id", id);
        map.put("lon", jObj.get("lon"));
        map.put("lat", jObj.get("lat"));
        map.put("shopName", jObj.get("shopName"));
        map.put("shopAddress", jObj.get("shopAddress"));

        mMarkerMap.put(id, map);
    }

    //获取地图显示范围
    private void getLatLngOnScreenBound(MapStatus ms) {
        // Example: a north-east corner at longitude 116.42, latitude 39.93 gives latLngNE
        // "116.42,39.93". The south-west corner is formatted the same way.
        LatLngBounds b = ms.bound;
        latLngNE = String.valueOf(b.northeast.longitude) + "," + String.valueOf(b.northeast.latitude);
        latLngSW = String.valueOf(b.southwest.longitude) + "," + String.valueOf(b.southwest.latitude);
    }


    /*
        Marker点击事件
     */
    BaiduMap.OnMarkerClickListener markerClickListener = new BaiduMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {
            try {
                // The title set in PackageMarkerMap is the key. If a marker has no entry, or the
                // tap comes before mMarkerMap exists, the NullPointerException is swallowed below:
                // no panel is shown, but the tap is still consumed.
                String id = marker.getTitle();
                String shopName = (String)mMarkerMap.get(id).get("shopName");
                String shopAddress = (String)mMarkerMap.get(id).get("shopAddress");

                // Stored for the route button, which reads it when pressed rather than when the
                // listener is set up.
                markerLatlng = marker.getPosition();
                //更新地图，移动到Marker中心
                MapStatusUpdate u = MapStatusUpdateFactory
                        .newLatLng(markerLatlng);
                mBaiduMap.animateMapStatus(u);


                tvShopName.setText(shopName);
                tvShopAddress.setText(shopAddress);
                // The panel stays visible until the user taps empty map, which mapClickListener
                // handles.
                rlDetailDialog.setVisibility(View.VISIBLE);

                //路线规划按钮
                setupRoutePlanButton();


            }catch (NullPointerException ne){

            }
            // Returning true marks the tap as handled.
            return true;
        }
    };

    /*
        地图点击，关闭弹窗
     */
    BaiduMap.OnMapClickListener mapClickListener = new BaiduMap.OnMapClickListener()
    {
        @Override
        public void onMapClick(LatLng latLng)
        {
            // INVISIBLE hides the panel but keeps its layout space, unlike GONE.
            rlDetailDialog.setVisibility(View.INVISIBLE);
        }

        @Override
        public boolean onMapPoiClick(MapPoi mapPoi)
        {
            // Returning false leaves POI taps to the map's default handling.
            return false;
        }
    };

    /*
        路线规划按钮，点击事件
     */
    private void setupRoutePlanButton(){
        // Each marker tap replaces the previous listener. The listener reads mlocation and
        // markerLatlng when clicked, so it always routes to the most recently tapped marker.
        btnRoutePlan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mlocation == null) return;
                PlanNode stNode = PlanNode.withLocation(new LatLng(mlocation.getLatitude(),
                        mlocation.getLongitude()));
                PlanNode enNode = PlanNode.withLocation(markerLatlng);

                mSearch.walkingSearch((new WalkingRoutePlanOption())
                        .from(stNode).to(enNode));

                // The previous route is removed as soon as a new search starts. The new route is
                // drawn only if onGetWalkingRouteResult succeeds, so a failed search leaves no
                // route on the map.
                if (walkingRouteOverlay != null) walkingRouteOverlay.removeFromMap();
            }
        });
    }
}
