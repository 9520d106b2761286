/*
 * Base class that holds one SQLiteHelper and the connection it opens, shared by the table-specific
 * subclasses. The constructor opens a writable connection at once. clearTable reopens the
 * connection if it is closed, deletes every row of the named table and closes it again.
 */
package com.fenvotro.nusaresearchApp.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenvotro.nusaresearchApp.MyApplication;

public class Database {

    protected SQLiteHelper mHelper;
    protected SQLiteDatabase mDatabase;
    public Database(){
        mHelper = new SQLiteHelper(MyApplication.getAppContext());
        this.mDatabase = mHelper.getWritableDatabase();
    }

    public  void clearTable(String tableName){
        if(!mDatabase.isOpen()) mDatabase = mHelper.getWritableDatabase();
        mDatabase.delete(tableName, null, null);
        mDatabase.close();
    }

    /**
     * whereClause is joined into the SQL as given, and LIMIT 1 stops at the first match. The
     * method uses mDatabase without opening it, so callers open the connection first, as the
     * insert methods do.
     */
    public boolean isRowExist(String tableName, String whereClause) {
        String query = "SELECT 1 FROM " + tableName + " WHERE "+whereClause+" LIMIT 1;";
        boolean exist;
        Cursor cursor = mDatabase.rawQuery(query, null);
        exist = cursor!=null && cursor.moveToFirst();
        if(cursor!=null) {
            cursor.close();
        }
        return exist;
    }

}
