/*
 * Converts between checkbox positions and the ids they stand for, using arrays built from a
 * JsonDataParser's key-value data.
 */
package com.fenvotro.nusaresearchApp.extras;

import com.fenvotro.nusaresearchApp.database.JsonDataParser;
import com.fenvotro.nusaresearchApp.database.JsonKeyValue;
import com.fenvotro.nusaresearchApp.pojo.GeneratedDataCheckBoxes;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;

public class InformationHelper {

    /**
     * Looks up each selected position in indexes, so indexes {10,20,30} and selectedItem {2,0}
     * give {30,10}; a position outside indexes throws ArrayIndexOutOfBoundsException.
     */
    public static Integer[] getRealValueOfCheckboxes(Integer[] indexes, Integer[] selectedItem) {
        Integer[] results = new Integer[selectedItem.length];
        for (int i = 0; i < selectedItem.length; i++) {
            results[i] =  indexes[selectedItem[i]];
        }
        return results;
    }

    /**
     * Fills items and ids as parallel arrays in data order and maps each value to its id. Null
     * data yields empty arrays and an empty map. A repeated value keeps its first position in the
     * map but takes the last id.
     */
    public static  GeneratedDataCheckBoxes generateHashMapForCheckBoxes(JsonDataParser jsonDataParser) {
        ArrayList<JsonKeyValue> keyValues = jsonDataParser.getData();
        GeneratedDataCheckBoxes result = new GeneratedDataCheckBoxes();
        LinkedHashMap<String, Integer> genHashMap = new LinkedHashMap<>();
        int dataSize = keyValues != null ? keyValues.size() : 0;
        String[] items = new String[dataSize];
        Integer[] ids = new Integer[dataSize];
        if(keyValues != null) {
            for(int i = 0; i < dataSize; i++) {
                JsonKeyValue data = keyValues.get(i);
                items[i] = data.getValue();
                ids[i] = data.getId();
                genHashMap.put(data.getValue(), data.getId());
            }
        }
        result.ids = ids;
        result.items = items;
        result.hashMap = genHashMap;
        return result;
    }

    /**
     * Reverses getRealValueOfCheckboxes: for each number in jsonArray it stores the first position
     * in rvValue holding that number, so rvValue {10,20,30} and [30,10] give {2,0}; a number not
     * found leaves null.
     */
    public static Integer[] realValueToIndex(Integer[] rvValue, JSONArray jsonArray) {
        Integer results[]  = new Integer[jsonArray.length()];
        for(int i = 0; i < jsonArray.length(); i++) {
            for (int j = 0; j < rvValue.length; j++) {
                if(jsonArray.optInt(i) == rvValue[j]) {
                    results[i] = j;
                    break;
                }
            }
        }
        return results;
    }
}
