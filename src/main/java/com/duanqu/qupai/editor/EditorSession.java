/*
 * Coordinates one editor screen: it holds the host fragment, asset repository, page navigator,
 * project client and player, and routes choices of music, MV and dubbing into the project client,
 * committing each change. A choice that would drop an existing dubbing track first shows a
 * confirmation dialog whose positive button carries an EditorAction Uri for the same request.
 * EditParticipants registered per page with setPart receive lifecycle, save and export calls in
 * page order. updatePlayer rebuilds the player's scene and sound content when relevant change bits
 * are set.
 */
package com.duanqu.qupai.editor;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.duanqu.qupai.asset.AssetID;
import com.duanqu.qupai.asset.AssetInfo;
import com.duanqu.qupai.asset.AssetRepository;
import com.duanqu.qupai.dialog.AlertDialogFragment;
import com.duanqu.qupai.editor.dubbing.DubbingFragment;
import com.duanqu.qupai.engine.session.PageNavigator;
import com.duanqu.qupai.media.android.ProjectPlayerControl;
import com.duanqu.qupai.orch.SoundProjectFactory;
import com.duanqu.qupai.project.ProjectConnection;
import com.duanqu.qupai.project.UIEditorPage;
import com.duanqu.qupai.project.UIMode;
import com.duanqu.qupai.recorder.R;
import com.duanqu.qupai.stage.SceneFactory;
import com.duanqu.qupai.utils.ToastUtil;

import java.util.HashSet;

class EditorSession {

    /**
     * 30 is binary 11110, so updatePlayer rebuilds when any of bits 1 to 4 is set, but not for bit
     * 0 alone.
     */
    public static final int REGEN_CHANGE_MASK = 30;
    private static final String TAG = "Editor";

    /**
     * Holds the IDs for which the locked-MV toast has already been shown, so useMV shows it at
     * most once per ID during this session's lifetime.
     */
    HashSet<Long> isChecklist = new HashSet<Long>();  // 被检验过的MV。

    private final Fragment _Fragment;
    private final AssetRepository _Repo;
    private final PageNavigator _Navigator;
    private final ProjectClient _Client;
    private final ProjectPlayerControl _Player;

    /**
     * One slot per UIEditorPage, indexed by page.index(); empty slots stay null, and every loop
     * skips them.
     */
    private final EditParticipant[] _ParticipantList =
            new EditParticipant[UIEditorPage.values().length];

    EditorSession(Fragment fragment,
                  ProjectPlayerControl player,
                  AssetRepository repo,
                  PageNavigator nav,
                  ProjectClient client) {

        _Fragment = fragment;
        _Repo = repo;
        _Navigator = nav;
        _Client = client;
        _Player = player;
    }

    AssetRepository getAssetRepo() {

        return _Repo;
    }

    /**
     * Maps an asset kind to a navigator page ID: DIY gives 3, MV gives 2 and SOUND gives 1; any
     * other kind logs an error and returns 0.
     */
    private static int getDownloadPageID(AssetRepository.Kind kind) {

        int pageId = 0;

        switch (kind) {

            case DIY:
                pageId = 3;
                break;

            case MV:
                pageId = 2;
                break;

            case SOUND:
                pageId = 1;
                break;

            default:
                Log.e(TAG, "downlod page not available: "+kind);
                break;
        }

        return pageId;
    }

    boolean hasDownloadPage(AssetRepository.Kind kind) {

        // False when no navigator was injected, or when the navigator reports no page for the
        // mapped ID.
        return _Navigator != null
                && _Navigator.hasPage(getDownloadPageID(kind));
    }

    void openDownloadPage(AssetRepository.Kind kind) {

        if (_Navigator == null) {

            Log.e(TAG,"PageNavigator is not available");
        }
        else {

            _Repo.clearNew(kind);
            int page = getDownloadPageID(kind);
            _Navigator.openPage(page, _Fragment
                    , 2);
        }
    }

    void startDubbing(boolean confirmed) {

        // Confirmation is asked only when the project is already dubbed and the caller has not
        // confirmed; otherwise the dubbing screen opens at once.
        if ( ! confirmed && _Client.isDubbed() ) {

            Uri uri = EditorAction.startDubbing(true);

            confirmActionYesOrNo(uri,
                    R.string.dlg_message_qupai_confirm_start_dubbing);
        }else{

            FragmentManager fm = _Fragment.getFragmentManager();
            fm.beginTransaction()
                    .replace(R.id.view_root, new DubbingFragment())
                    .addToBackStack(null)
                    .commit();
            // Runs the replace synchronously, so the DubbingFragment is in place when this method
            // returns.
            fm.executePendingTransactions();
        }
    }

    void confirmActionOKOrCancel(Uri action, int message) {

        confirmAction(action,
                message,
                R.string.qupai_dlg_button_ok,
                R.string.qupai_dlg_button_cancel
        );
    }

    void confirmActionYesOrNo(Uri action, int message) {

        confirmAction(action,
                message,
                R.string.qupai_dlg_button_yes,
                R.string.qupai_dlg_button_no
        );
    }

    private void confirmAction(Uri action,
                               int message,
                               int positive,
                               int negative) {

        Intent intent = new Intent();
        intent.setData(action);

        // The positive button carries the action Uri inside an Intent, and below, the host
        // fragment is set as the dialog's target with request code 5.
        Fragment frag = new AlertDialogFragment
                .Builder()
                .setMessage(message)
                .setNegative(negative)
                .setPositive(positive)
                .setPositiveIntent(intent)
                .get();

        frag.setTargetFragment(_Fragment, 5);

        FragmentManager fm = _Fragment.getFragmentManager();
        // Added with no container view and no tag; unlike in startDubbing, the pending transaction
        // is not executed immediately here.
        fm.beginTransaction()
                .add(frag, null)
                .commit();
    }

    AssetInfo getActiveAudioAsset() {

        return _Client.getResolvedAudioMix();
    }

    AssetInfo getActiveMVAsset() {

        AssetID asset_id = _Client.getVideoMV();

        // Null when no MV is set; otherwise the result is whatever the repository resolves, which
        // useMV also checks for null.
        return asset_id == null
                ? null
                : _Repo.resolveAsset(asset_id);
    }

    AssetID getActiveMV() {

        return _Client.getVideoMV();
    }

    boolean useMusic(
            AssetInfo asset,
            boolean confirmed) {

        // Wraps the AssetInfo in an AssetID; a null asset passes through and clears the audio mix.
        return useMusic(asset == null ? null : new AssetID(asset), confirmed);
    }

    /**
     * Returns false only when a confirmation dialog was shown instead of applying the change. A
     * null asset skips confirmation and clears the mix without removing the dubbing track. A
     * non-null asset removes the dubbing track before the mix is set, and then the change is
     * committed.
     */
    boolean useMusic(AssetID asset_id, boolean confirmed) {

        boolean proceed = true;

        if (asset_id != null && !confirmed && _Client.isDubbed()) {

            Uri uri = EditorAction.useAsset(asset_id, true);

            confirmActionOKOrCancel(uri,
                    R.string.dlg_message_qupai_confirm_use_music);

            proceed = false;
        }else {

            if(asset_id != null) {

                _Client.removeDubbingTrack();
            }

            _Client.setAudioMix(asset_id);
            _Client.commit();
        }

        return proceed;
    }

    /**
     * Follows the same rule as useMusic: null clears the MV without touching dubbing, and a new MV
     * on a dubbed project needs confirmation, so the method returns false. Once the MV is applied,
     * a locked MV shows a toast the first time its ID is seen.
     */
    public boolean useMV(AssetID mv_id, boolean confirmed) {
        boolean proceed = true;

        if (mv_id == null) {
            _Client.setMV(null);
            _Client.commit();
        }else if (!confirmed && _Client.isDubbed()) {
            confirmActionOKOrCancel(EditorAction.useAsset(mv_id, true), R.string.dlg_message_qupai_confirm_use_mv);
            proceed = false;
        } else {
            _Client.removeDubbingTrack();
            _Client.setMV(mv_id);
            _Client.commit();

            AssetInfo info = _Repo.resolveAsset(mv_id);
            if (info != null && info.isLocked() && !isChecklist.contains(info.getID())) {
                ToastUtil.showMVLockedToast(_Fragment.getActivity());
                isChecklist.add(info.getID());
            }
        }

        return proceed;
    }

    public boolean willGenerateMV() {
        return _Client.willGenerateMV();
    }

    /**
     * Deactivates the participant of the current page, activates the one for the new page, and
     * then records the new page in the client; pages without a participant are skipped. Choosing
     * the page already active deactivates its participant and then reactivates it.
     */
    public void setActiveEditorPage(UIEditorPage page) {

        UIEditorPage old_page = _Client.getActiveEditorPage();
        EditParticipant old_part = _ParticipantList[old_page.index()];

        if (old_part != null){

            old_part.setActive(false);
        }

        EditParticipant part = _ParticipantList[page.index()];

        if (part != null) {

            part.setActive(true);
        }

        _Client.setActiveEditorPage(page);
    }

    public EditParticipant getActivePart() {

        UIEditorPage page = _Client.getActiveEditorPage();

        return _ParticipantList[page.index()];
    }

    public EditParticipant getPart(UIEditorPage page) {

        return _ParticipantList[page.index()];
    }

    /**
     * Replaces any participant already in that slot and starts the new one inactive; part must not
     * be null, since setActive is called on it.
     */
    public void setPart(UIEditorPage page, EditParticipant part) {

        _ParticipantList[page.index()] = part;
        part.setActive(false);
    }

    public void saveProject() {

        saveProject(UIMode.EDITOR);
    }

    /**
     * Every registered participant saves first, so the project connection writes their latest
     * changes.
     */
    public void saveProject(UIMode mode) {

        for (EditParticipant part : _ParticipantList) {

            if (part != null) {

                part.onSave();
            }
        }

        ProjectConnection cm = _Client.getConnection();
        cm.saveProject(mode);
    }

    public void onStart() {

        for (EditParticipant part : _ParticipantList) {

            if (part != null) {

                part.onStart();
            }
        }
    }

    public void onResume() {

        for (EditParticipant part : _ParticipantList) {

            if (part != null) {

                part.onResume();
            }
        }
    }

    public void onPause() {

        for (EditParticipant part : _ParticipantList) {

            if (part != null) {

                part.onPause();
            }
        }
    }

    public void onStop() {

        for (EditParticipant part : _ParticipantList) {

            if (part != null) {

                part.onStop();
            }
        }
    }

    /**
     * Stops at the first participant in page order that refuses and returns false, so later
     * participants are not asked. With no participants the result is true.
     */
    public boolean requestExport() {

        for (EditParticipant part : _ParticipantList) {

            if (part != null
                    && !part.requestExport()) {

                return false;
            }
        }

        return true;
    }

    void updatePlayer(int bits) {

        // Skips the rebuild when no mask bit is set or no project is loaded. Example: bits 1 gives
        // 1 & 30 = 0, so nothing happens, while bits 2 gives 2 and content is rebuilt.
        if ((bits & EditorSession.REGEN_CHANGE_MASK) != 0
                && _Client.hasProject()) {

            int flags;

            UIEditorPage page = _Client.getActiveEditorPage();

            // overlay and caption pages render with a reduced scene flag set
            if (page == UIEditorPage.DIY_ANIMATION
                    || page == UIEditorPage.CAPTION) {

                flags = 4;
            }
            else {

                flags = 7;
            }

            // Fresh options come from the client on each call; only the scene flags are overridden
            // before both sets of options are serialized to JSON and passed to the player with the
            // client's base URL.
            SceneFactory.SceneOptions scene_opt = _Client.newSceneOptions();
            scene_opt.flags = flags;
            SoundProjectFactory.SoundOptions
                    sound_opt = _Client.newSoundOptions();

            String video_content = _Client.getSceneJSON(scene_opt);
            String audio_content = _Client.getSoundJSON(sound_opt);

            _Player.setContent(
                    video_content,
                    audio_content,
                    _Client.getBaseURL());
        }
    }
}
