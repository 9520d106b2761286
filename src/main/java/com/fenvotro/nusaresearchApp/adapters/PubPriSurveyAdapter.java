/*
 * Shows a flat list of surveys in a RecyclerView, one row per SurveyInformation, with each row
 * filled by SurveyListHelper.setDataToView. setData replaces the list and redraws. The row count
 * is the list size, so an empty list shows no rows.
 */
package com.fenvotro.nusaresearchApp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvotro.nusaresearchApp.R;
import com.fenvotro.nusaresearchApp.extras.ItemHolder;
import com.fenvotro.nusaresearchApp.extras.NoDataHolder;
import com.fenvotro.nusaresearchApp.extras.SurveyListHelper;
import com.fenvotro.nusaresearchApp.pojo.SurveyInformation;

import java.util.ArrayList;
import java.util.List;

public class PubPriSurveyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_ITEM = 2;
    public static final int TYPE_NO_DATA = 3;
    private final LayoutInflater inflater;
    private final Context context;

    private List<SurveyInformation> data = new ArrayList<>();

    /**
     * The inflater is built once from the given context and reused for every row.
     */
    public PubPriSurveyAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the caller's list itself; later changes to it show only after another notify.
     */
    public void setData(ArrayList<SurveyInformation> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_ITEM:
                // Position maps straight to the list index, since there are no header or
                // placeholder rows.
                SurveyListHelper.setDataToView((ItemHolder) holder, data.get(position));
                break;
            case TYPE_NO_DATA:
                ((NoDataHolder)holder).message.setText(context.getString(R.string.message_no_data));
                break;
            default:
                break;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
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
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position is typed as a survey row, which keeps the position-to-index mapping in
        // onBindViewHolder one to one.
        return TYPE_ITEM;
    }
}
