/*
 * Saves and reads Wi-Fi entries (name, password, type) in the "wifi" table through one shared
 * instance backed by DbHelper. Each method gets its database from the helper on every call, and
 * all queries use bound parameters.
 */
package com.tortador.mr101.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tortador.mr101.model.WifiBean;

import java.util.ArrayList;
import java.util.List;

public class WifiDao {
    private DbHelper helper;
    private static WifiDao wifiDao;

    private WifiDao(Context context) {
        helper = DbHelper.getInstance(context);
    }

    /**
     * The shared instance is built on the first call with that call's context, and any context
     * passed later is ignored.
     */
    public static WifiDao getInstance(Context context) {
        if (wifiDao == null) {
            wifiDao = new WifiDao(context);
        }
        return wifiDao;
    }

    //添加一条wifi记录
    public void add(WifiBean wifi) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Values are matched to columns by position, so the table's columns must run name,
        // password, type. Nothing is checked first, so a name that is already saved gets another
        // row unless the table forbids it.
        db.execSQL("insert into wifi values(?,?,?)",
                new Object[]{wifi.getName(), wifi.getPassword(), wifi.getType()});
    }

    //删除wifi
    public void delete(String wifiname) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Every row with this name is removed, duplicates included, and a name with no match
        // changes nothing.
        db.execSQL("delete from wifi where name=?",
                new Object[]{wifiname});
    }

    //查询wifi是否存在
    public boolean find(String wifiname) {
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from wifi where name=?", new String[]{wifiname});
        // True when at least one row matches. The cursor is closed either way before returning.
        boolean result = cursor.moveToNext();
        if (result) {
             cursor.getString(cursor.getColumnIndex("name"));
        }
        cursor.close();
        return result;
    }


    //查询所有保存过的wifi热点
    public List<WifiBean> getAll() {
        List<WifiBean> list = new ArrayList<>();
        SQLiteDatabase db = helper.getReadableDatabase();
        // Columns are read by name rather than position, and an empty table gives an empty list.
        Cursor cursor = db.rawQuery("select * from wifi",null);
        while (cursor.moveToNext()) {
            String wifiname = cursor.getString(cursor.getColumnIndex("name"));
            String password = cursor.getString(cursor.getColumnIndex("password"));
            int  type = cursor.getInt(cursor.getColumnIndex("type"));
            WifiBean wifi = new WifiBean(wifiname,password,type);
            list.add(wifi);
        }
        cursor.close();
        return list;
    }

}
