/*
 * Maps the keys of the profile choice lists to the JSON files that hold them, all under
 * profileData/. JsonDataParser subclasses such as BankAccount, CardProvider and Career pass one of
 * these keys to their parent constructor. getFilePath turns a key into its file path. The keys are
 * package-private and the paths private, so only code in this package can use them.
 */
package com.fenvotro.nusaresearchApp.database;

public class DBJsonMapping {

     /**
      * Each key is the string a choice list is identified by; sharing these constants keeps the
      * subclasses and the switch in getFilePath in agreement on spelling.
      */
     static final String GENDER = "gender";
     static final String MARITAL_STATUS = "marital-status";
     static final String STUDY_LEVEL = "study-level";
     static final String CAREER = "career";
     static final String OCCUPATION = "occupation";
     static final String PROVINCE = "province";
     static final String LIVING_CITY = "living-city";
     static final String HOME_MODEL = "home-model";
     static final String INTERNET_PROVIDER = "internet-provider";
     static final String FAMILY_INCOME = "family-income";
     static final String FAMILY_POSITION = "family-position";
     static final String INCOME = "individual-income";
     static final String POSITION = "position";
     static final String BANK_ACCOUNT = "bank-account";
     static final String CARD_PROVIDER = "card-provider";
     static final String NEWS_PAPER = "news-paper";
     static final String E_NEWS_PAPER = "e-news-paper";
     static final String INTEREST = "interest";
     static final String SOCIAL_NETWORKS = "social-network";

    /**
     * Returns the path for a known key and null for any other key; a null key makes the string
     * switch throw NullPointerException. Example: getFilePath(CAREER) gives
     * profileData/career.json.
     */
    static String getFilePath(String keyTable) {
        String path = null;

        // Adding a list needs a key constant, a FILE_ constant and a case here; a key without a
        // case yields null.
        switch (keyTable) {
            case GENDER:
                path = FILE_GENDER;
                break;
            case MARITAL_STATUS:
                path = FILE_MARITAL_STATUS;
                break;
            case STUDY_LEVEL:
                path = FILE_STUDY_LEVEL;
                break;
            case CAREER:
                path = FILE_CAREER;
                break;
            case OCCUPATION:
                path = FILE_OCCUPATION;
                break;
            case PROVINCE:
                path = FILE_PROVINCE;
                break;
            case LIVING_CITY:
                path = FILE_LIVING_CITY;
                break;
            case HOME_MODEL:
                path = FILE_HOME_MODEL;
                break;
            case INTERNET_PROVIDER:
                path = FILE_INTERNET_PROVIDER;
                break;
            case FAMILY_INCOME:
                path = FILE_FAMILY_INCOME;
                break;
            case FAMILY_POSITION:
                path = FILE_FAMILY_POSITION;
                break;
            case INCOME:
                path = FILE_INCOME;
                break;
            case POSITION:
                path = FILE_POSITION;
                break;
            case BANK_ACCOUNT:
                path = FILE_BANK_ACCOUNT;
                break;
            case CARD_PROVIDER:
                path = FILE_CARD_PROVIDER;
                break;
            case NEWS_PAPER:
                path = FILE_NEWS_PAPER;
                break;
            case E_NEWS_PAPER:
                path = FILE_E_NEWS_PAPER;
                break;
            case INTEREST:
                path = FILE_INTEREST;
                break;
            case SOCIAL_NETWORKS:
                path = FILE_SOCIAL_NETWORKS;
                break;

        }

        return path;
    }

    /**
     * These constants are declared after the method but are compile-time constants, so their
     * position does not affect getFilePath.
     */
    private static final String FILE_GENDER                     = "profileData/gender.json";
    private static final String FILE_MARITAL_STATUS             = "profileData/marital-status.json";
    /**
     * Some file names do not follow their key: study-level maps to studyLevel.json and home-model
     * to homeModel.json, so each file name must be checked rather than derived from its key.
     */
    private static final String FILE_STUDY_LEVEL                = "profileData/studyLevel.json";
    private static final String FILE_CAREER                     = "profileData/career.json";
    private static final String FILE_OCCUPATION                 = "profileData/occupation.json";
    private static final String FILE_PROVINCE                   = "profileData/province.json";
    private static final String FILE_LIVING_CITY                = "profileData/living-city.json";
    private static final String FILE_HOME_MODEL                 = "profileData/homeModel.json";
    private static final String FILE_INTERNET_PROVIDER          = "profileData/internet-provider.json";
    private static final String FILE_FAMILY_INCOME              = "profileData/family-income.json";
    private static final String FILE_FAMILY_POSITION            = "profileData/family-position.json";
    private static final String FILE_INCOME                     = "profileData/individual-income.json";
    private static final String FILE_POSITION                   = "profileData/position.json";
    private static final String FILE_BANK_ACCOUNT               = "profileData/bank-account.json";
    private static final String FILE_CARD_PROVIDER              = "profileData/card-provider.json";
    private static final String FILE_NEWS_PAPER                 = "profileData/news-paper.json";
    private static final String FILE_E_NEWS_PAPER               = "profileData/e-news-paper.json";
    private static final String FILE_INTEREST                   = "profileData/interest.json";
    private static final String FILE_SOCIAL_NETWORKS            = "profileData/social-network.json";
}
