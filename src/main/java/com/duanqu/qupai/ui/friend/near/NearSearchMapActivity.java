/*
 * Shows an AMap 2D map centered on the latitude and longitude passed in the intent, with a red
 * marker at that point. The done button returns RESULT_OK with no data, and home/up returns with
 * no result. The activity forwards its lifecycle to MapView so the map can create, resume, pause
 * and release itself.
 */
package com.duanqu.qupai.ui.friend.near;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.duanqu.qupai.R;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.utils.ThemeUtils;

public class NearSearchMapActivity extends Activity {
    private MapView mapView;
    private AMap mAMap;
    private double latitude;
    private double longitude;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置当前主题
        ThemeUtils.setCurrentTheme(this);
        FontUtil.applyFontByContentView(this, R.layout.activity_search_near_map);
        mapView = (MapView) findViewById(R.id.map);
        // The MapView must receive onCreate before getMap is called in initView.
        mapView.onCreate(savedInstanceState);
        getLatLonPoi();
        initView();
        initActionBar();
    }
    private void getLatLonPoi(){
        // Missing extras fall back to 999 for both coordinates.
        latitude=getIntent().getDoubleExtra("latitude", 999);
        longitude=getIntent().getDoubleExtra("longitude", 999);
    }
    private void initView(){
        // The mAMap null check makes the map setup and marker run once, even if initView is called
        // again.
        if (mAMap == null) {
            mAMap = mapView.getMap();
            addPositionAnnotation(latitude,longitude);
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
    }
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }
    @Override
    protected void onStop() {
        super.onStop();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }
    private void addPositionAnnotation(double latitude,double longitude) {
        // Zoom level 10 centers the camera on the point.
        mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                latitude, longitude), 10));
        // Anchor (0.5, 0.5) puts the middle of the marker icon on the point. The marker is fixed,
        // so the location cannot be changed here.
        Marker marker = mAMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
                .position(new LatLng(latitude, longitude))
                .icon(BitmapDescriptorFactory
                .defaultMarker(BitmapDescriptorFactory.HUE_RED)).draggable(false));
        marker.showInfoWindow();
    }
    /**
     * 钩子，直接把地点选择还回
     */
    private View.OnClickListener finishBtnListener=new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // Confirms the point without data. The caller keeps its own coordinates.
            setResult(RESULT_OK);
            finish();
        }
    };
    /**
     * actionBar相关设定
     */
    private void initActionBar() {
        ActionBar mActionBar = getActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setDisplayUseLogoEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(false);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_videolocktime, menu);
        LinearLayout actionSaveLayout=(LinearLayout) menu.findItem(R.id.action_save).getActionView();
        TextView saveBtn=(TextView) actionSaveLayout.findViewById(R.id.actionbr_text_btn);
        saveBtn.setText(R.string.action_btn_done);
        saveBtn.setOnClickListener(finishBtnListener);
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag;
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            flag=true;
        }else{
            flag=super.onOptionsItemSelected(item);
        }
        return flag;
    }
}
