/*
 * Lets the user pick a location label and returns it to the caller through setResult with code
 * INSERT_LOCATION, along with the latitude and longitude it was given. The list shows header rows
 * for the caller's current place and, if one was saved, a user-created place. While the search box
 * has text, an "add this text" row sits above them, and AMap POI keyword results fill the rows
 * below. Each text change sends a new asynchronous search, and only the reply to the latest query
 * updates the list. The click handler reads mSearchTxt, which is set up in onCreateOptionsMenu,
 * and typing relies on the header views and adapter built in initConfig.
 */
package com.duanqu.qupai.ui.release;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.duanqu.qupai.R;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.ui.adapter.ReleasePoiAdapter;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.ui.utils.MySystemParams;
import com.duanqu.qupai.utils.AppGlobalSetting;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Description: 地址位置搜索选择页面
 */
public class QupaiReleasePoiSearchActivity extends BaseActivity implements PoiSearch.OnPoiSearchListener {

    /**
     * Backs the adapter. Each non-empty search reply replaces it, and it is cleared when the
     * search box empties, so it only holds rows from the latest search.
     */
    private List<PoiItem> poiItems = new ArrayList<>();//poi数据
    private ListView mPoiListView;//地址列表
    private ReleasePoiAdapter mPoiAdapter; // poi列表适配器
    /**
     * Label passed in by the caller; it is shown in the my-location row and returned when that row
     * is picked.
     */
    private String currentPoi; // 当前poi
    /**
     * Text the user last saved through the add row, read per user id from settings; it is empty
     * when none was saved, and that also decides whether createView becomes a header.
     */
    private String createPoi; // 创建的poi
    private TextView curLocation;//当前位置文本
    private TextView createLocation; // 创建位置文本
    private View createView;//创建位置视图
    private View currentView;//我的位置视图
    private String cityCode;//城市编码
    private EditText mSearchTxt; // 输入框
    private ImageButton mSearchDel;//清除按钮
    private View addView;//添加位置视图
    private TextView addLocation;//添加地址文本
    private Button cancelBtn;//取消按钮
    /**
     * True while addView is among the list headers, so later keystrokes don't insert it again.
     */
    private boolean isAddLocation;//是否添加地址标识
    private TokenClient tokenClient;
    /**
     * Settings key under which the added location is stored for each user.
     */
    private static final String PREF_CREATE_POSITION = "com.duanqu.qupai.pref_create_position";
    /**
     * Defaults to 999 when the intent carries no value, and is passed back unchanged with every
     * selection, as is geoLng.
     */
    private float geoLat;//纬度
    private float geoLng;//经度
    private PoiResult poiResult; // poi返回的结果
    private int currentPage = 0;// 当前页面，从0开始计数
    /**
     * Latest query sent. Each reply is compared with it, so older replies are dropped; it is set
     * to null when the box is cleared.
     */
    private PoiSearch.Query query;
    /**
     * Result code for every selection; cancel uses RESULT_OK with no data instead.
     */
    private static final int INSERT_LOCATION = 200;
    private static final int LOCATION_OVERTIME = 48;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FontUtil.applyFontByContentView(this,R.layout.qupai_release_poi_activity);
        getIntentData();
        initActionBar();
        init();
        initData();
    }

    /**
     * Missing coordinates become 999, while missing strings stay null.
     */
    private void getIntentData() {
        currentPoi = getIntent().getStringExtra("currentPoi");
        cityCode = getIntent().getStringExtra("currentCityCode");
        geoLat = getIntent().getFloatExtra("currentGeoLat",999f);
        geoLng = getIntent().getFloatExtra("currentGeoLng",999f);
    }

    private void init() {
        mPoiListView = (ListView) this.findViewById(R.id.qupai_release_poi_list);
        mPoiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row positions depend on the header layout. With an empty search the headers are
                // current (0) and, if saved, create (1). With text they are add (0), current (1)
                // and create (2, if saved), and POI results follow. So position 0 is the add row
                // only when there is text; otherwise it is the my-location row, hence the
                // currentPoi branch.
                if (position==0){//点击添加地址
                    String addStr = mSearchTxt.getText().toString();
                    if (!addStr.isEmpty()) {
                        // Saving the typed text makes it appear as the created-location header the
                        // next time this screen opens for the same user.
                        AppGlobalSetting sp = new AppGlobalSetting(QupaiReleasePoiSearchActivity.this);
                        sp.saveConfigItem(PREF_CREATE_POSITION, addStr, tokenClient.getTokenManager().getUserForm().getUid());
                        Intent data = new Intent();
                        data.putExtra("curLocation", addStr);
                        data.putExtra("currentGeoLat", geoLat);
                        data.putExtra("currentGeoLng", geoLng);
                        setResult(INSERT_LOCATION, data);
                        finish();
                    } else {
                        Intent data = new Intent();
                        data.putExtra("curLocation", currentPoi);
                        data.putExtra("currentGeoLat", geoLat);
                        data.putExtra("currentGeoLng", geoLng);
                        setResult(INSERT_LOCATION, data);
                        finish();
                    }
                }else if (position==1){//点击我的位置
                    // An empty search means position 1 is the created-location header, and if
                    // nothing is saved there is no such row, so the click does nothing. With text,
                    // position 1 is the my-location row.
                    if (mSearchTxt.getText().toString().isEmpty()){
                        if (!createPoi.isEmpty()){
                            Intent data = new Intent();
                            data.putExtra("curLocation", createPoi);
                            data.putExtra("currentGeoLat", geoLat);
                            data.putExtra("currentGeoLng",geoLng );
                            setResult(INSERT_LOCATION, data);
                            finish();
                        }
                    }else {
                        Intent data = new Intent();
                        data.putExtra("curLocation", currentPoi);
                        data.putExtra("currentGeoLat", geoLat);
                        data.putExtra("currentGeoLng",geoLng );
                        setResult(INSERT_LOCATION, data);
                        finish();
                    }
                }
                //点击创建位置
                else if (position==2){
                    // With no saved place the headers are add and current, so position 2 is the
                    // first result at index 0; otherwise position 2 is the created-location row.
                    if (createPoi.isEmpty()){
                        String selectStr = poiItems.get(position-2).getTitle();
                        Intent data = new Intent();
                        data.putExtra("curLocation", selectStr);
                        data.putExtra("currentGeoLat", geoLat);
                        data.putExtra("currentGeoLng",geoLng );
                        setResult(INSERT_LOCATION, data);
                        finish();
                    }else {
                        Intent data = new Intent();
                        data.putExtra("curLocation", createPoi);
                        data.putExtra("currentGeoLat", geoLat);
                        data.putExtra("currentGeoLng",geoLng );
                        setResult(INSERT_LOCATION, data);
                        finish();
                    }
                }
                //搜索 列表被选择
                else{
                    // The result index subtracts the header count: 2 without a saved place, 3 with
                    // one. For example, position 5 with a saved place picks poiItems index 2.
                    if (createPoi.isEmpty()){
                        String selectStr = poiItems.get(position-2).getTitle();
                        Intent data = new Intent();
                        data.putExtra("curLocation", selectStr);
                        data.putExtra("currentGeoLat", geoLat);
                        data.putExtra("currentGeoLng",geoLng );
                        setResult(INSERT_LOCATION, data);
                        finish();
                    }else {
                        String selectStr = poiItems.get(position-3).getTitle();
                        Intent data = new Intent();
                        data.putExtra("curLocation", selectStr);
                        data.putExtra("currentGeoLat", geoLat);
                        data.putExtra("currentGeoLng",geoLng );
                        setResult(INSERT_LOCATION, data);
                        finish();
                    }
                }
            }
        });

    }

    /**
     * Header setup needs the user id from the token manager, so it waits for the manager when it
     * isn't ready yet.
     */
    private void initData() {
        tokenClient = getTokenClient();
        if (tokenClient.getTokenManager() == null) {
            registerOnTokenManagerAvailable(new OnTokenManagerAvailable() {
                @Override
                public void onTokenManagerAvailable() {
                    initConfig();
                }
            });
        } else {
            initConfig();
        }
    }

    /**
     * addView is only built here and joins the list once typing begins. Headers are added before
     * setAdapter, with currentView first so it sits above createView.
     */
    private void initConfig() {
        addView =  FontUtil.applyFontByInflate(this,R.layout.qupai_release_poi_list_item,null,false);
        ((ImageView)addView.findViewById(R.id.qupai_release_poi_item_icon)).setImageResource(R.drawable.qupai_release_poi_add);
        ((TextView)addView.findViewById(R.id.qupai_release_poi_item_title)).setText(R.string.qupai_release_location_insert);
        addLocation = ((TextView)addView.findViewById(R.id.qupai_release_poi_item_location));

        currentView = FontUtil.applyFontByInflate(this,R.layout.qupai_release_poi_list_item,null,false);
        ((ImageView)currentView.findViewById(R.id.qupai_release_poi_item_icon)).setImageResource(R.drawable.qupai_release_poi_my_icon);
        ((TextView)currentView.findViewById(R.id.qupai_release_poi_item_title)).setText(R.string.qupai_release_my_location);
        curLocation = ((TextView)currentView.findViewById(R.id.qupai_release_poi_item_location));
        curLocation.setText(currentPoi);
        mPoiListView.addHeaderView(currentView);

        AppGlobalSetting sp = new AppGlobalSetting(this);
        // The empty default means no saved place; the stored value is keyed by the current user's
        // id.
        createPoi = sp.getStringConfigItem(PREF_CREATE_POSITION, "", tokenClient.getTokenManager().getUserForm().getUid());
        if (!createPoi.isEmpty()) {
            createView =  FontUtil.applyFontByInflate(this,R.layout.qupai_release_poi_list_item,null,false);
            ((ImageView)createView.findViewById(R.id.qupai_release_poi_item_icon)).setImageResource(R.drawable.qupai_release_poi_create_icon);
            ((TextView)createView.findViewById(R.id.qupai_release_poi_item_title)).setText(R.string.qupai_release_create_location);
            createLocation = ((TextView)createView.findViewById(R.id.qupai_release_poi_item_location));
            createLocation.setText(createPoi);
            mPoiListView.addHeaderView(createView);
        }
        mPoiAdapter = new ReleasePoiAdapter(this,poiItems);
        mPoiListView.setAdapter(mPoiAdapter);
    }

    /**
     * Each call builds a fresh query for page 0 with up to 20 items, no type filter and the
     * caller's city code, then sends it asynchronously; the reply comes to onPoiSearched.
     */
    protected void doSearchQuery(String location) {
        currentPage = 0;
            query =  new PoiSearch.Query(location, "", cityCode);// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域
        query.setPageSize(20);// 设置每页最多返回多少条poiitem
        query.setPageNum(currentPage);// 设置查第一页

        PoiSearch poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();// 异步搜索
    }


    /**
     * Single-item lookups are never requested here, so this callback does nothing.
     */
    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int rCode) {
        // 1000 is the success code; any other code leaves the list as it is.
        if (rCode==1000){// 搜索poi的结果
            if (poiResult != null && poiResult.getQuery() != null) {
                // Replies to superseded queries fail this check and are dropped. That includes
                // replies arriving after the box was cleared, when query is null.
                if (poiResult.getQuery().equals(query)) {
                    this.poiResult = poiResult;
                    List<PoiItem> pois = poiResult.getPois();
                    // An empty reply keeps the previous rows rather than clearing them.
                    if (pois != null && pois.size() > 0) {
                        poiItems = pois;
                        mPoiAdapter.setData(poiItems);
                        mPoiAdapter.notifyDataSetChanged();
                    }
                }
            } else {
                // The toast shows only when the reply or its query is null.
                ToastUtil.showToast(QupaiReleasePoiSearchActivity.this, getResources()
                        .getString(R.string.no_result).toString());
            }
        }
    }

    /**
     * Hides every standard action bar part so the menu's search view takes the bar.
     */
    private void initActionBar() {
        ActionBar mActionBar = getActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(false);
        mActionBar.setDisplayUseLogoEnabled(false);
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {

        // The search item's action view holds the text box, the delete button and the cancel
        // button.
        getMenuInflater().inflate(R.menu.recorder_edit_topic_menu, menu);
        MenuItem menuItem = menu.findItem(R.id.menu_item_search);

        View view = menuItem.getActionView();
        mSearchTxt = (EditText) ((RelativeLayout) view).findViewById(R.id.search_text);
        mSearchTxt.setHint(R.string.qupai_release_position_search);
        // The box is sized to 80% of the screen width, for example 576 pixels on a 720-pixel
        // screen.
        mSearchTxt.getLayoutParams().width = (int) (MySystemParams.getInstance().screenWidth * 0.8);
        mSearchTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Clearing returns to the no-search layout: the add row is removed, query is
                // nulled so in-flight replies are ignored, and the results are emptied.
                if (mSearchTxt.getText().toString().equals("")) {
                    mSearchDel.setVisibility(View.GONE);
                    mPoiListView.removeHeaderView(addView);
                    isAddLocation = false;
                    query = null;
                    poiItems.clear();
                    mPoiAdapter.setData(poiItems);
                    mPoiAdapter.notifyDataSetChanged();
                } else {
                    mSearchDel.setVisibility(View.VISIBLE);
                    String searchStr =mSearchTxt.getText().toString();
                    // Every change, including each keystroke, sends a new search.
                    doSearchQuery(searchStr);
                    addLocation.setText(searchStr);
                    // Headers appear in insertion order, so the current and created rows are
                    // removed and re-added after addView. That puts the add row at position 0,
                    // which the click handler relies on.
                    if (!isAddLocation) {
                        if (!createPoi.isEmpty()){
                            mPoiListView.removeHeaderView(createView);
                        }
                        mPoiListView.removeHeaderView(currentView);
                        mPoiListView.addHeaderView(addView);
                        mPoiListView.addHeaderView(currentView);
                        if (!createPoi.isEmpty()){
                            mPoiListView.addHeaderView(createView);
                        }
                        isAddLocation = true;
                    }
                }
            }
        });
        // Assigned after the watcher is attached; the watcher only uses it on a later text change.
        mSearchDel = (ImageButton) view.findViewById(R.id.search_del);
        mSearchDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text runs afterTextChanged, which performs the full reset.
                mSearchTxt.setText("");
                mSearchDel.setVisibility(View.GONE);
            }
        });
        cancelBtn = (Button) view.findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel ends with RESULT_OK and no data, which sets it apart from the
                // INSERT_LOCATION selections.
                setResult(RESULT_OK);
                finish();
            }
        });

        showSoftInput();

        return true;
    }

    /**
     * Requests focus now and asks the input method to show the keyboard 200 ms later on the
     * timer's thread; the task cancels its timer so it runs only once.
     */
    private void showSoftInput() {
        mSearchTxt.setFocusable(true);
        mSearchTxt.setFocusableInTouchMode(true);
        mSearchTxt.requestFocus();
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                timer.cancel();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(mSearchTxt, 0);
            }
        }, 200);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the Umeng analytics session for this screen.
        MobclickAgent.onPause(this);
    }

    @Override
    public void bindComplete() {
        super.bindComplete();
    }
}
