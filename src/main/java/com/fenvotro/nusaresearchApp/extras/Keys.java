/*
 * Holds the shared key strings, numeric codes, regex path patterns and date patterns that the rest
 * of the app reads, plus a few methods that build fresh collections. The String and primitive
 * finals with literal values are compile-time constants, so the compiler copies their values into
 * the code that uses them. The non-final static arrays and the IS_ASKED_LOCATION flag are read
 * live and shared across the whole process. The PRICE_ methods turn point arrays, and for some
 * types parallel price arrays, into LinkedHashMaps keyed by the undiscounted point cost, either
 * inline or through generateLinkedHsm. No method keeps state between calls; each one returns a new
 * collection.
 */
package com.fenvotro.nusaresearchApp.extras;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class Keys {
    /**
     * Holds "1" as a String, not an int, so comparing it with a numeric channel value needs a
     * conversion first.
     */
    public static final String CHANNEL_ANDROID = "1";
    /**
     * COLUMN_ID shares the value "id" with KEY_POINT_ID, BANNER_ID, FBM_ID, FIRST_SURVEY_ID and
     * TOKEN_ID_ON_SERVER; as strings they are equal, so one map or one preference store cannot
     * keep them as separate entries.
     */
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_PROVINCE_ID = "province_id";
    public static final String COLUMN_CITY_ID = "city_id";
    public static final String COLUMN_OCCUPATION_ID = "occupation_id";
    public static final String COLUMN_VALUE = "value";
    public static final String COLUMN_CAREER_ID = "career_id";
    public static final String COLUMN_IS_FAMILY = "isFamily";
    public static final String COLUMN_IS_INDIVIDUAL = "isIndividual";

    /**
     * The five INFO codes run from 0 to 4 with no gap, so they can be used directly as list or
     * array indexes.
     */
    public static final int INFO_INTERNET_PROVIDER = 0;
    public static final int INFO_NEWS_PAPER = 1;
    public static final int INFO_E_NEWS_PAPER = 2;
    public static final int INFO_SOCIAL_NETWORKS = 3;
    public static final int INFO_INTERESTING = 4;

    public static final String CONFIRM_CHANNEL = "confirmChannel";
    public static final String COMMA = ", ";
    public static final String GLUE = " | ";
    public static final String KEY_MARRIED_STATUS = "married";
    public static final String KEY_STUDY_LEVEL = "studyLevel";
    public static final String KEY_CAREER = "career";
    public static final String KEY_OCCUPATION = "occupation";
    public static final String KEY_LIVING_CITY = "livingcity";
    public static final String KEY_PROVINCE = "province";
    public static final String KEY_DETAIL_ADDRESS = "detailAddress";
    public static final String KEY_HOME_MODEL = "homeModel";
    public static final String KEY_CARD_PROVIDER = "cardProvider";
    public static final String KEY_CARRIER = "carrier";
    public static final String KEY_POSITION = "duty";
    public static final String KEY_NUMBER_CHILD = "numChild";
    /**
     * The value ends in an underscore and is the same string as FIRST_SURVEY_CHILD_GENDER; the
     * birthday key on the next line likewise equals FIRST_SURVEY_CHILD_BIRTHDAY.
     */
    public static final String KEY_CHILDREN_GENDER = "childGender_";
    public static final String KEY_CHILDREN_BIRTHDAY = "childBirthday_";
    public static final String KEY_NUMBER_FAMILY = "memberOfFamily";
    public static final String KEY_INDIVIDUAL_INCOME = "ownIncome";
    public static final String KEY_FAMILY_INCOME = "incomeOfFamily";
    public static final String KEY_HOME_PHONE = "homePhoneNumber";
    public static final String KEY_BANK_ACCOUNT = "bankaccount";
    public static final String KEY_NUMBER_CAR = "numberCar";
    public static final String KEY_NUMBER_MOTOR = "numberMotor";
    public static final String KEY_NUMBER_MOBILE = "numberMobile";
    public static final String KEY_USERNAME = "UserName";
    public static final String KEY_FULL_NAME = "FullName";
    public static final String KEY_TEL = "CellPhoneNumber";
    public static final String KEY_PASSWORD = "password";
    public static final String KEY_GENDER = "Gender";
    public static final String KEY_BIRTHDAY = "Birthday";
    public static final String KEY_IS_CHILD = "isChild";
    public static final String KEY_CHILDREN_DATE = "dayChild";
    public static final String KEY_CHILDREN_MONTH = "monthChild";
    public static final String KEY_CHILDREN_YEAR = "yearChild";
    public static final String KEY_IS_HAVE_PASSWORD = "isHavePassword";
    public static final String KEY_IS_HAVE_PHONENUMBER = "isHavePhoneNumber";
    public static final String KEY_TOKEN = "Token";
    public static final String KEY_EMAIL = "Email";
    public static final String KEY_CHILD_DOB = "childDOB";
    public static final String KEY_MARRIED_ID = "MarriedID";
    public static final String KEY_CAREER_ID = "CareerID";
    public static final String KEY_OCCUPATION_ID = "OccupationID";
    public static final String KEY_PROVINCE_ID = "ProvinceID";
    public static final String KEY_CITY_ID = "CityID";
    public static final String KEY_LIVING_CITY_ID = "LivingCityID";
    public static final String KEY_ADDRESS = "AdditionAddress1";
    public static final String KEY_INFO_ADDRESS = "address";
    public static final String KEY_CARD_ID = "CellPhoneProviderID";
    public static final String KEY_POSITION_ID = "PositionID";
    public static final String KEY_INCOME_ID = "IncomeID";
    public static final String KEY_SECURE_ID = "SecureQuestionID";
    public static final String KEY_BANK_ID = "BankAccountID";
    public static final String KEY_AVATAR = "Avatar";
    public static final String KEY_TITLE = "Title";
    public static final String KEY_START_TIME = "TimeStart";
    public static final String KEY_END_TIME = "TimeEnd";
    public static final String KEY_POINT = "Point";
    public static final String KEY_VALUE = "Value";
    public static final String KEY_PERIOD = "Period";
    public static final String KEY_SURVEYID = "SurveyID";
    public static final String KEY_CATEID = "cateID";
    public static final String KEY_SURVEY_STATUS = "StatusSurvey";
    public static final String KEY_DATE_REQ_UPDATE_INFO = "DateReqUpdateInfo";
    public static final String KEY_IS_QUICKSURVEY = "isQuick";
    public static final String KEY_IS_SPEED_SURVEY = "IsSpeedSurvey";
    public static final String KEY_IS_RATING = "isRating";
    /**
     * Unlike the KEY_ strings around it, this is an int, so it cannot stand in where a string key
     * is expected.
     */
    public static final int KEY_RATING_POINT = 100;
    public static final String KEY_IS_ANSWERED = "isAnswered";
    public static final String KEY_AVAILABLE_TO_WATCH = "availableToWatch";
    public static final String KEY_IS_LIGHT_USER = "isLightUser";
    public static final String KEY_IS_OK_USER = "isOKUser";
    public static final String KEY_ISVALIDATEDEMAIL = "isValidatedEmail";
    public static final String KEY_IS_APP = "isApp";
    public static final String KEY_QUICK = "quick";
    public static final String KEY_PUBLIC = "public";
    public static final String KEY_PRIVATE = "private";
    public static final String KEY_Q_ID = "qid";
    public static final String KEY_Q_TITLE = "qcontent";
    public static final String KEY_Q_CAN_ANSWER = "canAnswer";
    public static final String KEY_Q_LIMITED_NOTE = "limitedNote";
    public static final String KEY_Q_LIMITED_NOTE_TYPE = "limitedNoteType";
    public static final String KEY_Q_ERROR_MESSAGE = "errorMessage";
    public static final String KEY_POINT_ID = "id";
    public static final String KEY_POINT_TITLE = "title";
    public static final String KEY_POINT_DATE = "date";
    public static final String KEY_TOTAL_ANSWER = "totalAnswer";
    public static final String KEY_ANSWER_CONTENT = "acontent";
    public static final String KEY_ANSWER_ID = "aid";
    public static final String KEY_ANSWER_VOTED = "voted";
    public static final String KEY_ERROR_MESSAGE = "message";
    public static final String KEY_ERROR_PHONE_BLOCK = "phoneblock";
    /**
     * Page ids run from 1 to 4; no page uses 0.
     */
    public static final int KEY_PAGE_ID_SURVEY = 1;
    public static final int KEY_PAGE_ID_PROFILE = 2;
    public static final int KEY_PAGE_ID_NEWS = 3;
    public static final int KEY_PAGE_ID_POINT = 4;
    /**
     * The statuses run from 0 to 5 in sequence, so they cannot be combined bitwise: 3 already
     * equals 1 | 2.
     */
    public static final int SURVEY_STATUS_OK = 0;
    public static final int SURVEY_STATUS_FINISH = 1;
    public static final int SURVEY_STATUS_NOT_SATISFY = 2;
    public static final int SURVEY_STATUS_DONE = 3;
    public static final int SURVEY_STATUS_SMARTPHONE = 4;
    public static final int SURVEY_STATUS_ALLDEVICES = 5;
    /**
     * Groups statuses 0, 4 and 5; FINISH, NOT_SATISFY and DONE (1, 2, 3) are left out, so a
     * membership test over this array fails for them.
     */
    public static final int[] SURVEY_CANDO_STATUS = new int[]{SURVEY_STATUS_OK, SURVEY_STATUS_SMARTPHONE, SURVEY_STATUS_ALLDEVICES};
    public static final String KEY_IS_PHONE_EXISTED = "phoneNumberExisted";
    public static final String KEY_NO_PHONE_LIMITED = "noTelSurveyLimited";
    public static final String KEY_SWITCH_BOARD = "switchBoard";
    public static final String KEY_CURRENT_POINT = "currentPoint";
    public static final String KEY_REQUEST_INFO = "requestInfo";
    public static final String KEY_REQUEST_OTP = "requestOTP";
    public static final String KEY_SUCCESS = "success";
    public static final String KEY_CONFIRM_TOKEN = "confirmToken";
    public static final String KEY_CONFIRM_PHONE_LINK = "confirmPhoneLink";
    public static final String KEY_REQUEST_TIMESTAMP = "requestTimeStamp";
    public static final String KEY_REF_EMAIL = "refEmail";
    public static final String KEY_EMAIL_EXISTED = "emailExisted";
    public static final String KEY_PHONE_REQUIRED = "phoneNumberRequiredSurvey";
    public static final String KEY_IS_INITIAL_USER = "isInitialUser";
    public static final String KEY_ADID_NEXT_TIME_REQUEST_UPDATE = "adidNextTimeRequestUpdate";
    public static final String KEY_ADID_UPDATED_DATE = "adidUpdatedDate";
    public static final String KEY_STATUS_COOKIE_TRACKING = "statusRenneriaCookieTracking";
    public static final String KEY_IS_CHANGE_REQUEST_SUCCESS = "isChangeRequestSuccess";
    public static final String KEY_CURRENT_TIME_ZONE = "currentTimezone";
    public static final String KEY_NEXT_TIME_ZONE = "nextTimezone";
    public static final String KEY_REQUEST_DATE = "requestDate";
    public static final String KEY_POINT_FROM_GAME = "fromGame";
    public static final String KEY_POINT_FROM_SURVEY = "fromSurvey";
    public static final String KEY_POINT_FROM_PENDING = "fromPending";
    public static final String KEY_USER_ID = "userid";
    public static final String KEY_POINT_HISTORY = "point";
    public static final String KEY_REMAINING = "remaining";
    public static final String KEY_RANGE_TIME_TOTAL = "rangeTimeTotal";
    public static final String TABLE_BANNER = "BANNER";
    public static final String BANNER_ID = "id";
    public static final String BANNER_NAME = "name";
    public static final String BANNER_IMAGE = "image";
    public static final String BANNER_LINK = "link";
    public static final String TABLE_CATEGORY = "CATEGORY";
    public static final String CATEGORY_ID = "CategoryID";
    public static final String CATEGORY_NAME = "CategoryName";
    public static final String CATEGORY_SIZE = "CategorySize";
    public static final String TABLE_FIRST_SURVEY = "FIRST_SURVEY";
    public static final String TABLE_INTERNET_PROVIDER = "INTERNET_PROVIDER";
    public static final String TABLE_NEWS_PAPER = "NEWS_PAPER";
    public static final String TABLE_E_NEWS_PAPER = "E_NEWS_PAPER";
    public static final String TABLE_SOCIAL_NETWORK = "SOCIAL_NETWORK";
    public static final String TABLE_INTERESTING_CATEGORY = "INTERESTING_CATEGORY";
    public static final String TABLE_MARRIED_STATUS = "MARRIED_STATUS";
    public static final String TABLE_POSITION = "POSITION";
    public static final String TABLE_CARD_PROVIDER = "CARD_PROVIDER";
    public static final String TABLE_HOME_DATA = "HOME_DATA";
    public static final String TABLE_CAREER = "CAREER";
    public static final String TABLE_OCCUPATION = "OCCUPATION";
    public static final String TABLE_INCOME = "INCOME";
    public static final String TABLE_PROVINCE = "PROVINCE";
    public static final String TABLE_LIVING_CITY = "LIVING_CITY";
    public static final String TABLE_SECURE_QUESTION = "SECURE_QUESTION";
    public static final String TABLE_BANK_ACCOUNT = "BANK_ACCOUNT";
    public static final String IS_FIRST_LAUNCH_AFTER_INITAL = "is_first_lauch_after_initial";
    /**
     * Each value differs from KEY_PUBLIC, KEY_PRIVATE, KEY_QUICK or KEY_INFO only by the "new-"
     * prefix, so each names its own entry.
     */
    public static final String KEY_NEW_PUBLIC = "new-public";
    public static final String KEY_NEW_PRIVATE = "new-private";
    public static final String KEY_NEW_QUICK = "new-quick";
    public static final String KEY_NEW_INFO = "new-info";
    public static final String KEY_ERRORS_STRING = "errors";
    public static final String KEY_ERROR = "error";
    public static final String KEY_STATUS = "status";
    /**
     * ANNOUNCEMENT has the same value 2 as KEY_LINE, POS_STUDY_LEVEL and ID_SINGLE_SURVEY; a bare
     * int does not reveal which group it came from.
     */
    public static final int ANNOUNCEMENT = 2;
    public static final String KEY_FAMILY_MEMBER = "familyMember";
    /**
     * The redeem type codes are 1, 2, 3, 4, 6, 7 and 8, with 5 unassigned. Every type except
     * KEY_E_COUPON has a POINT_ array and a PRICE_ method below.
     */
    public static final int KEY_PAYPAL = 6;
    public static final int KEY_GO_PAY = 7;
    public static final int KEY_DANA = 8;
    public static final int KEY_LINE = 2;
    public static final int KEY_E_WALLET = 1;
    public static final int KEY_PULSA = 4;
    public static final int KEY_E_COUPON = 3;

    public static final String NOTI_ID = "notiId";
    public static final String CURRENT_NOTI_MESSAGE = "currentNotiMessage";
    public static final String IS_RESPONE_NOTI = "isRespondedNoti";

    //URL path patterns
    public static final String PUBLIC_SURVEY = "\\/public\\/index\\/public-survey";
    /**
     * Each pattern is a java.util.regex expression inside a Java literal, so "\\/" reaches the
     * engine as "\/", which matches a plain slash. None has ^ or $: Matcher.matches() needs the
     * whole input to fit, while Matcher.find() accepts the path anywhere inside a longer URL.
     */
    public static final String PRIVATE_SURVEY = "\\/public\\/index\\/private-survey";
    public static final String INFO_SURVEY = "\\/public\\/index\\/info-survey";
    public static final String QUICK_SURVEY = "\\/public\\/index\\/resultqquestion";
    /**
     * "\\?" and "\\=" make the question mark and equals sign literal. The pattern ends at the
     * equals sign and says nothing about the redirect value after it.
     */
    public static final String LOGIN_DO_SURVEY = "\\/public\\/\\?redirect\\=";
    public static final String RENNERIA = "\\/public\\/cookie-tracking\\/opt-in";
    public static final String HISTORY_BONUS = "\\/public\\/user\\/historybonus";
    /**
     * \w+ matches one or more letters, digits or underscores, so a hyphen or dot in the last
     * segment ends the match. With find() the rest is ignored; with matches() the input is
     * rejected.
     */
    public static final String DO_INFO_SURVEY = "\\/public\\/survey\\/accept-rental-profiling-surveyon\\/\\w+";
    public static final String DO_SURVEY = "\\/public\\/survey\\/dosurvey\\/sid\\/\\w+";
    public static final String DO_RENTAL_SURVEY = "\\/public\\/survey\\/accept-rental-survey\\/code\\/\\w+";
    /**
     * [a-zA-Z,-]* allows letters, commas and hyphens (a hyphen at the end of the class is
     * literal), including none at all. DO_RENTAL_SURVEY needs a slash straight after
     * "accept-rental-survey", so no path fits both patterns.
     */
    public static final String DO_PARTNER_SURVEY = "\\/public\\/survey\\/accept-rental-survey-[a-zA-Z,-]*\\/code\\/\\w+";
    /**
     * UserID must be all digits through \d+, while ActiveCode takes \w+ word characters.
     */
    public static final String ACTIVE_ACCOUNT = "\\/public\\/register\\/active\\/UserID\\/\\d+\\/ActiveCode\\/\\w+";
    /**
     * SURVEY_REPORT and ID_OTHER both equal 1. The ID_ codes cover 0 to 2 but are declared out of
     * numeric order.
     */
    public static final int SURVEY_REPORT = 1;
    public static final int ID_SURVEY = 0;
    public static final int ID_SINGLE_SURVEY = 2;
    public static final int ID_OTHER = 1;

    /**
     * SRC_FROM_APPLE starts with a capital while the others are lower case. String.equals is
     * case-sensitive, so each value must be matched exactly as written.
     */
    public static final String SRC_FROM_FB = "fb";
    public static final String SRC_FROM_GG = "gg";
    public static final String SRC_FROM_LINE = "line";
    public static final String SRC_FROM_TW = "tw";
    public static final String SRC_FROM_APPLE = "Apple";

    /**
     * These type codes are digit Strings, not ints, so they compare with equals and not ==.
     */
    public static final String TYPE_OCCUPATION = "2";
    public static final String TYPE_LIVING_CITY = "3";

    public static final String TYPE_4_COLUMN = "1";

    //textFont
    public static final float SIZE_TEXT_PRIMARY = 16;
    /**
     * The input types 4, 5 and 6 form their own group and overlap numerically with the POS_ values
     * below.
     */
    public static final int TYPE_INPUT_TEXT = 4;
    public static final int TYPE_SINGLE_CHOICE = 5;
    public static final int TYPE_MULTI_CHOICE = 6;
    /**
     * The 27 POS_ values cover 0 to 26, each number used once, though the declaration order
     * differs: PROVINCE 5 follows LIVING_CITY 6, BANK_ACCOUNT to NUMBER_MOBILE run 16 to 19 from
     * the bottom up, and POSITION 1 comes last. A new entry must take an unused number to stay
     * distinct.
     */
    public static final int POS_MARRIED_STATUS = 0;
    public static final int POS_STUDY_LEVEL = 2;
    public static final int POS_CAREER = 3;
    public static final int POS_OCCUPATION = 4;
    public static final int POS_LIVING_CITY = 6;
    public static final int POS_PROVINCE = 5;
    public static final int POS_DETAIL_ADDRESS = 7;
    public static final int POS_HOME_MODEL = 8;
    public static final int POS_CARD_PROVIDER = 9;
    public static final int POS_NUMBER_CHILD = 10;
    public static final int POS_BUTTON_CHILDREN = 11;
    public static final int POS_NUMBER_FAMILY = 12;
    public static final int POS_INDIVIDUAL_INCOME = 13;
    public static final int POS_FAMILY_INCOME = 14;
    public static final int POS_HOME_PHONE = 15;
    public static final int POS_NUMBER_MOBILE = 19;
    public static final int POS_NUMBER_MOTOR = 18;
    public static final int POS_NUMBER_CAR = 17;
    public static final int POS_BANK_ACCOUNT = 16;
    public static final int POS_USERNAME = 20;
    public static final int POS_FULLNAME = 21;
    public static final int POS_PHONENUMBER = 22;
    public static final int POS_PASSWORD = 23;
    public static final int POS_GENDER = 24;
    public static final int POS_BIRTHDATE = 25;
    public static final int POS_KTP = 26;
    public static final int POS_POSITION = 1;
    public static final String NUMBER_SURVEY = "numberOfNewSurvey";

    public static final String CURRENT_VERSION_APP = "current_version_app";

    /**
     * Builds a new ArrayList on every call, so a caller can add to or change its list without
     * affecting what other callers receive.
     */
    public static List<String> FB_PERMISSION() {
        List<String> permission = new ArrayList<>();
        permission.add("public_profile");
        permission.add("email");
        return permission;
    }

    public static final String PARAM_COUNTRY_CODE = "countryCode";
    public static final String PARAM_TEL = "rg_PhoneNumber";
    public static final String PARAM_PHONENUMBER = "phoneNumber";
    public static final String PARAM_PASS = "rg_Password";
    public static final String PARAM_EMAIL = "rg_Email";
    /**
     * Stored as an int with no leading plus sign; joining it to a String yields only the digits.
     */
    public static final int COUNTRY_CODE = 62;

    /**
     * Not final, so any class can replace this array reference or change its elements at run time.
     */
    public static String ARRAY_POLICY_URLS_WEBVIEW[] = {
            "https://research-panel.example/public/news/index/secure-policy",
            "https://research-panel.example/public/register/acceptrule"};
    public static final String AGREE_POLICY_AT = "first_time_open_app";
    /**
     * Lists ten key strings. Constants declared further down are written as Keys.X because naming
     * a later static field by its simple name inside a static initializer is a compile error. Each
     * one is a constant String, so its value is already fixed here and no entry is null. FBM_ID
     * adds "id", a value shared with several other keys.
     */
    public static String ARRAY_SECRET_PREFERENCES[] = {
            KEY_TOKEN,
            KEY_EMAIL,
            KEY_FULL_NAME,
            KEY_USERNAME,
            Keys.JSON_CHECK_GET_USER_POINT,
            KEY_USER_ID,
            Keys.JSON_CHECK_ME_INFO,
            Keys.KEY_AF_CUID, Keys.KEY_CURRENT_AF_CUID,
            Keys.FBM_ID
    };
    public static final String KEY_POPUP_ID = "popup_id";
    public static final String KEY_POPUP_SHOW_AT = "popup_show_at";
    public static final String BANNER = "banner";
    public static final String NEWS_ANNOUNCEMENT = "news";
    public static final int THONG_KE_NEWS_TYPE = 7;
    public static final String NEWS_ID = "NewsID";
    public static final String NEWS_TYPE = "Type";
    public static final String NEWS_TITLE = "NewsTitle";
    public static final String NEWS_LINK = "url";
    public static final String NEWS_DATE = "NewsTimeCreate";
    public static final String NEWS_REPORT = "report";
    public static final String NEWS_IMAGE = "image";
    public static final String NOMAL_WEB_VIEW = "nomal_web_view";

    //json_tag
    public static final String JSON_CHECK_ME_INFO = "check-me-info";
    public static final String JSON_CHECK_GET_USER_POINT = "check-get-user-point";
    public static final String JSON_CHECK_AVAILABLE_VIEW = "check-available-view";
    public static final String JSON_CHECK_REQUIRE_UPDATE_INFO = "check-require-update-info";
    public static final String JSON_CHECK_FINISH_REGISTER = "check-finish-register";
    public static final String FIRST_SURVEY_CHILD_GENDER = "childGender_";
    public static final String FIRST_SURVEY_CHILD_BIRTHDAY = "childBirthday_";
    public static final String FBM_ID = "id";
    public static final String CHANNEL = "channel";
    public static final String CREATED_DATE = "created_date";
    public static final String DEVICE_ID = "device_id";
    public static final String KEY_AF_DONE_PROFILE_EVENT = "profile_registration_done";
    public static final String KEY_AF_DONE_ID_CARD_SUBMIT_EVENT = "id_card_submission_done";
    public static final String KEY_AF_INIT_REGISTER_EVENT = "init_registration_done";
    public static final String KEY_AF_INIT_REGISTER_SNS = "appsflyerInitRegister";
    public static final String KEY_AF_CUID = "afCUID";
    public static final String KEY_CURRENT_AF_CUID = "currentAfCUID";
    /**
     * The FIRST_SURVEY_ values mostly repeat the KEY_ ones but often differ in case, for example
     * "Fullname", "username", "birthday" and "gender" against "FullName", "UserName", "Birthday"
     * and "Gender". The two families cannot be swapped.
     */
    public static final String FIRST_SURVEY_FULLNAME = "Fullname";
    public static final String FIRST_SURVEY_MARRIED_STATUS = "married";
    public static final String FIRST_SURVEY_STUDY_LEVEL = "studyLevel";
    public static final String FIRST_SURVEY_CAREER = "career";
    public static final String FIRST_SURVEY_OCCUPATION = "occupation";
    public static final String FIRST_SURVEY_LIVING_CITY = "livingcity";
    public static final String FIRST_SURVEY_PROVINCE = "province";
    public static final String FIRST_SURVEY_DETAIL_ADDRESS = "detailAddress";
    public static final String FIRST_SURVEY_HOME_MODEL = "homeModel";
    /**
     * Unlike KEY_CARD_PROVIDER ("cardProvider"), this is "switchBoard", the same value as
     * KEY_SWITCH_BOARD.
     */
    public static final String FIRST_SURVEY_CARD_PROVIDER = "switchBoard";
    public static final String FIRST_SURVEY_POSITION = "duty";
    public static final String FIRST_SURVEY_NUMBER_CHILD = "numChild";
    public static final String FIRST_SURVEY_NUMBER_FAMILY = "memberOfFamily";
    public static final String FIRST_SURVEY_INDIVIDUAL_INCOME = "ownIncome";
    public static final String FIRST_SURVEY_FAMILY_INCOME = "incomeOfFamily";
    public static final String FIRST_SURVEY_HOME_PHONE = "homePhoneNumber";
    public static final String FIRST_SURVEY_BANK_ACCOUNT = "bankaccount";
    public static final String FIRST_SURVEY_NUMBER_MOBILE = "numberMobile";
    public static final String FIRST_SURVEY_USERNAME = "username";
    public static final String FIRST_SURVEY_PHONENUMBER = "cellPhoneNumber";
    public static final String FIRST_SURVEY_BIRTHDATE = "birthday";
    public static final String FIRST_SURVEY_KTP = "rg_noktp";
    public static final String FIRST_SURVEY_NUMBER_MOTOR = "numberMotor";
    public static final String FIRST_SURVEY_NUMBER_CAR = "numberCar";
    public static final String FIRST_SURVEY_GENDER = "gender";
    public static final String FIRST_SURVEY_PASSWORD = "password";
    public static final String FIRST_SURVEY_ID = "id";
    public static final String KEY_ISMEMBERSHIP = "isMembership";
    public static final String KEY_CURRENT_MONTH_POINT_EARNED = "currentMonthPointEarned";
    public static final String TOKEN_ID_ON_SERVER = "id";
    /**
     * These are date pattern strings in which MM means month, mm means minutes and HH is the
     * 24-hour clock. Converting between client and server forms means parsing with one pattern and
     * formatting with the other. Reading a server string with the client pattern does not give the
     * same date.
     */
    public static final String DATE_FORMAT_CLIENT = "dd/MM/yyyy";
    public static final String DATE_FORMAT_SERVER = "yyyy-MM-dd";
    public static final String DATE_TIME_FORTMAT_CLIENT = "dd/MM/yyyy HH:mm:ss";
    public static final String DATE_TIME_FORTMAT_SERVER = "yyyy-MM-dd HH:mm:ss";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String KEY_LOGIN = "logined";
    public static final String KEY_SIGNUP = "signup";
    public static final String KEY_DATA = "data";
    public static final String KEY_INFO = "info";
    public static final String KEY_URL = "url";
    public static final String KEY_WARNING = "warning";
    public static final String KEY_NEWS = "news";
    public static final String KEY_OTHERS = "others";
    public static final String KEY_TRACKING = "tracking";
    public static final String KEY_SUBJECT = "subject";
    public static final String KEY_RECIPIENT = "recipients";
    public static final String KEY_EMAIL_CONTENT = "content";
    public static final String KEY_PERCENT = "percent";
    public static final String KEY_POINT_PENDING_TITLE = "title";
    public static final String KEY_POINT_PENDING_CREATED_AT = "created_at";
    public static final String KEY_POINT_PENDING_POINT = "point";
    public static final String KEY_POINT_PENDING_TIME_OVER = "time_over";
    /**
     * Request codes 1, 2 and 4 are distinct, so a result callback can tell which request it
     * answers; 3 is not used here.
     */
    public static final int KEY_INPUT_IMAGE_REQUEST_CODE = 1;
    public static final int KEY_LOCATION_REQUEST_CODE = 2;
    public static final int KEY_POST_NOTIFICATIONS_REQUEST_CODE = 4;

    /**
     * Not final and held only in memory, so any code can set it, and it is false again each time
     * the process starts.
     */
    public static boolean IS_ASKED_LOCATION = false;
    public static final int POINT_E_WALLET[] = {500, 1000, 2000};
    /**
     * POINT_LINE pairs with PRICE_LINE, POINT_PAYPAL with PRICE_PAYPAL and POINT_DANA with
     * PRICE_DANA. Their PRICE_ methods index the price array with the point array's index, so a
     * longer point array throws ArrayIndexOutOfBoundsException.
     */
    public static final int POINT_LINE[] = {300, 500};
    public static final int PRICE_LINE[] = {12000, 23000};
    public static final int POINT_MOG[] = {400, 1000, 2000};
    public static final int POINT_PULSA[] = {500, 1000, 2000};
    public static final int POINT_PAYPAL[] = {700, 1300, 2500};
    /**
     * These entries already hold their currency sign as text, so PRICE_PAYPAL prints them without
     * the "Rp. " prefix.
     */
    public static final String PRICE_PAYPAL[] = {"2$", "4$", "8$"};
    public static final int POINT_GO_PAY[] = {500, 1000, 2000};
    public static final int POINT_DANA[] = {550, 1100, 2200};
    public static final int PRICE_DANA[] = {25000, 50000, 100000};

    public static final String POINT_SYMBOL = "poin";
    /**
     * Not final. The second entry contains the placeholders $token$ and $refUserName$, which must
     * be replaced with real values before the URL is used.
     */
    public static String ARRAY_REGISTER_URLS_WEBVIEW[] = {
            "https://research-panel.example/public/index/register-popup",
            "https://research-panel.example/public/register/confirm-phone/csrf/$token$/refUserName/$refUserName$",
            "https://research-panel.example/public/user/confirm-account"};

    // Redeem options keyed by point cost; the optional argument is a discount in percent
    public static LinkedHashMap<Integer, String> PRICE_E_WALLET(int... discountPercent) {
        // A missing argument becomes 0, and only the first value counts; extra values are ignored.
        // Passing one int on means generateLinkedHsm always gets a one-element array, so leaving
        // the argument out and passing 0 give the same labels.
        int discount = discountPercent.length > 0 ? discountPercent[0] : 0;
        return generateLinkedHsm(POINT_E_WALLET, discount);
    }

    public static LinkedHashMap<Integer, String> PRICE_LINE(int... discountPercent) {
        LinkedHashMap<Integer, String> options = new LinkedHashMap<>();
        // Dividing by 100.0 keeps the division in floating point; with integer 100, a discount of
        // 10 would become 0.
        double discount = discountPercent.length > 0 ? discountPercent[0] / 100.0 : 0.0;
        for (int i = 0; i < POINT_LINE.length; i++) {
            // The cast truncates toward zero. With discount 10: 300 × (1.0 − 0.1) = 270, so key
            // 300 gets the label "Rp. 12000 - 270 Poin". The key keeps the full cost, and only the
            // label shows the reduced one.
            int discountedPoint = (int) (POINT_LINE[i] * (1.0 - discount));
            // LinkedHashMap keeps insertion order, so the options come out in the order of
            // POINT_LINE. A repeated point value would overwrite the earlier entry.
            options.put(POINT_LINE[i], "Rp. " + PRICE_LINE[i] + " - " + discountedPoint + " Poin");
        }
        return options;
    }

    public static LinkedHashMap<Integer, String> PRICE_DANA(int... discountPercent) {
        LinkedHashMap<Integer, String> options = new LinkedHashMap<>();
        double discount = discountPercent.length > 0 ? discountPercent[0] / 100.0 : 0.0;
        for (int i = 0; i < POINT_DANA.length; i++) {
            // Truncation drops fractions. With discount 15: 550 × 0.85 = 467.5, so the label shows
            // 467 while the key stays 550.
            int discountedPoint = (int) (POINT_DANA[i] * (1.0 - discount));
            options.put(POINT_DANA[i], "Rp. " + PRICE_DANA[i] + " - " + discountedPoint + " Poin");
        }
        return options;
    }

    public static LinkedHashMap<Integer, String> PRICE_MOG() {
        // No argument reaches generateLinkedHsm, so its discount is 0.0 and each label shows the
        // full point cost.
        return generateLinkedHsm(POINT_MOG);
    }

    public static LinkedHashMap<Integer, String> PRICE_PULSA(int... discountPercent) {
        int discount = discountPercent.length > 0 ? discountPercent[0] : 0;
        return generateLinkedHsm(POINT_PULSA, discount);
    }

    public static LinkedHashMap<Integer, String> PRICE_PAYPAL(int... discountPercent) {
        LinkedHashMap<Integer, String> options = new LinkedHashMap<>();
        double discount = discountPercent.length > 0 ? discountPercent[0] / 100.0 : 0.0;
        for (int i = 0; i < POINT_PAYPAL.length; i++) {
            int discountedPoint = (int) (POINT_PAYPAL[i] * (1.0 - discount));
            // Same steps as PRICE_LINE, except that the label starts straight with the
            // PRICE_PAYPAL text.
            options.put(POINT_PAYPAL[i], PRICE_PAYPAL[i] + " - " + discountedPoint + " Poin");
        }
        return options;
    }

    public static LinkedHashMap<Integer, String> PRICE_GO_PAY(int... discountPercent) {
        int discount = discountPercent.length > 0 ? discountPercent[0] : 0;
        return generateLinkedHsm(POINT_GO_PAY, discount);
    }

    /**
     * Gets the cash part from Utils.pointToCash instead of a parallel price array, so it works for
     * a points array of any length.
     */
    private static LinkedHashMap<Integer, String> generateLinkedHsm(int[] points, int... discountPercent) {
        double discount = discountPercent.length > 0 ? discountPercent[0] / 100.0 : 0.0;
        LinkedHashMap<Integer, String> options = new LinkedHashMap<>();
        for (int point : points) {
            // The label shows the cash value of the full points beside the discounted points,
            // truncated. With discount 0, point 500 gives 500 × 1.0 = 500 in the label.
            String label = "Rp. " + Utils.pointToCash(point) + " - " + (int) (point * (1.0 - discount)) + " Poin";
            options.put(point, label);
        }
        return options;
    }

    // 0..11 map to themselves; 12..15 map to 13, 14, 15 and 18
    public static HashMap<Integer, Integer> HSM_Q_SURVEY_ID() {
        // Builds a new map on each call, so a caller's changes stay in its own copy.
        HashMap<Integer, Integer> map = new HashMap<>();
        for (int i = 0; i <= 11; i++) {
            map.put(i, i);
        }
        // Keys 12 to 15 point to 13, 14, 15 and 18, so the values 12, 16 and 17 never occur. get()
        // for any key outside 0 to 15 returns null, and unboxing that null to int throws
        // NullPointerException.
        map.put(12, 13);
        map.put(13, 14);
        map.put(14, 15);
        map.put(15, 18);
        return map;
    }
}
