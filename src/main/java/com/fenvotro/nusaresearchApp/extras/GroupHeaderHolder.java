package com.fenvotro.nusaresearchApp.extras;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvotro.nusaresearchApp.R;

/**
 * Holder for a group header row (item_group_header_see_more): its title, the hidden survey type
 * the survey list reads back on a tap, an icon hidden unless shown, and the "see more" button.
 */
public class GroupHeaderHolder extends RecyclerView.ViewHolder {
    public TextView title;
    public TextView surveyType;
    public ImageView icon;
    public View btnMore;

    public GroupHeaderHolder(View itemView) {
        super(itemView);
        // The view is looked up once per holder and reused on every rebind. A field stays null if
        // the layout has no such id, and a cast fails here if an id belongs to another view type.
        title = (TextView) itemView.findViewById(R.id.text_group_survey_header);
        surveyType = (TextView) itemView.findViewById(R.id.survey_type);
        icon = (ImageView) itemView.findViewById(R.id.group_header_icon);
        btnMore = itemView.findViewById(R.id.group_header_more);
    }
}
