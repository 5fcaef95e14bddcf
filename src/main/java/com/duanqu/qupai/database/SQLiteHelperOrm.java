/*
 * Opens the local "qupai.db" database through ORMLite at schema version 4. On creation, it creates
 * the AtFriendForm and SysResourceForm tables if they are absent. On any upgrade, it adds an
 * iconWithoutNameUrl column to recorderResource and sets it to 1 in every row. Errors are printed
 * and swallowed, so opening continues.
 */
package com.duanqu.qupai.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.duanqu.qupai.bean.AtFriendForm;
import com.duanqu.qupai.bean.SysResourceForm;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class SQLiteHelperOrm extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "qupai.db";
    /**
     * Raising this makes existing installs run onUpgrade.
     */
    private static final int DATABASE_VERSION = 4;

    public SQLiteHelperOrm(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        // 创建数据库表格
        try {
            TableUtils.createTableIfNotExists(connectionSource, AtFriendForm.class);
            Log.d("SQLiteHelperOrm", "创建AtFriendForm表成功");
            TableUtils.createTableIfNotExists(connectionSource,SysResourceForm.class );
            Log.d("SQLiteHelperOrm", "创建recorderResource表成功");
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            Dao recorderDao = getDao(SysResourceForm.class);
            // Runs whatever oldVersion is. If the column already exists, the ALTER throws
            // SQLException and the UPDATE is skipped.
            recorderDao.executeRaw("ALTER TABLE 'recorderResource' ADD COLUMN iconWithoutNameUrl VARCHAR(100) DEFAULT 0;");
            recorderDao.updateRaw("UPDATE 'recorderResource' SET iconWithoutNameUrl = 1;");
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
