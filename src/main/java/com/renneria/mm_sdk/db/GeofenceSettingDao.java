/*
 * Persists GeofenceSetting objects in the GEOFENCE_SETTING table via greenDAO. Each row has a long
 * key that SQLite assigns plus seven required text columns; RADIUS and LOITERING_DELAY are stored
 * as TEXT along with the coordinates. Writes go through bindValues and loads through readEntity,
 * and updateKeyAfterInsert writes the key SQLite assigns on insert back into the entity. The four
 * places that name columns (createTable, Properties, bindValues and readEntity) must keep one
 * order.
 */
package com.renneria.mm_sdk.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class GeofenceSettingDao extends AbstractDao<GeofenceSetting, Long> {

	public static final String TABLENAME = "GEOFENCE_SETTING";

	/**
	 * Ordinal n matches column n of createTable and cursor offset n, and id alone is the primary
	 * key.
	 */
	public static class Properties {
		public final static Property id = new Property(0, Long.class, "id", true, "_id");
		public final static Property geofenceId = new Property(1, String.class, "geofenceId", false, "GEOFENCE_ID");
		public final static Property latitude = new Property(2, String.class, "latitude", false, "LATITUDE");
		public final static Property longitude = new Property(3, String.class, "longitude", false, "LONGITUDE");
		public final static Property radius = new Property(4, String.class, "radius", false, "RADIUS");
		public final static Property loiteringDelay = new Property(5, String.class, "loiteringDelay", false, "LOITERING_DELAY");
		public final static Property endDate = new Property(6, String.class, "endDate", false, "END_DATE");
		public final static Property loggingDate = new Property(7, String.class, "loggingDate", false, "LOGGING_DATE");
	};


	public GeofenceSettingDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Choosing "IF NOT EXISTS " makes the call a no-op when the table already exists. With an
        // empty constraint, an existing table makes the statement fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // NOT NULL on all seven text columns means SQLite refuses a row that lacks any of them.
        db.execSQL("CREATE TABLE " + constraint + "\"GEOFENCE_SETTING\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"GEOFENCE_ID\" TEXT NOT NULL ," + // 1: geofenceId
                "\"LATITUDE\" TEXT NOT NULL ," + // 2: latitude
                "\"LONGITUDE\" TEXT NOT NULL ," + // 3: longitude
                "\"RADIUS\" TEXT NOT NULL ," + // 4: radius
                "\"LOITERING_DELAY\" TEXT NOT NULL ," + // 5: loiteringDelay
                "\"END_DATE\" TEXT NOT NULL ," + // 6: endDate
                "\"LOGGING_DATE\" TEXT NOT NULL );"); // 7: loggingDate
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, GeofenceSetting entity) {
        // The reused statement is cleared first, so a null id leaves slot 1 as NULL and SQLite
        // picks the next AUTOINCREMENT key.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Each slot is the ordinal plus one: geofenceId goes from 1 to 2 and loggingDate from 7 to
        // 8. Android's bindString throws IllegalArgumentException on null, so every getter must
        // return a value.
        stmt.bindString(2, entity.getGeofenceId());
        stmt.bindString(3, entity.getLatitude());
        stmt.bindString(4, entity.getLongitude());
        stmt.bindString(5, entity.getRadius());
        stmt.bindString(6, entity.getLoiteringDelay());
        stmt.bindString(7, entity.getEndDate());
        stmt.bindString(8, entity.getLoggingDate());
    }

    /**
     * Applies the same mapping through greenDAO's DatabaseStatement wrapper; keep it in step with
     * the overload above.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, GeofenceSetting entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getGeofenceId());
        stmt.bindString(3, entity.getLatitude());
        stmt.bindString(4, entity.getLongitude());
        stmt.bindString(5, entity.getRadius());
        stmt.bindString(6, entity.getLoiteringDelay());
        stmt.bindString(7, entity.getEndDate());
        stmt.bindString(8, entity.getLoggingDate());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from the first column of the block, returning null for a NULL instead of
        // calling getLong on it.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public GeofenceSetting readEntity(Cursor cursor, int offset) {
        // With offset 4, id is read from column 4 and loggingDate from column 11. The text columns
        // skip null checks because the schema declares them NOT NULL.
        GeofenceSetting entity = new GeofenceSetting( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // geofenceId
            cursor.getString(offset + 2), // latitude
            cursor.getString(offset + 3), // longitude
            cursor.getString(offset + 4), // radius
            cursor.getString(offset + 5), // loiteringDelay
            cursor.getString(offset + 6), // endDate
            cursor.getString(offset + 7) // loggingDate
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GeofenceSetting entity, int offset) {
        // Updates an existing object in place, with the same offsets as the constructing overload.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGeofenceId(cursor.getString(offset + 1));
        entity.setLatitude(cursor.getString(offset + 2));
        entity.setLongitude(cursor.getString(offset + 3));
        entity.setRadius(cursor.getString(offset + 4));
        entity.setLoiteringDelay(cursor.getString(offset + 5));
        entity.setEndDate(cursor.getString(offset + 6));
        entity.setLoggingDate(cursor.getString(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(GeofenceSetting entity, long rowId) {
        // rowId is the new _id, since an INTEGER PRIMARY KEY column is SQLite's rowid.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(GeofenceSetting entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(GeofenceSetting entity) {
        // Needs a non-null entity, unlike getKey; false means no id has been set yet.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
