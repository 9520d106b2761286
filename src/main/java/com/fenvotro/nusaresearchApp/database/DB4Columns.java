/*
 * Stores and reads rows with four columns (id, value and the two flag columns isFamily and
 * isIndividual) in whichever table the caller names, building on the key/value access inherited
 * from DBKeyValue. Flags are written as 1 or 0 and read back as true only when the stored number
 * equals 1. Each method other than the constructor reopens the shared connection if it is closed
 * and closes it again before returning, so each call stands alone and calls can come in any order.
 * The select methods differ on empty results: selectByFamily returns an empty list, while
 * selectByIndividual and selectAllColumns return null.
 */
package com.fenvotro.nusaresearchApp.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.fenvotro.nusaresearchApp.models.FourColumnsModel;
import com.fenvotro.nusaresearchApp.models.KeyValueModel;

import java.util.ArrayList;

public class DB4Columns extends DBKeyValue{

    public DB4Columns() {
        super();
    }

    /**
     * Writes the given models into the table, emptying it first when clearData is true. A model
     * whose id already has a row is skipped rather than overwritten, so with clearData false the
     * existing values stay.
     */
    public void insert4Columns(String table, ArrayList<FourColumnsModel> arrFourColumnsModels, boolean clearData) {
        if(clearData)
            clearTable(table);

        // Only the four values are bound as parameters; the table name goes into the SQL text
        // directly.
        String sql = "INSERT INTO "+table+" (id, value, isFamily, isIndividual) VALUES (?, ?, ?, ?);";
        if(!mDatabase.isOpen())
            mDatabase = mHelper.getWritableDatabase();
        SQLiteStatement statement = mDatabase.compileStatement(sql);
        mDatabase.beginTransaction();

        for (int i = 0; i < arrFourColumnsModels.size(); i++) {
            FourColumnsModel fourColumnsModel = arrFourColumnsModels.get(i);

            String where = "id = " + fourColumnsModel.getId();

            // An existing id is left as it is; the bindings are still cleared so no earlier values
            // stay attached to the statement.
            if(isRowExist(table, where))
                statement.clearBindings();
            else {
                statement.clearBindings();
                statement.bindLong(1, fourColumnsModel.getId());
                statement.bindString(2, fourColumnsModel.getValue());
                // Booleans are stored as numbers, e.g. isFamily true binds 1 and false binds 0.
                long temp = fourColumnsModel.isFamily()?1:0;
                statement.bindLong(3, temp);
                temp = fourColumnsModel.isIndividual()?1:0;
                statement.bindLong(4, temp);
                statement.execute();
            }
        }

        // Marking the transaction successful before endTransaction commits all the inserts
        // together as one unit.
        mDatabase.setTransactionSuccessful();
        mDatabase.endTransaction();
        // Closing here means the next call must reopen the connection, which every method handles
        // with its isOpen check.
        mDatabase.close();
    }

    /**
     * Returns the row with the given id as a FourColumnsModel, or null when no row matches. The id
     * is read as text and parsed, and each flag is true only when the stored value is 1.
     */
    @Override
    public FourColumnsModel getValueByID(String table, int id) {
        FourColumnsModel model = null;
        String[] columns = {"id", "value", "isFamily", "isIndividual"};
        String where = "id" + "=" + id;

        if(!mDatabase.isOpen())
            mDatabase = mHelper.getReadableDatabase();

        Cursor cursor = mDatabase.query(table, columns, where, null, null, null, null);
        if(cursor.moveToFirst()){
            model = new FourColumnsModel();
            model.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("id"))));
            model.setValue(cursor.getString(cursor.getColumnIndex("value")));
            long isFamily = cursor.getLong(cursor.getColumnIndex("isFamily"));
            model.setIsFamily(isFamily==1);
            boolean isIndividual = cursor.getLong(cursor.getColumnIndex("isIndividual"))==1;
            model.setIsIndividual(isIndividual);
            cursor.close();
        }
        mDatabase.close();
        return model;
    }

    /**
     * Lists id and value for the rows whose isFamily is 1, in the order the query returns them;
     * the result is an empty list, not null, when none match.
     */
    public ArrayList<KeyValueModel> selectByFamily(String table) {
        ArrayList<KeyValueModel> list = new ArrayList<>();

        String[] columns = {"id", "value"};
        String where = "isFamily"+"=1";

        if(!mDatabase.isOpen())
            mDatabase = mHelper.getReadableDatabase();

        Cursor cursor = mDatabase.query(table, columns, where, null, null, null, null);
        if(cursor!=null && cursor.moveToFirst()){
            do {
                KeyValueModel model = new KeyValueModel();
                model.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("id"))));
                model.setValue(cursor.getString(cursor.getColumnIndex("value")));
                list.add(model);
            }while (cursor.moveToNext());
            cursor.close();
        }
        mDatabase.close();
        return list;
    }

    /**
     * Runs the same query on isIndividual = 1, but the list stays null unless at least one row
     * matches, so callers must check for null.
     */
    public ArrayList<KeyValueModel> selectByIndividual(String table) {
        ArrayList<KeyValueModel> list = null;

        String[] columns = {"id", "value"};
        String where = "isIndividual"+"=1";

        if(!mDatabase.isOpen())
            mDatabase = mHelper.getReadableDatabase();

        Cursor cursor = mDatabase.query(table, columns, where, null, null, null, null);
        if(cursor!=null && cursor.moveToFirst()){
            list = new ArrayList<>();
            do {
                KeyValueModel model = new KeyValueModel();
                model.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("id"))));
                model.setValue(cursor.getString(cursor.getColumnIndex("value")));
                list.add(model);
            }while (cursor.moveToNext());
            cursor.close();
        }
        mDatabase.close();
        return list;
    }

    /**
     * Reads every row with both flags decoded and returns one model per row, or null for an empty
     * table.
     */
    public ArrayList<FourColumnsModel> selectAllColumns(String table) {
        ArrayList<FourColumnsModel> list = null;

        String[] columns = {"id", "value", "isFamily", "isIndividual"};

        if(!mDatabase.isOpen())
            mDatabase = mHelper.getReadableDatabase();

        Cursor cursor = mDatabase.query(table,columns,null,null,null,null,null);
        if(cursor!=null && cursor.moveToFirst()){
            list = new ArrayList<>();
            do {
                FourColumnsModel model = new FourColumnsModel();
                model.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("id"))));
                model.setValue(cursor.getString(cursor.getColumnIndex("value")));

                // Any stored value other than 1, such as 0 or 2, reads as false.
                boolean isFamily = cursor.getInt(cursor.getColumnIndex("isFamily"))==1;
                model.setIsFamily(isFamily);

                boolean isIndividual = cursor.getInt(cursor.getColumnIndex("isIndividual"))==1;
                model.setIsIndividual(isIndividual);

                list.add(model);
            }while (cursor.moveToNext());

            cursor.close();
        }
        mDatabase.close();
        return list;

    }
}
