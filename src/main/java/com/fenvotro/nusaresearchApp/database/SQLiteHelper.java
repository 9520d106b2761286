/*
 * Defines the schema of the local nusaresearch SQLite database and rebuilds it when the schema
 * version changes. Android's SQLiteOpenHelper calls onCreate once when the database file is first
 * created, and calls onUpgrade when the stored version is lower than DATABASE_VERSION. onCreate
 * runs the CREATE statements held in the static strings. onUpgrade drops the tables it lists and
 * then calls onCreate, so their rows are lost on every version bump. Most tables are id/value
 * lookup lists; the rest hold cached content and a survey record.
 */
package com.fenvotro.nusaresearchApp.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class SQLiteHelper extends SQLiteOpenHelper {

    /**
     * The lookup tables share an id/value shape, and IF NOT EXISTS lets onCreate run again without
     * error when such a table is already present.
     */
    private final static String CREATE_TABLE_MARRIED_STATUS
            = "CREATE TABLE IF NOT EXISTS MARRIED_STATUS (id INTEGER PRIMARY KEY AUTOINCREMENT, value TEXT);";

    private final static String CREATE_TABLE_CARD_PROVIDER
            = "CREATE TABLE IF NOT EXISTS CARD_PROVIDER (id INTEGER PRIMARY KEY AUTOINCREMENT, value TEXT);";

    private final static String CREATE_TABLE_CAREER
            = "CREATE TABLE IF NOT EXISTS CAREER (id INTEGER PRIMARY KEY AUTOINCREMENT, value TEXT);";

    private final static String CREATE_TABLE_PROVINCE
            = "CREATE TABLE IF NOT EXISTS PROVINCE (id INTEGER PRIMARY KEY AUTOINCREMENT, value TEXT);";

    private final static String CREATE_TABLE_SECURE_QUESTION
            = "CREATE TABLE IF NOT EXISTS SECURE_QUESTION (id INTEGER PRIMARY KEY AUTOINCREMENT, value TEXT);";

    private final static String CREATE_TABLE_OCCUPATION
            = "CREATE TABLE IF NOT EXISTS OCCUPATION (id INTEGER PRIMARY KEY AUTOINCREMENT, value TEXT, career_id INTEGER, occupation_id INTEGER);";

    /**
     * This statement is public, unlike the others, so code outside this class can reuse it; its
     * columns match POSITION.
     */
    public final static String CREATE_TABLE_INCOME
            = "CREATE TABLE IF NOT EXISTS INCOME (id INTEGER PRIMARY KEY AUTOINCREMENT, value TEXT, isFamily INTEGER, isIndividual INTEGER);";

    private final static String CREATE_TABLE_LIVING_CITY
            = "CREATE TABLE IF NOT EXISTS LIVING_CITY (id INTEGER PRIMARY KEY AUTOINCREMENT, value TEXT, province_id INTEGER, city_id INTEGER);";

    private final static String CREATE_TABLE_BANK_ACCOUNT
            = "CREATE TABLE IF NOT EXISTS BANK_ACCOUNT (id INTEGER PRIMARY KEY AUTOINCREMENT, value TEXT);";

    private final static String CREATE_TABLE_INTERNET_PROVIDER
            = "CREATE TABLE IF NOT EXISTS INTERNET_PROVIDER (id INTEGER PRIMARY KEY AUTOINCREMENT, value TEXT);";

    private final static String CREATE_TABLE_NEWS_PAPER
            = "CREATE TABLE IF NOT EXISTS NEWS_PAPER (id INTEGER PRIMARY KEY AUTOINCREMENT, value TEXT);";

    private final static String CREATE_TABLE_E_NEWS_PAPER
            = "CREATE TABLE IF NOT EXISTS E_NEWS_PAPER (id INTEGER PRIMARY KEY AUTOINCREMENT, value TEXT);";

    private final static String CREATE_TABLE_SOCIAL_NETWORK
            = "CREATE TABLE IF NOT EXISTS SOCIAL_NETWORK (id INTEGER PRIMARY KEY AUTOINCREMENT, value TEXT);";

    private final static String CREATE_TABLE_INTERESTING_CATEGORY
            = "CREATE TABLE IF NOT EXISTS INTERESTING_CATEGORY (id INTEGER PRIMARY KEY AUTOINCREMENT, value TEXT);";

    private final static String CREATE_TABLE_POSITION
            = "CREATE TABLE IF NOT EXISTS POSITION (id INTEGER PRIMARY KEY AUTOINCREMENT, value TEXT, isFamily INTEGER, isIndividual INTEGER);";

    /**
     * Without AUTOINCREMENT, an id supplied on insert is stored as given, and SQLite picks one
     * only when it is omitted. The same holds for CATEGORY and BANNER. These four statements lack
     * IF NOT EXISTS, so they throw if the table already exists.
     */
    private final static String CREATE_TABLE_HOME_DATA
            = "CREATE TABLE HOME_DATA (NewsID INTEGER PRIMARY KEY, NewsTitle TEXT, image TEXT, url TEXT, NewsTimeCreate TEXT, Type TEXT);";

    private final static String CREATE_TABLE_CATEGORY
            = "CREATE TABLE CATEGORY (CategoryID INTEGER PRIMARY KEY, CategoryName TEXT, CategorySize INTEGER);";

    private final static String CREATE_TABLE_BANNER
            = "CREATE TABLE BANNER (id INTEGER PRIMARY KEY, name TEXT, image TEXT, link TEXT, created_date TEXT);";

    /**
     * Every survey column allows NULL, so a row can be saved with any subset of answers filled in.
     */
    private final static String CREATE_TABLE_FIRST_SURVEY
            = "CREATE TABLE FIRST_SURVEY (id INTEGER PRIMARY KEY, username TEXT NULL, Fullname TEXT NULL, cellPhoneNumber TEXT NULL, password TEXT NULL, gender INTEGER NULL, birthday TEXT NULL, rg_noktp TEXT NULL, married INTEGER NULL, duty TEXT NULL, studyLevel TEXT NULL, career INTEGER NULL, occupation INTEGER NULL, province INTEGER NULL, livingcity INTEGER NULL, detailAddress TEXT NULL, homeModel INTEGER NULL, switchBoard INTEGER NULL, numChild INTEGER NULL, childBirthday_ TEXT NULL, childGender_ TEXT NULL, memberOfFamily INTEGER NULL, ownIncome INTEGER NULL, incomeOfFamily INTEGER NULL, homePhoneNumber TEXT NULL, bankaccount INTEGER NULL, numberCar INTEGER NULL, numberMotor INTEGER NULL, numberMobile INTEGER NULL);";

    private final static String DATABASE_NAME = "nusaresearch";
    /**
     * Raising this number makes each existing install run onUpgrade on next open, which wipes the
     * dropped tables and recreates them empty.
     */
    private final static int DATABASE_VERSION = 9;

    public SQLiteHelper(Context context) {
        // Passing null for the CursorFactory makes queries use the default cursor.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // One try block wraps all the statements, so the first failure skips every CREATE after
        // it. The exception is recorded to Crashlytics and swallowed, which leaves a partial
        // schema rather than crashing.
        try {
            db.execSQL(CREATE_TABLE_MARRIED_STATUS);
            db.execSQL(CREATE_TABLE_CARD_PROVIDER);
            db.execSQL(CREATE_TABLE_CAREER);
            db.execSQL(CREATE_TABLE_PROVINCE);
            db.execSQL(CREATE_TABLE_SECURE_QUESTION);
            db.execSQL(CREATE_TABLE_INCOME);
            db.execSQL(CREATE_TABLE_POSITION);
            db.execSQL(CREATE_TABLE_OCCUPATION);
            db.execSQL(CREATE_TABLE_LIVING_CITY);
            db.execSQL(CREATE_TABLE_BANK_ACCOUNT);
            db.execSQL(CREATE_TABLE_INTERNET_PROVIDER);
            db.execSQL(CREATE_TABLE_NEWS_PAPER);
            db.execSQL(CREATE_TABLE_E_NEWS_PAPER);
            db.execSQL(CREATE_TABLE_SOCIAL_NETWORK);
            db.execSQL(CREATE_TABLE_INTERESTING_CATEGORY);
            db.execSQL(CREATE_TABLE_HOME_DATA);
            db.execSQL(CREATE_TABLE_CATEGORY);
            db.execSQL(CREATE_TABLE_BANNER);
            db.execSQL(CREATE_TABLE_FIRST_SURVEY);
        } catch (SQLiteException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * oldVersion and newVersion are ignored, so every upgrade path does the same drop-and-rebuild
     * regardless of which version it starts from.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // No table declares foreign-key constraints, so the drop order has no effect. IF EXISTS
        // keeps a drop from failing when an older schema never had that table.
        db.execSQL(" DROP TABLE IF EXISTS MARRIED_STATUS;");
        db.execSQL(" DROP TABLE IF EXISTS CARD_PROVIDER;");
        db.execSQL(" DROP TABLE IF EXISTS CAREER;");
        db.execSQL(" DROP TABLE IF EXISTS PROVINCE;");
        db.execSQL(" DROP TABLE IF EXISTS SECURE_QUESTION;");
        db.execSQL(" DROP TABLE IF EXISTS INCOME;");
        db.execSQL(" DROP TABLE IF EXISTS POSITION;");
        db.execSQL(" DROP TABLE IF EXISTS OCCUPATION;");
        db.execSQL(" DROP TABLE IF EXISTS LIVING_CITY;");
        db.execSQL(" DROP TABLE IF EXISTS INTERNET_PROVIDER;");
        db.execSQL(" DROP TABLE IF EXISTS NEWS_PAPER;");
        db.execSQL(" DROP TABLE IF EXISTS E_NEWS_PAPER;");
        db.execSQL(" DROP TABLE IF EXISTS SOCIAL_NETWORK;");
        db.execSQL(" DROP TABLE IF EXISTS INTERESTING_CATEGORY;");
        db.execSQL(" DROP TABLE IF EXISTS HOME_DATA;");
        db.execSQL(" DROP TABLE IF EXISTS CATEGORY;");
        db.execSQL(" DROP TABLE IF EXISTS BANNER;");
        db.execSQL(" DROP TABLE IF EXISTS FIRST_SURVEY;");

        // This must run after the drops. Otherwise the plain CREATE TABLE statements for
        // HOME_DATA, CATEGORY, BANNER and FIRST_SURVEY would hit existing tables and throw, and
        // onCreate would then skip the rest.
        onCreate(db);
    }
}
