/*
 * Keeps BI events in one SQLite table until they are uploaded. Events are inserted one at a time,
 * read back oldest first in batches of a chosen size, and deleted by id once handled. One shared
 * instance is created lazily and reused for the whole process.
 */
package com.valtaren.rekoobisdk.mode;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valtaren.rekoobisdk.bean.NormalDataEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * BI事件的本地存储
 */
public class DbManager extends SQLiteOpenHelper {
    private static final String TABLE = "normal_data";
    private static DbManager manager;

    private DbManager(Context context) {
        super(context, "rekoobisdk.db", null, 1);
    }

    /**
     * Synchronized so concurrent first calls build only one helper; it is bound to the application
     * context so the singleton does not keep the caller's activity alive.
     */
    public static synchronized DbManager getManager(Context context) {
        if (manager == null) {
            manager = new DbManager(context.getApplicationContext());
        }
        return manager;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // This column order fixes the cursor indices 0 to 3 that getNormalDataList reads.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, action TEXT, data TEXT, record_time TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void putNormalData(NormalDataEntity entity) {
        ContentValues values = new ContentValues();
        values.put("action", entity.getAction());
        values.put("data", entity.getData());
        values.put("record_time", entity.getRecordTime());
        getWritableDatabase().insert(TABLE, null, values);
    }

    /**
     * 取最早的count条
     */
    public List<NormalDataEntity> getNormalDataList(int count) {
        List<NormalDataEntity> list = new ArrayList<NormalDataEntity>();
        // Selects all columns, ordered by id ascending and limited to count rows; with ids 3 to 10
        // stored, count 5 returns ids 3 to 7.
        Cursor c = getReadableDatabase().query(TABLE, null, null, null, null, null, "id", String.valueOf(count));
        try {
            while (c.moveToNext()) {
                NormalDataEntity entity = new NormalDataEntity();
                entity.setId(c.getLong(0));
                entity.setAction(c.getString(1));
                entity.setData(c.getString(2));
                entity.setRecordTime(c.getString(3));
                list.add(entity);
            }
        } finally {
            c.close();
        }
        return list;
    }

    public void deleteNormalDataList(List<NormalDataEntity> list) {
        SQLiteDatabase db = getWritableDatabase();
        // One transaction covers the whole list, so if any delete throws, nothing is committed; an
        // id that is no longer present deletes zero rows without error.
        db.beginTransaction();
        try {
            for (NormalDataEntity entity : list) {
                db.delete(TABLE, "id = ?", new String[]{String.valueOf(entity.getId())});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
