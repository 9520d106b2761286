/*
 * Row holder for an empty-list message, exposing the message TextView so the adapter can set its
 * text.
 */
package com.fenvotro.nusaresearchApp.extras;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvotro.nusaresearchApp.R;

public class NoDataHolder extends RecyclerView.ViewHolder{
    public TextView message;

    public NoDataHolder(View itemView) {
        super(itemView);
        message = (TextView)itemView.findViewById(R.id.txt_nodata);
    }
}
