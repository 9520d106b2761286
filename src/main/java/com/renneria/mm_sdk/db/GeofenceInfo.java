package com.renneria.mm_sdk.db;

/**
 * Entity mapped to table "GEOFENCE_INFO".
 */
public class GeofenceInfo {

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
    private String regionInDate;
    /** Not-null value. */
    private String regionLoiteringDate;
    /** Not-null value. */
    private String regionOutDate;
    /** Not-null value. */
    private String errorDetail;
    /** Not-null value. */
    private String loggingDate;

    /**
     * Leaves every field null, including the not-null ones. Each of those must be set before the
     * entity is inserted.
     */
    public GeofenceInfo() {
    }

    /**
     * Arguments are positional Strings. The three region dates sit side by side and share one
     * type, so swapping them compiles without complaint.
     */
    public GeofenceInfo(Long id, String geofenceId, String latitude, String longitude, String regionInDate, String regionLoiteringDate, String regionOutDate, String errorDetail, String loggingDate) {
        this.id = id;
        this.geofenceId = geofenceId;
        // Latitude and longitude are stored as text and must be parsed before any numeric use. As
        // strings, "-10.5" and "9.0" do not compare in numeric order.
        this.latitude = latitude;
        this.longitude = longitude;
        // All three region dates are not-null, so a row cannot be saved while any of them is
        // unset.
        this.regionInDate = regionInDate;
        this.regionLoiteringDate = regionLoiteringDate;
        this.regionOutDate = regionOutDate;
        this.errorDetail = errorDetail;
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
    public String getRegionInDate() {
        return regionInDate;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setRegionInDate(String regionInDate) {
        this.regionInDate = regionInDate;
    }

    /** Not-null value. */
    public String getRegionLoiteringDate() {
        return regionLoiteringDate;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setRegionLoiteringDate(String regionLoiteringDate) {
        this.regionLoiteringDate = regionLoiteringDate;
    }

    /** Not-null value. */
    public String getRegionOutDate() {
        return regionOutDate;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setRegionOutDate(String regionOutDate) {
        this.regionOutDate = regionOutDate;
    }

    /** Not-null value. */
    public String getErrorDetail() {
        return errorDetail;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setErrorDetail(String errorDetail) {
        this.errorDetail = errorDetail;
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
