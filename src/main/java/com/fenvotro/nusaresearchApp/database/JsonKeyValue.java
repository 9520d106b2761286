package com.fenvotro.nusaresearchApp.database;

import com.fenvotro.nusaresearchApp.models.KeyValueModel;

/**
 * An id and label read from the profile data JSON files; the same shape as KeyValueModel.
 */
public class JsonKeyValue extends KeyValueModel {
}
