/*
 * Shows the survey part of a user's point history: a header at position 0, then one row per survey
 * entry and a trailing loading row, or a single no-data row when there are no surveys. setData
 * keeps the survey and game lists and builds data with the surveys in front. getItemCount rebuilds
 * the header and no-data positions from the survey count alone, and getItemViewType calls
 * getItemCount first so those lists are current before it checks them.
 */
package com.fenvotro.nusaresearchApp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvotro.nusaresearchApp.R;
import com.fenvotro.nusaresearchApp.extras.GroupHeaderHolder;
import com.fenvotro.nusaresearchApp.extras.NoDataHolder;
import com.fenvotro.nusaresearchApp.pojo.PointHistory;

import java.util.ArrayList;

public class PointHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type ids; onCreateViewHolder builds a holder for each, and onBindViewHolder fills all
     * but TYPE_LOADING.
     */
    private final int TYPE_GROUP_HEADER = 0;
    private final int TYPE_ITEM_HISTORY = 1;
    private final int TYPE_NO_DATA = 2;
    private final int TYPE_LOADING = 3;

    ArrayList<PointHistory> fromSurvey = new ArrayList<>();
    ArrayList<PointHistory> fromGame = new ArrayList<>();
    ArrayList<PointHistory> fromPending = new ArrayList<>();
    ArrayList<PointHistory> data = new ArrayList<>();
    /**
     * Both lists stay null until getItemCount first runs, which rebuilds them on every call.
     */
    ArrayList<Integer> noDataPos;
    ArrayList<Integer> groupPosition;


    LayoutInflater inflater;
    FragmentManager fragmentManager;
    Context context;
    String[] arrGroupHeader;

    public PointHistoryAdapter(Context mContext, FragmentManager fm) {
        context = mContext;
        fragmentManager = fm;

        // Header titles are picked by the header's index in groupPosition, which only ever holds
        // position 0, so index 0 is the one read.
        arrGroupHeader = new String[]{
                context.getString(R.string.header_fromSurvey),
                context.getString(R.string.header_fromOthers)};

        inflater = LayoutInflater.from(context);
    }

    public void setData(ArrayList<PointHistory> dataFromSurvey, ArrayList<PointHistory> dataFromGames) {

        // data is a list of its own, so the survey list passed in (which counts the survey rows)
        // does not grow by the games.
        this.fromSurvey = dataFromSurvey;
        this.fromGame = dataFromGames;

        data = new ArrayList<>(dataFromSurvey);
        // Games come after surveys, so the survey rows take their entries from the front of data.
        data.addAll(dataFromGames);

        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;

        switch (viewType) {
            case TYPE_NO_DATA:
                View v = inflater.inflate(R.layout.item_no_data, parent, false);
                holder = new NoDataHolder(v);
                break;
            case TYPE_ITEM_HISTORY:
                View view = inflater.inflate(R.layout.item_point_history, parent, false);
                holder = new ItemHolder(view);
                break;
            case TYPE_GROUP_HEADER:
                View vg = inflater.inflate(R.layout.item_group_header_see_more, parent, false);
                holder = new GroupHeaderHolder(vg);
                break;
            case TYPE_LOADING:
                // The loading row has no bind step and shows just as its layout is inflated.
                View loadingView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_loading, parent, false);
                holder = new LoadingViewHolder(loadingView);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        int viewType = getItemViewType(position);
        int i;
        PointHistory h;
        // Both strings are read from resources again on every bind.
        String pointText = context.getResources().getString(R.string.title_point);
        String msgNoData = context.getResources().getString(R.string.message_no_data);

        switch (viewType) {
            case TYPE_NO_DATA:
                ((NoDataHolder) holder).message.setText(msgNoData);
                break;
            case TYPE_GROUP_HEADER:
                GroupHeaderHolder hi = (GroupHeaderHolder) holder;
                i = groupPosition.indexOf(position);
                hi.title.setText(arrGroupHeader[i]);
                // The see-more button is hidden on every header here.
                hi.btnMore.setVisibility(View.GONE);
                break;
            case TYPE_ITEM_HISTORY:
                ItemHolder hh = ((ItemHolder) holder);

                // A row shows the entry at its position below the header, whatever order rows are
                // bound in.
                h = data.get(position - 1);
                hh.title.setText(h.getTitle());
                hh.date.setText(h.getDateString());
                // The point value is followed directly by the R.string.title_point text with
                // nothing added between; a point of 50 shows as 50 followed by that text.
                hh.point.setText(h.getPoint() + pointText);
                break;
        }
    }

    @Override
    public int getItemCount() {
        groupPosition = new ArrayList<>();
        noDataPos = new ArrayList<>();

        int items;

        // Position 0 is always the one header.
        groupPosition.add(0);

        // No survey entries give two rows: the header and one no-data row at position 1.
        if (fromSurvey.size() == 0) {
            items = 2;
            noDataPos.add(1);
        } else
            items = 1 + 1 + fromSurvey.size();

        return items;
    }

    @Override
    public int getItemViewType(int position) {
        // Calling getItemCount here refreshes noDataPos and groupPosition before they are checked
        // below.
        int itemCount = getItemCount();
        if (position == 0)
            return TYPE_GROUP_HEADER;
        else if (noDataPos.contains(position))
            return TYPE_NO_DATA;
        else if (groupPosition.contains(position))
            return TYPE_GROUP_HEADER;
        else if (position == 1)
            return TYPE_ITEM_HISTORY;
        else if (position == (itemCount - 1)) {
            return TYPE_LOADING;
        } else
            return TYPE_ITEM_HISTORY;
    }

    /**
     * Looks up the title, date and point views once per inflated history row.
     */
    class ItemHolder extends RecyclerView.ViewHolder {
        TextView title, date, point;

        public ItemHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.history_title);
            date = itemView.findViewById(R.id.history_date);
            point = itemView.findViewById(R.id.history_point);
        }
    }

    /**
     * Holds the progress bar view of the trailing loading row.
     */
    private class LoadingViewHolder extends RecyclerView.ViewHolder {

        ProgressBar progressBar;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
        }
    }
}
