/*
 * Lists the invite options defined in the R.array.invite_items string array, one row per entry
 * with an icon, its title and, on the first entry only, a next arrow. The constructor builds every
 * InviteItem once from that resource, and binding and counting then read the public inviteItems
 * list directly.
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
import com.fenvotro.nusaresearchApp.pojo.InviteItem;

import java.util.ArrayList;

public class InviteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final LayoutInflater inflater;

    /**
     * Public and filled once in the constructor; its size is the row count and its order is the
     * row order.
     */
    public ArrayList<InviteItem> inviteItems = new ArrayList<>();

    public InviteAdapter(Context ctx) {
        context = ctx;
        inflater = LayoutInflater.from(context);

        String[] titles = context.getResources().getStringArray(R.array.invite_items);

        for (int x= 0; x < titles.length; x++){
            InviteItem i = new InviteItem();
            i.setTitle(titles[x]);
            // The icon is set from the index x alone, and getIcon's result is later passed to
            // setImageResource as a drawable id.
            i.setIcon(x);
            i.setOrder(x);

            // Only the entry at index 0 is marked as having a next step.
            if(x == 0)
                i.setHasNext(true);
            inviteItems.add(i);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row uses the same layout, so viewType is not consulted.
        View v = inflater.inflate(R.layout.item_invite, parent, false);

        return new ItemHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {

        ItemHolder holder = ((ItemHolder) viewHolder);
        InviteItem u = inviteItems.get(position);
        holder.icon.setImageResource(u.getIcon());

        holder.title.setText(u.getTitle());

        // Rows whose item has no next step leave the arrow's visibility as it already is.
        if(u.isHasNext())
           holder.next.setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return inviteItems.size();
    }

    /**
     * Looks up the title, icon and arrow views once per inflated row.
     */
    private class ItemHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView icon, next;

        ItemHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.invite_title);
            icon = itemView.findViewById(R.id.invite_icon);
            next = itemView.findViewById(R.id.invite_next);
        }
    }
}
