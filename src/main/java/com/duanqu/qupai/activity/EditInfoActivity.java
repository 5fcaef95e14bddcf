/*
 * Edits either the nickname or the signature in one text field and returns the new value to the
 * caller. show() packs the edit type and both current values into a "bundle" extra and starts the
 * screen for result with request code 3; onCreate unpacks them, makes the field single-line for
 * nicknames, and fills it in. Saving from the action bar checks the length limit for the type,
 * then returns RESULT_OK with the type, the edited value and an empty string for the other value.
 * Home finishes without a result, so the caller sees RESULT_CANCELED.
 */
package com.duanqu.qupai.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.duanqu.qupai.R;
import com.duanqu.qupai.request.UserEditLoader;
import com.duanqu.qupai.utils.ToastUtil;
import com.duanqu.qupai.ui.interfaces.BaseActivity;

public class EditInfoActivity extends BaseActivity {
    private ActionBar mActionBar;

    // 昵称请求类型
    public static final int REQUEST_TYPE_NIKENAME = 1;
    // 个性签名请求类型
    public static final int REQUEST_TYPE_SIGNATURE = 2;

    // 编辑类型,为昵称或个性签名的
    private int type;
    private String nikeName;
    private String signature;
    private EditText edit_cotent;
    private UserEditLoader mLoader;

    /**
     * The keys written here are read back in getBundleData; the result intent built on save uses
     * "nikename" instead of "nikeName".
     */
    public static void show(final Activity activity, int type, String nikeName,
            String signature) {
        Intent intent = new Intent(activity, EditInfoActivity.class);
        Bundle bun = new Bundle();
        bun.putInt("type", type);
        bun.putString("nikeName", nikeName);
        bun.putString("signametrue", signature);
        intent.putExtra("bundle", bun);
        activity.startActivityForResult(intent, 3);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_edit);
        getBundleData();
        initActionBar();
        init();
        setData();
    }

    private void getBundleData() {

        // Requires the "bundle" extra written by show(); getBundleExtra returns null without it.
        type = getIntent().getBundleExtra("bundle").getInt("type");
        signature = getIntent().getBundleExtra("bundle")
                .getString("signametrue");

        nikeName = getIntent().getBundleExtra("bundle").getString("nikeName");

    }

    private void init() {
        edit_cotent = (EditText) findViewById(R.id.edit_cotent);
        // 编辑框为单行
        if (type == REQUEST_TYPE_NIKENAME)
            edit_cotent.setSingleLine();

    }

    private void setData() {
        if (type == REQUEST_TYPE_NIKENAME) {
            edit_cotent.setText(nikeName);
            // Places the cursor after the text; nikeName must be non-null here because length() is
            // called on it.
            edit_cotent.setSelection(nikeName.length());
        }

        else if (type == REQUEST_TYPE_SIGNATURE) {
            edit_cotent.setText(signature);
            edit_cotent.setHint("最多70个字符");
            // Places the cursor at the end; signature must be non-null for this type for the same
            // reason.
            edit_cotent.setSelection(signature.length());
        }

    }

    private void initActionBar() {
        mActionBar = getActionBar();
        // Shows the up arrow, whose clicks arrive as android.R.id.home in onOptionsItemSelected.
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setDisplayUseLogoEnabled(true);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == R.id.menu_item_action_edit_info) {
            // Both values are cleared first, so the result carries only the edited value and an
            // empty string for the other one.
            signature = "";
            nikeName = "";
            if (type == REQUEST_TYPE_NIKENAME) {

                // The limit is checked on the untrimmed text: 14 letters plus two trailing spaces
                // count as 16 and are rejected, though the trimmed value would be 14. On rejection
                // the screen stays open.
                if (edit_cotent.getText().length() > 15) {
                    ToastUtil.showToast(getApplicationContext(),
                            getResources().getString(
                                    R.string.personal_name_length));

                } else {
                    nikeName = edit_cotent.getText().toString().trim();
                    Intent intent2 = new Intent();
                    intent2.putExtra("type", type);
                    intent2.putExtra("nikename", nikeName);
                    intent2.putExtra("signametrue", signature);
                    setResult(RESULT_OK, intent2);
                    finish();
                }

            }

            else if (type == REQUEST_TYPE_SIGNATURE) {
                // Same check with a limit of 70 characters, matching the hint set in setData.
                if (edit_cotent.getText().length() > 70) {
                    ToastUtil.showToast(getApplicationContext(),
                            getResources().getString(
                                    R.string.personal_signature_length));
                } else {
                    signature = edit_cotent.getText().toString().trim();
                    Intent intent1 = new Intent();
                    intent1.putExtra("type", type);
                    intent1.putExtra("nikename", nikeName);
                    intent1.putExtra("signametrue", signature);
                    setResult(RESULT_OK, intent1);
                    finish();
                }

            }
        }

        else if (id == android.R.id.home) {

            finish();
            return true;
        }

        // Also reached after the save item is handled, since that branch does not return true
        // itself.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The inflated menu supplies the save item with id menu_item_action_edit_info.
        getMenuInflater().inflate(R.menu.actionbar_edit_info, menu);
        return super.onCreateOptionsMenu(menu);
    }

}
