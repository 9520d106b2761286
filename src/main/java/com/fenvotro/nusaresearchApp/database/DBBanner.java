/*
 * Caches a list of banners (name, image, link) in the BANNER table and reads them back one page at
 * a time. insert numbers the banners from 1 in list order and stamps each one with SQLite's
 * datetime() at insert time. getData sorts by that stamp and applies an offset and a limit.
 */
package com.fenvotro.nusaresearchApp.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.fenvotro.nusaresearchApp.pojo.Banner;

import java.util.ArrayList;

public class DBBanner extends Database {

    public DBBanner() {
        super();
    }

    /**
     * Replaces the cached banners: the connection is reopened if an earlier call closed it, and the
     * old rows are cleared before the new ones go in.
     */
    public void insert(ArrayList<Banner> list) {
        if(!mDatabase.isOpen()) {
            mDatabase = mHelper.getWritableDatabase();
        }
        mDatabase.delete("BANNER", null, null);

        // created_date is filled by SQLite's datetime(), which gives the current UTC time, so only
        // four values are bound.
        String sql = "INSERT INTO BANNER (id, name, image, link, created_date) VALUES (?, ?, ?, ?, datetime());";

        SQLiteStatement statement = mDatabase.compileStatement(sql);
        mDatabase.beginTransaction();
        try {
            for(int i = 0; i < list.size(); i++) {
                Banner banner = list.get(i);
                // The id comes from the banner's position in the list, not from the banner itself,
                // e.g. the third banner gets id 3.
                int id = i+1;
                String where = "id = " + id;

                if(isRowExist("BANNER", where))
                    statement.clearBindings();
                else {
                    statement.clearBindings();
                    statement.bindLong(1, id);
                    statement.bindString(2, banner.getName());
                    statement.bindString(3, banner.getImage());
                    statement.bindString(4, banner.getLink());
                    statement.execute();
                }
            }

            mDatabase.setTransactionSuccessful();
        } finally {
            mDatabase.endTransaction();
            mDatabase.close();
        }
    }

    /**
     * Returns up to limit banners after skipping offset rows, ordered by created_date ascending; a
     * limit of -1 means 20. For limit -1 and offset 40 the query ends in LIMIT 40, 20, which gives
     * rows 41 to 60. Unlike insert, this method leaves the connection open.
     */
    public ArrayList<Banner> getData(int limit, int offset) {
        if(limit == -1)
            limit = 20;

        if(!mDatabase.isOpen())
            mDatabase = mHelper.getWritableDatabase();

        ArrayList<Banner> list = new ArrayList<>();

        String query = "SELECT * FROM BANNER " +
                "ORDER BY created_date " +
                "LIMIT " + offset + ", " + limit;

        Cursor cursor = mDatabase.rawQuery(query, null);
        if(cursor != null && cursor.moveToFirst()) {
            do {
                Banner banner = new Banner();
                banner.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("id"))));
                banner.setName(cursor.getString(cursor.getColumnIndex("name")));
                banner.setImage(cursor.getString(cursor.getColumnIndex("image")), false);
                banner.setLink(cursor.getString(cursor.getColumnIndex("link")));
                list.add(banner);

            } while(cursor.moveToNext());

            cursor.close();
        }
        return list;
    }
}
