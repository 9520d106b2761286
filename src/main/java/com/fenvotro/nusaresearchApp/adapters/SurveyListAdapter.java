/*
 * Builds the survey home list: a button row at position 0 with per-type counts of new surveys,
 * then, for each survey group, a header row followed by its surveys, or by a no-data row when the
 * group is empty. setData flattens the grouped map into one list and records each group's size.
 * getItemCount turns those sizes into the positions of the group headers and no-data rows, and
 * getItemViewType and onBindViewHolder read those positions to type rows and find each row's
 * survey. Group headers and the buttons open the survey list screen for a type through
 * startSurveyList.
 */
package com.fenvotro.nusaresearchApp.adapters;

import android.content.Context;
import android.content.Intent;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenvotro.nusaresearchApp.R;
import com.fenvotro.nusaresearchApp.activities.PubPriSurveyActivity;
import com.fenvotro.nusaresearchApp.activities.QuickSurveyActivity;
import com.fenvotro.nusaresearchApp.extras.GroupHeaderHolder;
import com.fenvotro.nusaresearchApp.extras.ItemHolder;
import com.fenvotro.nusaresearchApp.extras.NoDataHolder;
import com.fenvotro.nusaresearchApp.extras.SurveyListHelper;
import com.fenvotro.nusaresearchApp.pojo.SurveyInformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SurveyListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Type codes shared by getItemViewType, onCreateViewHolder and onBindViewHolder.
     */
    private final int TYPE_HEADER = 0;
    private final int TYPE_GROUP_HEADER = 1;
    private final int TYPE_ITEM = 2;
    private final int TYPE_NO_DATA = 3;
    private final int ALERT_MESSAGE = -1;

    private final LayoutInflater inflater;
    /**
     * All surveys of all groups in map order; a survey row's index here is worked out from its
     * position.
     */
    public ArrayList<SurveyInformation> data = new ArrayList<>();
    /**
     * Cache from list position to data index, filled as survey rows are bound.
     */
    public SparseIntArray mapItems = new SparseIntArray();
    private final Context context;
    private List<String> header = new ArrayList<>();
    /**
     * New-survey counts as text, keyed by public, private, quick and info, and shown on the button
     * row.
     */
    private HashMap<String,String> numberOfNewSurveys=new HashMap<>();

    /**
     * Group header positions, filled by getItemCount's first pass; an entry's index is its group's
     * rank.
     */
    private ArrayList<Integer> groupPosition = new ArrayList<>();
    /**
     * Cache from group header position to its rank in groupPosition, used to pick the header
     * title.
     */
    private SparseIntArray mapGroups = new SparseIntArray();
    /**
     * Size of each group in map order, zero for a null group.
     */
    private List<Integer> lstSurveyType = new ArrayList<>();
    /**
     * Positions of the no-data rows that stand in for empty groups.
     */
    private List<Integer> noDataPos = new ArrayList<>();

    private LinkedHashMap<String, ArrayList<SurveyInformation>> hsmData = new LinkedHashMap<>();

    public SurveyListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Rebuilds everything from the grouped map: old rows and caches are dropped first, then each
     * group's surveys are appended in the map's iteration order, which a LinkedHashMap keeps as
     * insertion order. The position lists stay empty here and are filled by the next getItemCount.
     */
    public void setData(LinkedHashMap<String, ArrayList<SurveyInformation>> hsmData) {
        reset();
        this.hsmData = hsmData;
        for (Map.Entry<String, ArrayList<SurveyInformation>> entry : hsmData.entrySet()) {
            ArrayList<SurveyInformation> value = entry.getValue();
            if (data != null) {
                if (value != null) {
                    data.addAll(value);
                    lstSurveyType.add(value.size());
                } else {
                    lstSurveyType.add(0);
                }
            } else {
                return;
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Titles of the group headers, one per group in map order. This doesn't notify the view, so a
     * new value shows only when rows are next bound, for instance after setData.
     */
    public void setHeader(List<String> header){
        this.header=header;
    }

    /**
     * This also doesn't notify; the button row picks up the counts when it is next bound.
     */
    public void setNumberOfNewSurvey(HashMap<String,String> numberOfNewSurvey){
        this.numberOfNewSurveys = numberOfNewSurvey;
    }

    /**
     * Every position-based cache is replaced, since positions and indexes change with new data;
     * clear first empties the old list and redraws.
     */
    public void reset(){
        clear();
        data = new ArrayList<>();
        mapItems = new SparseIntArray();
        mapGroups = new SparseIntArray();

        groupPosition = new ArrayList<>();
        lstSurveyType = new ArrayList<>();
        noDataPos = new ArrayList<>();
    }

    public void clear(){
        data.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_HEADER:
                String pendingPub,pendingPri,pendingQuick,pendingInfo;
                SurveyBtnHolder bHolder = (SurveyBtnHolder) holder;


                // Each badge shows only when its count is present and not "0"; INVISIBLE keeps the
                // badge's space in the layout, unlike GONE.
                pendingPub =numberOfNewSurveys.get("public");

                if(pendingPub!=null && !pendingPub.equals("0")){
                    bHolder.undonePubSurvey.setText(numberOfNewSurveys.get("public"));
                    bHolder.undonePubSurvey.setVisibility(View.VISIBLE);
                }else{
                    bHolder.undonePubSurvey.setVisibility(View.INVISIBLE);
                }


                pendingPri=numberOfNewSurveys.get("private");
                if(pendingPri!=null && !pendingPri.equals("0")) {
                    bHolder.undonePriSurvey.setText(numberOfNewSurveys.get("private"));
                    bHolder.undonePriSurvey.setVisibility(View.VISIBLE);
                }else{
                    bHolder.undonePriSurvey.setVisibility(View.INVISIBLE);
                }

                pendingQuick=numberOfNewSurveys.get("quick");
                if(pendingQuick!=null && !pendingQuick.equals("0")){
                    bHolder.undoneQuickSurvey.setText(numberOfNewSurveys.get("quick"));
                    bHolder.undoneQuickSurvey.setVisibility(View.VISIBLE);
                }else{
                    bHolder.undoneQuickSurvey.setVisibility(View.INVISIBLE);
                }

                pendingInfo=numberOfNewSurveys.get("info");
                if(pendingInfo!=null && !pendingInfo.equals("0")) {
                    bHolder.undoneInfoSurvey.setText(numberOfNewSurveys.get("info"));
                    bHolder.undoneInfoSurvey.setVisibility(View.VISIBLE);
                }else{
                    bHolder.undoneInfoSurvey.setVisibility(View.INVISIBLE);
                }


                break;

            case TYPE_GROUP_HEADER:
                GroupHeaderHolder hHolder = (GroupHeaderHolder) holder;
                String headTitle="";
                // A group's title is the one at its header's rank, whatever order rows are bound in.
                if(mapGroups.indexOfKey(position) >= 0){
                    headTitle=header.get( mapGroups.get(position) );
                }else{
                    // This is the first bind of this header, so its rank is its index in
                    // groupPosition. Example: with headers at 1, 5, 7 and 10, the header at 7 has
                    // rank 2 and shows header.get(2).
                    mapGroups.put(position, groupPosition.indexOf(position));
                    headTitle=header.get(mapGroups.get(position));
                }

                hHolder.title.setText(headTitle);

                // The four group positions map, in order, to public, private, quick and info; this
                // expects groupPosition to hold four entries.
                if (position == groupPosition.get(0)) {
                    hHolder.surveyType.setText("public");
                }
                if (position == groupPosition.get(1)) {
                    hHolder.surveyType.setText("private");
                }
                if (position == groupPosition.get(2)) {
                    hHolder.surveyType.setText("quick");

                }
                if (position == groupPosition.get(3)) {
                    hHolder.surveyType.setText("info");
                }
                // The click handler reads the type and title back from the row's own views, so it
                // uses what the row last displayed.
                hHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TextView surveyType = view.findViewById(R.id.survey_type);
                        String type = surveyType.getText().toString();
                        TextView textView = view.findViewById(R.id.text_group_survey_header);
                        String title = textView.getText().toString();
                        startSurveyList(context, type, title);
                    }
                });

                break;

            case TYPE_ITEM:
                SurveyInformation item;
                ItemHolder iHolder = (ItemHolder) holder;

                // A row's survey is found from its position, less the button row and the group
                // and no-data rows above it; each position keeps its index afterwards. An index
                // past the end is logged to Crashlytics and the row is left unbound.
                if (mapItems.indexOfKey(position) >= 0) {
                    item = data.get(mapItems.get(position));
                    SurveyListHelper.setDataToView(iHolder, item);

                } else {
                    try{
                        // Example: with group sizes 3, 0, 2 and 1, position 8 gives 8 - 1 = 7.
                        // Taking off the headers at 1, 5 and 7 and the no-data row at 6 leaves
                        // index 3, the first survey of the third group.
                        int index = position - 1;
                        for (int row : groupPosition) if (row < position) index--;
                        for (int row : noDataPos) if (row < position) index--;
                        item = data.get(index);
                        mapItems.put(position, index);
                        SurveyListHelper.setDataToView(iHolder, item);
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }

                break;

            default:
                break;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_HEADER:
                View header = inflater.inflate(R.layout.item_survey_button, parent, false);
                return new SurveyBtnHolder(header);
            case TYPE_GROUP_HEADER:
                View group = inflater.inflate(R.layout.item_group_header_see_more, parent, false);
                return new GroupHeaderHolder(group);
            case TYPE_ITEM:
                View item = inflater.inflate(R.layout.item_survey_list, parent, false);
                return new ItemHolder(context, item);
            case TYPE_NO_DATA:
                View noData = inflater.inflate(R.layout.item_no_data, parent, false);
                return new NoDataHolder(noData);
        }
        return null;
    }

    @Override
    public int getItemCount() {

        int surveyTypeCount = lstSurveyType.size();
        // With no groups set yet, only the button row is counted.
        if (surveyTypeCount == 0) {
            return 1;
        }
        // headerPos walks down the list to each group header; position 0 is the button row, so the
        // first header is at 1.
        int headerPos = 1;
        int headerSizeArr = header.size();
        int dataSizeArr = data.size();
        int noData = 0;
        // After the first pass fills four group positions, the count reuses the no-data rows it
        // recorded.
        if (groupPosition.size() >= 4) {
            return dataSizeArr + headerPos + headerSizeArr + noDataPos.size();
        } else {
            // first pass records the group header and no-data row positions
            for (int i = 0; i < surveyTypeCount; i++) {
                if (i == 0) {
                    groupPosition.add(headerPos);
                }
                int groupSize = lstSurveyType.get(i);

                // An empty group takes two rows, its header and a no-data row right after it; a
                // non-empty group takes its size plus one. The position reached is where the next
                // header goes. Example: sizes 3, 0, 2 and 1 give headers at 1, 5, 7 and 10 and a
                // no-data row at 6.
                if (groupSize == 0) {
                    noData++;
                    noDataPos.add(headerPos + 1);
                    if (groupPosition.size() < 4) {
                        headerPos += 2;
                        groupPosition.add(headerPos);
                    }
                } else {
                    if (groupPosition.size() < 4) {
                        headerPos += (groupSize + 1);
                        groupPosition.add(headerPos);
                    }
                }
            }
        }
        // Surveys, the button row, one header per title in header, and the no-data rows. Example:
        // sizes 3, 0, 2 and 1 with four titles give 6 + 1 + 4 + 1 = 12 rows, the last survey at
        // 11.
        return dataSizeArr + 1 + headerSizeArr + noData;

    }

    @Override
    public int getItemViewType(int position) {
        // Reads noDataPos and groupPosition as last filled by getItemCount; no-data is checked
        // before headers, and anything else counts as a survey row.
        if (position == 0) {
            return TYPE_HEADER;
        } else if (noDataPos.contains(position)) {
            return TYPE_NO_DATA;
        } else if (groupPosition.contains(position)) {
            return TYPE_GROUP_HEADER;
        } else {
            return TYPE_ITEM;
        }
    }

    /**
     * Holds the button row: four cards that each open a survey list for one type, and four badges
     * with their new-survey counts.
     */
    private class SurveyBtnHolder extends RecyclerView.ViewHolder {
        TextView undonePubSurvey, undonePriSurvey,undoneQuickSurvey,undoneInfoSurvey;
        CardView pub_survey, pri_survey,quick_survey,info_survey, ads_video;
        TableRow row_ads_video;

        SurveyBtnHolder(View view) {
            super(view);
            pub_survey = view.findViewById(R.id.btn_public_survey);
            pri_survey = view.findViewById(R.id.btn_private_survey);
            quick_survey = view.findViewById(R.id.btn_quick_survey);
            info_survey = view.findViewById(R.id.btn_info_survey);
            undonePubSurvey = view.findViewById(R.id.available_pub_survey);
            undonePriSurvey = view.findViewById(R.id.available_private_survey);
            undoneQuickSurvey = view.findViewById(R.id.available_quick_survey);
            undoneInfoSurvey = view.findViewById(R.id.available_info_survey);

            // Each card opens its type with the title at the matching index of
            // group_survey_header: 0 to 3 for public, private, quick and info.
            pub_survey.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startSurveyList( context, "public", context.getResources().getStringArray( R.array.group_survey_header)[0] );
                }
            });

            pri_survey.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startSurveyList(context, "private",context.getResources().getStringArray( R.array.group_survey_header)[1]);
                }
            });
            quick_survey.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startSurveyList(context, "quick",context.getResources().getStringArray( R.array.group_survey_header)[2]);
                }
            });
            info_survey.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startSurveyList(context, "info",context.getResources().getStringArray( R.array.group_survey_header)[3]);
                }
            });
        }

    }

    /**
     * Starts the screen for a survey type. Public, private and info open PubPriSurveyActivity with
     * that type as the surveyType extra, and quick opens QuickSurveyActivity instead. Any other
     * type opens PubPriSurveyActivity with no surveyType extra. The title is always passed along.
     */
    public static void startSurveyList(Context context, String type, String title){
        Intent intent = new Intent(context, PubPriSurveyActivity.class);
        if (type.equals("public")) {
            intent.putExtra("surveyType", "public");
        }
        if (type.equals("private")) {
            intent.putExtra("surveyType", "private");
        }
        if (type.equals("quick")) {
            // The intent is rebuilt here to target a different activity; title is added after the
            // checks, so it is kept.
            intent = new Intent(context, QuickSurveyActivity.class);
            intent.putExtra("surveyType", "quick");
        }
        if (type.equals("info")) {
            intent.putExtra("surveyType", "info");
        }
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

}
