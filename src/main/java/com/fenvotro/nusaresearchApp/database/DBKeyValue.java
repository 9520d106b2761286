/*
 * Stores and reads id/value pairs in any SQLite table that has id and value columns, with the
 * caller passing the table name on every call. Each method reopens the connection inherited from
 * Database if an earlier call closed it. It then runs its work and closes the connection before
 * returning, so calls can follow one another in any order. insert can empty the table first, then
 * adds only ids not yet present, all in one transaction. The lookups turn cursor rows into
 * KeyValueModel objects, and isTableExists asks SQLite's schema table whether the name exists.
 */
package com.fenvotro.nusaresearchApp.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.fenvotro.nusaresearchApp.models.KeyValueModel;

import java.util.ArrayList;

public class DBKeyValue extends Database{

    /*
     *******************           KEY VALUE              ************************
     */
    public void insert(String tableName, ArrayList<KeyValueModel> data, boolean needClear){
        // clearTable closes the connection after deleting, which is why the open check below must
        // come after this step.
        if(needClear){
            this.clearTable(tableName);
        }

        // A table name cannot be a bound parameter, so it is joined into the SQL text; only id and
        // value are bound per row.
        String insertCommand = "INSERT INTO "+tableName+" (id, value) VALUES (?, ?);";
        if(!mDatabase.isOpen()) mDatabase = mHelper.getWritableDatabase();
        SQLiteStatement statement = mDatabase.compileStatement(insertCommand);
        // All inserts in the loop are committed together once setTransactionSuccessful and
        // endTransaction run.
        mDatabase.beginTransaction();

        // insert every row whose id is not stored yet
        for(int i=0;i<data.size();i++){
            KeyValueModel row = data.get(i);

            // isRowExist runs on this same connection inside the open transaction, so it sees rows
            // inserted earlier in this loop; ids 3, 5, 3 insert only rows 3 and 5.
            if (isRowExist(tableName, "id = "+ row.getId())) {
                statement.clearBindings();
            } else {
                statement.clearBindings();
                statement.bindLong(1, row.getId());
                statement.bindString(2, row.getValue());
                statement.execute();
            }
        }
        mDatabase.setTransactionSuccessful();
        mDatabase.endTransaction();
        mDatabase.close();
    }

    public KeyValueModel getValueByID(String tableName, int id){
        KeyValueModel data = null;
        String[] columns={"id", "value"};
        // The int id is appended as a number, so no quoting is needed.
        String selection="id="+id;
        if(!mDatabase.isOpen()) mDatabase = mHelper.getReadableDatabase();
        Cursor cursor = mDatabase.query(tableName, columns, selection, null, null, null, null);
        // Only the first matching row is read; null is returned when nothing matches.
        if (cursor.moveToFirst()) {
            data = new KeyValueModel();
            // The id column is read as text and parsed back to an int.
            data.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("id"))));
            data.setValue(cursor.getString(cursor.getColumnIndex("value")));
            cursor.close();
        }
        mDatabase.close();
        return data;
    }

    public KeyValueModel getByValue(String tableName, String value){
        KeyValueModel data = null;
        String[] columns={"id", "value"};
        // With no wildcards in value, SQLite's LIKE compares ignoring ASCII case, so "abc" finds a
        // row holding "ABC"; the first match wins.
        String selection="value LIKE ?";
        String[] selectionArgs={String.valueOf(value)};
        if(!mDatabase.isOpen()) mDatabase = mHelper.getReadableDatabase();
        Cursor cursor = mDatabase.query(tableName, columns, selection, selectionArgs, null, null, null);
        if (cursor.moveToFirst()) {
            data = new KeyValueModel();
            data.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("id"))));
            data.setValue(cursor.getString(cursor.getColumnIndex("value")));
            cursor.close();
        }
        mDatabase.close();
        return data;
    }

    public ArrayList<KeyValueModel> selectAllKeyValue(String tableName, String [] columns){
        ArrayList<KeyValueModel> datas = new ArrayList<>();
        // With null columns the query falls back to id and value; a given array must still include
        // both, since the loop reads them by name.
        String[] queryColumns = columns!=null?columns:new String[]{"id", "value"};
        if(!this.mDatabase.isOpen()) this.mDatabase = mHelper.getReadableDatabase();
        Cursor cursor = this.mDatabase.query(tableName, queryColumns, null,null,null,null, null);
        KeyValueModel data = null;
        // An empty table gives an empty list, not null.
        if (cursor != null && cursor.moveToFirst()){
            do{
                data = new KeyValueModel();
                data.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("id"))));
                data.setValue(cursor.getString(cursor.getColumnIndex("value")));
                datas.add(data);
            } while (cursor.moveToNext());
            cursor.close();
        }
        mDatabase.close();
        return datas;
    }

    /**
     * With openDb false the current connection is used as it stands, so the caller must already
     * have it open.
     */
    public boolean isTableExists(String tableName, boolean openDb) {
        if(openDb) {
            if(mDatabase == null || !mDatabase.isOpen()) {
                mDatabase = mHelper.getReadableDatabase();
            }

            // A writable connection is closed and replaced with one from getReadableDatabase
            // before the schema query.
            if(!mDatabase.isReadOnly()) {
                mDatabase.close();
                mDatabase = mHelper.getReadableDatabase();
            }
        }

        // Any row in sqlite_master with this tbl_name counts as the table existing.
        Cursor cursor = mDatabase.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[]{String.valueOf(tableName)});
        if(cursor!=null) {
            if(cursor.getCount()>0) {
                cursor.close();
                return true;
            }
            cursor.close();
        }
        // Unlike the other methods here, this one leaves the connection open.
        return false;
    }

}
