/*
 * Runs on a background thread to find saved drafts in the workspace directory and collect a
 * ProjectInfo for each into the list that getList() returns. It first loads the current layout,
 * one subdirectory per project holding its project file. It then loads the older flat .QuProj
 * files and moves each into its own directory. Old-layout files that cannot be read, and imported
 * projects, are deleted rather than listed. The list is filled without synchronization and is
 * complete only once doInBackground has returned.
 */
package com.duanqu.qupai.project;

import android.os.AsyncTask;
import android.util.Log;

import com.duanqu.qupai.gallery.MatchSuffixFileFilter;
import com.duanqu.qupai.json.JSONSupport;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

public class DraftLoaderTask extends AsyncTask<Void, Void, Void>{

    private static final String TAG = "DraftLoaderTask";

    protected final ProjectManager _ProjectManager;
    private final JSONSupport _JSON;

    public DraftLoaderTask(ProjectManager pm, JSONSupport json) {

        this._ProjectManager = pm;
        this._JSON = json;
    }

    private void loadProjectLayoutVer1() {

        final File file = _ProjectManager.getWorkspaceDir();
        final File[] proj_list = file.listFiles(new MatchSuffixFileFilter(".QuProj"));
        // listFiles returns null when the workspace is missing or cannot be read.
        if(proj_list != null) {
            for(File proj_file : proj_list) {
                final Project p = ProjectUtil.readProject(proj_file, _JSON);
                if(p == null) {
                    // An unreadable old-layout file is removed for good, whereas an unreadable
                    // file in the new layout is only skipped.
                    proj_file.delete();
                    continue;
                }
                if(deleteImportedProject(p, proj_file)) {
                    continue;
                }

                if (upgradeProjectLayout(p, proj_file)) {
                    // Only projects that were moved successfully are listed; a failed upgrade
                    // leaves the project out of this run.
                    _List.add(new ProjectInfo(p));
                }
            }
        }
    }

    private boolean deleteImportedProject(Project p, File file) {

        boolean deleted = false;
        final File render_output = p.getRenderOutputFile();
        if (render_output != null) {
            final Track track = p.getPrimaryTrack();
            // Together these conditions mean exactly one clip, whose source must equal the render
            // output, for example both /ws/a.mp4. Only the project file is deleted; the video
            // stays.
            if (!track.isEmpty() && track.getClipCount() <= 1) {
                final String video = track.getClip(0).src;
                if (render_output.getAbsolutePath().equals(video)) {
                    file.delete();
                    deleted = true;
                }
            }
        }
        return deleted;
    }

    private void loadProjectLayoutVer2() {

        final File proj_tree_dir = _ProjectManager.getWorkspaceDir();
        final File[] candidates = proj_tree_dir.listFiles();
        if(candidates == null) {
            return;
        }
        for(File item : candidates) {

            if(item.isDirectory()) {

                loadProjectLayoutVer2(item);
            }
        }
    }

    private void loadProjectLayoutVer2(File dir) {

        final File proj_file = new File(dir, "project.json");
        // A subdirectory without a readable project file is skipped and left in place.
        final Project p = ProjectUtil.readProject(proj_file, _JSON);
        if(p != null) {

            p.setProjectDir(dir, proj_file);
            _List.add(new ProjectInfo(p));
        }
    }

    // Upgrade project layout, returns true on success
    private boolean upgradeProjectLayout(Project p, File proj_file) {

        if(p.isEmpty()) {
            // Empty project is illegal in new design, drop them.
            Log.e(TAG, "cannot upgrade an empty project: " + proj_file);
            return false;
        }

        final String ws_dir = _ProjectManager.getWorkspaceDir().getAbsolutePath();

        // Create CORRECT folder
        final long timestamp = p.getTimestamp();
        final File dir = ProjectUtil.newProjectDir(_ProjectManager.getWorkspaceDir(), timestamp);
        // mkdir fails when the folder already exists or cannot be made, and the .QuProj file then
        // stays where it is for the next load.
        if (!dir.mkdir()) {
            Log.e(TAG, "failed to create project dir, upgrade failed: " + dir);
            return false;
        }

        File proj_file_v2 = Project.getProjectFile(dir);
        if (!proj_file.renameTo(proj_file_v2)) {
            Log.e(TAG, "failed to move project file: " + proj_file + " -> " + proj_file_v2);
            return false;
        }

        p.setProjectDir(dir, proj_file_v2);

        // Drop video clips outside the workspace, move the rest into the project dir
        final List<Clip> new_clip_list = new ArrayList<Clip>();
        final Track track = p.getPrimaryTrack();
        // Clips whose file is missing are dropped without a log entry. Clips in another directory
        // are dropped with one, judged by an exact string match of the parent path against the
        // workspace's absolute path.
        for (Clip c : track.getClipIterable()) {
            final File video_file = new File(c.src);
            if (video_file.isFile()) {
                if (!ws_dir.equals(video_file.getParent())) {
                    Log.e(TAG, "video file is not inside workspace dir, dropped: " + video_file);
                    continue;
                }
                File new_video_file = moveFileToDir(video_file, dir);
                c.src = new_video_file.getAbsolutePath(); // update to new location
                new_clip_list.add(c);
                // The video has already moved, so this carries along only sibling files whose
                // names begin with the video's name.
                moveFileFamilyToDir(video_file, dir);
            }
        }
        // Update clip source url
        track.setClipArray(new_clip_list.toArray(new Clip[0]));

        // Move thumbnail and render output
        p.setThumbnailFile(moveFileToDir(p.getThumbnailFile(), dir));

        // Both moves pass a null straight through; otherwise the stored path now points into the
        // new folder.
        p.setRenderOutputFile(moveFileToDir(p.getRenderOutputFile(), dir));

        moveFileFamilyToDir(proj_file, dir);
        // Saves the rewritten clip, thumbnail and output paths into the moved project file.
        _ProjectManager.writeProject(p);

        return true;
    }

    // Move file into dir, returns its new location
    private static File moveFileToDir(File f, File dir) {
        if(f == null) {
            return null;
        }

        final File dst = new File(dir, f.getName());
        // The new path is returned even when the rename fails, so callers record it either way.
        if (!f.renameTo(dst)) {
            Log.e(TAG, "failed to rename: " + f + " -> " + dst);
        }

        return dst;
    }

    private static void moveFileFamilyToDir(File prefix, File dir) {

        final File parent = prefix.getParentFile();
        final String name_prefix = prefix.getName();
        final String[] files = parent.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                // Any name that starts with the prefix matches, including the prefix file itself
                // if it is still there.
                return filename.startsWith(name_prefix);
            }
        });

        for(String filename : files) {

            final File src = new File(parent, filename);
            final File dst = new File(dir, filename);
            src.renameTo(dst);
        }
    }

    @Override
    protected Void doInBackground(Void... params) {

        // The new layout loads first because the second call adds the projects it migrates.
        // Reversing the order would let the new-layout scan find those fresh folders and list each
        // project twice.
        loadProjectLayoutVer2();
        loadProjectLayoutVer1();

        return null;
    }

    private final ArrayList<ProjectInfo> _List = new ArrayList<>();

    public List<ProjectInfo> getList() {
        return _List;
    }
}
