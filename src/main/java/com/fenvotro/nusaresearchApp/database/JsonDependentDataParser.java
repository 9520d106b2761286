/*
 * Extends the JSON list loader with a parent id for each item, read from the field named by
 * dependentKey, so items can be filtered by parent. It keeps its own jsonKeyValues list, and the
 * overridden getData, getData(int) and loadData all use that list. Subclasses must set
 * dependentKey before calling loadData, because loadData reads the parent field by that name.
 * Copies handed out by getData and getData(int) carry only id and value.
 */
package com.fenvotro.nusaresearchApp.database;

import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonDependentDataParser extends JsonDataParser{

    /**
     * With the key left empty, or the field missing in the file, optInt yields 0, so every item
     * gets parent id 0.
     */
    private String dependentKey = "";
    private final ArrayList<JsonDependentKeyValue> jsonKeyValues = new ArrayList<>();

    JsonDependentDataParser(Context context, String key) {
        super(context, key);
    }
    JsonDependentDataParser(Context context, String key, String dependent) {
        super(context, key);
        this.dependentKey = dependent;
    }

    public String getDependentKey() {
        return dependentKey;
    }

    void setDependentKey(String dependentKey) {
        this.dependentKey = dependentKey;
    }

    @Override
    public ArrayList<JsonKeyValue> getData() {
        // Each call builds new JsonKeyValue copies, so changing them does not affect the stored
        // items.
        return JsonDependentKeyValue.parseKeyValue(this.jsonKeyValues);
    }

    /**
     * Returns the stored objects themselves, not copies, in file order; the list is new and empty
     * when no item has this parent.
     */
    public ArrayList<JsonKeyValue> getByParentId(int parentId) {
        ArrayList<JsonKeyValue> keyValues = new ArrayList<>();
        for (JsonDependentKeyValue keyValue : this.jsonKeyValues) {
            if(keyValue.getParentId() == parentId){
                keyValues.add(keyValue);
            }
        }
        return keyValues;
    }

    @Override
    public JsonKeyValue getData(int id) {
        for (int i = 0; i < this.jsonKeyValues.size(); i++){
            JsonDependentKeyValue dependentKeyValue = this.jsonKeyValues.get(i);
            if (id == dependentKeyValue.getId()){
                // The match is returned as a fresh copy holding only id and value.
                return JsonDependentKeyValue.parseKeyValue(dependentKeyValue);
            }
        }
        return null;
    }

    @Override
    protected void loadData() {
        String json = null;
        try {
            InputStream is = this.context.getAssets().open(dataFile);

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, StandardCharsets.UTF_8);

        } catch (IOException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            return;
        }

        JSONObject objRoot = null;
        try {
            objRoot = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        if(objRoot == null) return;
        // The opt methods turn a missing id into 0 and a missing value into an empty string
        // instead of throwing, unlike the parent's getInt and getString.
        JSONArray objData = objRoot.optJSONArray(this.key);
        for (int i = 0; i < objData.length(); i++) {

            JSONObject objChildData = objData.optJSONObject(i);
            JsonDependentKeyValue jsonKeyValue = new JsonDependentKeyValue();
            jsonKeyValue.setId(objChildData.optInt("id"));
            jsonKeyValue.setValue(objChildData.optString("value"));
            // With dependentKey "province-id", an element {"id":5,"value":"A","province-id":2}
            // gets parentId 2 and is returned by getByParentId(2).
            jsonKeyValue.setParentId(objChildData.optInt(this.dependentKey));
            this.jsonKeyValues.add(jsonKeyValue);

        }
    }
}
