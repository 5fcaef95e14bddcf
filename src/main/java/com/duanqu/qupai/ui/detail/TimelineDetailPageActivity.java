package com.duanqu.qupai.ui.detail;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.duanqu.qupai.R;
import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.bean.SubstanceForm;
import com.duanqu.qupai.dao.http.loader.VideoDetailLoader;
import com.duanqu.qupai.ui.home.QupaiActivity;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.ui.preference.bind.SinaBindEntry;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The video detail screen: the video with its likes and comments (DetailPageFragment), the
 * comment bar, and the item menu for sharing. It is opened with the item of a list (its position
 * comes back with the changed item, or with IS_DELETE once the author deleted it) or with a cid
 * alone (messages, deep links, nearby and funny grids), whose detail is loaded from the server.
 */
public class TimelineDetailPageActivity extends BaseActivity {

    /** Request code of the callers' onActivityResult; the result code is RESULT_BACKFROM_DETAIL. */
    public static final int REQUEST_DETAIL = 15;

    private static final String EXTRA_CID = "EXTRA_CID";
    private static final String EXTRA_FROM = "EXTRA_FROM";
    private static final String EXTRA_SOURCE = "EXTRA_SOURCE";
    private static final String EXTRA_POSITION = "EXTRA_POSITION";
    private static final String EXTRA_STYLE = "EXTRA_STYLE";
    private static final String IS_DELETE = "IS_DELETE";
    private static final String NOTIFY_HOME = "NOTIFY_HOME";
    private static final String TAG_DETAIL = "DetailPageFragment";

    public SinaBindEntry sinaBind;

    private SubstanceForm mSubstance;
    private VideoDetailLoader mDetailLoader;

    /**
     * Opens the detail of a cid: from 0 message, 1 home, 2 comment, 3 elsewhere.
     */
    public static void show(Activity activity, long cid, int from) {
        Intent intent = new Intent(activity, TimelineDetailPageActivity.class);
        intent.putExtra(EXTRA_CID, cid);
        intent.putExtra(EXTRA_FROM, from);
        activity.startActivityForResult(intent, REQUEST_DETAIL);
    }

    /**
     * Opens the detail of a list item. from: 1 the row, 2 its comment button; position comes back
     * in the result; userIconStyle is the row's style (TimelineMessageLayout HOMESTYLE or
     * PERSONALSTYLE). The last argument is taken for the callers' form and not used.
     */
    public static void show(Activity activity, SubstanceForm form, int from, int position,
                            int userIconStyle, int unused) {
        Intent intent = new Intent(activity, TimelineDetailPageActivity.class);
        intent.putExtra(EXTRA_SOURCE, form);
        intent.putExtra(EXTRA_CID, form.getCid());
        intent.putExtra(EXTRA_FROM, from);
        intent.putExtra(EXTRA_POSITION, position);
        intent.putExtra(EXTRA_STYLE, userIconStyle);
        activity.startActivityForResult(intent, REQUEST_DETAIL);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FontUtil.applyFontByContentView(this, R.layout.activity_timeline_detail_page);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.detail_page_title);
        }
        sinaBind = new SinaBindEntry();
        mSubstance = (SubstanceForm) getIntent().getSerializableExtra(EXTRA_SOURCE);
        if (savedInstanceState == null && mSubstance != null) {
            showDetail();
        }
    }

    /** With a cid alone, the detail is loaded once the token service is bound. */
    @Override
    public void bindComplete() {
        super.bindComplete();
        if (mSubstance == null && mDetailLoader == null) {
            mDetailLoader = new VideoDetailLoader(getTokenClient());
            List<Object> args = new ArrayList<Object>();
            args.add(getIntent().getLongExtra(EXTRA_CID, 0));
            mDetailLoader.init(detailListener, null, args);
            mDetailLoader.loadData(DataLoader.LoadType.RELOAD);
        }
    }

    private final LoadListenner detailListener = new LoadListenner() {
        @Override
        public void onLoadEnd(Object data, int statecode, DataLoader.LoadType operation) {
            if (data == null || isFinishing() || mSubstance != null) {
                return;
            }
            mSubstance = (SubstanceForm) data;
            showDetail();
        }

        @Override
        public void onLoadError(int errorCode, Object data, DataLoader.LoadType operation) {
            ToastUtil.showToast(TimelineDetailPageActivity.this,
                    errorCode == 10005 ? R.string.toast_story_deleted : R.string.network_error);
            finish();
        }
    };

    private void showDetail() {
        Intent intent = getIntent();
        DetailPageFragment fragment = DetailPageFragment.newInstance(mSubstance,
                intent.getIntExtra(EXTRA_FROM, 1),
                mSubstance.getSubscriber() == null ? 0 : mSubstance.getSubscriber().getUid(),
                intent.getIntExtra(EXTRA_STYLE, 0));
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.detail_page_container, fragment, TAG_DETAIL)
                .commitAllowingStateLoss();
    }

    /** The item was deleted: the caller's list drops the row at the position. */
    public void deleteContent() {
        Intent data = new Intent();
        data.putExtra(EXTRA_POSITION, getIntent().getIntExtra(EXTRA_POSITION, -1));
        data.putExtra(IS_DELETE, true);
        setResult(QupaiActivity.RESULT_BACKFROM_DETAIL, data);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (sinaBind.mSsoHandler != null) {
            sinaBind.mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /** The item goes back with its new comment count and likes, to replace the list's row. */
    @Override
    public void onBackPressed() {
        if (mSubstance != null) {
            Intent data = new Intent();
            data.putExtra(EXTRA_POSITION, getIntent().getIntExtra(EXTRA_POSITION, -1));
            data.putExtra(EXTRA_SOURCE, mSubstance);
            data.putExtra(IS_DELETE, false);
            setResult(QupaiActivity.RESULT_BACKFROM_DETAIL, data);
        }
        if (getIntent().getBooleanExtra(NOTIFY_HOME, false)) {
            QupaiActivity.startActivity(getApplicationContext());
        }
        super.onBackPressed();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mDetailLoader != null && mSubstance == null) {
            mDetailLoader.cancel();
            mDetailLoader = null;
        }
    }
}
