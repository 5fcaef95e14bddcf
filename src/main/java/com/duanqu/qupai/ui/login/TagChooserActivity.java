/*
 * Lets the user pick profile tags from a list that is loaded once the token manager becomes
 * available. The list comes from RESTClient; if the reply is not a String[] or the request fails,
 * the bundled default list is used. In every case the user's stored tags are preselected. The
 * confirm item acts only while _TagChooser reports itself enabled. It stores the selection locally
 * and on the server. Back returns RESULT_OK without saving.
 */
package com.duanqu.qupai.ui.login;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.duanqu.qupai.R;
import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.http.RESTClient;
import com.duanqu.qupai.tracking.UmengTrackingAgent;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.utils.FontUtil;

public class TagChooserActivity extends BaseActivity
        implements BaseActivity.OnTokenManagerAvailable {

    private TagChooserControl _TagChooser;
    private RESTClient _Client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        registerOnTokenManagerAvailable(this);
        FontUtil.applyFontByContentView(this, R.layout.activity_tag_chooser);

        final View tag_chooser_view = findViewById(R.id.tag_chooser_view);
        _TagChooser = new TagChooserControl(tag_chooser_view);
        _Client = new RESTClient(getTokenClient());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.tag_chooser, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Shows the given tags and preselects the ones currently stored in the token client.
     */
    private void updateTagList(String[] list) {

        _TagChooser.setData(list);

        final String[] selection = getTokenClient().getUserTagList();
        _TagChooser.setSelection(selection);
    }

    private void updateWithDefaultTagList() {

        final String[] list = getResources().getStringArray(R.array.default_user_tag_list);

        updateTagList(list);
    }

    /**
     * The activity finishes first, then the selection is stored in the token client and sent to
     * the server. The listener holds the application context because this activity has already
     * finished when the reply arrives. Only a failure produces visible feedback.
     */
    private void commitSelection() {

        final Context context = getApplicationContext();

        finish();

        final String[] selection = _TagChooser.getSelection();

        getTokenClient().setUserTagList(selection);

        //异步提交;不检查提交的结果
        final LoadListenner listener = new LoadListenner() {

            @Override
            public void onLoadEnd(Object data, int statecode, DataLoader.LoadType operation) {
            }

            @Override
            public void onLoadError(int errorCode, Object obj, DataLoader.LoadType operation) {

                final String message = context.getString(R.string.warn_set_user_tag_error);
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        };
        _Client.setUserTagList(selection, listener);
    }

    @Override
    public void onTokenManagerAvailable() {

        // The tag list is requested only while the chooser is not yet enabled.
        if (!_TagChooser.isEnabled()) {

            final LoadListenner listener = new LoadListenner() {

                @Override
                public void onLoadEnd(Object data, int statecode, DataLoader.LoadType operation) {

                    // Any reply that is not a String[], including null, falls back to the default
                    // resource list, and so does a request error.
                    if (data instanceof String[])
                        updateTagList((String[]) data);
                    else
                        updateWithDefaultTagList();
                }

                @Override
                public void onLoadError(int errorCode, Object obj, DataLoader.LoadType operation) {

                    updateWithDefaultTagList();
                }
            };
            _Client.getAvailableTagList(listener);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = false;
        final int itemId = item.getItemId();
        switch (itemId) {
            case R.id.decision:
                // Until the chooser is enabled, the confirm item does nothing and is reported as
                // unhandled.
                if (_TagChooser.isEnabled()) {
                    UmengTrackingAgent.getInstance(this).sendEvent("info_done");
                    commitSelection();
                    handled = true;
                }
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onBackPressed() {
        // Back always returns RESULT_OK and does not commit the current selection.
        setResult(RESULT_OK);
        finish();
        super.onBackPressed();
    }
}
