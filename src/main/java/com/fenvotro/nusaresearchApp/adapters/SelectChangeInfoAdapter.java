/*
 * Shows a list of selectable entries, each row an icon and a title taken from a SelectItem.
 * setData swaps in the list and redraws; every row uses the same layout and holder.
 */
package com.fenvotro.nusaresearchApp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvotro.nusaresearchApp.R;
import com.fenvotro.nusaresearchApp.pojo.SelectItem;

import java.util.ArrayList;

public class SelectChangeInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private ArrayList<SelectItem> data = new ArrayList<>();
    private final LayoutInflater inflater;

    public SelectChangeInfoAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Stores the caller's list itself and redraws all rows; an empty list shows nothing.
     */
    public void setData(ArrayList<SelectItem> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ItemHolder iHolder = (ItemHolder) holder;
        SelectItem item = data.get(position);

        // getIcon must return a drawable resource id, since it is passed to setImageResource; the
        // title goes to setText as given.
        iHolder.icon.setImageResource(item.getIcon());
        iHolder.title.setText(item.getTitle());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_select_change_info, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Looks up the icon and title views once per created row, so binding only sets their content.
     */
    private class ItemHolder extends RecyclerView.ViewHolder {
        AppCompatTextView title;
        ImageView icon;

        public ItemHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.select_icon);
            title = itemView.findViewById(R.id.select_basic_info);
        }
    }
}
