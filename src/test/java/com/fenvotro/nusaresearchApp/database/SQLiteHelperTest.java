package com.fenvotro.nusaresearchApp.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SQLiteHelperTest {

    @Test
    public void firstSurveyAnswersAreStoredAndReadBack() {
        SQLiteDatabase db = new SQLiteHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("id", 1);
        values.put("username", "budi");
        values.put("gender", 2);
        assertTrue(db.insert("FIRST_SURVEY", null, values) > 0);

        Cursor cursor = db.rawQuery("SELECT username, gender FROM FIRST_SURVEY WHERE id = ?", new String[]{"1"});
        assertTrue(cursor.moveToFirst());
        assertEquals("budi", cursor.getString(0));
        assertEquals(2, cursor.getInt(1));
        cursor.close();
        db.close();
    }
}
