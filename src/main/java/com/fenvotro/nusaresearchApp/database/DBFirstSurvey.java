/*
 * Keeps the answers to a first profile survey in a single row of FIRST_SURVEY, always addressed as
 * id 1, with one column per question. The constructor creates that row if it is missing, the
 * insert and removeAnswer methods update one column of it, and getData returns every column as a
 * string keyed by its column name. getLastQuestion walks the question columns in LIST_COLUMN order
 * and reports the first one without an answer, so that array defines the question order. Only the
 * constructor and getData reopen a closed connection; the other methods use mDatabase as it is.
 */
package com.fenvotro.nusaresearchApp.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.ParseException;
import java.util.HashMap;

public class DBFirstSurvey extends Database {

    /**
     * Lists the 28 question columns in asking order, and getLastQuestion returns an index into
     * this array. It leaves out id, which getData also reads.
     */
    final String[] LIST_COLUMN = {"username", "Fullname", "cellPhoneNumber",
            "password", "gender", "birthday", "rg_noktp",
            "married", "duty", "studyLevel", "career", "occupation",
            "province", "livingcity", "detailAddress", "homeModel", "switchBoard",
            "numChild", "memberOfFamily", "childBirthday_", "childGender_",
            "ownIncome", "incomeOfFamily", "homePhoneNumber", "bankaccount",
            "numberCar", "numberMotor", "numberMobile"};

    public DBFirstSurvey() {
        super();
        // Seeding row 1 here gives every later update on id = 1 a row to find. After removeData
        // deletes the row, updates change nothing until a new instance is built.
        if(!isRowExist("FIRST_SURVEY", "id = 1")) {
            if (!mDatabase.isOpen()) {
                mDatabase = mHelper.getWritableDatabase();
            }
            mDatabase.execSQL("INSERT INTO FIRST_SURVEY (id) VALUES (1);");
        }
    }

    /**
     * Returns one entry per column read, with values as stored and possibly null, or an empty map
     * when row 1 is missing.
     */
    public HashMap<String, String> getData() throws ParseException {
        HashMap<String, String> result = new HashMap<>();

        if(!mDatabase.isOpen())
            mDatabase = mHelper.getWritableDatabase();

        String query = "SELECT * FROM FIRST_SURVEY WHERE id = 1";
        Cursor cursor = mDatabase.rawQuery(query, null);
        if(cursor != null && cursor.moveToFirst()) {
            result.put("id", cursor.getString(cursor.getColumnIndex("id")));
            result.put("username", cursor.getString(cursor.getColumnIndex("username")));
            result.put("Fullname", cursor.getString(cursor.getColumnIndex("Fullname")));
            result.put("cellPhoneNumber", cursor.getString(cursor.getColumnIndex("cellPhoneNumber")));
            result.put("password", cursor.getString(cursor.getColumnIndex("password")));
            result.put("gender", cursor.getString(cursor.getColumnIndex("gender")));
            result.put("birthday", cursor.getString(cursor.getColumnIndex("birthday")));
            result.put("rg_noktp", cursor.getString(cursor.getColumnIndex("rg_noktp")));
            result.put("married", cursor.getString(cursor.getColumnIndex("married")));
            result.put("duty", cursor.getString(cursor.getColumnIndex("duty")));
            result.put("studyLevel", cursor.getString(cursor.getColumnIndex("studyLevel")));
            result.put("career", cursor.getString(cursor.getColumnIndex("career")));
            result.put("occupation", cursor.getString(cursor.getColumnIndex("occupation")));
            result.put("province", cursor.getString(cursor.getColumnIndex("province")));
            result.put("livingcity", cursor.getString(cursor.getColumnIndex("livingcity")));
            result.put("detailAddress", cursor.getString(cursor.getColumnIndex("detailAddress")));
            result.put("homeModel", cursor.getString(cursor.getColumnIndex("homeModel")));
            result.put("switchBoard", cursor.getString(cursor.getColumnIndex("switchBoard")));
            result.put("numChild", cursor.getString(cursor.getColumnIndex("numChild")));
            result.put("childBirthday_", cursor.getString(cursor.getColumnIndex("childBirthday_")));
            result.put("memberOfFamily", cursor.getString(cursor.getColumnIndex("memberOfFamily")));
            result.put("childGender_", cursor.getString(cursor.getColumnIndex("childGender_")));
            result.put("ownIncome", cursor.getString(cursor.getColumnIndex("ownIncome")));
            result.put("incomeOfFamily", cursor.getString(cursor.getColumnIndex("incomeOfFamily")));
            result.put("homePhoneNumber", cursor.getString(cursor.getColumnIndex("homePhoneNumber")));
            result.put("bankaccount", cursor.getString(cursor.getColumnIndex("bankaccount")));
            result.put("numberCar", cursor.getString(cursor.getColumnIndex("numberCar")));
            result.put("numberMotor", cursor.getString(cursor.getColumnIndex("numberMotor")));
            result.put("numberMobile", cursor.getString(cursor.getColumnIndex("numberMobile")));
        }
        cursor.close();

        return result;
    }

    /**
     * Returns the index of the first question whose answer is null or empty, or -1 when all 28
     * have answers. For example, if username and Fullname are filled and cellPhoneNumber is empty,
     * the result is 2. Each column is read with its own query, and a read error counts as
     * unanswered because getValueDataString then returns an empty string.
     */
    public int getLastQuestion() {
        int pos;
        for(pos = 0; pos < LIST_COLUMN.length; pos++) {
            String res = getValueDataString(LIST_COLUMN[pos]);
            if(res == null || res.equals(""))
                break;
        }

        if(pos == LIST_COLUMN.length)
            return -1;

        return pos;
    }

    /**
     * Reads one column of row 1 and parses it as an int; the limit "0, 1" caps the result at one
     * row. A missing row, a null value or non-numeric text makes it throw instead of returning a
     * default.
     */
    public int getValueDataInt(String column){
        Cursor cursor = mDatabase.query("FIRST_SURVEY", new String[]{column},
                "id= ?", new String[]{"1"}, null, null,
                null, "0, 1");
        try {
            cursor.moveToFirst();

            return Integer.parseInt(cursor.getString(cursor.getColumnIndex(column)));
        } finally {
            cursor.close();
        }
    }

    /**
     * The string counterpart catches its own failures: any exception, such as one from a missing
     * row, is sent to Crashlytics and yields the initial empty result, while a stored null comes
     * back as null.
     */
    public String getValueDataString(String column){
        String result = "";
        Cursor cursor = null;
        try {
            cursor = mDatabase.query("FIRST_SURVEY", new String[]{column},
                "id= ?", new String[]{"1"}, null, null,
                null, "0, 1");
            cursor.moveToFirst();

            result = cursor.getString(cursor.getColumnIndex(column));
        } catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        } finally {
            if (cursor != null) cursor.close();
        }

        return result;
    }

    /**
     * Updates the key column of the existing row 1 instead of adding a row, and returns false when
     * no row was changed, e.g. after removeData.
     */
    public boolean insert(String key, int data) {
        ContentValues values = new ContentValues();
        values.put(key, data);

        return mDatabase.update("FIRST_SURVEY", values, "id= ?", new String[] {"1"}) != 0;
    }

    /**
     * Runs the same single-column update on row 1 with a text value.
     */
    public boolean insert(String key, String data) {
        ContentValues values = new ContentValues();
        values.put(key, data);
        return mDatabase.update("FIRST_SURVEY", values, "id= ?", new String[] {"1"}) != 0;
    }

    /**
     * Clears one answer by storing an empty string, which getLastQuestion treats as unanswered,
     * the same as null.
     */
    public boolean removeAnswer(String key){
        ContentValues values = new ContentValues();
        values.put(key, "");
        return mDatabase.update("FIRST_SURVEY", values, "id= ?", new String[] {"1"}) != 0;
    }

    /**
     * Deletes row 1 entirely and returns true only if the row existed.
     */
    public boolean removeData() {
        return mDatabase.delete("FIRST_SURVEY", "id= ?", new String[] {"1"}) != 0;
    }
}
