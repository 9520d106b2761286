/*
 * Shows a flat list of news, one row per News with its title, its date formatted with
 * Keys.DATE_FORMAT_CLIENT and its image loaded through LoadImage. setData swaps in the caller's
 * list and redraws; every row has the same type, so a position indexes the list directly.
 */
package com.fenvotro.nusaresearchApp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvotro.nusaresearchApp.R;
import com.fenvotro.nusaresearchApp.extras.Keys;
import com.fenvotro.nusaresearchApp.pojo.News;
import com.fenvotro.nusaresearchApp.requestors.LoadImage;

import java.util.ArrayList;

public class NewsMoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final LayoutInflater inflater;
    private ArrayList<News> data = new ArrayList<>();
    public NewsMoreAdapter(Context ctx) {
        context = ctx;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the caller's list rather than a copy; it must not be null, since getItemCount reads
     * its size.
     */
    public void setData(ArrayList<News> news) {
        this.data = news;

        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // A single layout serves every row, so viewType is not consulted.
        View view = inflater.inflate(R.layout.item_news, parent, false);

        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        ItemHolder h = ((ItemHolder) holder);
        News n = data.get(position);
        h.title.setText(n.getTitle());
        h.date.setText(n.getDateString(Keys.DATE_FORMAT_CLIENT));
        // Uses the same image call and drawable argument as the news rows of the home list.
        LoadImage.load(n.getImage(), h.image, R.drawable.ic_vinaresearch);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    /**
     * Looks up the title, date and image views once per inflated row.
     */
    class ItemHolder extends RecyclerView.ViewHolder {
        TextView title, date;
        ImageView image;

        public ItemHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.news_title);
            date = itemView.findViewById(R.id.news_date);
            image = itemView.findViewById(R.id.news_image);
        }
    }
}
