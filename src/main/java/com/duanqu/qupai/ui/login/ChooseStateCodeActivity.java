/*
 * Shows a list of country calling codes and returns the tapped entry's code to the caller.
 * onCreate sets theme and layout, then starts a background load of the bundled asset
 * country/country_json.txt, whose "state" array is parsed into CountryCodeForm objects. On the UI
 * thread those objects are copied into mItemList, sorted, and grouped by a section indexer whose
 * labels, positions and per-section map are handed to the adapter for the pinned-header list.
 * Tapping a row sets RESULT_OK with the code under the extra "choose_country_code" and closes the
 * activity; the home button closes it with no result.
 */
package com.duanqu.qupai.ui.login;

import android.app.ActionBar;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.duanqu.qupai.R;
import com.duanqu.qupai.Interface.CommonAdapterHelper;
import com.duanqu.qupai.Interface.ContactItemInterface;
import com.duanqu.qupai.bean.CountryCodeForm;
import com.duanqu.qupai.utils.FileUtil;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.utils.ThemeUtils;
import com.duanqu.qupai.widget.ContactItemComparator;
import com.duanqu.qupai.widget.ContactsSectionIndexer;
import com.duanqu.qupai.widget.PinnedHeaderListView;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择国家区号
 */

public class ChooseStateCodeActivity extends FragmentActivity {

    private StateCodeAdapter mAdapter;
    private PinnedHeaderListView mListView;
    /**
     * Filled on the worker thread by doInBackground and read only in onPostExecute, after the load
     * has succeeded.
     */
    private List<CountryCodeForm> dataList;
    /**
     * Backing list handed out by commentAdapterHelper; it is sorted in place, so its order is the
     * order the indexer sees.
     */
    private List<Object> mItemList = new ArrayList<Object>();
    /**
     * All section labels joined into one string, e.g. sections A, B, C give "ABC"; it stays null
     * until the load completes.
     */
    private String mSections;
    private List<Integer> mSectionPoi;
    private ContactsSectionIndexer indexer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThemeUtils.setCurrentTheme(this);
        FontUtil.applyFontByContentView(this, R.layout.activity_choose_state_code);

        initActionBar();

        // initData runs before initView even though the task's result handler uses mAdapter and
        // mListView: onPostExecute is posted to the main thread, so it cannot run until onCreate
        // has returned and the views exist.
        initData();

        initView();
    }

    private void initView() {
        mListView = (PinnedHeaderListView) findViewById(R.id.activity_choose_state_code);
        mListView.setHeaderDividersEnabled(false);
        mListView.setFooterDividersEnabled(false);
        mAdapter = new StateCodeAdapter(this);
        mListView.setFastScrollEnabled(true);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // A null item is ignored and the activity stays open.
                CountryCodeForm ccf = (CountryCodeForm) parent.getItemAtPosition(position);
                if (ccf != null) {
                    Intent in = new Intent();
                    in.putExtra("choose_country_code", ccf.getCode());
                    setResult(RESULT_OK, in);
                    finish();

                }
            }
        });
    }

    /**
     * Only getItemList does anything: it returns mItemList itself rather than a copy, which is why
     * sorting its result in onPostExecute reorders mItemList.
     */
    private final CommonAdapterHelper commentAdapterHelper = new CommonAdapterHelper() {

        @Override
        public int deleteItem(int position) {

            return 0;
        }

        @Override
        public void deleteItem(Object para) {

        }

        @Override
        public Object getItemList() {
            return mItemList;
        }

        @Override
        public void notifyChange() {

        }

    };

    private void initData() {
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {

                InputStream istream;

                try {
                    istream = getAssets().open("country/country_json.txt");
                } catch (IOException e) {
                    // A missing asset or malformed JSON ends the task with false, and
                    // onPostExecute then leaves the list empty.
                    return false;
                }

                StringWriter sw = new StringWriter();
                FileUtil.copy(istream, sw);
                JSONObject object;
                try {
                    object = new JSONObject(sw.toString());
                } catch (JSONException e) {
                    return false;
                }

                try {
                    String list = object.getString("state");
                    dataList = JSON.parseArray(list, CountryCodeForm.class);
                } catch (JSONException e) {
                    // A well-formed file without a "state" entry is treated as impossible and
                    // crashes the worker instead of showing an empty list.
                    throw new AssertionError(e);
                }

                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {

                if (result) {
                    // Runs on the UI thread, so mItemList and the adapter are only changed there.
                    mItemList.addAll(dataList);

                    final List<ContactItemInterface> _items = (List<ContactItemInterface>) commentAdapterHelper.getItemList();

                    //排序后建立分区索引
                    Collections.sort(_items, new ContactItemComparator());
                    // Sorting must come first: the indexer is built from the list order, and the
                    // section positions it reports are indexes into that sorted list.
                    setIndexer(new ContactsSectionIndexer(_items));
                    mSections = arrayToString(indexer);
                    mSectionPoi = indexer.getSectionsPosition();

                    Map<String, List<ContactItemInterface>> conutryCodeMap = indexer.getFriendSectionMap();

                    mAdapter.setSection(mSections);
                    mAdapter.setSectionPoi(mSectionPoi);
                    mAdapter.setSectionArray((String[]) indexer.getSections());
                    mAdapter.setSectionMap(conutryCodeMap);
                    mListView.setSectionAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                }
                super.onPostExecute(result);
            }
        }.execute();
    }

    /**
     * Joins the indexer's section labels in order. It returns null if the indexer or its sections
     * are null, and an empty string when there are no sections.
     */
    private String arrayToString(ContactsSectionIndexer index) {
        String string = null;
        if (index != null && index.getSections() != null) {
            string = "";
            for (int i = 0; i < index.getSections().length; i++) {
                string += index.getSections()[i];
            }
        }

        return string;
    }


    public ContactsSectionIndexer getIndexer() {
        return indexer;
    }

    public void setIndexer(ContactsSectionIndexer indexer) {
        this.indexer = indexer;
    }

    private void initActionBar() {
        final ActionBar actionBar = getActionBar();
        //设置Back键可用
        actionBar.setDisplayHomeAsUpEnabled(true);
        //使用Logo
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setTitle(R.string.choose_state_code_titile);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean res;
        switch (item.getItemId()) {
            // Home acts as back: the activity finishes without calling setResult, so the caller
            // gets RESULT_CANCELED.
            case android.R.id.home:
                finish();
                res = true;
                break;
            default:
                res = super.onOptionsItemSelected(item);
                break;
        }
        return res;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);
    }
}
