/*
 * A JsonKeyValue that also carries a parent id, used by JsonDependentDataParser to group items.
 * The two parseKeyValue helpers copy id and value into new objects, leaving the parent id behind.
 */
package com.fenvotro.nusaresearchApp.database;

import java.util.ArrayList;

public class JsonDependentKeyValue extends JsonKeyValue {
    private int parentId;
    JsonDependentKeyValue() {

    }

    /**
     * The copy is a JsonDependentKeyValue whose parentId stays at the default 0, returned typed as
     * JsonKeyValue.
     */
    static JsonKeyValue parseKeyValue(JsonDependentKeyValue dependentKeyValue){
        JsonKeyValue jsonKeyValue = new JsonDependentKeyValue();
        jsonKeyValue.setId(dependentKeyValue.getId());
        jsonKeyValue.setValue(dependentKeyValue.getValue());
        return  jsonKeyValue;
    }

    /**
     * Builds plain JsonKeyValue objects in the same order; an empty input gives an empty list.
     */
    static ArrayList<JsonKeyValue> parseKeyValue(ArrayList<JsonDependentKeyValue> dependentKeyValues){
        ArrayList<JsonKeyValue> keyValues = new ArrayList<>();
        for(JsonDependentKeyValue keyValue: dependentKeyValues){
            JsonKeyValue jsonKeyValue = new JsonKeyValue();
            jsonKeyValue.setId(keyValue.getId());
            jsonKeyValue.setValue(keyValue.getValue());
            keyValues.add(jsonKeyValue);
        }
        return keyValues;
    }

    int getParentId() {
        return parentId;
    }

    void setParentId(int parentId) {
        this.parentId = parentId;
    }
}
