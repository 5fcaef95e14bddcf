package com.duanqu.qupai.editor;

import android.net.Uri;

import com.duanqu.qupai.asset.AssetID;
import com.duanqu.qupai.project.UIEditorPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * Actions as the asset stores and VideoActivity send them to the editor.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorActionTest {

    private final List<String> done = new ArrayList<String>();

    private final EditorAction.Executor executor = new EditorAction.Executor() {
        @Override public void doScrollTo(AssetID id) { done.add("scroll " + id.type + "/" + id.id); }
        @Override public void doScrollToGroup(int type, int id) { done.add("group " + type + "/" + id); }
        @Override public void doUseAsset(int type, int id, boolean confirmed) { done.add("use " + type + "/" + id + " " + confirmed); }
        @Override public void doDownload(int type, int id) { done.add("download " + type + "/" + id); }
        @Override public void doSwitchPage(UIEditorPage page) { done.add("page " + page); }
        @Override public void doStartDubbing(boolean confirmed) { done.add("dubbing " + confirmed); }
    };

    @Test
    public void actionsWaitForResumeAndRunInOrder() {
        EditorAction action = new EditorAction(executor);
        action.executeAction(new String[]{
                EditorAction.useMVString(4),
                EditorAction.scrollToMVString(4),
                EditorAction.scrollToDIYOverlayGroupString(200),
                EditorAction.switchPageString(UIEditorPage.CAPTION)});
        assertEquals(0, done.size());

        action.onResume();
        assertEquals("[use 7/4 false, scroll 7/4, group 8/200, page CAPTION]", done.toString());

        done.clear();
        action.executeAction(EditorAction.useAsset(new AssetID(1, 12), true));
        action.executeAction(EditorAction.startDubbing(true));
        action.executeAction(EditorAction.downloadToDIY(-1));
        assertEquals("[use 1/12 true, dubbing true, download 8/-1]", done.toString());

        done.clear();
        action.onPause();
        action.executeAction(EditorAction.useMusic(12));
        assertEquals(0, done.size());
        action.onResume();
        assertEquals("[use 1/12 false]", done.toString());
    }

    @Test
    public void foreignOrBrokenActionsAreIgnored() {
        EditorAction action = new EditorAction(executor);
        action.onResume();
        action.executeAction(Uri.parse("http://example.invalid/use?type=7&id=1"));
        action.executeAction(Uri.parse("editor-action://switch-page?page=9"));
        action.executeAction(Uri.parse("editor-action://unknown"));
        assertEquals(0, done.size());
    }
}
