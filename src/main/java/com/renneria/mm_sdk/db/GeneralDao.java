/*
 * Maps General objects to and from rows of the GENERAL SQLite table for greenDAO's AbstractDao,
 * which drives inserts, updates, loads and key lookups through the overrides below. Each row holds
 * a long key in _id that SQLite assigns, followed by sixteen text columns that must not be null.
 * createTable lays the columns down in one fixed order. The Properties ordinals, the 1-based bind
 * indexes in bindValues and the cursor offsets in readEntity all follow that same order, so adding
 * or moving a column means changing all of them together. SQLite fills in the key on insert, and
 * updateKeyAfterInsert copies it back into the entity.
 */
package com.renneria.mm_sdk.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * The Long key type matches the _id column; an entity whose id is null has no stored row yet.
 */
public class GeneralDao extends AbstractDao<General, Long> {

	public static final String TABLENAME = "GENERAL";

	/**
	 * Column descriptors used to build queries against this table. Each ordinal equals the
	 * column's position in createTable and its cursor offset. Only id is flagged as the primary
	 * key.
	 */
	public static class Properties {
		/**
		 * This is ordinal 0 with the primary-key flag set. Its column is named _id, while every
		 * other column name is the field name in upper case with underscores.
		 */
		public final static Property id = new Property(0, Long.class, "id", true, "_id");
		public final static Property mid = new Property(1, String.class, "mid", false, "MID");
		public final static Property adId = new Property(2, String.class, "adId", false, "AD_ID");
		public final static Property adIdSetting = new Property(3, String.class, "adIdSetting", false, "AD_ID_SETTING");
		public final static Property deviceToken = new Property(4, String.class, "deviceToken", false, "DEVICE_TOKEN");
		public final static Property appName = new Property(5, String.class, "appName", false, "APP_NAME");
		public final static Property appPackageName = new Property(6, String.class, "appPackageName", false, "APP_PACKAGE_NAME");
		public final static Property appVersionName = new Property(7, String.class, "appVersionName", false, "APP_VERSION_NAME");
		public final static Property appVersionCode = new Property(8, String.class, "appVersionCode", false, "APP_VERSION_CODE");
		public final static Property sdkVersionCode = new Property(9, String.class, "sdkVersionCode", false, "SDK_VERSION_CODE");
		public final static Property brandName = new Property(10, String.class, "brandName", false, "BRAND_NAME");
		public final static Property modelName = new Property(11, String.class, "modelName", false, "MODEL_NAME");
		public final static Property apiLevel = new Property(12, String.class, "apiLevel", false, "API_LEVEL");
		public final static Property displayHeight = new Property(13, String.class, "displayHeight", false, "DISPLAY_HEIGHT");
		public final static Property displayWidth = new Property(14, String.class, "displayWidth", false, "DISPLAY_WIDTH");
		public final static Property errorDetail = new Property(15, String.class, "errorDetail", false, "ERROR_DETAIL");
		public final static Property loggingDate = new Property(16, String.class, "loggingDate", false, "LOGGING_DATE");
	};


	/**
	 * Receives the table metadata in config and the owning session, and passes both straight to
	 * AbstractDao.
	 */
	public GeneralDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "GENERAL", so
        // running it against a database that already has the table does nothing instead of raising
        // an SQLite error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT on the integer primary key makes SQLite hand out ids that keep rising and
        // are not reused after deletes. NOT NULL on every text column means the database refuses a
        // row with any missing value.
        db.execSQL("CREATE TABLE " + constraint + "\"GENERAL\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"MID\" TEXT NOT NULL ," + // 1: mid
                "\"AD_ID\" TEXT NOT NULL ," + // 2: adId
                "\"AD_ID_SETTING\" TEXT NOT NULL ," + // 3: adIdSetting
                "\"DEVICE_TOKEN\" TEXT NOT NULL ," + // 4: deviceToken
                "\"APP_NAME\" TEXT NOT NULL ," + // 5: appName
                "\"APP_PACKAGE_NAME\" TEXT NOT NULL ," + // 6: appPackageName
                "\"APP_VERSION_NAME\" TEXT NOT NULL ," + // 7: appVersionName
                "\"APP_VERSION_CODE\" TEXT NOT NULL ," + // 8: appVersionCode
                "\"SDK_VERSION_CODE\" TEXT NOT NULL ," + // 9: sdkVersionCode
                "\"BRAND_NAME\" TEXT NOT NULL ," + // 10: brandName
                "\"MODEL_NAME\" TEXT NOT NULL ," + // 11: modelName
                "\"API_LEVEL\" TEXT NOT NULL ," + // 12: apiLevel
                "\"DISPLAY_HEIGHT\" TEXT NOT NULL ," + // 13: displayHeight
                "\"DISPLAY_WIDTH\" TEXT NOT NULL ," + // 14: displayWidth
                "\"ERROR_DETAIL\" TEXT NOT NULL ," + // 15: errorDetail
                "\"LOGGING_DATE\" TEXT NOT NULL );"); // 16: loggingDate
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, General entity) {
        // The statement object is reused for each entity, so earlier values are cleared first;
        // otherwise a null id would leave the previous entity's id bound in slot 1.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // When id is null, slot 1 stays unbound, which SQLite treats as NULL, so the insert gets a
        // fresh id from AUTOINCREMENT.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Bind indexes are 1-based and equal the Property ordinal plus one: mid has ordinal 1 and
        // binds at 2, and loggingDate has ordinal 16 and binds at 17. Android's
        // SQLiteStatement.bindString rejects a null value with IllegalArgumentException, so every
        // text getter must return a non-null string.
        stmt.bindString(2, entity.getMid());
        stmt.bindString(3, entity.getAdId());
        stmt.bindString(4, entity.getAdIdSetting());
        stmt.bindString(5, entity.getDeviceToken());
        stmt.bindString(6, entity.getAppName());
        stmt.bindString(7, entity.getAppPackageName());
        stmt.bindString(8, entity.getAppVersionName());
        stmt.bindString(9, entity.getAppVersionCode());
        stmt.bindString(10, entity.getSdkVersionCode());
        stmt.bindString(11, entity.getBrandName());
        stmt.bindString(12, entity.getModelName());
        stmt.bindString(13, entity.getApiLevel());
        stmt.bindString(14, entity.getDisplayHeight());
        stmt.bindString(15, entity.getDisplayWidth());
        stmt.bindString(16, entity.getErrorDetail());
        stmt.bindString(17, entity.getLoggingDate());
    }

    /**
     * Binds the same values as the overload above, but through greenDAO's Database abstraction
     * instead of a raw SQLiteStatement. The two overloads must be changed together to stay in
     * step.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, General entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getMid());
        stmt.bindString(3, entity.getAdId());
        stmt.bindString(4, entity.getAdIdSetting());
        stmt.bindString(5, entity.getDeviceToken());
        stmt.bindString(6, entity.getAppName());
        stmt.bindString(7, entity.getAppPackageName());
        stmt.bindString(8, entity.getAppVersionName());
        stmt.bindString(9, entity.getAppVersionCode());
        stmt.bindString(10, entity.getSdkVersionCode());
        stmt.bindString(11, entity.getBrandName());
        stmt.bindString(12, entity.getModelName());
        stmt.bindString(13, entity.getApiLevel());
        stmt.bindString(14, entity.getDisplayHeight());
        stmt.bindString(15, entity.getDisplayWidth());
        stmt.bindString(16, entity.getErrorDetail());
        stmt.bindString(17, entity.getLoggingDate());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from the first column of this entity's block. A NULL there comes back as
        // null instead of going through getLong, whose result on NULL the Cursor contract leaves
        // to the implementation.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public General readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row, which is not 0 when the
        // query returns other columns first. With offset 5, id comes from column 5, mid from
        // column 6 and loggingDate from column 21. Text columns are read without null checks,
        // relying on the NOT NULL schema.
        General entity = new General( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // mid
            cursor.getString(offset + 2), // adId
            cursor.getString(offset + 3), // adIdSetting
            cursor.getString(offset + 4), // deviceToken
            cursor.getString(offset + 5), // appName
            cursor.getString(offset + 6), // appPackageName
            cursor.getString(offset + 7), // appVersionName
            cursor.getString(offset + 8), // appVersionCode
            cursor.getString(offset + 9), // sdkVersionCode
            cursor.getString(offset + 10), // brandName
            cursor.getString(offset + 11), // modelName
            cursor.getString(offset + 12), // apiLevel
            cursor.getString(offset + 13), // displayHeight
            cursor.getString(offset + 14), // displayWidth
            cursor.getString(offset + 15), // errorDetail
            cursor.getString(offset + 16) // loggingDate
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, General entity, int offset) {
        // Refills an existing entity in place from the current cursor row. It uses the same
        // offsets as the constructing overload, so the two readers must stay in step.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMid(cursor.getString(offset + 1));
        entity.setAdId(cursor.getString(offset + 2));
        entity.setAdIdSetting(cursor.getString(offset + 3));
        entity.setDeviceToken(cursor.getString(offset + 4));
        entity.setAppName(cursor.getString(offset + 5));
        entity.setAppPackageName(cursor.getString(offset + 6));
        entity.setAppVersionName(cursor.getString(offset + 7));
        entity.setAppVersionCode(cursor.getString(offset + 8));
        entity.setSdkVersionCode(cursor.getString(offset + 9));
        entity.setBrandName(cursor.getString(offset + 10));
        entity.setModelName(cursor.getString(offset + 11));
        entity.setApiLevel(cursor.getString(offset + 12));
        entity.setDisplayHeight(cursor.getString(offset + 13));
        entity.setDisplayWidth(cursor.getString(offset + 14));
        entity.setErrorDetail(cursor.getString(offset + 15));
        entity.setLoggingDate(cursor.getString(offset + 16));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(General entity, long rowId) {
        // rowId is the value SQLite returned from the insert. Because _id is an INTEGER PRIMARY
        // KEY, it is the same number as the new _id, and storing it lets later updates and deletes
        // find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(General entity) {
        // Accepts a null entity and returns null for it, unlike hasKey, which calls getId directly
        // and so needs a non-null entity.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(General entity) {
        // false means no id has been set, as for an entity built without one that has not been
        // inserted yet.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Reports to AbstractDao that General objects may be changed after creation, which matches
        // the setters used by the in-place readEntity and by updateKeyAfterInsert.
        return true;
    }
    
}
