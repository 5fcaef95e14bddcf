package com.duanqu.qupai.ui.release;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.duanqu.qupai.R;
import com.duanqu.qupai.ui.adapter.ReleasePoiAdapter;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.utils.AMapLocationManager;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 发布位置选择页面. Locates the user and lists the places around; a choice comes back
 * with result 200 ("curLocation", "currentGeoLat", "currentGeoLng"), "no place" with result 100.
 * The search row opens QupaiReleasePoiSearchActivity, whose choice is passed on as it is.
 */
public class QupaiReleasePoiActivity extends BaseActivity implements AMapLocationManager.AMapLocationCallback,
        PoiSearch.OnPoiSearchListener {

    private static final int RESULT_NO_LOCATION = 100;
    private static final int RESULT_LOCATION = 200;
    private static final int REQUEST_SEARCH = 1;
    /** Radius of the nearby search, in metres. */
    private static final int NEARBY_RADIUS = 1000;
    private static final float NO_COORDINATE = 999f;

    private AMapLocationManager mLocationManager;
    private ReleasePoiAdapter mPoiAdapter;
    private List<PoiItem> mPoiItems = new ArrayList<>();
    private PoiSearch.Query mQuery;
    private TextView mCurrentTxt;

    private String mCurrentPoi;
    private String mCityCode;
    private float mGeoLat = NO_COORDINATE;
    private float mGeoLng = NO_COORDINATE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FontUtil.applyFontByContentView(this, R.layout.activity_release_poi);

        findViewById(R.id.release_poi_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(QupaiReleasePoiActivity.this, QupaiReleasePoiSearchActivity.class);
                in.putExtra("currentPoi", mCurrentPoi);
                in.putExtra("currentCityCode", mCityCode);
                in.putExtra("currentGeoLat", mGeoLat);
                in.putExtra("currentGeoLng", mGeoLng);
                startActivityForResult(in, REQUEST_SEARCH);
            }
        });
        findViewById(R.id.release_poi_none).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_NO_LOCATION);
                finish();
            }
        });
        mCurrentTxt = (TextView) findViewById(R.id.release_poi_current);
        mCurrentTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(mCurrentPoi)) {
                    choose(mCurrentPoi, mGeoLat, mGeoLng);
                }
            }
        });

        ListView poiList = (ListView) findViewById(R.id.release_poi_list);
        mPoiAdapter = new ReleasePoiAdapter(this, mPoiItems);
        poiList.setAdapter(mPoiAdapter);
        poiList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PoiItem item = (PoiItem) mPoiAdapter.getItem(position);
                LatLonPoint point = item.getLatLonPoint();
                if (point != null) {
                    choose(item.getTitle(), (float) point.getLatitude(), (float) point.getLongitude());
                } else {
                    choose(item.getTitle(), mGeoLat, mGeoLng);
                }
            }
        });

        mLocationManager = new AMapLocationManager(this);
        mLocationManager.init(this);
    }

    private void choose(String location, float lat, float lng) {
        Intent data = new Intent();
        data.putExtra("curLocation", location);
        data.putExtra("currentGeoLat", lat);
        data.putExtra("currentGeoLng", lng);
        setResult(RESULT_LOCATION, data);
        finish();
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation == null || aMapLocation.getErrorCode() != 0) {
            onLocationTimeOut();
            return;
        }
        mGeoLat = (float) aMapLocation.getLatitude();
        mGeoLng = (float) aMapLocation.getLongitude();
        mCityCode = aMapLocation.getCityCode();
        mCurrentPoi = TextUtils.isEmpty(aMapLocation.getPoiName()) ? aMapLocation.getAddress() : aMapLocation.getPoiName();
        mCurrentTxt.setText(mCurrentPoi);
        searchNearby();
    }

    @Override
    public void onLocationTimeOut() {
        ToastUtil.showToast(this, R.string.release_location_failed);
    }

    private void searchNearby() {
        mQuery = new PoiSearch.Query("", "", mCityCode);
        mQuery.setPageSize(20);
        mQuery.setPageNum(0);
        PoiSearch poiSearch = new PoiSearch(this, mQuery);
        poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(mGeoLat, mGeoLng), NEARBY_RADIUS));
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int rCode) {
        if (rCode == 1000 && poiResult != null && mQuery.equals(poiResult.getQuery())
                && poiResult.getPois() != null) {
            mPoiItems = poiResult.getPois();
            mPoiAdapter.setData(mPoiItems);
            mPoiAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int rCode) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SEARCH && resultCode == RESULT_LOCATION) {
            setResult(RESULT_LOCATION, data);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        mLocationManager.stopLocation();
        super.onDestroy();
    }
}
