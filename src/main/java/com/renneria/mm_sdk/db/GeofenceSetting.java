package com.renneria.mm_sdk.db;

/**
 * Entity mapped to table "GEOFENCE_SETTING".
 */
public class GeofenceSetting {

    /**
     * Boxed so an entity not yet inserted can hold null. No setter checks the not-null fields, so
     * a missing value only fails when the row is written.
     */
    private Long id;
    /** Not-null value. */
    private String geofenceId;
    /** Not-null value. */
    private String latitude;
    /** Not-null value. */
    private String longitude;
    /** Not-null value. */
    private String radius;
    /** Not-null value. */
    private String loiteringDelay;
    /** Not-null value. */
    private String endDate;
    /** Not-null value. */
    private String loggingDate;

    public GeofenceSetting() {
    }

    /**
     * Arguments are positional Strings. Latitude, longitude and radius are adjacent and share one
     * type, so a swap compiles and stores the values under the wrong columns.
     */
    public GeofenceSetting(Long id, String geofenceId, String latitude, String longitude, String radius, String loiteringDelay, String endDate, String loggingDate) {
        this.id = id;
        this.geofenceId = geofenceId;
        this.latitude = latitude;
        this.longitude = longitude;
        // radius and loiteringDelay are held as text and carry no unit here. Every reader must
        // parse them the same way the writer formatted them.
        this.radius = radius;
        this.loiteringDelay = loiteringDelay;
        // endDate is text. Comparing it with the current time needs parsing, or a fixed-width,
        // year-first format that sorts lexically.
        this.endDate = endDate;
        this.loggingDate = loggingDate;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /** Not-null value. */
    public String getGeofenceId() {
        return geofenceId;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setGeofenceId(String geofenceId) {
        this.geofenceId = geofenceId;
    }

    /** Not-null value. */
    public String getLatitude() {
        return latitude;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    /** Not-null value. */
    public String getLongitude() {
        return longitude;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    /** Not-null value. */
    public String getRadius() {
        return radius;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setRadius(String radius) {
        this.radius = radius;
    }

    /** Not-null value. */
    public String getLoiteringDelay() {
        return loiteringDelay;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setLoiteringDelay(String loiteringDelay) {
        this.loiteringDelay = loiteringDelay;
    }

    /** Not-null value. */
    public String getEndDate() {
        return endDate;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    /** Not-null value. */
    public String getLoggingDate() {
        return loggingDate;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setLoggingDate(String loggingDate) {
        this.loggingDate = loggingDate;
    }

}
