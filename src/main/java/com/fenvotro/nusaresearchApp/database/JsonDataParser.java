/*
 * Reads one list of id/value pairs from a JSON asset file and keeps it in memory for lookup. The
 * constructor only resolves the asset path from the key through DBJsonMapping. Subclasses then
 * call loadData, which reads the whole file and takes the array stored under the key in the root
 * object. It copies each element's id and value into jsonKeyValues. Lookups scan that list and
 * return the first match or null, and read or parse failures are printed and sent to Crashlytics.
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

public class JsonDataParser {
    protected JSONObject data;
    protected String key;
    protected Context context;
    String dataFile = "";
    /**
     * This list is filled only by loadData, and getData returns this same list object rather than
     * a copy.
     */
    private final ArrayList<JsonKeyValue> jsonKeyValues = new ArrayList<>();

    JsonDataParser(Context context, String dataKey) {
        this.context = context;
        this.key = dataKey;
        this.dataFile = DBJsonMapping.getFilePath(dataKey);
    }

    public ArrayList<JsonKeyValue> getData() {
        return this.jsonKeyValues;
    }

    /**
     * The first item whose id matches is returned, so with duplicate ids later entries are never
     * found.
     */
    public JsonKeyValue getData(int id){
        for (int i = 0; i < this.jsonKeyValues.size(); i++){
            JsonKeyValue keyValue = this.jsonKeyValues.get(i);
            if (id == keyValue.getId()){
                return keyValue;
            }
        }
        return null;
    }

    public JsonKeyValue getIdByValue(String value){
        for (int i = 0; i<this.jsonKeyValues.size(); i++){
            JsonKeyValue keyValue = this.jsonKeyValues.get(i);
            // The match is exact and case-sensitive, using String.equals.
            if (keyValue.getValue().equals(value)){
                return keyValue;
            }
        }

        return null;
    }

    /**
     * Each call appends to the list without clearing it, so each subclass constructor calls it
     * once.
     */
    protected void loadData(){
        String json = null;
        try {
            InputStream is = this.context.getAssets().open(dataFile);

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, StandardCharsets.UTF_8);

        } catch (IOException ex) {
            ex.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(ex);
            // If the asset cannot be opened or read, the method returns with the list left empty.
            return;
        }

        JSONObject objRoot = null;
        try {
            objRoot = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // A file that is not a valid JSON object leaves the list empty.
        if(objRoot == null) return;
        // The expected shape is a root object holding arrays by key, such as {"<key>": [{"id": 1,
        // "value": "..."}]}.
        JSONArray objData = objRoot.optJSONArray(this.key);
        for (int i = 0; i < objData.length(); i++) {
            try {
                JSONObject obj = objData.getJSONObject(i);
                JsonKeyValue jsonKeyValue = new JsonKeyValue();
                jsonKeyValue.setId(obj.getInt("id"));
                jsonKeyValue.setValue(obj.getString("value"));
                this.jsonKeyValues.add(jsonKeyValue);

            } catch (JSONException e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }
}
