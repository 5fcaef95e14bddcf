package com.duanqu.qupai.utils.update;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.duanqu.qupai.R;

/**
 * Tells the user that a newer app version is out and takes them to the app's page in the app
 * market to get it.
 */
public class UpdateManager {

    public interface mvVersionListener {
        void finishActivity();
    }

    private static final String TAG_DIALOG = "update";

    private static final UpdateManager INSTANCE = new UpdateManager();

    public static UpdateManager getUpdateManager() {
        return INSTANCE;
    }

    /**
     * The new version's notes with "update now"; an optional update (cancelable) can also be
     * put off, a forced one only taken or the screen left.
     */
    public void showNoticeDialog(final Activity activity, String message, AndroidVersionModel version,
            boolean cancelable) {
        MyDialogFragment dialog = MyDialogFragment.newInstance(R.string.settting_new_version, -1, message,
                R.string.text_now_version, -1, cancelable ? R.string.text_later : -1, null, cancelable);
        dialog.setPositiveClick(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                openMarket(activity);
            }
        });
        dialog.show(activity.getFragmentManager(), TAG_DIALOG);
    }

    /**
     * An MV needs a newer app version: update now, or leave the screen.
     */
    public void showMvVersionNoticeDialog(final Activity activity, AndroidVersionModel version, String content,
            final mvVersionListener listener) {
        MyDialogFragment dialog = MyDialogFragment.newInstance(-1, -1, content, R.string.text_now_version, -1,
                R.string.text_later, null, false);
        dialog.setPositiveClick(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                openMarket(activity);
                listener.finishActivity();
            }
        });
        dialog.setNegativeClick(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                listener.finishActivity();
            }
        });
        dialog.show(activity.getFragmentManager(), TAG_DIALOG);
    }

    private static void openMarket(Activity activity) {
        Uri market = Uri.parse("market://details?id=" + activity.getPackageName());
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, market).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            Uri web = Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName());
            activity.startActivity(new Intent(Intent.ACTION_VIEW, web).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
