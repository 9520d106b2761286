/*
 * Caches the home-screen news list in HOME_DATA and reads it back by type. insert empties the
 * whole table, then stores each item's title, image, url, its date as yyyy-MM-dd, and the given
 * type. getData selects one type ordered by NewsID and rebuilds News objects, parsing the date
 * with the same pattern.
 */
package com.fenvotro.nusaresearchApp.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.fenvotro.nusaresearchApp.extras.Utils;
import com.fenvotro.nusaresearchApp.pojo.News;

import java.text.ParseException;
import java.util.ArrayList;

public class DBHomeData extends Database {

    public DBHomeData() {
        super();
    }

    /**
     * Because removeData clears every type, storing one type discards any other type cached
     * earlier; only the list from the latest call is kept.
     */
    public void insert(ArrayList<News> list, int type) {
        if(!mDatabase.isOpen())
            mDatabase = mHelper.getWritableDatabase();
        
        removeData();

        String sql = "INSERT INTO HOME_DATA (NewsID, NewsTitle, image, url, NewsTimeCreate, Type) VALUES (?, ?, ?, ?, ?, ?);";
        SQLiteStatement statement = mDatabase.compileStatement(sql);

        mDatabase.beginTransaction();
        try {
            for(int i = 0; i < list.size(); i++) {
                News news = list.get(i);
                String where = "NewsID = " + news.getId();

                statement.clearBindings();
                if(!isRowExist("HOME_DATA", where)) {
                    // NewsID holds the item's position in the list plus one, e.g. the first item
                    // gets 1, so getData returns items in list order; the item's own id is used
                    // only in the existence check and is not stored.
                    statement.bindLong(1, i+1);
                    statement.bindString(2, news.getTitle());
                    statement.bindString(3, news.getImage());
                    statement.bindString(4, news.getUrl());
                    // Only the date part is kept, so the time of day is not available when the
                    // item is read back.
                    statement.bindString(5, news.getDateString("yyyy-MM-dd"));
                    statement.bindString(6, String.valueOf(type));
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
     * Returns the cached items of one type, or an empty list when there are none. Each stored date
     * goes through Utils.stringToCalendar with the same pattern insert used. Leaves the connection
     * open.
     */
    public ArrayList<News> getData(int type) throws ParseException {
        if(!mDatabase.isOpen())
            mDatabase = mHelper.getWritableDatabase();

        ArrayList<News> list = new ArrayList<>();

        String query = "SELECT * FROM HOME_DATA " +
                "WHERE Type = " + type + " " +
                "ORDER BY NewsID ASC";

        Cursor cursor = mDatabase.rawQuery(query, null);
        if(cursor != null && cursor.moveToFirst()) {
            do {
                News news = new News();
                news.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("NewsID"))));
                news.setTitle(cursor.getString(cursor.getColumnIndex("NewsTitle")));
                news.setImage(cursor.getString(cursor.getColumnIndex("image")), false);
                news.setUrl(cursor.getString(cursor.getColumnIndex("url")), false);
                news.setDate(Utils.stringToCalendar(cursor.getString(cursor.getColumnIndex("NewsTimeCreate")), "yyyy-MM-dd"));
                news.setTitle(cursor.getString(cursor.getColumnIndex("NewsTitle")));
                list.add(news);

            } while(cursor.moveToNext());

            cursor.close();
        }

        return list;
    }

    /**
     * Deletes the rows of every type and returns true only when something was removed.
     */
    public boolean removeData() {
        return mDatabase.delete("HOME_DATA", null, null) != 0;
    }
}
