/*
 * Shows a map of the device's position and marks nearby items of one of four kinds, picked by the
 * "type" intent extra, so the user can browse them or roam to a typed address. initView sets up
 * the geocoder, the map and a location client. onStart requests items at the application's stored
 * coordinates if the list for the type is still empty. onSuccess parses each answer into the
 * matching list and adds a marker per item. A geocode result moves the map, clears markers and
 * lists and requests items around the new point. Marker clicks and the list button open other
 * screens with the loaded data.
 */
package com.alrato.im.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.alrato.im.BiBiApplication;
import com.alrato.im.Constant;
import com.alrato.im.R;
import com.alrato.im.activity.listshow.SupplylistActivity;
import com.alrato.im.domain.AppUserR;
import com.alrato.im.domain.DynamicR;
import com.alrato.im.domain.ResultR;
import com.alrato.im.domain.SupplyDemandR;
import com.alrato.im.utils.CommonUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 漫游界面
 */
public class RoamActivity extends BaseActivity implements OnGetGeoCoderResultListener, BiBiApplication.OnDataResponse {
    MapView mMapView;
    BaiduMap mBaiduMap;
    LocationClient mLocClient;
    /**
     * Forward geocoder; initView registers this activity as its listener, so every geocode started
     * by the two click handlers ends in onGetGeoCodeResult.
     */
    GeoCoder mSearch = null;
    // UI相关
    private EditText etLocation;
    private EditText etRoamLocation;
    private int type; //0--供给  1--需求 2--动态 3--附近的人

    /**
     * Set once in initView and reused by onGetGeoCodeResult so the location icon is drawn the same
     * way after a geocode.
     */
    private MyLocationConfiguration.LocationMode mCurrentMode;

    public MyLocationListenner myListener = new MyLocationListenner();
    /**
     * Only the first handled location fix pans the map, so later fixes do not pull the view back
     * while the user looks around.
     */
    boolean isFirstLoc = true;
    /**
     * Set after the first fix is handled; the listener then ignores every later fix, so the
     * address field is filled once and a geocoded position is not overwritten by the next GPS
     * update.
     */
    boolean isN = false;

    private List<SupplyDemandR> supplyDemandRList = new ArrayList<>();
    private List<DynamicR> dynamicRList = new ArrayList<>();
    private List<AppUserR> appUserRList = new ArrayList<>();

    /**
     * Markers in the order they were added. The marker click handler uses a marker's index here as
     * the index into the list for the current type (for people, the users that got a marker).
     */
    private List<Marker> markerList = new ArrayList<>();
    /**
     * Parallel to markerList for type 3, because addUserOverlay skips users without coordinates,
     * so appUserRList indexes would not line up with marker indexes.
     */
    private List<AppUserR> markedUserList = new ArrayList<>();

    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
        // A null location means the address could not be resolved, which is reported with a toast
        // and leaves the map and markers unchanged.
        if (geoCodeResult.getLocation() != null) {
            // The geocoded point replaces the device position as the blue location dot, so the map
            // now shows where the user is roaming.
            MyLocationData locData = new MyLocationData.Builder().latitude(geoCodeResult.getLocation().latitude)
                    .longitude(geoCodeResult.getLocation().longitude).build();
            mBaiduMap.setMyLocationData(locData);
            mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(mCurrentMode, true,
                    BitmapDescriptorFactory.fromResource(R.drawable.icon_geo)));
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(geoCodeResult.getLocation()));
            // Old markers are removed and both marker lists emptied before the new request, so
            // indexes of the markers added by onSuccess start again at zero.
            if (markerList.size() > 0) {
                for (Marker marker:markerList) {
                    marker.remove();
                }
                markerList.clear();
                markedUserList.clear();
            }
            // The list for the current type is emptied before the request because onSuccess
            // appends for types 0 to 2; without the clear, old items would sit in front of the new
            // ones and break the marker-to-item index mapping.
            if (type == 0 || type == 1) {
                if (supplyDemandRList.size() > 0) {
                    supplyDemandRList.clear();
                }
                // The request helpers take longitude first, then latitude.
                getSupplyDemandData(geoCodeResult.getLocation().longitude, geoCodeResult.getLocation().latitude);
            } else if (type == 2) {
                if (dynamicRList.size() > 0) {
                    dynamicRList.clear();
                }
                getDynamicData(geoCodeResult.getLocation().longitude, geoCodeResult.getLocation().latitude);
            } else if (type == 3) {
                if (appUserRList.size() > 0) {
                    appUserRList.clear();
                }
                getUserData(geoCodeResult.getLocation().longitude, geoCodeResult.getLocation().latitude);
            }
        } else {
            Toast.makeText(this, "未检索到地址信息", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {

    }

    @Override
    public void onSuccess(String response) {
        // The answer is parsed according to the current type, since every request from this screen
        // shares this one callback.
        if (type == 0 || type == 1) {
            ResultR<List<SupplyDemandR>> resultR = new Gson().fromJson(response, new TypeToken<ResultR<List<SupplyDemandR>>>() {
            }.getType());
            // A result code of 1 is treated as success; any other code shows the server's message
            // and leaves lists and markers as they were.
            if (1 == resultR.getResultCode()) {
                //正常获取返回的数据
                supplyDemandRList.addAll(resultR.getResultInfo());
                // Markers are drawn for the new items only, so with two answers in flight (onStart
                // and onGetGeoCodeResult) each marker's index is still its item's index.
                addSupplyDemandOverlay(resultR.getResultInfo());
            } else {
                Toast.makeText(this, resultR.getResultMessage(), Toast.LENGTH_SHORT).show();
            }
        } else if (type == 2) {
            ResultR<List<DynamicR>> resultR = new Gson().fromJson(response, new TypeToken<ResultR<List<DynamicR>>>() {
            }.getType());
            if (1 == resultR.getResultCode()) {
                //正常获取返回的数据
                dynamicRList.addAll(resultR.getResultInfo());
                addDynamicOverlay(resultR.getResultInfo());
            } else {
                Toast.makeText(this, resultR.getResultMessage(), Toast.LENGTH_SHORT).show();
            }
        } else if (type == 3) {
            ResultR<List<AppUserR>> resultR = new Gson().fromJson(response, new TypeToken<ResultR<List<AppUserR>>>() {
            }.getType());
            if (1 == resultR.getResultCode()) {
                // Unlike the other types, people are replaced rather than appended, and markers
                // are drawn from the whole refreshed list.
                if (appUserRList.size() > 0) {
                    appUserRList.clear();
                }
                // An empty answer leaves appUserRList empty and adds no markers.
                if (resultR.getResultInfo().size() > 0) {
                    appUserRList.addAll(resultR.getResultInfo());
                    addUserOverlay(appUserRList);
                }
            } else {
                Toast.makeText(this, resultR.getResultMessage(), Toast.LENGTH_SHORT).show();
            }
        }

    }

    @Override
    public void onFailed(VolleyError error) {

    }


    /**
     * 定位SDK监听函数
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Returns early once a fix has been handled, when no fix arrived, or after onDestroy
            // has nulled mMapView, so a late callback never touches a destroyed map.
            if (isN || location == null || mMapView == null)
                return;
            // The radius from the fix becomes the accuracy of the location dot.
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);
            if (isFirstLoc) {
                isFirstLoc = false;
                LatLng ll = new LatLng(location.getLatitude(),
                        location.getLongitude());
                MapStatusUpdate u = MapStatusUpdateFactory
                        .newLatLng(ll);
                mBaiduMap.animateMapStatus(u);
            }
            // The address string is present because initView asks for it with
            // setIsNeedAddress(true); it fills the field that onJiuZhengClick later geocodes.
            etLocation.setText(location.getAddrStr());
            isN = true;
        }


    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_roam);
        initView();
    }

    /**
     * Toggles the soft keyboard; the click handlers call it to put away the keyboard the user
     * opened while typing an address.
     */
    private void toggleInput() {
        ((InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void initView() {
        // A missing extra falls back to 0, the supply view; a value outside 0 to 3 leaves the
        // title unset and makes every type branch below do nothing.
        type = getIntent().getIntExtra("type", 0);
        if (type == 0) {
            ((TextView) findViewById(R.id.tv_title)).setText("漫游-供给");
        } else if (type == 1) {
            ((TextView) findViewById(R.id.tv_title)).setText("漫游-需求");
        } else if (type == 2) {
            ((TextView) findViewById(R.id.tv_title)).setText("漫游-动态");
        } else if (type == 3) {
            ((TextView) findViewById(R.id.tv_title)).setText("漫游-附近的人");
        }
        etLocation = (EditText) findViewById(R.id.et_current_location);
        etRoamLocation = (EditText) findViewById(R.id.et_roam_location);

        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(this);
        mMapView = (MapView) findViewById(R.id.mapview);
        mMapView.showScaleControl(false);
        mMapView.showZoomControls(false);
        mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
        mBaiduMap = mMapView.getMap();
        // The location layer must be enabled for setMyLocationData calls from the listener and
        // geocode callback to draw anything.
        mBaiduMap.setMyLocationEnabled(true);
        mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(mCurrentMode, true,
                BitmapDescriptorFactory.fromResource(R.drawable.icon_geo)));
        // The clicked marker's position in markerList picks the item to open; for types 0 to 2
        // that is the same index in the type's list, for type 3 the index in markedUserList.
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                if (type == 0 || type == 1) {
                    startActivity(new Intent(RoamActivity.this, SupplyDemandDetailActivity.class)
                            .putExtra("obj", supplyDemandRList.get(markerList.indexOf(marker))));
                } else if (type == 2) {
                    startActivity(new Intent(RoamActivity.this, DynamicDetailActivity.class)
                            .putExtra("obj", dynamicRList.get(markerList.indexOf(marker))));
                } else if (type == 3) {
                    startActivity(new Intent(RoamActivity.this, DynamicPeopleActivity.class)
                            .putExtra("obj", markedUserList.get(markerList.indexOf(marker))));
                }
                // Returning true consumes the click, so the map does not also run its default
                // marker handling.
                return true;
            }
        });
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

            /**
             * 地图单击事件回调函数
             *
             * @param point 点击的地理坐标
             */
            public void onMapClick(LatLng point) {
                // Any click on empty map closes an open info window.
                mBaiduMap.hideInfoWindow();
            }

            /**
             * 地图内 Poi 单击事件回调函数
             *
             * @param poi 点击的 poi 信息
             */
            public boolean onMapPoiClick(MapPoi poi) {
                // False leaves POI clicks unhandled.
                return false;
            }
        });


        // 定位初始化
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        // With a network connection the low-power network mode is used; without one, location
        // comes from device sensors (GPS) only.
        option.setLocationMode(CommonUtils.isNetWorkConnected(this) ?
                LocationClientOption.LocationMode.Battery_Saving : LocationClientOption.LocationMode.Device_Sensors);
        option.setOpenGps(true); // 打开gps
        // bd09ll is the coordinate system the Baidu map draws in, so fixes can be placed on it
        // without conversion.
        option.setCoorType("bd09ll"); // 设置坐标类型
        // Requests a fix every 1000 ms, though the listener acts only on the first one it gets.
        option.setScanSpan(1000);
        option.setIsNeedAddress(true);
        mLocClient.setLocOption(option);
        mLocClient.start();
    }


    @Override
    protected void onPause() {
        // The map view is told about each lifecycle step so it can pause and resume its rendering.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onStart() {
        // Runs each time the screen becomes visible again, for example after a detail screen
        // closes; the empty-list checks keep it from requesting again and adding duplicate markers
        // on top of the appended results.
        super.onStart();
        System.out.println(type);
        if (type == 0 || type == 1) {
            if (supplyDemandRList.size() <= 0) {
                // The first load uses the coordinates stored on the application object, not this
                // screen's own location fix.
                getSupplyDemandData(BiBiApplication.getInstance().longitude, BiBiApplication.getInstance().latitude);
            }
        } else if (type == 2) {
            if (dynamicRList.size() <= 0) {
                getDynamicData(BiBiApplication.getInstance().longitude, BiBiApplication.getInstance().latitude);
            }
        } else if (type == 3) {
            if (appUserRList.size() <= 0) {
                getUserData(BiBiApplication.getInstance().longitude, BiBiApplication.getInstance().latitude);
            }
        }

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
        mMapView.onDestroy();
        // Nulling the view lets onReceiveLocation detect a destroyed screen and return early.
        mMapView = null;
        super.onDestroy();
    }

    /**
     * Geocodes the current-location field, which the first fix filled but the user may have
     * edited, and recenters and reloads around the result.
     */
    public void onJiuZhengClick(View view) {
        toggleInput();
        mSearch.geocode(new GeoCodeOption().city("").address(etLocation.getText().toString()));
    }

    /**
     * Geocodes the roam field the same way, moving the search to any typed address.
     */
    public void onComfirmClick(View view) {
        toggleInput();
        mSearch.geocode(new GeoCodeOption().city("").address(etRoamLocation.getText().toString()));
    }

    private void getSupplyDemandData(double lon, double lat) {
        // The GET request's answer comes back through onSuccess, which parses it by the current
        // type.
        BiBiApplication.getInstance().getData(0, String.format(Constant.LIST_SUPLY_DEMAND_URL, lat, lon , null, type, null), this);
        Log.d("URL", String.format(Constant.LIST_SUPLY_DEMAND_URL, BiBiApplication.getInstance().latitude, BiBiApplication.getInstance().longitude,  null, type, null));
    }

    private void getDynamicData(double lon, double lat) {

        BiBiApplication.getInstance().getData(0, String.format(Constant.LIST_DYNAMIC_URL, lat, lon, null, null, 2), this);
        Log.d("URL", String.format(Constant.LIST_DYNAMIC_URL, BiBiApplication.getInstance().latitude, BiBiApplication.getInstance().longitude, null, null, 2));
    }

    private void getUserData(double lon, double lat) {
        BiBiApplication.getInstance().getData(0, String.format(Constant.LIST_USER_URL, 2+"", lat, lon), this);
        Log.d("URL", String.format(Constant.LIST_USER_URL, 2+"", BiBiApplication.getInstance().latitude, BiBiApplication.getInstance().longitude));

    }

    //将供给需求标记在地图上
    private void addSupplyDemandOverlay(List<SupplyDemandR> supplyDemandRList) {
        // Latitude and longitude arrive as strings and are parsed with Double.parseDouble; a
        // gender value of "1" gives the male icon, anything else the female icon.
        for (int i = 0; i < supplyDemandRList.size(); i++) {
            SupplyDemandR supplyDemandR = supplyDemandRList.get(i);
            OverlayOptions ooA = new MarkerOptions().position(new LatLng(Double.parseDouble(supplyDemandR.getLatitude()),
                    Double.parseDouble(supplyDemandR.getLongitude())))
                    .icon(BitmapDescriptorFactory
                            .fromResource(TextUtils.equals("1", supplyDemandR.getSexy()) ? R.drawable.male : R.drawable.female)).zIndex(9);
            // addOverlay returns the generic overlay, which is a Marker here because the options
            // were MarkerOptions.
            Marker marker = (Marker) mBaiduMap.addOverlay(ooA);
            // Markers are appended in item order, which keeps a marker's index equal to its item's
            // index.
            markerList.add(marker);
        }
    }

    //将动态标记在地图上
    private void addDynamicOverlay(List<DynamicR> dynamicRList) {
        for (int i = 0; i < dynamicRList.size(); i++) {
            DynamicR dynamicR = dynamicRList.get(i);
            OverlayOptions ooA = new MarkerOptions().position(new LatLng(Double.parseDouble(dynamicR.getLatitude()),
                    Double.parseDouble(dynamicR.getLongitude())))
                    .icon(BitmapDescriptorFactory
                            .fromResource(TextUtils.equals("1", dynamicR.getSexy()) ? R.drawable.male : R.drawable.female)).zIndex(9);
            Marker marker = (Marker) mBaiduMap.addOverlay(ooA);
            markerList.add(marker);
        }
    }

    //将有坐标的附近的人标记在地图上
    private void addUserOverlay(List<AppUserR> appUserRList) {
        for (int i = 0; i < appUserRList.size(); i++) {
            AppUserR appUserR = appUserRList.get(i);
            // Users with empty coordinates, or with a coordinate of exactly "0", get no marker; a
            // value written as "0.0" is not caught by this check and would be placed on the map.
            if (!TextUtils.isEmpty(appUserR.getLatitude()) &&
                    !TextUtils.isEmpty(appUserR.getLongitude()) &&
                    !TextUtils.equals(appUserR.getLongitude(), "0") &&
                            !TextUtils.equals(appUserR.getLatitude(), "0")) {
                OverlayOptions ooA = new MarkerOptions().position(new LatLng(Double.parseDouble(appUserR.getLatitude()),
                        Double.parseDouble(appUserR.getLongitude())))
                        .icon(BitmapDescriptorFactory
                                .fromResource(TextUtils.equals("1", appUserR.getSexy()) ? R.drawable.male : R.drawable.female)).zIndex(9);
                Marker marker = (Marker) mBaiduMap.addOverlay(ooA);
                markerList.add(marker);
                // Recorded in step with markerList so the click handler can find this user by
                // marker index.
                markedUserList.add(appUserR);
            }
        }
    }
    /**
     * Opens the list screen with the whole list for the current type and passes the type along so
     * the list screen can tell which kind of items it got.
     */
    public void onListClick(View view){
        if (type == 0){
            startActivity(new Intent(RoamActivity.this, SupplylistActivity.class).
                    putExtra("obj", (Serializable)supplyDemandRList).putExtra("type", 0));
        }else if (type == 1){
            startActivity(new Intent(RoamActivity.this, SupplylistActivity.class).
                    putExtra("obj", (Serializable)supplyDemandRList).putExtra("type", 1));
        }else if (type == 2){
            startActivity(new Intent(RoamActivity.this, SupplylistActivity.class).
                    putExtra("obj", (Serializable)dynamicRList).putExtra("type", 2));
        }else if (type == 3){
            startActivity(new Intent(RoamActivity.this, SupplylistActivity.class).
                    putExtra("obj", (Serializable) appUserRList).putExtra("type", 3));
        }
    }


}
