/*
 * Opens the ORMLite-backed SQLite database "qupai.db" at schema version 11. On a fresh install
 * onCreate creates six tables; on an older install onUpgrade adds columns to videoEditResource and
 * diy_category with raw ALTER statements chosen by oldVersion, resets three stored recommendation
 * version numbers, and creates four tables if they are missing. Each ALTER goes through
 * executeStep, which prints and swallows its own SQLException so that one failed column does not
 * stop the rest.
 */
package com.duanqu.qupai.dao.local.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.duanqu.qupai.bean.AtFriendForm;
import com.duanqu.qupai.bean.OpenFriendForm;
import com.duanqu.qupai.dao.bean.DIYOverlayCategory;
import com.duanqu.qupai.dao.bean.SubscriberForm;
import com.duanqu.qupai.dao.bean.VideoEditResources;
import com.duanqu.qupai.dao.contacts.Contact;
import com.duanqu.qupai.utils.AppGlobalSetting;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * 自定义OrmLiteSqliteOpenHelper
 * <p/>
 */
public class SQLiteHelperOrm extends OrmLiteSqliteOpenHelper {
    //数据库名
    private static final String DATABASE_NAME = "qupai.db";
    //数据库版本号
    private static final int DATABASE_VERSION = 11;

    /**
     * Preference store used only by onUpgrade, built from the same context as the helper.
     */
    private AppGlobalSetting sp;


    public SQLiteHelperOrm(Context context) {
        // A null cursor factory makes Android use its default cursors; raising DATABASE_VERSION is
        // what makes onUpgrade run on installed copies.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        sp = new AppGlobalSetting(context);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        // A SQLException from any one createTableIfNotExists call is caught once around the whole
        // block, so the tables after the failing one are not created.
        try {
            //创建应用表
            TableUtils.createTableIfNotExists(connectionSource, AtFriendForm.class);
            Log.d("SQLiteHelperOrm", "创建AtFriendForm表成功");

            TableUtils.createTableIfNotExists(connectionSource, SubscriberForm.class);
            Log.d("SQLiteHelperOrm", "创建friends表成功");

            //open_friend
            TableUtils.createTableIfNotExists(connectionSource, OpenFriendForm.class);
            Log.d("SQLiteHelperOrm", "创建openfriends表成功");

            //联系人表
            TableUtils.createTableIfNotExists(connectionSource, Contact.class);
            Log.d("SQLiteHelperOrm", "创建Contact表成功");

            TableUtils.createTableIfNotExists(connectionSource, VideoEditResources.class);
            Log.d("SQLiteHelperOrm", "创建VideoEditResources表成功");

            //diy_category
            TableUtils.createTableIfNotExists(connectionSource, DIYOverlayCategory.class);
            Log.d("SQLiteHelperOrm", "创建VideoEditResources表成功");
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // A failing ALTER, such as one adding a column that already exists, is only printed;
            // every later step, including the preference reset and the table creations, still
            // runs.
            Dao<VideoEditResources, Long> videoResourceDao = getDao(VideoEditResources.class);
            // Steps are cumulative and run in order: from version 8 the two steps above 8 are
            // skipped, then font_type, status, bannerUrl and the four share columns are added;
            // from version 10 only the share columns are added.
            if (oldVersion < 7) {  //数据库版本大于6时mvVersion字段已经添加
                executeStep(videoResourceDao, "ALTER TABLE 'videoEditResource' ADD COLUMN 'mvVersion' Integer DEFAULT 0;");
            }
            if (oldVersion <= 7) {
                executeStep(videoResourceDao, "ALTER TABLE 'videoEditResource' ADD COLUMN 'common' Long DEFAULT -1;");
            }
            if (oldVersion <= 8) {
                executeStep(videoResourceDao, "ALTER TABLE 'videoEditResource' ADD COLUMN 'font_type' Integer DEFAULT -1;");
                executeStep(videoResourceDao, "ALTER TABLE 'videoEditResource' ADD COLUMN 'status' Integer DEFAULT -1;");
            }
            if (oldVersion <= 9) {
                executeStep(videoResourceDao, "ALTER TABLE 'videoEditResource' ADD COLUMN 'bannerUrl' TEXT;");
            }
            if (oldVersion <= 10) {
                executeStep(videoResourceDao, "ALTER TABLE 'videoEditResource' ADD COLUMN 'share_icon' TEXT;");
                executeStep(videoResourceDao, "ALTER TABLE 'videoEditResource' ADD COLUMN 'share_title' TEXT;");
                executeStep(videoResourceDao, "ALTER TABLE 'videoEditResource' ADD COLUMN 'share_desc' TEXT;");
                executeStep(videoResourceDao, "ALTER TABLE 'videoEditResource' ADD COLUMN 'share_url' TEXT;");
            }
            // 重置推荐资源版本号
            sp.saveGlobalConfigItem("recommend_paster_version", -1);
            // These resets run on every upgrade whatever oldVersion is, and they run before the
            // diy_category steps.
            sp.saveGlobalConfigItem("recommend_mv_version", -1);
            sp.saveGlobalConfigItem("recommend_music_version", -1);

            //diy_category
            TableUtils.createTableIfNotExists(connectionSource, DIYOverlayCategory.class);
            Log.d("SQLiteHelperOrm", "创建VideoEditResources表成功");
            //diy表结构修改
            Dao<DIYOverlayCategory, Long> DiyResourceDao = getDao(DIYOverlayCategory.class);
            // diy_category is created just above, before it is altered, so the ALTERs always find
            // a table; when that table was just built from the current DIYOverlayCategory mapping,
            // any ALTER for a column it already has fails and executeStep only prints it.
            if (oldVersion <= 7) {
                executeStep(DiyResourceDao, "ALTER TABLE 'diy_category' ADD COLUMN 'priority' Integer DEFAULT 0;");
                executeStep(DiyResourceDao, "ALTER TABLE 'diy_category' ADD COLUMN 'description' TEXT;");
                executeStep(DiyResourceDao, "ALTER TABLE 'diy_category' ADD COLUMN 'status' Integer DEFAULT 0;");
                executeStep(DiyResourceDao, "ALTER TABLE 'diy_category' ADD COLUMN 'isNew' Integer DEFAULT 0;");
                executeStep(DiyResourceDao, "ALTER TABLE 'diy_category' ADD COLUMN 'isLocal' Integer DEFAULT 0;");
                executeStep(DiyResourceDao, "ALTER TABLE 'diy_category' ADD COLUMN 'recommend' Integer DEFAULT 0;");
                executeStep(DiyResourceDao, "ALTER TABLE 'diy_category' ADD COLUMN 'downloadTime' Long DEFAULT 0;");
            }
            if (oldVersion <= 8) {
                executeStep(DiyResourceDao, "ALTER TABLE 'diy_category' ADD COLUMN 'example' TEXT;");
                executeStep(DiyResourceDao, "ALTER TABLE 'diy_category' ADD COLUMN 'ranking' Integer DEFAULT 0;");
            }
            if (oldVersion <= 10) {
                executeStep(DiyResourceDao, "ALTER TABLE 'diy_category' ADD COLUMN 'share_icon' TEXT;");
                executeStep(DiyResourceDao, "ALTER TABLE 'diy_category' ADD COLUMN 'share_title' TEXT;");
                executeStep(DiyResourceDao, "ALTER TABLE 'diy_category' ADD COLUMN 'share_desc' TEXT;");
                executeStep(DiyResourceDao, "ALTER TABLE 'diy_category' ADD COLUMN 'share_url' TEXT;");
            }

            // Unlike onCreate, this path creates no AtFriendForm or VideoEditResources table;
            // these three are created only if they are absent.
            TableUtils.createTableIfNotExists(connectionSource, SubscriberForm.class);
            Log.d("SQLiteHelperOrm", "创建friends表成功");

            TableUtils.createTableIfNotExists(connectionSource, Contact.class);
            Log.d("SQLiteHelperOrm", "创建Contact表成功");

            //open_friend
            TableUtils.createTableIfNotExists(connectionSource, OpenFriendForm.class);
            Log.d("SQLiteHelperOrm", "创建openfriends表成功");
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs one raw statement through the given DAO; a SQLException is printed and dropped, so
     * callers cannot tell whether the column was added.
     */
    private static void executeStep(Dao<?, Long> dao, String sql) {
        try {
            dao.executeRaw(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
