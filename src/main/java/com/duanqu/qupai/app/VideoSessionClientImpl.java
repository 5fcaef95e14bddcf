/*
 * Hands the video session engine the app's own parts. These are the asset repository, the JSON
 * support, UI settings drawn from AppGlobalSetting and the current theme, and a navigator that
 * opens the music, MV and paster download screens. It also provides fixed 480x480 project options,
 * a tracker per activity and a new workspace per call. The constructor initializes the native glue
 * and the settings store before any of these are used.
 */
package com.duanqu.qupai.app;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;

import com.duanqu.qupai.R;
import com.duanqu.qupai.asset.AssetRepository;
import com.duanqu.qupai.engine.session.PageNavigator;
import com.duanqu.qupai.engine.session.ProjectOptions;
import com.duanqu.qupai.engine.session.UISettings;
import com.duanqu.qupai.engine.session.VideoSessionClient;
import com.duanqu.qupai.engine.session.VideoSessionCreateInfo;
import com.duanqu.qupai.jni.ApplicationGlue;
import com.duanqu.qupai.json.JSONSupport;
import com.duanqu.qupai.project.ProjectManagerClient;
import com.duanqu.qupai.project.WorkspaceClient;
import com.duanqu.qupai.provider.DataProvider2;
import com.duanqu.qupai.tracking.Tracker;
import com.duanqu.qupai.tracking.UmengTrackerImpl;
import com.duanqu.qupai.ui.download.DownLoadPasterActivity;
import com.duanqu.qupai.ui.download.IMVDownloadActivity;
import com.duanqu.qupai.ui.download.MusicDownloadActivity;
import com.duanqu.qupai.utils.AppGlobalSetting;
import com.duanqu.qupai.utils.ThemeUtils;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

class VideoSessionClientImpl extends VideoSessionClient {

    private final AssetRepository _AssetRepo;
    private final JSONSupport _JSON;

    /**
     * The anonymous methods read _Context and _Config when they are called, not when this field is
     * built. Those fields are set in the constructor, so results come only after construction.
     */
    private final UISettings _UISettings = new UISettings() {

        @Override
        public Map<String, Integer> getGalleryDirTitles() {

            // Gives the qupai_video gallery folder, the one PublisherComponent writes to, its
            // display title resource.
            return ImmutableMap.of("qupai_video", R.string.vs_dir_title_qupai_gif_maker);
        }

        @Override
        public int getTheme() {
            // The theme id is looked up again on every call, so a theme change shows up the next
            // time it is asked for.
            int currentThemeId = ThemeUtils.getCurrentThemeById(_Context,1);
            return currentThemeId;
        }

        @Override
        public boolean hasGuide() {
            // False until the global setting has been stored.
            return _Config.getBooleanGlobalItem("Qupai_has_video_exist_in_storage_pref", false);
        }

        @Override
        public boolean isNewUser() {

            // Any non-zero value counts as a new user.
            return _Config.getIsNewConfig() != 0;

        }
    };

    private final VideoSessionCreateInfo _CreateInfo = new VideoSessionCreateInfo.Builder().build();

    private final PageNavigator _PageNavigator = new PageNavigator() {
        {
            // 1: music, 2: MV, 3: paster download pages
            addPage(1, 2, 3);
        }

        // Page ids other than 1, 2 and 3 return without opening anything.
        @Override
        public void openPage(int page_id, Fragment fragment, int request_code) {

            Class<? extends Activity> activity_class;

            switch (page_id) {
                case 1:
                    activity_class = MusicDownloadActivity.class;
                    break;
                case 3:
                    activity_class = DownLoadPasterActivity.class;
                    break;
                case 2:
                    activity_class = IMVDownloadActivity.class;
                    break;
                default:
                    return;
            }
            // Started from the fragment, so the activity's result comes back to that fragment with
            // request_code.
            fragment.startActivityForResult(new Intent(fragment.getActivity(), activity_class), request_code);
        }
    };

    final private Context _Context;
    private final ProjectOptions _ProjectOptions;

    @Override
    public AssetRepository getAssetRepository() {

        return _AssetRepo;
    }

    @Override
    public JSONSupport getJSONSupport() {

        return _JSON;
    }

    @Override
    public UISettings getUISettings() {

        return _UISettings;
    }

    public VideoSessionClientImpl(Context context, JSONSupport json, DataProvider2 repo) {

        _AssetRepo = repo;
        _JSON = json;
        _Context = context;

        // Native glue is initialized with the context before the settings and project options are
        // built.
        ApplicationGlue.initialize(_Context);

        {
            // Assigns the final _Config field declared further down, which the UI settings methods
            // read.
            _Config = new AppGlobalSetting(context.getApplicationContext());
        }
        {
            // Both the legacy and the current video size are 480x480.
            _ProjectOptions = ProjectOptions.builder()
                    .setLegacyVideoSize(480, 480)

                    .setVideoSize(480, 480)

                    .get();


        }

    }

    private final AppGlobalSetting _Config;



    @Override
    public Tracker createTracker(Activity activity) {

        // A new tracker for each activity that asks.
        return new UmengTrackerImpl(activity);

    }

    @Override
    public VideoSessionCreateInfo getCreateInfo() {

        return _CreateInfo;
    }

    @Override
    public PageNavigator getPageNavigator() {

        return _PageNavigator;

    }

    @Override
    public WorkspaceClient createWorkspace(Context context) {

        // Each workspace shares this client's JSON support and project options.
        return new ProjectManagerClient(context, _JSON, _ProjectOptions);

    }

    @Override
    public ProjectOptions getProjectOptions() {

        return _ProjectOptions;
    }
}
