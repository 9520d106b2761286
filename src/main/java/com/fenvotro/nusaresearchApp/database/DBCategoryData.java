/*
 * Replaces and reads the cached news categories in the CATEGORY table. insert wipes the table
 * through removeData, then adds each category keyed by its own id and stores its size as text.
 * getData returns the categories sorted by CategoryID and parses id and size back to integers.
 */
package com.fenvotro.nusaresearchApp.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.fenvotro.nusaresearchApp.pojo.NewsCategory;

import java.util.ArrayList;

public class DBCategoryData extends Database {

    public DBCategoryData() {
        super();
    }

    /**
     * Reopens the connection before calling removeData, which uses mDatabase directly without
     * reopening it; the connection is closed again on return.
     */
    public void insert(ArrayList<NewsCategory> list) {
        if(!mDatabase.isOpen())
            mDatabase = mHelper.getWritableDatabase();
        
        removeData();

        String sql = "INSERT INTO CATEGORY (CategoryID, CategoryName, CategorySize) VALUES (?, ?, ?);";
        SQLiteStatement statement = mDatabase.compileStatement(sql);
        mDatabase.beginTransaction();
        
        for(int i = 0; i < list.size(); i++) {
            NewsCategory category = list.get(i);
            String where = "CategoryID = " + category.getId();
            
            if(isRowExist("CATEGORY", where))
                statement.clearBindings();
            else {
                statement.clearBindings();
                statement.bindLong(1, category.getId());
                statement.bindString(2, category.getName());
                // Size is written as text and turned back into an int by getData, so every stored
                // value must parse as an integer.
                statement.bindString(3, String.valueOf(category.getSize()));
                statement.execute();
            }
        }
        
        mDatabase.setTransactionSuccessful();
        mDatabase.endTransaction();
        mDatabase.close();
    }

    /**
     * Leaves the connection open after reading; the list is empty when the table has no rows.
     */
    public ArrayList<NewsCategory> getData() {
        if (!mDatabase.isOpen())
            mDatabase = mHelper.getWritableDatabase();

        ArrayList<NewsCategory> list = new ArrayList<>();
        String query = "SELECT * FROM CATEGORY ORDER BY CategoryID ASC";
        Cursor cursor = mDatabase.rawQuery(query, null);
        
        if (cursor != null && cursor.moveToFirst()) {
            do {
                NewsCategory category = new NewsCategory();
                category.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("CategoryID"))));
                category.setName(cursor.getString(cursor.getColumnIndex("CategoryName")));
                category.setSize(Integer.parseInt(cursor.getString(cursor.getColumnIndex("CategorySize"))));
                list.add(category);

            } while (cursor.moveToNext());

            cursor.close();
        }
        return list;
    }

    /**
     * Deletes every category row and returns true only when at least one row was removed, so an
     * already empty table gives false. It relies on mDatabase already being open.
     */
    public boolean removeData() {
        return mDatabase.delete("CATEGORY", null, null) != 0;
    }

}
