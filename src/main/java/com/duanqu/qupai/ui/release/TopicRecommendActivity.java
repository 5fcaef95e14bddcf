/*
 * Lets the user pick a topic, either from a two-column grid of recommended topics or by typing one
 * into an edit field in the action bar. Recommendations come from a TopicReleaseLoader, started
 * once the token manager is ready, and the results replace the adapter's list. Both ways of
 * picking return the text under "topic_text" with result code 500 and finish the activity. The
 * button beside the field acts as cancel or send, depending on whether the typed text is blank.
 */
package com.duanqu.qupai.ui.release;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.duanqu.qupai.bean.TopicRecommendForm;
import com.duanqu.qupai.common.R;
import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.http.loader.TopicReleaseLoader;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.ui.interfaces.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class TopicRecommendActivity extends BaseActivity {

    private EditText topicTxt;
    private TopicRecommendAdapter adapter;
    private TopicReleaseLoader topicLoader;
    /**
     * Each loader result replaces this list, and it is the same list handed to the adapter. Tile
     * clicks index into it, so positions match what is shown.
     */
    private List<TopicRecommendForm> dataList = new ArrayList<>();
    private ImageButton clearBtn;
    private Button cancelBtn;
    private TokenClient mTokenClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView runs before initData so the adapter exists by the time a load result arrives.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_recommend);
        initActionBar();
        initView();
        initData();
    }

    private void initData() {
        mTokenClient = getTokenClient();
        // With no token manager yet, the load waits for the availability callback; otherwise it
        // starts at once.
        if (mTokenClient.getTokenManager() == null) {
            //必须注册监听，在tokenManager可用时回调
            registerOnTokenManagerAvailable(new OnTokenManagerAvailable() {
                @Override
                public void onTokenManagerAvailable() {
                    flushTopic();
                }
            });
        }
        else
            flushTopic();
    }

    private void initView() {
        RecyclerView topicRecycler = (RecyclerView) findViewById(R.id.topic_recycler);
        GridLayoutManager mgr = new GridLayoutManager(this, 2);
        topicRecycler.setLayoutManager(mgr);
        topicRecycler.setNestedScrollingEnabled(false);
        adapter = new TopicRecommendAdapter(this);
        topicRecycler.setAdapter(adapter);
        adapter.setListener(new TopicRecommendAdapter.TopicOnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // A tapped tile returns its topic as "topic_text" with result code 500, then
                // closes.
                Intent in = new Intent(TopicRecommendActivity.this, QupaiReleaseActivity.class);
                in.putExtra("topic_text", dataList.get(position).getTopic());
                setResult(500, in);
                finish();
            }
        });
    }

    private final LoadListenner topicLoadListener = new LoadListenner() {
        @Override
        public void onLoadEnd(Object data, int statecode, DataLoader.LoadType operation) {
            // A null result leaves the current list on screen.
            if (data != null) {
                dataList = (List<TopicRecommendForm>) data;
                adapter.setData(dataList);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onLoadError(int errorCode, Object obj, DataLoader.LoadType operation) {
            // Errors are only logged, and the grid keeps whatever it showed before.
            Log.e("onLoadError", " errorCode = " + errorCode);
        }
    };

    private void flushTopic() {
        // The loader is created once and reused; init binds the listener again before each reload.
        if (topicLoader == null)
            topicLoader = new TopicReleaseLoader(mTokenClient);
        topicLoader.init(topicLoadListener, null, null);
        topicLoader.loadData(DataLoader.LoadType.RELOAD);
    }


    private void initActionBar() {
        // The action bar shows no home, logo or title, leaving only the menu's edit view.
        ActionBar mActionBar = getActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(false);
        mActionBar.setDisplayUseLogoEnabled(false);
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_topic_recommend, menu);
        // The text field, clear button and cancel/send button all come from this menu item's
        // action view.
        RelativeLayout editLayout = (RelativeLayout) menu.findItem(R.id.edit_container).getActionView();
        topicTxt = (EditText) editLayout.findViewById(R.id.edit_text);
        topicTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Blank or whitespace-only text hides clear and labels the button cancel; any
                // other text shows clear and makes it send. The watcher uses clearBtn and
                // cancelBtn, assigned below, and it runs only on later edits.
                if (topicTxt.getText().toString().trim().isEmpty()) {
                    clearBtn.setVisibility(View.GONE);
                    cancelBtn.setText(R.string.cancel);
                } else {
                    clearBtn.setVisibility(View.VISIBLE);
                    cancelBtn.setText(R.string.send);
                }
            }
        });
        clearBtn = (ImageButton) editLayout.findViewById(R.id.clear_btn);
        // Hidden at start to match the empty field.
        clearBtn.setVisibility(View.GONE);
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the text fires the watcher, which hides this button and resets the
                // label to cancel.
                topicTxt.setText("");
            }
        });
        cancelBtn = (Button) editLayout.findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button label carries the state. Cancel closes with no result, and send
                // returns the untrimmed typed text under the same key and code as a tile tap.
                if (cancelBtn.getText().equals(getString(R.string.cancel))) {
                    finish();
                } else {
                    Intent in = new Intent(TopicRecommendActivity.this, QupaiReleaseActivity.class);
                    in.putExtra("topic_text", topicTxt.getText().toString());
                    setResult(500, in);
                    finish();
                }
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
