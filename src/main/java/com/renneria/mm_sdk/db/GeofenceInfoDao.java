/*
 * Stores GeofenceInfo objects in the GEOFENCE_INFO table through greenDAO. Each row has a long key
 * that SQLite assigns and eight required text columns; LATITUDE and LONGITUDE are TEXT as well.
 * AbstractDao calls bindValues to write a row, the two readEntity methods to build or refresh an
 * object from a cursor, and updateKeyAfterInsert to copy the new key back after an insert. The
 * column order in createTable, the Property ordinals, the bind indexes minus one and the cursor
 * offsets must all agree.
 */
package com.renneria.mm_sdk.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class GeofenceInfoDao extends AbstractDao<GeofenceInfo, Long> {

	public static final String TABLENAME = "GEOFENCE_INFO";

	/**
	 * Query descriptors: ordinal n is column n in createTable and cursor offset n, and id is the
	 * only primary key.
	 */
	public static class Properties {
		public final static Property id = new Property(0, Long.class, "id", true, "_id");
		public final static Property geofenceId = new Property(1, String.class, "geofenceId", false, "GEOFENCE_ID");
		public final static Property latitude = new Property(2, String.class, "latitude", false, "LATITUDE");
		public final static Property longitude = new Property(3, String.class, "longitude", false, "LONGITUDE");
		public final static Property regionInDate = new Property(4, String.class, "regionInDate", false, "REGION_IN_DATE");
		public final static Property regionLoiteringDate = new Property(5, String.class, "regionLoiteringDate", false, "REGION_LOITERING_DATE");
		public final static Property regionOutDate = new Property(6, String.class, "regionOutDate", false, "REGION_OUT_DATE");
		public final static Property errorDetail = new Property(7, String.class, "errorDetail", false, "ERROR_DETAIL");
		public final static Property loggingDate = new Property(8, String.class, "loggingDate", false, "LOGGING_DATE");
	};


	public GeofenceInfoDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS is added only when ifNotExists is true, which lets repeated schema setup
        // skip an existing table instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Every non-key column is NOT NULL, so SQLite rejects an insert with any missing value.
        // AUTOINCREMENT keeps ids from being reused after deletes.
        db.execSQL("CREATE TABLE " + constraint + "\"GEOFENCE_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"GEOFENCE_ID\" TEXT NOT NULL ," + // 1: geofenceId
                "\"LATITUDE\" TEXT NOT NULL ," + // 2: latitude
                "\"LONGITUDE\" TEXT NOT NULL ," + // 3: longitude
                "\"REGION_IN_DATE\" TEXT NOT NULL ," + // 4: regionInDate
                "\"REGION_LOITERING_DATE\" TEXT NOT NULL ," + // 5: regionLoiteringDate
                "\"REGION_OUT_DATE\" TEXT NOT NULL ," + // 6: regionOutDate
                "\"ERROR_DETAIL\" TEXT NOT NULL ," + // 7: errorDetail
                "\"LOGGING_DATE\" TEXT NOT NULL );"); // 8: loggingDate
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, GeofenceInfo entity) {
        // The statement is reused, so clearing is needed. With a null id, slot 1 must stay unbound
        // (NULL) so SQLite assigns a new key instead of keeping the last entity's id.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Each index is the ordinal plus one: geofenceId (ordinal 1) binds at 2 and loggingDate
        // (ordinal 8) binds at 9. A null from any getter makes Android's bindString throw
        // IllegalArgumentException.
        stmt.bindString(2, entity.getGeofenceId());
        stmt.bindString(3, entity.getLatitude());
        stmt.bindString(4, entity.getLongitude());
        stmt.bindString(5, entity.getRegionInDate());
        stmt.bindString(6, entity.getRegionLoiteringDate());
        stmt.bindString(7, entity.getRegionOutDate());
        stmt.bindString(8, entity.getErrorDetail());
        stmt.bindString(9, entity.getLoggingDate());
    }

    /**
     * Mirrors the SQLiteStatement overload for greenDAO's DatabaseStatement, and both need the
     * same index mapping.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, GeofenceInfo entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getGeofenceId());
        stmt.bindString(3, entity.getLatitude());
        stmt.bindString(4, entity.getLongitude());
        stmt.bindString(5, entity.getRegionInDate());
        stmt.bindString(6, entity.getRegionLoiteringDate());
        stmt.bindString(7, entity.getRegionOutDate());
        stmt.bindString(8, entity.getErrorDetail());
        stmt.bindString(9, entity.getLoggingDate());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits at the start of the entity's column block. A NULL key is returned as null
        // rather than read with getLong.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public GeofenceInfo readEntity(Cursor cursor, int offset) {
        // Columns start at offset, so the entity can be read from a wider row: with offset 2, id
        // is column 2 and loggingDate is column 10. Only id is null-checked, because the text
        // columns are NOT NULL.
        GeofenceInfo entity = new GeofenceInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // geofenceId
            cursor.getString(offset + 2), // latitude
            cursor.getString(offset + 3), // longitude
            cursor.getString(offset + 4), // regionInDate
            cursor.getString(offset + 5), // regionLoiteringDate
            cursor.getString(offset + 6), // regionOutDate
            cursor.getString(offset + 7), // errorDetail
            cursor.getString(offset + 8) // loggingDate
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GeofenceInfo entity, int offset) {
        // Refreshes an existing object in place, using the same offsets as the constructing
        // overload.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGeofenceId(cursor.getString(offset + 1));
        entity.setLatitude(cursor.getString(offset + 2));
        entity.setLongitude(cursor.getString(offset + 3));
        entity.setRegionInDate(cursor.getString(offset + 4));
        entity.setRegionLoiteringDate(cursor.getString(offset + 5));
        entity.setRegionOutDate(cursor.getString(offset + 6));
        entity.setErrorDetail(cursor.getString(offset + 7));
        entity.setLoggingDate(cursor.getString(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(GeofenceInfo entity, long rowId) {
        // The rowId from the insert equals _id in an INTEGER PRIMARY KEY table, so the entity now
        // carries its stored key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(GeofenceInfo entity) {
        // Returns null for a null entity, whereas hasKey below dereferences its argument and needs
        // a non-null entity.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(GeofenceInfo entity) {
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Marks GeofenceInfo as changeable in place, in line with the setter-based readEntity and
        // updateKeyAfterInsert.
        return true;
    }
    
}
