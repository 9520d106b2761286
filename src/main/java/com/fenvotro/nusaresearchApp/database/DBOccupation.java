/*
 * Stores and reads occupations in the OCCUPATION table, where each row holds a name in value, a
 * career_id and an occupation_id. insertOccupations optionally clears the table, then inserts the
 * list in one transaction, skipping any occupation_id already stored. The lookups return
 * KeyValueModel objects whose id is the occupation_id: one by id, or all occupations under one
 * career. Each method reopens the inherited connection when it is closed and closes it before
 * returning.
 */
package com.fenvotro.nusaresearchApp.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.fenvotro.nusaresearchApp.models.KeyValueModel;
import com.fenvotro.nusaresearchApp.models.OccupationModel;

import java.util.ArrayList;

public class DBOccupation extends DB4Columns{

    public void insertOccupations(ArrayList<OccupationModel> data, boolean needClear){
        if(needClear){
            // clearTable closes the connection, so the reopen check below must come after it.
            this.clearTable("OCCUPATION");
        }
        if(!this.mDatabase.isOpen()){
            this.mDatabase = this.mHelper.getWritableDatabase();
        }
        String insertCommand = "INSERT INTO OCCUPATION (value, career_id, occupation_id) VALUES (?, ?, ?);";
        SQLiteStatement statement = this.mDatabase.compileStatement(insertCommand);
        this.mDatabase.beginTransaction();
        // insert every occupation whose occupation_id is not stored yet
        for(int i=0;i<data.size();i++){
            OccupationModel row = data.get(i);
            // The check runs on the same connection inside the transaction, so an occupation_id
            // repeated in the list is inserted only the first time.
            if (isRowExist("OCCUPATION", "occupation_id = "+ row.getOccupationId())) {
                statement.clearBindings();
            } else {
                statement.clearBindings();
                statement.bindString(1, row.getValue());
                statement.bindLong(2, row.getCareerId());
                statement.bindLong(3, row.getOccupationId());
                statement.execute();
            }
        }
        this.mDatabase.setTransactionSuccessful();
        this.mDatabase.endTransaction();
        // Closing here means the next call on this object reopens the connection.
        this.mDatabase.close();
    }

    public KeyValueModel getOccupationById(int id){
        KeyValueModel data = null;
        String[] columns={"occupation_id", "value"};
        // The int id is appended as a number into the selection.
        String selection="occupation_id="+id;
        if(!this.mDatabase.isOpen()) this.mDatabase = this.mHelper.getReadableDatabase();
        Cursor cursor = this.mDatabase.query("OCCUPATION", columns, selection, null, null, null, null);
        // null is returned when no occupation has this id.
        if (cursor.moveToFirst()) {
            data = new KeyValueModel();
            // The model's id holds the occupation_id, not a row id.
            data.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("occupation_id"))));
            data.setValue(cursor.getString(cursor.getColumnIndex("value")));
            cursor.close();
        }
        this.mDatabase.close();
        return data;
    }

    public ArrayList<KeyValueModel> getByCareerId(int id){
        ArrayList<KeyValueModel> datas = null;
        String[] columns={"occupation_id", "value"};
        // Selects every occupation whose career_id equals the given id.
        String selection="career_id="+id;
        if(!this.mDatabase.isOpen()) this.mDatabase = this.mHelper.getReadableDatabase();
        Cursor cursor = this.mDatabase.query("OCCUPATION", columns, selection,null,null,null, null);
        KeyValueModel data = null;
        if (cursor != null && cursor.moveToFirst()){
            // The list is created only when a row exists, so a career with no occupations returns
            // null rather than an empty list.
            datas = new ArrayList<>();
            do{
                data = new KeyValueModel();
                data.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("occupation_id"))));
                data.setValue(cursor.getString(cursor.getColumnIndex("value")));
                datas.add(data);
            } while (cursor.moveToNext());
            cursor.close();
        }
        this.mDatabase.close();
        return datas;
    }

}
