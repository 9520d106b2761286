/*
 * Displays the tallied answers of a quick survey question as a pie chart with a total response
 * count. The host delivers a QQuestion through update. update copies each option's count into the
 * shared entries list, sums the counts for the count view, shows the question's error messages
 * when it can no longer be answered, and then rebuilds the chart. The chart is looked up in the
 * activity's view hierarchy rather than in this fragment's own view, so it is drawn only once that
 * layout is attached.
 */
package com.fenvotro.nusaresearchApp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.fenvotro.nusaresearchApp.MyApplication;
import com.fenvotro.nusaresearchApp.R;
import com.fenvotro.nusaresearchApp.events.OnQuickSurveyLoaded;
import com.fenvotro.nusaresearchApp.extras.Utils;
import com.fenvotro.nusaresearchApp.pojo.QQuestion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class QSResultFragment extends Fragment implements OnQuickSurveyLoaded {
    private TextView response, error;
    /**
     * Slices shared between update, which refills this list, and setData, which wraps it in the
     * chart's data set; update clears it first, so repeated calls do not stack old slices.
     */
    protected ArrayList<PieEntry> entries = new ArrayList<>();
    private FirebaseAnalytics mFirebaseAnalytics;

    public static QSResultFragment newInstance() {
        return new QSResultFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_qsresult, container, false);
        response = view.findViewById(R.id.response);
        error = view.findViewById(R.id.quick_error);
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // The analytics instance is fetched once, on the first resume, and reused on later
        // resumes.
        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = MyApplication.getDefaultFirebaseAnalytics();
        }
        Utils.GATracker(mFirebaseAnalytics, "screen_name", "Quick - Result screen");
    }

    private void setUpPieChart() {
        PieChart pieChart = getActivity().findViewById(R.id.piechart);
        // If the activity has no chart view, the call does nothing and the entries are not drawn.
        if (pieChart != null) {
            pieChart.setDrawHoleEnabled(false);
            // Slices show shares of the total rather than raw counts: counts 3 and 1 become 75%
            // and 25%.
            pieChart.setUsePercentValues(true);
            pieChart.setRotationEnabled(true);


            Description des = new Description();
            des.setText("");
            des.setTextSize(16f);
            pieChart.setDescription(des);
            pieChart.setNoDataText(getString(R.string.piechart_no_data));

            pieChart.setData(setData());
            pieChart.getLegend().setEnabled(false);
        }
    }

    private PieData setData() {

        // Material colors come first, then pastel ones; when there are more slices than colors,
        // the chart library starts the list over.
        ArrayList<Integer> colors = new ArrayList<>();
        for (int c : ColorTemplate.MATERIAL_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.PASTEL_COLORS)
            colors.add(c);

        PieDataSet dataSet = new PieDataSet(entries, "");
        // Value labels use the transparent color, so the percentages are formatted but not visible
        // on the slices.
        dataSet.setValueTextColor(Utils.getColor(getContext(), R.color.transparent));
        dataSet.setColors(colors);
        dataSet.setValueFormatter(new PercentFormatter());
        PieData data = new PieData(dataSet);

        data.setValueTextSize(16f);
        data.setValueTextColor(Utils.getColor(getContext(), R.color.transparent));
        data.setValueFormatter(new PercentFormatter());

        return data;
    }

    @Override
    public void update(QQuestion question) {
        HashMap<String, Integer> options = question.getResult();
        int resp = 0;
        String errorMessage = "";
        // Each message is followed by a line break, so messages A and B give A, a line break, B
        // and a final line break.
        for (int i = 0; i < question.getErrorMessage().size(); i++) {
            errorMessage += question.getErrorMessage().get(i);
            errorMessage += "\n";
        }
        if (!question.isCanAnswer()) {
            if (error == null) {
                error = getActivity().findViewById(R.id.quick_error);
            }
            error.setVisibility(View.VISIBLE);
            error.setText(errorMessage);
        }

        entries.clear();
        // HashMap order is unspecified, so slice order can differ between updates; resp ends as
        // the sum of all counts, e.g. {yes=3, no=1} gives 4.
        for (Map.Entry<String, Integer> entry : options.entrySet()) {
            entries.add(new PieEntry(entry.getValue(), entry.getKey()));
            resp += entry.getValue();
        }

        // update() may arrive before onCreateView has bound the view, so the count view, like the
        // error view, is looked up in the activity as a fallback.
        if (response != null) {
            response.setText(String.valueOf(resp));
        } else {
            response = getActivity().findViewById(R.id.response);
            response.setText(String.valueOf(resp));
        }

        setUpPieChart();
    }
}
