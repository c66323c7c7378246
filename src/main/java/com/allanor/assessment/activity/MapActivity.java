/*
 * Lets the user pick a point on a Baidu map and returns it to the caller as a PoiInfo. initViews
 * reads an optional "range" extra as the search radius, builds the map, list, geocoder and POI
 * search, and then initLocation starts a location request. A location fix, a tap on the map or a
 * tap on a labelled map POI each set currentLocation and address and start a nearby search for
 * page 0. onGetPoiResult puts a row for the current point ahead of each page of results and
 * replaces or extends the list, while onLoadMore and onRefresh search again around currentLocation
 * using the pageIndex it keeps. Tapping a row puts that PoiInfo into the launching intent as
 * "poiInfo", sets RESULT_OK and goes back.
 */
package com.allanor.assessment.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import app.poi.PoiAdapter;
import app.util.ListUtils;
import app.util.ParamMap;
import app.util.StringUtils;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.allanor.assessment.R;
import com.allanor.assessment.base.BaseActivity;
import com.allanor.assessment.base.interfaces.Layout;
import com.allanor.assessment.base.interfaces.StartBar;
import com.allanor.assessment.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图详情
 */

@Layout(R.layout.activity_map)
@StartBar(true)
public class MapActivity extends BaseActivity implements XListView.XListViewListener {

    public MapView mapView = null;
    public LocationClient locationClient = null;
    public XListView listView;
    /**
     * Next page number to request. searchNearbyPois sets it to 0 for a fresh search, and
     * onGetPoiResult increments it after each non-empty page, so after the first answer onLoadMore
     * asks for page 1.
     */
    public int pageIndex;
    /**
     * Radius handed to PoiNearbySearchOption. initViews sets it to 100 and replaces it with the
     * "range" extra when that parses as an integer.
     */
    public int radius;
    /**
     * The intent that started this screen. onPoiItemClick puts the chosen POI into it and hands it
     * back through setResult.
     */
    public Intent intent;
    public BaiduMap baiduMap;
    public GeoCoder geoCoder;
    public PoiAdapter adapter;
    public PoiInfo selectedPoi;
    /**
     * Centre of the current search and the location given to the leading row. It is set by the
     * location callback, a map tap or a map POI tap, and onLoadMore and onRefresh search around it
     * again.
     */
    public LatLng currentLocation;
    /**
     * Address given to the leading row: the located address string, the reverse-geocoded address,
     * or the tapped map POI's name.
     */
    public String address;
    public PoiSearch poiSearch;

    //定位结果监听，异步获取定位结果
    public LocationReceiver locationReceiver = new LocationReceiver();

    /**
     * Takes the location SDK's answer, shows it as the map's location data, records point and
     * address, and starts a fresh search there.
     */
    public class LocationReceiver extends BDAbstractLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null fix, or one arriving after onDestroy has set mapView to null, is ignored, so
            // nothing touches a destroyed map.
            if (location == null || mapView == null) {
                return;
            }
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(location.getDirection())
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            baiduMap.setMyLocationData(locData);
            currentLocation = new LatLng(location.getLatitude(), location.getLongitude());
            address = location.getAddrStr();
            // Page 0 resets pageIndex, so the answer replaces the list instead of being appended.
            searchNearbyPois(currentLocation, 0);
        }
    }


    @Override
    public void initData(ParamMap data) {

    }

    @Override
    public void initViews() {
        RelativeLayout backHead = findLayoutId(R.id.back_head);
        // Moves the header below the status bar by using the status bar's height as its top
        // margin. The cast expects the header's layout params to be RelativeLayout.LayoutParams.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) backHead.getLayoutParams();
        int statusBarHeight = getStatusBarHeight();
        params.setMargins(0, statusBarHeight, 0, 0);
        backHead.setLayoutParams(params);
        intent = getIntent();
        radius = 100;
        String range = intent.getStringExtra("range");
        // A missing, empty or non-numeric "range" leaves the radius at 100. A parse failure is
        // only printed.
        if (StringUtils.isNotEmpty(range)) {
            try {
                radius = Integer.parseInt(range);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //获取地图控件引用
        mapView = findLayoutId(R.id.bmapView);
        listView = findLayoutId(R.id.mapListView);
        // onViewClick handles clicks on this button by going back.
        findLayoutId(R.id.buttonCancel, true);
        adapter = new PoiAdapter(this, new ArrayList<>(), R.layout.item_map_layout);
        listView.setAdapter(adapter);
        //禁用上拉加载
        listView.setXListViewListener(this);
        // Both pull gestures start off. resetPullState turns them on again once the first search
        // is sent.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        baiduMap = mapView.getMap();
        //开启定位
        baiduMap.setMyLocationEnabled(true);
        geoCoder = GeoCoder.newInstance();
        locationClient = new LocationClient(getApplicationContext());
        baiduMap.setOnMapClickListener(mapClickListener);
        poiSearch = PoiSearch.newInstance();
        // initLocation uses locationClient, baiduMap and poiSearch, so it must run after all three
        // are created above.
        initLocation();
        listView.setOnItemClickListener((parent, view, position, id) -> onPoiItemClick(parent, view, position, id));
    }

    /**
     * 地图事件监听器
     */
    public BaiduMap.OnMapClickListener mapClickListener = new BaiduMap.OnMapClickListener() {
        @Override
        public void onMapClick(final LatLng point) {
            // A tap on the map becomes the new current point. The POI search starts once reverse
            // geocoding has answered, so its first row carries this point's address.
            currentLocation = point;
            // 构造定位数据
            MyLocationData locData = new MyLocationData.Builder()
                    .latitude(point.latitude)
                    .longitude(point.longitude).build();
            // 设置定位数据
            baiduMap.setMyLocationData(locData);
            reverseGeocode(point.longitude, point.latitude, new OnGetGeoCoderResultListener() {
                @Override
                public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

                }

                @Override
                public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
                    // If geocoding fails or returns nothing, address keeps its previous value, and
                    // the search for the tapped point still runs.
                    if (reverseGeoCodeResult != null && reverseGeoCodeResult.error == SearchResult.ERRORNO.NO_ERROR) {
                        address = reverseGeoCodeResult.getAddress();
                    }
                    searchNearbyPois(point, 0);
                }
            });
        }

        // A tap on a labelled map POI skips geocoding. The POI's own name becomes the address and
        // the search starts at once.
        @Override
        public void onMapPoiClick(MapPoi poi) {//点击底图 POI 回调
            LatLng latLng = poi.getPosition();
            MyLocationData locData = new MyLocationData.Builder()
                    .latitude(latLng.latitude)
                    .longitude(latLng.longitude).build();
            // 设置定位数据
            baiduMap.setMyLocationData(locData);
            currentLocation = latLng;
            address = poi.getName();
            searchNearbyPois(latLng, 0);
        }
    };

    /**
     * 逆地理编码，传入经纬度，异步返回对应的地理信息描述，也就是地址。
     *
     * @param longitude 经度
     * @param latitude  纬度
     */
    public void reverseGeocode(double longitude, double latitude, OnGetGeoCoderResultListener listener) {
        // The listener is set on the shared geoCoder before each request, so the answer reaches
        // the listener that this caller passed in.
        geoCoder.setOnGetGeoCodeResultListener(listener);
        // LatLng takes latitude first, while this method takes longitude first, so the two values
        // swap places here.
        LatLng latLng = new LatLng(latitude, longitude);
        ReverseGeoCodeOption reverseGeoCodeOption = new ReverseGeoCodeOption().location(latLng);
        geoCoder.reverseGeoCode(reverseGeoCodeOption);
    }

    /**
     * 开始检索
     *
     * @param target  检索中心点
     * @param pageNum 页码，为0时重置分页
     */
    public final void searchNearbyPois(LatLng target, int pageNum) {
        // Any other page number keeps pageIndex. onGetPoiResult uses that value to choose between
        // appending and replacing.
        if (pageNum == 0) {
            pageIndex = 0;
        }
        // Turns both pull gestures back on before every search. onGetPoiResult turns load-more off
        // again when a page comes back short.
        resetPullState();
        // The keywords are separated by "$". A page holds 10 results; onGetPoiResult counts them
        // with its added first row, so fewer than 11 rows mean the last page.
        PoiNearbySearchOption option = new PoiNearbySearchOption().keyword("写字楼$银行$酒店$超市$饭店$医院$停车场$电影院$KTV$住宅")
                .location(target).pageNum(pageNum).pageCapacity(10).radius(radius);
        poiSearch.searchNearby(option);
    }

    /**
     * Turns on pull-to-refresh and load-more, and does nothing while listView is still null.
     */
    public final void resetPullState() {
        if (listView != null) {
            listView.setPullRefreshEnable(true);
            listView.setPullLoadEnable(true);
        }
    }

    public OnGetPoiSearchResultListener poiSearchListener = new OnGetPoiSearchResultListener() {
        @Override
        public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
        }

        @Override
        public void onGetPoiDetailResult(PoiDetailSearchResult poiDetailSearchResult) {
        }

        @Override
        public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {
        }

        @Override
        public void onGetPoiResult(PoiResult poiResult) {
            List<PoiInfo> allPoi = poiResult.getAllPoi();
            // An empty or missing result list returns early, leaving the adapter, pageIndex and
            // the pull flags unchanged.
            if (ListUtils.isEmpty(allPoi)) {
                return;
            }
            // A row for the current point, with its address and location, goes to index 0 of every
            // page. A load-more page therefore adds another such row.
            PoiInfo currentPoi = new PoiInfo();
            currentPoi.setAddress(address);
            currentPoi.setLocation(currentLocation);
            allPoi.add(0, currentPoi);
            int length = allPoi.size();
            if (length > 0) {
                // pageIndex above 0 marks a load-more answer. For example, after the first page
                // pageIndex is 1, so the next answer is appended.
                if (pageIndex > 0) {
                    adapter.addData(allPoi);// 加载更多，追加数据
                } else {
                    adapter.setData(allPoi);// 首页，替换数据
                }
                pageIndex++;
                // A full page of 10 plus the added row gives 11, which keeps load-more on. 7
                // results give 8 rows, which turns it off.
                if (length < 11) {//此时不能再加载更多
                    listView.setPullLoadEnable(false);
                }
            }
        }
    };

    /**
     * Ends the list's refresh state. onRefresh schedules this call 2 seconds after sending the
     * search, whether or not results have arrived.
     */
    private void stopRefreshing() {
        if (listView != null) {
            listView.stopRefresh();
        }
    }

    /**
     * Ends the list's load-more state. onLoadMore schedules this call 2 seconds after sending the
     * search.
     */
    private void stopLoadingMore() {
        if (listView != null) {
            listView.stopLoadMore();
        }
    }

    /**
     * 配置定位SDK参数
     */
    public final void initLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，设置定位模式，高精度，低功耗，仅设备
        option.setScanSpan(0);//可选，设置发起定位请求的间隔，int类型，单位ms
        // Address information is requested so that getAddrStr in LocationReceiver has text for the
        // leading row.
        option.setIsNeedAddress(true);//可选，设置是否需要地址信息
        option.setOpenGps(true);// 可选，设置是否使用gps
        option.setLocationNotify(true);// 可选，设置是否当GPS有效时按照1S/1次频率输出GPS结果
        option.setIsNeedLocationDescribe(true);// 可选，是否需要位置描述信息
        option.setIsNeedLocationPoiList(true);// 可选，是否需要周边POI信息
        option.setIgnoreKillProcess(false);//可选，设置停止定位时是否忽略结束定位服务进程
        option.SetIgnoreCacheException(false);// 可选，设置是否忽略缓存异常
        option.setEnableSimulateGps(false);//可选，设置是否需要过滤GPS仿真结果

        locationClient.setLocOption(option);
        // The listener is registered before start so that the first fix reaches LocationReceiver.
        locationClient.registerLocationListener(locationReceiver);
        locationClient.start();

        //设置定位图层显示模式
        MyLocationConfiguration locationConfig =
                new MyLocationConfiguration(MyLocationConfiguration.LocationMode.FOLLOWING, true, null);
        // FOLLOWING mode makes the map follow the location data. Map taps also set that data, so
        // the view moves with the chosen point.
        baiduMap.setMyLocationConfiguration(locationConfig);
        //定义地图级别
        MapStatus.Builder builder = new MapStatus.Builder();
        // The map starts at zoom 18 before any location has arrived.
        builder.zoom(18.0f);
        baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));

        //注册检索监听
        poiSearch.setOnGetPoiSearchResultListener(poiSearchListener);
    }

    @Override
    public void setEvents() {
    }

    @Override
    public void onViewClick(View v) {
        if (v.getId() == R.id.buttonCancel) {
            onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        //退出时停止定位
        if (locationClient != null) {
            // Location stops first so that LocationReceiver gets no more fixes. Setting mapView to
            // null afterwards makes any late callback return early.
            locationClient.stop();
        }
        //关闭定位图层
        if (baiduMap != null) {
            baiduMap.setMyLocationEnabled(false);
        }
        if (mapView != null) {
            mapView.onDestroy();
            mapView = null;
        }
        // This assumes initViews ran, because poiSearch and geoCoder are created there.
        poiSearch.destroy();
        geoCoder.destroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwards the pause to the MapView, the counterpart of the call in onResume.
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onResume() {//在此方法中调用MapView的onResume()方法，实现地图生命周期管理。
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    public void onLoadMore() {
        // Asks for the next page around the same centre, using pageIndex. The 2-second delay only
        // ends the footer state and does not wait for the answer.
        searchNearbyPois(currentLocation, pageIndex);
        new Handler().postDelayed(() -> stopLoadingMore(), 2000);
    }

    @Override
    public void onRefresh() {
        // Requests page 0 again, which resets pageIndex, so the answer replaces the list.
        searchNearbyPois(currentLocation, 0);
        new Handler().postDelayed(() -> stopRefreshing(), 2000);
    }

    private void onPoiItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row is read through parent.getAdapter(), so the list's own adapter maps the
        // position. A null item leaves the screen open.
        selectedPoi = (PoiInfo) parent.getAdapter().getItem(position);
        if (selectedPoi != null) {
            intent.putExtra("poiInfo", selectedPoi);
            setResult(Activity.RESULT_OK, intent);
            onBackPressed();
        }
    }

}
