/*
 * Stores and reads cities in the LIVING_CITY table, where each row holds a name in value, a
 * province_id and a city_id. insertLivingCity optionally clears the table, then inserts the list
 * in one transaction, skipping cities whose city_id is already stored. The lookups return
 * KeyValueModel objects whose id is the city_id: either one city by id, or every city of one
 * province. Each method reopens the inherited connection when needed and closes it before
 * returning.
 */
package com.fenvotro.nusaresearchApp.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.fenvotro.nusaresearchApp.models.KeyValueModel;
import com.fenvotro.nusaresearchApp.models.LivingCityModel;

import java.util.ArrayList;

public class DBLivingCity extends DB4Columns{

    /*
     *******************           LIVING_CITY              ************************
     */


    public void insertLivingCity(ArrayList<LivingCityModel> data, boolean needClear){
        if(needClear){
            // clearTable closes the connection, so the reopen check below must follow it.
            this.clearTable("LIVING_CITY");
        }
        if(!this.mDatabase.isOpen()){
            this.mDatabase = this.mHelper.getWritableDatabase();
        }
        // The table's key for duplicates is city_id; the row has no separate id column in this
        // insert.
        String insertCommand = "INSERT INTO LIVING_CITY (value, province_id, city_id) VALUES (?, ?, ?);";
        SQLiteStatement statement = this.mDatabase.compileStatement(insertCommand);
        this.mDatabase.beginTransaction();
        // insert every city whose city_id is not stored yet
        for(int i=0;i<data.size();i++){
            LivingCityModel row = data.get(i);
            // The check runs inside the open transaction on the same connection, so a city_id
            // repeated in the list is inserted only once, the first time.
            if (isRowExist("LIVING_CITY", "city_id = "+ row.getCityId())) {
                statement.clearBindings();
            } else {
                statement.clearBindings();
                statement.bindString(1, row.getValue());
                statement.bindLong(2, row.getProvinceId());
                statement.bindLong(3, row.getCityId());
                statement.execute();
            }
        }
        this.mDatabase.setTransactionSuccessful();
        this.mDatabase.endTransaction();
        // Closing here means the next call on this object reopens the connection.
        this.mDatabase.close();
    }

    public KeyValueModel getCityById(int id){
        KeyValueModel data = null;
        String[] columns={"city_id", "value"};
        // The int id is appended as a number into the selection.
        String selection="city_id="+id;
        if(!this.mDatabase.isOpen()){
            this.mDatabase = this.mHelper.getReadableDatabase();
        }
        Cursor cursor = this.mDatabase.query("LIVING_CITY", columns, selection, null, null, null, null);
        // null is returned when no city has this id.
        if (cursor != null && cursor.moveToFirst()) {
            data = new KeyValueModel();
            // The model's id holds the city_id, so it can be passed straight back to getCityById.
            data.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("city_id"))));
            data.setValue(cursor.getString(cursor.getColumnIndex("value")));
            cursor.close();
        }
        this.mDatabase.close();
        return data;
    }

    public ArrayList<KeyValueModel> getByProvinceId(int id){
        ArrayList<KeyValueModel> datas = null;
        String[] columns={"city_id", "value"};
        // Selects every city whose province_id equals the given id.
        String selection="province_id="+id;
        if(!this.mDatabase.isOpen()) this.mDatabase = this.mHelper.getReadableDatabase();
        Cursor cursor = this.mDatabase.query("LIVING_CITY", columns, selection,null,null,null, null);
        KeyValueModel data = null;
        // The list is created only when a row exists, so a province with no cities returns null
        // rather than an empty list; callers must check for null.
        if (cursor != null && cursor.moveToFirst()){
            datas = new ArrayList<>();
            do{
                data = new KeyValueModel();
                data.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("city_id"))));
                data.setValue(cursor.getString(cursor.getColumnIndex("value")));
                datas.add(data);
            } while (cursor.moveToNext());
            cursor.close();
        }
        this.mDatabase.close();
        return datas;
    }

}
