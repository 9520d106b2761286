/*
 * Turns server JSON into the app's model objects: surveys, a quick-survey question, key-value
 * lists, point and pending-point history, news, banners and living cities. Each method builds a
 * new list or object and returns it. Most methods read a field only when Utils.contains reports it
 * and otherwise use a default. Caught failures are printed and recorded to Crashlytics instead of
 * thrown, so callers get whatever was built before the failure. Date formats are created per call
 * because SimpleDateFormat is not thread-safe.
 */
package com.fenvotro.nusaresearchApp.extras;

import android.text.Html;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenvotro.nusaresearchApp.models.KeyValueModel;
import com.fenvotro.nusaresearchApp.models.LivingCityModel;
import com.fenvotro.nusaresearchApp.pojo.Banner;
import com.fenvotro.nusaresearchApp.pojo.News;
import com.fenvotro.nusaresearchApp.pojo.PendingPointHistory;
import com.fenvotro.nusaresearchApp.pojo.PointHistory;
import com.fenvotro.nusaresearchApp.pojo.QQuestion;
import com.fenvotro.nusaresearchApp.pojo.SurveyInformation;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Parser {
    /**
     * Default title for a survey without Title; parseSurvey drops such surveys, and also any
     * survey whose real title is exactly NA.
     */
    private static final String NA = "NA";
    /**
     * Returns an empty list for null or empty input. A single try wraps the whole loop, so one bad
     * item, such as an unparsable or empty TimeStart, ends parsing and keeps only the surveys
     * added before it.
     */
    public static ArrayList<SurveyInformation> parseSurvey(JSONArray jsonArray) {
        // DateFormat.parse reads from the start of the string, so trailing text after the date is
        // ignored, but text that does not begin with this pattern throws.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        ArrayList<SurveyInformation> listSurveyInformation = new ArrayList<>();
        if(jsonArray != null && jsonArray.length() > 0) {
            try {
                for(int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    // A missing SurveyID stays -1; together with a NA title, this is what the
                    // check before adding uses to skip the survey.
                    int ID = Utils.contains(object, "SurveyID") ? object.getInt("SurveyID") : -1;
                    int totalAnswer = Utils.contains(object, "totalAnswer") ? object.getInt("totalAnswer") : 0;
                    String title = Utils.contains(object, "Title") ? object.getString("Title") : NA;
                    Date timeStart =  Utils.contains(object, "TimeStart") ? dateFormat.parse(object.getString("TimeStart")) : null;
                    Date timeEnd = null;
                    if(Utils.contains(object, "TimeEnd")) {
                        String temp = object.getString("TimeEnd");
                        // Unlike TimeStart, an empty TimeEnd is allowed and leaves the end time
                        // null.
                        if(!temp.equals("")) {
                            timeEnd = dateFormat.parse(temp);
                        }
                    }
                    int category = Utils.contains(object, "cateID") ? object.getInt("cateID") : -1;
                    String url = Utils.contains(object, "url") ? object.getString("url") : NA;
                    // Point stays a string. A Period of -1 is the default that SurveyListHelper
                    // treats as having no estimated time.
                    String point = Utils.contains(object, "Point") ? object.getString("Point") : "-1";
                    int estimatedTime = Utils.contains(object, "Period") ? object.getInt("Period") : -1;
                    int status = Utils.contains(object, "StatusSurvey") ? object.getInt("StatusSurvey") : 0;
                    // Both default to true when absent, and SurveyListHelper dims any row where
                    // either is true.
                    Boolean noPhoneLimited = true;
                    Boolean phoneRequired = true;
                    if(Utils.contains(object, "noTelSurveyLimited")) {
                        noPhoneLimited = object.getBoolean("noTelSurveyLimited");
                    }
                    if(Utils.contains(object, "phoneNumberRequiredSurvey")) {
                        phoneRequired = object.getBoolean("phoneNumberRequiredSurvey");
                    }
                    SurveyInformation surveyInformation = new SurveyInformation();
                    surveyInformation.setSurveyID(ID);
                    surveyInformation.setTotalAnswer(totalAnswer);
                    surveyInformation.setSurveyTitle(title);
                    surveyInformation.setStartTime(timeStart);
                    surveyInformation.setEndTime(timeEnd);
                    surveyInformation.setCategory(category);
                    surveyInformation.setPoint(point);
                    surveyInformation.setEstimatedTime(estimatedTime);
                    surveyInformation.setUrl(url);
                    surveyInformation.setStatus(status);
                    surveyInformation.setNoPhoneLimited(noPhoneLimited);
                    surveyInformation.setPhoneRequired(phoneRequired);
                    // Status 4 sets isMobile only, 5 sets both isMobile and isPC, and any other
                    // status clears both.
                    switch (status) {

                        case 4:
                            surveyInformation.setIsMobile(true);
                            surveyInformation.setIsPC(false);
                            break;
                        case 5:
                            surveyInformation.setIsMobile(true);
                            surveyInformation.setIsPC(true);
                            break;
                        default:
                            surveyInformation.setIsMobile(false);
                            surveyInformation.setIsPC(false);
                    }
                    // Only an IsSpeedSurvey value of 1 turns the flag on; any other number leaves
                    // it false.
                    surveyInformation.setIsSpeedSurvey(false);
                    if(Utils.contains(object, "IsSpeedSurvey")) {
                        int speedSurvey = object.getInt("IsSpeedSurvey");
                        if(speedSurvey == 1) {
                            surveyInformation.setIsSpeedSurvey(true);
                        }
                    }
                    // Only a true isQuick is written; false leaves the flag as SurveyInformation
                    // starts it.
                    if(Utils.contains(object, "isQuick")) {
                        boolean quickSurvey = object.getBoolean("isQuick");
                        if(quickSurvey) {
                            surveyInformation.setIsQuickSurvey(true);
                        }
                    }
                    // Surveys lacking an id or title are built but never added.
                    if(ID != -1 && !title.equals(NA)) {
                        listSurveyInformation.add(surveyInformation);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        return listSurveyInformation;
    }

    /**
     * Every key is required: a missing one throws JSONException before any setter runs, so the
     * returned QQuestion is left unfilled. Only JSONException is caught, so a null jsonObject
     * throws to the caller.
     */
    public static QQuestion parseQuickSurvey(JSONObject jsonObject) {
        QQuestion quickQuestion = new QQuestion();
        try {
            JSONArray result = jsonObject.getJSONArray("result");
            LinkedHashMap<Integer, String> questions =  new LinkedHashMap<>();
            LinkedHashMap<String, Integer> answers = new LinkedHashMap<>();
            JSONObject question = jsonObject.getJSONObject("question");
            boolean canAnswer = jsonObject.getBoolean("canAnswer");
            JSONArray errorMessage = jsonObject.getJSONArray("errorMessage");
            ArrayList<String> errors = new ArrayList<>();
            int qId = question.getInt("qid");
            String qContent = question.getString("qcontent");
            String limitedNote = question.getString("limitedNote");
            int limitedNoteType = question.getInt("limitedNoteType");
            for(int i = 0; i < result.length(); i++) {
                JSONObject item = result.getJSONObject(i);
                int aId = item.getInt("aid");
                String aContent = item.getString("acontent");
                int voted = item.getInt("voted");
                // questions maps answer id to text and answers maps text to vote count; two
                // answers with the same text share one answers entry holding the later count.
                questions.put(aId, aContent);
                answers.put(aContent, voted);
            }
            for(int i = 0; i < errorMessage.length(); i++) {
                errors.add(errorMessage.getString(i));
            }
            quickQuestion.setId(qId);
            quickQuestion.setTitle(qContent);
            quickQuestion.setLimitedNote(limitedNote);
            quickQuestion.setLimitedNoteType(limitedNoteType);
            quickQuestion.setQuestions(questions);
            quickQuestion.setResult(answers);
            quickQuestion.setCanAnswer(canAnswer);
            quickQuestion.setErrorMessage(errors);

        } catch (JSONException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return quickQuestion;
    }

    /**
     * keyId names the id field, so one method serves lists keyed by different fields. A missing id
     * gives 0 and a missing Value an empty string. A bad item stops the loop and keeps the earlier
     * items.
     */
    public static ArrayList<KeyValueModel> parseKeyValue(JSONArray jsonArray, String keyId){
        ArrayList<KeyValueModel> keyValueModels = new ArrayList<>();
        if (jsonArray!=null && jsonArray.length()>0){
            try {
                for (int i=0;i<jsonArray.length();i++){
                    JSONObject object = jsonArray.getJSONObject(i);
                    int id = Utils.contains(object,keyId) ? object.getInt(keyId) : 0;
                    String value = Utils.contains(object,"Value") ? object.getString("Value") : "";
                    keyValueModels.add(new KeyValueModel(id,value));
                }
            }catch (Exception e){
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        return keyValueModels;
    }

    /**
     * Dates here carry a time of day. A null jsonArray fails inside the try and returns an empty
     * list. A missing id or point gives 0, and a missing title or date gives null.
     */
    public static ArrayList<PointHistory> parsePointHistory (JSONArray jsonArray){
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        ArrayList<PointHistory> history = new ArrayList<>();
        try{
            for (int i=0;i<jsonArray.length();i++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                int id = Utils.contains(jsonObject,"id") ? jsonObject.getInt("id") : 0;
                String title = Utils.contains(jsonObject,"title") ? jsonObject.getString("title") : null;
                int point = Utils.contains(jsonObject,"point") ? jsonObject.getInt("point") : 0;
                Date date = Utils.contains(jsonObject,"date") ? dateFormat.parse(jsonObject.getString("date")) : null;
                PointHistory pointHistory = new PointHistory();
                pointHistory.setId(id);
                pointHistory.setTitle(title);
                pointHistory.setPoint(point);
                pointHistory.setDate(date);
                history.add(pointHistory);
            }
        }catch (Exception e){
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return history;
    }

    public static ArrayList<PendingPointHistory> parsePointPending(JSONArray jsonArray) {
        // Pending-point dates are day-only, unlike the point-history format.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        ArrayList<PendingPointHistory> pendingPoint = new ArrayList<>();
        try {
            for(int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // Html.fromHtml turns the title's markup into plain text.
                String title = Utils.contains(jsonObject, "title") ? Html.fromHtml(jsonObject.getString("title")).toString() : null;
                int point = Utils.contains(jsonObject, "point") ? jsonObject.getInt("point") : 0;
                // An empty created_at or time_over gives null.
                Date createdAt = Utils.contains(jsonObject, "created_at") && !jsonObject.getString("created_at").isEmpty() ? dateFormat.parse(jsonObject.getString("created_at")) : null;
                Date timeOver = Utils.contains(jsonObject, "time_over") && !jsonObject.getString("time_over").isEmpty() ? dateFormat.parse(jsonObject.getString("time_over")) : null;
                PendingPointHistory pendingPointHistory = new PendingPointHistory();
                pendingPointHistory.setTitle(title);
                pendingPointHistory.setPoint(point);
                pendingPointHistory.setCreatedAt(createdAt);
                pendingPointHistory.setTimeOver(timeOver);
                pendingPoint.add(pendingPointHistory);
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return pendingPoint;
    }

    /**
     * A missing NewsID gives 0, and a missing title, image, url or NewsTimeCreate gives null; a
     * timestamp that is present is wrapped in a Calendar.
     */
    public static ArrayList<News> parseNews(JSONArray jsonArray) {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        ArrayList<News> news = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                int ID = Utils.contains(jsonObject, "NewsID") ? jsonObject.getInt("NewsID") : 0;
                String title = Utils.contains(jsonObject, "NewsTitle") ? jsonObject.getString("NewsTitle") : null;
                String image = Utils.contains(jsonObject, "image") ? jsonObject.getString("image") : null;
                String url = Utils.contains(jsonObject, "url") ? jsonObject.getString("url") : null;
                Calendar date = null;
                if(Utils.contains(jsonObject, "NewsTimeCreate")) {
                    date = Calendar.getInstance();
                    // An unparsable NewsTimeCreate throws inside the try and ends the whole list
                    // at that item.
                    date.setTime(dateFormat.parse(jsonObject.getString("NewsTimeCreate")));
                }
                News item = new News();
                item.setId(ID);
                item.setTitle(title);
                item.setImage(image, true);
                item.setUrl(url, true);
                item.setDate(date);
                news.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return news;
    }

    /**
     * The try sits inside the loop here, so a JSONException skips only that item and parsing
     * continues. jsonArray itself must be non-null, since length() is called outside any try.
     */
    public static ArrayList<Banner> parseBanners(JSONArray jsonArray) {
        ArrayList<Banner> banners = new ArrayList<>();
        for(int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                int id = Utils.contains(jsonObject, "id") ? jsonObject.getInt("id") : 0;
                String name = Utils.contains(jsonObject, "name") ? jsonObject.getString("name") : null;
                String image = Utils.contains(jsonObject, "image") ? jsonObject.getString("image") : null;
                String link = Utils.contains(jsonObject, "link") ? jsonObject.getString("link") : null;

                Banner banner = new Banner();
                banner.setId(id);
                banner.setName(name);
                banner.setImage(image, true);
                banner.setLink(link);
                banners.add(banner);
            } catch (JSONException e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        return banners;
    }

    /**
     * Each city carries its province id. Missing ids give 0 and a missing Value gives null. A bad
     * item stops the loop and keeps the earlier cities.
     */
    public static ArrayList<LivingCityModel> parseLivingCity(JSONArray jsonArray) {
        ArrayList<LivingCityModel> livingCities = new ArrayList<>();
        try {
            for(int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String value = Utils.contains(jsonObject, "Value") ? jsonObject.getString("Value") : null;
                int cityId = Utils.contains(jsonObject, "CityID") ? jsonObject.getInt("CityID") : 0;
                int provinceId = Utils.contains(jsonObject, "ProvinceID") ? jsonObject.getInt("ProvinceID") : 0;
                LivingCityModel livingCity = new LivingCityModel(cityId, provinceId, value);
                livingCities.add(livingCity);
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return livingCities;
    }
}
