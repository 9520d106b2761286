// Stand-in for it.michelelacorte.elasticprogressbar.OptionView (elasticprogressbar, served by no
// registry here): the look of every ElasticDownloadView, set before the view is inflated. The
// colours are colour resource ids; 0 keeps the view's own colour.
package it.michelelacorte.elasticprogressbar;

public class OptionView {
    /** No bubble behind the percentage. */
    public static boolean noBackground;

    static int colorCloud;
    static int colorProgressBar;
    static int colorProgressBarInProgress;
    static int colorSuccess;
    static int colorFail;
    static int colorProgressBarText;

    /** The bubble behind the percentage. */
    public static void setColorCloud(int colorRes) {
        colorCloud = colorRes;
    }

    /** The bar's empty track. */
    public static void setColorProgressBar(int colorRes) {
        colorProgressBar = colorRes;
    }

    /** The bar's filled part while in progress. */
    public static void setColorProgressBarInProgress(int colorRes) {
        colorProgressBarInProgress = colorRes;
    }

    /** The filled part and the text after success(). */
    public static void setColorSuccess(int colorRes) {
        colorSuccess = colorRes;
    }

    /** The filled part and the text after fail(). */
    public static void setColorFail(int colorRes) {
        colorFail = colorRes;
    }

    /** The percentage. */
    public static void setColorProgressBarText(int colorRes) {
        colorProgressBarText = colorRes;
    }
}
