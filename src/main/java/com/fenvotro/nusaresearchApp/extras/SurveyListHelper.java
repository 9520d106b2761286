/*
 * Fills one ItemHolder from a SurveyInformation each time a row is bound. Because holders are
 * reused, each optional view is explicitly shown or hidden on every call and the alpha is reset
 * first, so no state from an earlier survey carries over. The platform and speed icons are then
 * right-aligned with margins so that the visible icons sit side by side.
 */
package com.fenvotro.nusaresearchApp.extras;

import android.graphics.Typeface;
import android.view.View;
import android.widget.RelativeLayout;

import com.fenvotro.nusaresearchApp.pojo.SurveyInformation;

public class SurveyListHelper {
    public static void setDataToView(ItemHolder holder, SurveyInformation surveyInformation) {
        holder.icon.setImageResource(surveyInformation.getCategoryIcon());
        holder.title.setText(surveyInformation.getSurveyTitle());
        holder.itemView.setAlpha(1.0f);
        // Surveys whose status is in Keys.SURVEY_CANDO_STATUS get a bold title at full opacity;
        // others get a normal title at half opacity.
        if(Utils.contains(Keys.SURVEY_CANDO_STATUS,surveyInformation.getStatus()))
            holder.title.setTypeface(null, Typeface.BOLD);
        else {
            holder.title.setTypeface(null, Typeface.NORMAL);
            holder.itemView.setAlpha(0.5f);
        }
        // Either phone flag dims the row even for an available status; parseSurvey sets both to
        // true when the keys are absent.
        if(surveyInformation.getNoPhoneLimited() || surveyInformation.getPhoneRequired()) {
            holder.itemView.setAlpha(0.5f);
        }
        if(surveyInformation.isQuickSurvey()) {
            holder.setTotalAnswer(surveyInformation.getTotalAnswer());
        } else {
            holder.totalAnswerArea.setVisibility(View.GONE);
        }
        holder.setDuration(surveyInformation.getDuration());
        holder.setPoint(surveyInformation.getPoint());
        // -1 is parseSurvey's default for a missing Period, so such rows hide the estimated time.
        if(surveyInformation.getEstimatedTime() > -1) {
            holder.setEstimatedTime(surveyInformation.getEstimatedTime());
        } else {
            holder.estimatedTimeArea.setVisibility(View.GONE);
        }

        if(surveyInformation.isSpeedSurvey() ) {
            holder.isSpeed.setVisibility(View.VISIBLE);
        } else {
            holder.isSpeed.setVisibility(View.GONE);
        }
        if(surveyInformation.isPC()) {
            holder.isPC.setVisibility(View.VISIBLE);
        } else {
            holder.isPC.setVisibility(View.GONE);
        }
        if(surveyInformation.isMobile()) {
            holder.isMobile.setVisibility(View.VISIBLE);
        } else {
            holder.isMobile.setVisibility(View.GONE);
        }

        // The casts assume the icons sit in a RelativeLayout. Margins stack from the right: with
        // PC, mobile and speed visible they get 0, 25 and 42 dp; with mobile and speed they get 0
        // and 25; with speed alone it gets 0.
        RelativeLayout.LayoutParams pcParam = (RelativeLayout.LayoutParams) holder.isPC.getLayoutParams();
        RelativeLayout.LayoutParams mobileParam = (RelativeLayout.LayoutParams) holder.isMobile.getLayoutParams();
        RelativeLayout.LayoutParams speedParam = (RelativeLayout.LayoutParams) holder.isSpeed.getLayoutParams();
        if(surveyInformation.isPC()) {
            pcParam.rightMargin = 0;
            holder.isPC.setLayoutParams(pcParam);
            if(surveyInformation.isMobile()) {
                mobileParam.rightMargin = Utils.DpToPx(25);
                holder.isMobile.setLayoutParams(mobileParam);
                if (surveyInformation.isSpeedSurvey()) {
                    speedParam.rightMargin = Utils.DpToPx(42);
                    holder.isSpeed.setLayoutParams(speedParam);
                }
            } else if (surveyInformation.isSpeedSurvey()) {
                speedParam.rightMargin = Utils.DpToPx(25);
                holder.isSpeed.setLayoutParams(speedParam);
            }
        }else if(surveyInformation.isMobile()) {
            mobileParam.rightMargin = 0;
            holder.isMobile.setLayoutParams(mobileParam);
            speedParam.rightMargin = Utils.DpToPx(25);
            holder.isSpeed.setLayoutParams(speedParam);
        } else {
            speedParam.rightMargin = 0;
            holder.isSpeed.setLayoutParams(speedParam);
        }
    }
}
