/*
 * Gathers every server endpoint the app calls as static string constants, plus one static helper
 * that checks whether a string contains another. Most constants are complete endpoints, but a few
 * are templates that the caller finishes before use: some end in a path segment or query key
 * waiting for a value, one holds two %s slots for String.format, and one holds $name$ tokens for
 * text substitution. Nothing here builds or sends a request; the strings are read directly by
 * request code elsewhere in the app.
 */
package com.fenvotro.nusaresearchApp.extras;

/**
 * Endpoint addresses for the app's server, the reward center and the game module, all plain
 * constants.
 */
public class Url {

    /**
     * The reward-center and game-module bases come first and sit apart from the rest, which all
     * share one host and mostly the /public/api/ path.
     */
    public static final String URL_REWARD_CENTER = "https://reward.survey-panel.example/id";
    public static final String URL_GAME_MODULE = "https://game.survey-panel.example";
    /**
     * A String.format template whose first %s fills the UserID segment and second %s fills the
     * ActiveCode segment, in that order, so swapping the arguments puts the code where the id
     * belongs.
     */
    public static final String URL_ACTIVE_ACCOUNT = "https://survey-panel.example/public/api/register/active/UserID/%s/ActiveCode/%s";
    public static final String URL_NORMAL_REGISTER = "https://survey-panel.example/public/api/register";
    /**
     * The auth-* endpoints below share one path prefix and differ only in their last segment; each
     * belongs to one sign-in method as named, and names such as GG, LINE and TW are used as they
     * stand.
     */
    public static final String URL_AUTH_GG = "https://survey-panel.example/public/api/user/auth-gg";
    public static final String URL_AUTH_APPLE = "https://survey-panel.example/public/api/user/auth-apple";
    public static final String URL_AUTH_LINE = "https://survey-panel.example/public/api/user/auth-line";
    public static final String URL_FINISH_REGISTER = "https://survey-panel.example/public/api/user/finish-register";
    public static final String URL_AUTH_FB = "https://survey-panel.example/public/api/user/auth-fb";
    public static final String URL_AUTH_TW = "https://survey-panel.example/public/api/user/auth-twitter";
    /**
     * Ends in "UserID/" with nothing after it, so the caller must append the user id; used bare,
     * the path has an empty segment.
     */
    public static final String URL_FINISH_REGISTER_WEB = "https://survey-panel.example/public/register/thanks/UserID/";

    /**
     * The plain login endpoint sits beside the phone and email checks that the registration flow
     * uses.
     */
    public static final String URL_AUTH_NORMAL = "https://survey-panel.example/public/api/user/login";
    public static final String URL_CHECK_PHONE = "https://survey-panel.example/public/api/register/check-existed-phone";
    public static final String URL_CHECK_PHONE_EMAIL = "https://survey-panel.example/public/api/register/check-existed-email-phone";
    public static final String URL_CONFIRM_PHONE = "https://survey-panel.example/public/api/register/confirm-phone";
    public static final String URL_CONFIRM_NEW_PHONE = "https://survey-panel.example/public/api/user/confirm-new-phone";
    public static final String URL_VALIDATE_EMAIL = "https://survey-panel.example/public/api/user/verify-email";
    public static final String URL_REPORT_NOT_GET_SMS = "https://survey-panel.example/public/api/register/not-get-sms";

    public static final String URL_QUICK_SURVEY = "https://survey-panel.example/public/api/quick-survey";

    /**
     * The ad-video pair is meant to be called in order: first ask whether a view is available,
     * then claim the points for it.
     */
    public static final String URL_CHECK_ADS_VIDEO_AVAILABLE = "https://survey-panel.example/public/api/ads-video/check-available-view";
    public static final String URL_GET_ADS_VIDEO_POINT = "https://survey-panel.example/public/api/ads-video/get-ads-video-point";

    public static final String URL_PUBLIC_SURVEY = "https://survey-panel.example/public/api/public-survey";
    public static final String URL_PRIVATE_SURVEY = "https://survey-panel.example/public/api/private-survey";

    /**
     * Confirm-account and exchange share the /point/ prefix; as named, the confirm step comes
     * before the exchange itself.
     */
    public static final String URL_EXCHANGE_CONFIRM = "https://survey-panel.example/public/api/point/confirm-account";
    public static final String URL_EXCHANGE = "https://survey-panel.example/public/api/point/exchange";

    public static final String URL_INDEX = "https://survey-panel.example/public/api/extra/home";
    public static final String URL_REGISTER_POPUP = "https://survey-panel.example/public/index/register-popup";
    public static final String URL_REGISTER_CONFIRM_ACCOUNT = "https://survey-panel.example/public/user/confirm-account";
    public static final String URL_RATING = "https://survey-panel.example/public/api/extra/rating-feedback";

    public static final String URL_ME = "https://survey-panel.example/public/api/user/me";
    public static final String URL_POINT = "https://survey-panel.example/public/api/user/point";
    /**
     * Both history endpoints end in "?page=", so a page number is appended directly; for example,
     * appending 2 asks for the second page.
     */
    public static final String URL_POINT_HISTORY = "https://survey-panel.example/public/api/point?page=";
    public static final String URL_POINT_PENDING_HISTORY = "https://survey-panel.example/public/api/point/pending?page=";
    public static final String URL_FRIEND_LIST = "https://survey-panel.example/public/api/user/friends";

    public static final String URL_NEWS = "https://survey-panel.example/public/api/news";

    /**
     * Registers a push token; the two constants after it remove the token and report that a
     * notification was shown.
     */
    public static final String URL_SUBSCRIBE = "https://survey-panel.example/public/api/gcm";
    public static final String URL_UNSUBSCRIBE = "https://survey-panel.example/public/api/gcm/delete";
    public static final String URL_CONFIRM_SHOWING_NOTIFICATION = "https://survey-panel.example/public/api/gcm/confirm-showing-notification";

    public static final String URL_CHANGE_PASS = "https://survey-panel.example/public/api/user/change-password";

    public static final String URL_CHECK_IS_BANNED = "https://survey-panel.example/public/api/user/check-is-banned";
    public static final String URL_CHECK_IS_REQUIRE_UPDATE_INFO = "https://survey-panel.example/public/api/user/check-is-require-update-info";

    public static final String URL_INFO_SURVEY = "https://survey-panel.example/public/api/survey/info-survey";

    public static final String URL_DATA_PROFILE = "https://survey-panel.example/public/api/extra/data-profile";
    /**
     * Unlike the /api/ entries, this and the other /public/register/ and /public/news/ addresses
     * point at web pages rather than JSON endpoints.
     */
    public static final String URL_FORGOT_PASSWORD = "https://survey-panel.example/public/register/forgetpassword";

    /**
     * Ends with a slash so that the signed-in user's name can be appended when the link is given.
     */
    public static final String URL_INVITE_FRIEND = "https://survey-panel.example/public/register/register/refUserName/";
    /**
     * Takes the invite address as request data, while the constant above is a link given to the
     * friend.
     */
    public static final String URL_INVITE_EMAIL = "https://survey-panel.example/public/api/recommend/sendmail";

    public static final String URL_AVATAR = "https://survey-panel.example/public/user/ajax-media";

    public static final String URL_BASIC_INFO = "https://survey-panel.example/public/api/user/change-information";
    public static final String URL_SEND_EMAIL_OTP = "https://survey-panel.example/public/api/user/send-email-otp";
    public static final String URL_REVIEW_INFO = "https://survey-panel.example/public/api/user/submit-review-information";

    public static final String URL_SECURE_POLICY = "https://survey-panel.example/public/news/index/secure-policy";
    public static final String URL_EXCHANGE_POLICY = "https://survey-panel.example/public/news/index/bonus";

    public static final String URL_THANKS_REGISTER = "https://survey-panel.example/public/register/thanks";

    /**
     * Two version checks: this one asks whether an update is required, and the is-latest-version
     * one below asks only whether the installed build is the newest.
     */
    public static final String URL_REQUIRE_UPDATE= "https://survey-panel.example/public/api/mobile-version/check-require-version";

    public static final String URL_CHECK_VALID_INPUT = "https://survey-panel.example/public/api/user/check-valid-first-survey-input";

    public static final String URL_GET_SURVEY_INFO = "https://survey-panel.example/public/api/survey/get-survey-info";
    public static final String URL_GET_ADID_STATUS = "https://survey-panel.example/public/cookie-tracking/get-status";
    public static final String URL_OPT_IN = "https://survey-panel.example/public/cookie-tracking/opt-in";
    public static final String URL_UPDATE_ADS_ID = "https://survey-panel.example/public/cookie-tracking/update-ads-id";
    public static final String URL_NEWEST_SURVEY = "https://survey-panel.example/public/api/survey/newest-survey";
    public static final String URL_CREATE_QUICK_SURVEY = "https://survey-panel.example/public/api/quick-survey/create";

    public static final String URL_CHECK_LASEST_VERSION ="https://survey-panel.example/public/api/mobile-version/is-latest-version";

    public static final String URL_CONTACT ="https://survey-panel.example/public/news/index/contact";

    /**
     * The $token$ and $refUserName$ markers are meant to be replaced by string substitution, not
     * String.format, so a %s-style call leaves them untouched.
     */
    public static final String URL_REGISTER_SNS = "https://survey-panel.example/public/register/confirm-phone/csrf/$token$/refUserName/$refUserName$";
    public static final String URL_ERROR = "https://survey-panel.example/public/error/notfound.html";
    /**
     * Holds the same string as URL_SECURE_POLICY, so both names open the same page.
     */
    public static final String URL_DETAILS_POLICY = "https://survey-panel.example/public/news/index/secure-policy";

    /**
     * Check whether subText exists in text or not
     * @return whether subText exists in text or not
     */
    public static boolean subString(String text, String subText) {
        // Delegates to String.contains, so the match is case-sensitive and a null text or subText
        // throws NullPointerException instead of returning false.
        return text.contains(subText);
    }

}
