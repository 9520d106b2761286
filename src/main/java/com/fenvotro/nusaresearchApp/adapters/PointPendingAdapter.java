/*
 * Lists pending point history in a RecyclerView as one group: a header row at position 0, then one
 * row per pending entry, then a loading row at the end, or a no-data row instead of the entries
 * when the list is empty. setData swaps in the list and redraws. getItemCount rebuilds the header
 * and no-data position lists on every call, and getItemViewType calls it first, so type lookups
 * always see positions that match the current list. An entry row reads the entry at its position
 * less one, to skip the header row above it.
 */
package com.fenvotro.nusaresearchApp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvotro.nusaresearchApp.R;
import com.fenvotro.nusaresearchApp.extras.GroupHeaderHolder;
import com.fenvotro.nusaresearchApp.extras.NoDataHolder;
import com.fenvotro.nusaresearchApp.pojo.PendingPointHistory;

import java.util.ArrayList;

public class PointPendingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * View type codes returned by getItemViewType and switched on in both onCreateViewHolder and
     * onBindViewHolder, so each must stay distinct.
     */
    private final int TYPE_GROUP_HEADER = 0;
    private final int TYPE_NO_DATA = 2;
    private final int TYPE_LOADING = 3;
    private final int TYPE_ITEM_PENDING = 4;

    String[] arrGroupHeader;
    /**
     * fromPending drives the row count and data is read when binding; setData points both at the
     * same list.
     */
    ArrayList<PendingPointHistory> fromPending=new ArrayList<>();
    ArrayList<PendingPointHistory> data=new ArrayList<>();
    ArrayList<Integer> noDataPos;
    ArrayList<Integer> groupPosition;
    FragmentManager fragmentManager;
    Context context;
    LayoutInflater inflater;


    public PointPendingAdapter(Context context, FragmentManager fragmentManager){

        this.context=context;
        this.fragmentManager=fragmentManager;

        // Group header titles, indexed by a header row's rank in groupPosition; there is one
        // group, so only index 0 is read.
        arrGroupHeader=new String[]{
                context.getString(R.string.header_fromPending),
        };

        this.inflater=LayoutInflater.from(context);

    }

    /**
     * Keeps the caller's list itself rather than a copy, then redraws every row.
     */
    public void setData(ArrayList<PendingPointHistory> fromPending){
        this.fromPending=fromPending;
        this.data=fromPending;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType){
            case TYPE_GROUP_HEADER: {
                View view = inflater.inflate(R.layout.item_group_header_see_more, parent, false);
                return new GroupHeaderHolder(view);
            }
            case TYPE_NO_DATA:{

                View view = inflater.inflate(R.layout.item_no_data, parent, false);
                return new NoDataHolder(view);

            }
            case TYPE_ITEM_PENDING:{
                View view = inflater.inflate(R.layout.item_point_pending, parent, false);
                return new ItemHolder(view);
            }

            case TYPE_LOADING:{
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
                return new LoadingViewHolder(view);
            }
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        int type = getItemViewType(position);
        String pointText = context.getResources().getString(R.string.title_point);
        String noData = context.getResources().getString(R.string.message_no_data);

        switch (type){
            case TYPE_GROUP_HEADER:{
                GroupHeaderHolder gHolder =(GroupHeaderHolder)holder;

                // groupPosition only ever holds 0, so the header row always gets title index 0.
                int pos=groupPosition.indexOf(position);
                gHolder.title.setText(arrGroupHeader[pos]);
                gHolder.btnMore.setVisibility(View.GONE);


                break;
            }

            case TYPE_NO_DATA:{

                NoDataHolder nHolder=(NoDataHolder)holder;
                nHolder.message.setText(noData);

                break;
            }


            case TYPE_ITEM_PENDING:{

                ItemHolder iHolder =(ItemHolder)holder;


                PendingPointHistory item;

                // A row shows the item at its position below the header, whatever order rows are
                // bound in.
                item=data.get( position-1 );

                iHolder.title.setText( item.getTitle() );

                // Each date line shows only when its text is non-null and non-empty; otherwise its
                // wrapper is hidden, so a recycled row doesn't keep an earlier entry's date.
                if(item.getCreatedAtString()!=null && !item.getCreatedAtString().isEmpty()){
                    iHolder.createdAtWrapper.setVisibility(View.VISIBLE);
                    iHolder.createdAt.setText( item.getCreatedAtString() );
                }else {
                    iHolder.createdAtWrapper.setVisibility(View.GONE);
                }

                if(item.getTimeOverString()!=null && !item.getTimeOverString().isEmpty()){
                    iHolder.timeOverWrapper.setVisibility(View.VISIBLE);
                    iHolder.timeOver.setText( item.getTimeOverString() );
                }else {
                    iHolder.timeOverWrapper.setVisibility(View.GONE);
                }

                // Example: a point value of 50 and a point text "pt" show as "50pt".
                String point = item.getPoint() + pointText;
                iHolder.point.setText( point );
                break;
            }

            default:

        }



    }

    @Override
    public int getItemCount() {
        // Both position lists are rebuilt from scratch on each call, so they always follow the
        // current size of fromPending.
        noDataPos = new ArrayList<>();
        groupPosition = new ArrayList<>();
        groupPosition.add(0);
        int cntItems=0;

        if(fromPending.size()==0){
            // group header plus the no-data row
            cntItems+=2;
            noDataPos.add(1);

        }else{
            // Two rows besides the entries: the header at 0 and the loading row at the end.
            // Example: three entries give 5 rows, with the header at 0, entries at 1 to 3 (data
            // indexes 0 to 2) and loading at 4.
            int itemPos=2;
            cntItems += fromPending.size();
            cntItems+=itemPos;
        }

        return cntItems;
    }

    @Override
    public int getItemViewType(int position) {

        // Calling getItemCount first refreshes noDataPos and groupPosition. The no-data check
        // comes before the last-row check because, for an empty list, position 1 is both the
        // no-data row and the count minus one; this order makes it a no-data row, not a loading
        // row.
        int max=getItemCount();
        if(position==0){
            return TYPE_GROUP_HEADER;
        }else if(noDataPos.contains(position)){
            return TYPE_NO_DATA;
        }else if(position==max-1){
            return TYPE_LOADING;
        }else if(groupPosition.contains(position)){
            return TYPE_GROUP_HEADER;
        }else{

            return TYPE_ITEM_PENDING;
        }

    }

    /**
     * Holds the views of one pending entry row; each date wrapper is shown or hidden as a whole
     * when binding.
     */
    class ItemHolder extends RecyclerView.ViewHolder {

        TextView title,createdAt,timeOver,point;
        LinearLayout createdAtWrapper,timeOverWrapper;

        public ItemHolder(View itemView) {
            super(itemView);

            title=(TextView) itemView.findViewById(R.id.pending_title);
            createdAtWrapper=itemView.findViewById(R.id.pending_created_at_wrapper);
            createdAt=itemView.findViewById(R.id.pending_created_at);
            timeOverWrapper=itemView.findViewById(R.id.pending_time_over_wrapper);
            timeOver=itemView.findViewById(R.id.pending_time_over);
            point=itemView.findViewById(R.id.pending_point);

        }
    }




    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
        }
    }



}
