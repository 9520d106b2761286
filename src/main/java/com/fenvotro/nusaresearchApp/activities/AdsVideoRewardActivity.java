/*
 * Shows a points-earned screen from the launching intent's extras: the point count with a label
 * and, when present, a start time. It closes on the close button or Back.
 */
package com.fenvotro.nusaresearchApp.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvotro.nusaresearchApp.R;

public class AdsVideoRewardActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ads_video_reward);
        setCloseBtn();

        // A missing "point" extra displays as 0.
        int point = getIntent().getIntExtra("point", 0);
        TextView pointTextView = (TextView) findViewById(R.id.point_plus);
        String beginNextTimeZone = getIntent().getStringExtra("beginNextTimeZone");
        TextView beginNextTimeTextView = (TextView) findViewById(R.id.next_begin_time);
        pointTextView.setText(point+" "+getString(R.string.title_pointNumber));
        if(beginNextTimeZone != null){
            // Only the first five characters are kept, so a value such as "18:45:00" shows as
            // "18:45". The view is left unchanged when the extra is absent.
            beginNextTimeTextView.setText(beginNextTimeZone.substring(0,5));
        }
    }

    private void setCloseBtn() {
        TextView backView = findViewById(R.id.btnClose);

        backView.setOnClickListener(view -> {
            finish();
        });
    }

    @Override
    public void onBackPressed() {
        finish();
    }

}
