/*
 * Builds fixed answer lists as JsonKeyValue lists whose ids count from 1 in array order. Some
 * lists come from hard-coded labels and some from Android string-array resources read through the
 * application context. Each lookup rebuilds its whole list on every call, then scans it for the
 * id. Because ids come only from position, reordering an array changes which label a stored id
 * maps to.
 */
package com.fenvotro.nusaresearchApp.database;

import com.fenvotro.nusaresearchApp.MyApplication;
import com.fenvotro.nusaresearchApp.R;

import java.util.ArrayList;

public class DBUtils {

    /**
     * Each label's id is its index plus one; in NUM_CHILD, "Tidak punya anak" at index 5 gets id
     * 6. An empty array gives an empty list.
     */
    private static ArrayList<JsonKeyValue> generateKeyValueData(String [] string){
        ArrayList<JsonKeyValue> datas = new ArrayList<>();

        for(int i = 0; i<string.length; i++){
            JsonKeyValue data =new JsonKeyValue();
            data.setId(i+1);
            data.setValue(string[i]);
            datas.add(data);
        }
        return  datas;
    }

    /**
     * A linear scan that returns the first item with this id, or null; NUM_CHILD has ids 1 to 6,
     * so id 0 or 7 gives null.
     */
    private static JsonKeyValue getValue(ArrayList<JsonKeyValue> keyValues, int id){
        JsonKeyValue key = null;
        for(int i = 0; i < keyValues.size(); i++){
            JsonKeyValue item = keyValues.get(i);
            if(item.getId() == id){
                key = item; break;
            }
        }
        return key;
    }

    public static ArrayList<JsonKeyValue> NUM_CHILD(){
        String [] childs = new String[]{"1 anak","2 anak","3 anak", "4 anak", "5 anak atau lebih", "Tidak punya anak" };
        return generateKeyValueData(childs);
    }

    public static ArrayList<JsonKeyValue> NUM_FAMILY(){
        String [] members = new String[]{"1 orang (hidup sendiri)", "2 orang", "3 orang", "4 orang", "5 orang", "6 orang", "7 orang",
                "8 orang", "9 orang", "10 orang atau lebih" };

        return generateKeyValueData(members);
    }

    public static ArrayList<JsonKeyValue> TIME_WORKING(){
        String [] times = new String[]{"1 tahun","2 tahun","3 tahun", "4 tahun", "5 tahun", "Lebih dari 5 tahun" };
        return generateKeyValueData(times);
    }

    public static ArrayList<JsonKeyValue> NUMBER_CAR_MOTOR(){
        String [] nums = new String[]{"1","2","3", "Lebih dari 3", "Tidak punya"};
        return generateKeyValueData(nums);
    }

    public static ArrayList<JsonKeyValue> HOME_MODEL(){
        // This needs MyApplication's context to be available, and ids follow the resource array's
        // order.
        String [] homes = MyApplication.getAppContext().getResources().getStringArray(R.array.home_model);
        return generateKeyValueData(homes);
    }

    public static ArrayList<JsonKeyValue> STUDY_LEVEL(){
        String [] levels = MyApplication.getAppContext().getResources().getStringArray(R.array.study_level);
        return generateKeyValueData(levels);
    }


    /**
     * A fresh list is built for each lookup, so no state is kept between calls.
     */
    public static JsonKeyValue getNumChildById(int id){
        return getValue(NUM_CHILD(), id);
    }

    public static JsonKeyValue getNumFamilyById(int id){
        return getValue(NUM_FAMILY(), id);
    }

    public static JsonKeyValue getTimeWorkingById(int id){
        return getValue(TIME_WORKING(), id);
    }

    public static JsonKeyValue getNumberById(int id){
        return getValue(NUMBER_CAR_MOTOR(), id);
    }

    /**
     * Each call reads the study_level resource array again.
     */
    public static JsonKeyValue getStudyLevelById(int id){
        return getValue(STUDY_LEVEL(), id);
    }

}
