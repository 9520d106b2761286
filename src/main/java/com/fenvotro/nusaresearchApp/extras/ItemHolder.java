/*
 * Holds the views of one survey row so an adapter can fill them without repeated lookups. The
 * constructor clears every text and hides the four optional areas; each setter then shows its area
 * and sets its text. No setter hides an area again, so on a recycled holder the caller must hide
 * any area it does not fill, as SurveyListHelper does.
 */
package com.fenvotro.nusaresearchApp.extras;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvotro.nusaresearchApp.R;

public class ItemHolder extends RecyclerView.ViewHolder {
    public ImageView icon;
    public TextView title;
    public TextView duration;
    public TextView point, estimatedTime;
    /**
     * The constructor leaves the visibility of these icons alone; the caller sets it.
     */
    public ImageView isSpeed, isPC, isMobile;
    public TextView totalAnswer;
    Context context;
    public LinearLayout pointArea, durationArea, estimatedTimeArea, totalAnswerArea;
    public ItemHolder(Context context,View itemView) {
        super(itemView);
        this.context = context;
        icon = (ImageView)itemView.findViewById(R.id.survey_category);
        title = (TextView)itemView.findViewById(R.id.survey_name);
        duration = (TextView)itemView.findViewById(R.id.survey_duration);
        point = (TextView)itemView.findViewById(R.id.survey_point);
        estimatedTime = (TextView)itemView.findViewById(R.id.estimated_time);
        isPC = (ImageView)itemView.findViewById(R.id.survey_PC);
        isMobile = (ImageView)itemView.findViewById(R.id.survey_mobile);
        isSpeed = (ImageView)itemView.findViewById(R.id.survey_speed);
        totalAnswer = (TextView)itemView.findViewById(R.id.totalAnswer);

        pointArea = (LinearLayout)itemView.findViewById(R.id.point_area);
        estimatedTimeArea = (LinearLayout)itemView.findViewById(R.id.estimated_area);
        durationArea = (LinearLayout)itemView.findViewById(R.id.duration_area);
        totalAnswerArea = (LinearLayout)itemView.findViewById(R.id.total_answer_area);

        // Start blank and hidden so a new row shows nothing until a setter runs; this runs once
        // per holder, not on each bind.
        title.setText("");
        duration.setText("");
        point.setText("");
        estimatedTime.setText("");
        totalAnswer.setText("");

        pointArea.setVisibility(View.GONE);
        estimatedTimeArea.setVisibility(View.GONE);
        durationArea.setVisibility(View.GONE);
        totalAnswerArea.setVisibility(View.GONE);
    }

    public void setPoint(String point) {
        this.pointArea.setVisibility(View.VISIBLE);
        this.point.setText(point);
    }

    public void setEstimatedTime(int estimatedTime) {
        this.estimatedTimeArea.setVisibility(View.VISIBLE);
        // Appends an apostrophe, so 15 shows as 15'.
        this.estimatedTime.setText(estimatedTime + "'");
    }

    public void setDuration(String duration) {
        this.durationArea.setVisibility(View.VISIBLE);
        this.duration.setText(duration);
    }

    public void setTotalAnswer(int totalAnswer) {
        this.totalAnswerArea.setVisibility(View.VISIBLE);
        // String.valueOf is needed because setText(int) would treat the number as a string
        // resource id.
        this.totalAnswer.setText(String.valueOf(totalAnswer));
    }
}
