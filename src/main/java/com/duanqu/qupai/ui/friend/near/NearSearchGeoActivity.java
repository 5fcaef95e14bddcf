/*
 * Lets the user type a place name in an action-bar search box and geocode it with AMap's search
 * SDK. The first match is shown as text. Tapping that text opens NearSearchMapActivity on the
 * matched point. When the map screen returns RESULT_OK, this activity finishes with the same
 * latitude and longitude as its result. The matched point mLatLonPoi is the shared state; it is
 * saved and restored across recreation so the result can still be built.
 */
package com.duanqu.qupai.ui.friend.near;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.duanqu.qupai.R;
import com.duanqu.qupai.ui.utils.MySystemParams;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.utils.ThemeUtils;
import com.duanqu.qupai.utils.ToastUtil;

public class NearSearchGeoActivity extends Activity implements GeocodeSearch.OnGeocodeSearchListener {
    private TextView geoCityTxt;
    private EditText searchTxt;
    private LatLonPoint mLatLonPoi;
    private final static int QERUEST_MAP_LOCATION_CODE=0x10;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.setCurrentTheme(this);
        FontUtil.applyFontByContentView(this, R.layout.activity_search_near_geo);
        // Restores the point only when a previous instance saved it, since onSaveInstanceState
        // writes the keys only for a non-null point.
        if(savedInstanceState!=null&&savedInstanceState.containsKey("latitude")){
            mLatLonPoi=new LatLonPoint(savedInstanceState.getDouble("latitude"), savedInstanceState.getDouble("longitude"));
        }
        initView();
        initActionBar();
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(mLatLonPoi!=null){
            outState.putDouble("latitude", mLatLonPoi.getLatitude());
            outState.putDouble("longitude", mLatLonPoi.getLongitude());
        }
    }
    private void initView(){
        geoCityTxt=(TextView) findViewById(R.id.geo_city_txt);
        geoCityTxt.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The map screen opens only after a successful match. This keeps mLatLonPoi
                // non-null when onActivityResult later reads it.
                if(mLatLonPoi!=null){
                    Intent in=new Intent();
                    in.setClass(NearSearchGeoActivity.this, NearSearchMapActivity.class);
                    in.putExtra("latitude", mLatLonPoi.getLatitude());
                    in.putExtra("longitude", mLatLonPoi.getLongitude());
                    startActivityForResult(in, QERUEST_MAP_LOCATION_CODE);
                }
            }
        });
    }
    /**
     * A new GeocodeSearch is made for each query. The result arrives asynchronously in
     * onGeocodeSearched. The GeocodeQuery's second argument is null.
     */
    private void geoCitySearch(String searchCity){
        GeocodeSearch geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);
        GeocodeQuery query = new GeocodeQuery(searchCity, null);
        geocoderSearch.getFromLocationNameAsyn(query);
    }
    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
        // Only rCode 1000 (the search SDK's success) is handled as a result; any other code shows a toast instead.
        if (rCode == 1000) {
            geoCityTxt.setVisibility(View.VISIBLE);
            String fomatAddress;
            if (result != null && result.getGeocodeAddressList() != null
                    && result.getGeocodeAddressList().size() > 0) {
              GeocodeAddress  address = result.getGeocodeAddressList().get(0);
              // Only the first match is kept. A later search with no match clears the earlier
              // point.
              mLatLonPoi = address.getLatLonPoint();
              fomatAddress =  address.getFormatAddress();
              geoCityTxt.setText(fomatAddress);
            } else {
              mLatLonPoi = null;
              geoCityTxt.setText(R.string.near_no_result);
            }
        }else{
            ToastUtil.showToast(NearSearchGeoActivity.this, R.string.near_list_no_more_data);
        }
    }
    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Replies with this activity's stored point, not with anything from the map screen's
        // intent, which carries no extras.
        if(requestCode==QERUEST_MAP_LOCATION_CODE&&resultCode==RESULT_OK){
            Intent in=new Intent();
            in.putExtra("latitude", mLatLonPoi.getLatitude());
            in.putExtra("longitude", mLatLonPoi.getLongitude());
            setResult(RESULT_OK,in);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    private void initActionBar() {
        ActionBar mActionBar = getActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setDisplayUseLogoEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(false);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_friends_human, menu);
        FrameLayout searchMenuLayout=(FrameLayout) menu.findItem(R.id.action_option_text).getActionView();
        searchTxt=(EditText) searchMenuLayout.findViewById(R.id.search_edit_txt);
        // Sets the search field to 80% of the screen width, for example 864 px on a 1080 px
        // screen.
        searchTxt.getLayoutParams().width=(int) (MySystemParams.getInstance().screenWidth*0.8);
        searchTxt.setHint(R.string.near_search_geo_title);
        searchTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL covers the Enter key on a hardware keyboard, alongside the soft
                // keyboard's search action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
                    String searchStr = searchTxt.getText().toString().trim();
                    geoCitySearch(searchStr);
                }
                // Returns true for every editor action, so each one is consumed here.
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag;
        int id = item.getItemId();
        // Up/home finishes without setting a result, so the caller receives RESULT_CANCELED.
        if (id == android.R.id.home) {
            finish();
            flag=true;
        }else{
            flag=super.onOptionsItemSelected(item);
        }
        return flag;
    }
}
