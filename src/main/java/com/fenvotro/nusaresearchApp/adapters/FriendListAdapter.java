/*
 * Shows a list of friends, one row per friend with name, email and avatar, or a single no-data row
 * when the list is empty. getItemCount and getItemViewType both test the size of the same data
 * list, so an empty list yields exactly one TYPE_NO_DATA row, which onCreateViewHolder builds as a
 * NoDataHolder and onBindViewHolder fills with the no-data message. setData swaps in the caller's
 * list and redraws every row.
 */
package com.fenvotro.nusaresearchApp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pkmmte.view.CircularImageView;
import com.fenvotro.nusaresearchApp.R;
import com.fenvotro.nusaresearchApp.extras.NoDataHolder;
import com.fenvotro.nusaresearchApp.pojo.FriendList;
import com.fenvotro.nusaresearchApp.requestors.LoadImage;

import java.util.ArrayList;

public class FriendListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_ITEM = 2;
    public static final int TYPE_NO_DATA = 3;
    private final Context context;
    private final LayoutInflater inflater;
    private ArrayList<FriendList> data = new ArrayList<>();

    public FriendListAdapter(Context mContext){
        context = mContext;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to it show only after
     * another notify; the list must not be null, since getItemCount reads its size.
     */
    public void setData(ArrayList<FriendList> friendList){
        data = friendList;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        FriendList f;

        switch (viewType){
            case TYPE_NO_DATA:
                ((NoDataHolder) holder).message.setText(context.getString(R.string.message_no_data));
                break;
            case TYPE_ITEM:
                ItemHolder h = ((ItemHolder) holder);
                // Friend rows exist only when data is non-empty and have no header above them, so
                // the position indexes data directly.
                f = data.get(position);

                h.fullName.setText(f.getFullname());
                h.email.setText(f.getEmail());

                // Without an avatar URL the row shows the layout's placeholder, not the picture a
                // recycled row showed before.
                if(f.getUrlAvatar() != null && !f.getUrlAvatar().equals(""))
                    LoadImage.load(f.getUrlAvatar(), h.avatar, R.drawable.ic_vinaresearch);
                else
                    h.avatar.setImageResource(R.drawable.no_image);
                break;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Stays null only for a view type other than the two constants, which getItemViewType
        // never returns.
        RecyclerView.ViewHolder holder = null;

        switch (viewType){
            case TYPE_ITEM:
                View v = inflater.inflate(R.layout.item_friend_list, parent, false);
                holder = new ItemHolder(v);
                break;
            case TYPE_NO_DATA:
                View vn = inflater.inflate(R.layout.item_no_data, parent, false);
                holder = new NoDataHolder(vn);
                break;
        }

        return holder;
    }

    @Override
    public int getItemCount() {

        // An empty list still counts as one row so the no-data message has a place; 0 friends give
        // 1 row, 3 friends give 3.
        return data.size() == 0 ? 1 : data.size();
    }

    @Override
    public int getItemViewType(int position){
        if(data.size() == 0)
            return TYPE_NO_DATA;
        else
            return TYPE_ITEM;
    }

    /**
     * Looks up the avatar, name and email views once per inflated row, so binding does not search
     * the layout again.
     */
    class ItemHolder extends RecyclerView.ViewHolder {
        CircularImageView avatar;
        TextView fullName, email;

        public ItemHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.friend_avatar);
            fullName = itemView.findViewById(R.id.friend_fullname);
            email = itemView.findViewById(R.id.friend_email);
        }
    }
}
