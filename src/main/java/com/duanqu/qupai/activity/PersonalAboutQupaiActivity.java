/*
 * Shows the About screen: the app name in a custom font, the installed version, a button that
 * checks the server for a newer version, and one that opens the guide. Each tap on the check
 * button builds a CheckAppVersionLoader that reports back through versionListener. The listener
 * compares the server's version id with the installed version code and shows either an update
 * notice through UpdateManager or a no-new-version dialog. Analytics sessions are paired in
 * onResume and onPause.
 */
package com.duanqu.qupai.activity;

import android.app.ActionBar;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.http.loader.CheckAppVersionLoader;
import com.duanqu.qupai.ui.dialog.MyDialogFragment;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.ui.login.GuideActivity;
import com.duanqu.qupai.utils.update.AndroidVersionModel;
import com.duanqu.qupai.utils.DataUtils;
import com.duanqu.qupai.utils.ToastUtil;
import com.duanqu.qupai.utils.update.UpdateManager;
import com.duanqu.qupai.widget.TypefaceSpan;
import com.umeng.analytics.MobclickAgent;

public class PersonalAboutQupaiActivity extends BaseActivity {

    private boolean isForcedToUp = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_about_qupai_activity);
        initActionBar();
        init();
    }

    private void init(){

      	  Button versionLayout = (Button) findViewById(R.id.about_new_version_btn);
          versionLayout.setOnClickListener(new View.OnClickListener() {

              @Override
              public void onClick(View v) {
                  // Each click builds and reloads its own loader with the token client, so
                  // repeated taps each report separately to versionListener.
                  CheckAppVersionLoader versionLoader = new CheckAppVersionLoader(getTokenClient());
                  versionLoader.init(versionListener, null, null);
                  versionLoader.reload();
              }
          });

          TextView appNameTxt = (TextView)findViewById(R.id.about_qupai_name);
          SpannableString nameStr = new SpannableString(getResources().getText(R.string.app_name));
          // Both spans cover the whole name; AbsoluteSizeSpan with true treats 40 as
          // density-independent pixels.
          nameStr.setSpan(new TypefaceSpan(this, "JCuYuan.ttf"), 0, nameStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
          nameStr.setSpan(new AbsoluteSizeSpan(40, true), 0, nameStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
          appNameTxt.setText(nameStr);

          TextView curVersion = (TextView)findViewById(R.id.about_qupai_version);
          String version = DataUtils.getVersion(getApplicationContext());
          // The version is shown after a leading space and "V"; for example, 2.3 displays as "
          // V2.3".
          curVersion.setText(" V"+version);

          Button welcomeLayout = (Button) findViewById(R.id.about_welcome_btn);
          welcomeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent guideIn = new Intent(PersonalAboutQupaiActivity.this,GuideActivity.class);
                guideIn.setAction("PersonalAboutActivity");
                startActivity(guideIn);
            }
        });
    }

    @Override
    protected void onPause() {
        // Analytics pause is reported before super.onPause, while onResume reports after
        // super.onResume.
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    private void showNoNewApp(){
        // The dialog's only handler is on the OK button, and it just cancels the dialog.
        MyDialogFragment dialog = MyDialogFragment.newInstance(R.string.settting_new_version, R.string.setting_no_new_version,
                "", R.string.ok, -1, -1, null,false);
        dialog.setPositiveClick(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               dialog.cancel();
            }
        });
        dialog.show(getSupportFragmentManager(), "dialog");
    }

    /**
     * Created as a field initializer, so the listener exists before any click can start a loader.
     */
    private LoadListenner versionListener = new LoadListenner() {

        @Override
        public void onLoadError(int errorCode, Object data, DataLoader.LoadType loadType) {
            // Every load error, whatever its code, shows the same network error toast.
            ToastUtil.showToast(PersonalAboutQupaiActivity.this,getResources().getString(R.string.network_error));

        }

        @Override
        public void onLoadEnd(Object data, int statecode, DataLoader.LoadType loadType) {

            LayoutInflater inflaterDl = LayoutInflater.from(PersonalAboutQupaiActivity.this);
            // The inflated layout is never shown; its TextView only carries the version
            // explanation text into the notice dialog.
            View layout = inflaterDl.inflate(R.layout.dialog_set_msg, null);
            TextView tv_msg = (TextView)layout.findViewById(R.id.dialog_tv_msg);

            // A null result shows nothing at all.
            if (data != null) {
                AndroidVersionModel versionModel = (AndroidVersionModel)data;
                int isForce = versionModel.getIsForce();
                int newVersionId = 0;
                try{
                    // A version id that is not an integer, or is null, makes parseInt throw, and
                    // the screen shows the no-new-version dialog.
                    newVersionId = Integer.parseInt(versionModel.getVersionId());
                }catch(Exception e){
                    showNoNewApp();
                    return;
                }
                int versionId = DataUtils.getVersionCode(getApplicationContext());
                tv_msg.setText(versionModel.getVersionExplain());

                // Example: server id "42" against installed code 40 with isForce 1 gives the
                // notice with a last argument of false. The same ids with isForce 0 give it with
                // true. An equal or lower id, or any other isForce value, falls through to the
                // no-new-version dialog.
                if(newVersionId > versionId && isForce == 1){

                    isForcedToUp = true;
                    UpdateManager.getUpdateManager().showNoticeDialog(PersonalAboutQupaiActivity.this, tv_msg.getText().toString(), versionModel, false);
                }
                else if(newVersionId > versionId && isForce == 0){
                    UpdateManager.getUpdateManager().showNoticeDialog(PersonalAboutQupaiActivity.this, tv_msg.getText().toString(), versionModel, true);
                } else {
                    MyDialogFragment dialog = MyDialogFragment.newInstance(R.string.settting_new_version, R.string.setting_no_new_version,
                            "", R.string.ok, -1, -1, null,false);
                    dialog.setPositiveClick(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    dialog.show(getSupportFragmentManager(), "dialog");
                }

            }

        }
    };

    private ActionBar mActionBar;
    private void initActionBar() {
        mActionBar = getActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setDisplayUseLogoEnabled(true);
        mActionBar.setTitle(getResources().getText(R.string.setting_about_qupai));
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home finishes here with no custom transition animation.
                finish();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }


}
