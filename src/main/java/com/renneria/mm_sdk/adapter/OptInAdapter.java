/*
 * Drives an Android list of opt-in choices in which an OptInItem with a null group index becomes a
 * separator row and every other item becomes a row with a title, a description and a switch.
 * Toggling a switch writes straight into that row's OptInItem. The caller supplies the list with
 * setItems, lets the user toggle, and then reads getSettings to collect one key and allowed pair
 * per non-separator item.
 */
package com.renneria.mm_sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.renneria.mm_sdk.R;
import com.renneria.mm_sdk.network.model.optin.OptInItem;
import com.renneria.mm_sdk.network.model.optin.OptInSetting;

import java.util.ArrayList;
import java.util.List;

/**
 * Opt-in画面のリストのアダプタ. 区切り行 (groupIndexがnullの項目) と、タイトル・規約文・許可スイッチの行を表示する.
 */
public class OptInAdapter extends BaseAdapter {

    /**
     * These ids must stay in the range 0 to getViewTypeCount() - 1, so that ListView hands
     * recycled separator views back only to separator rows and item views only to item rows.
     */
    private static final int VIEW_TYPE_SEPARATOR = 0;
    private static final int VIEW_TYPE_ITEM = 1;

    private final LayoutInflater inflater;
    /**
     * Starts empty so that getCount, hasItems and getSettings work before setItems is called.
     */
    private List<OptInItem> items = new ArrayList<>();

    public OptInAdapter(final Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * 表示する項目 (区切り行を含む) を設定する.
     */
    public void setItems(final List<OptInItem> items) {
        // Keeps the caller's list itself rather than a copy, so switch changes modify the caller's
        // OptInItem objects. This method does not call notifyDataSetChanged.
        this.items = items;
    }

    /**
     * @return 区切り行を除く項目ごとの現在の選択
     */
    public List<OptInSetting> getSettings() {
        // isAllowed is read at call time, so the result reflects every toggle made through
        // getView. For example, items [separator, A, B] give two settings, for A and B in list
        // order.
        final List<OptInSetting> settings = new ArrayList<>();
        for (OptInItem item : items) {
            if (!isSeparator(item)) {
                settings.add(new OptInSetting(item.getKey(), item.isAllowed()));
            }
        }
        return settings;
    }

    public boolean hasItems() {
        return !items.isEmpty();
    }

    private static boolean isSeparator(final OptInItem item) {
        return item.getGroupIndex() == null;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(final int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(final int position) {
        // Uses the same null-group-index test as getSettings and isEnabled, so a row is a
        // separator in all three places or in none of them.
        return isSeparator(items.get(position)) ? VIEW_TYPE_SEPARATOR : VIEW_TYPE_ITEM;
    }

    @Override
    public boolean isEnabled(final int position) {
        // Returning false for separators keeps them from being clicked or selected as list
        // entries.
        return !isSeparator(items.get(position));
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final OptInItem item = items.get(position);

        if (isSeparator(item)) {
            if (convertView == null) {
                // Separator rows bind no data, so a recycled separator view is returned as it is.
                convertView = inflater.inflate(R.layout.mmsdk_opt_in_separator, parent, false);
            }
            return convertView;
        }

        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.mmsdk_opt_in_item, parent, false);
            holder = new ViewHolder();
            holder.title = convertView.findViewById(R.id.opt_in_item_title);
            holder.description = convertView.findViewById(R.id.opt_in_item_description);
            holder.allowed = convertView.findViewById(R.id.opt_in_item_allowed);
            convertView.setTag(holder);
        } else {
            // The cast holds because getItemViewType routes only views inflated from the item
            // layout back to non-separator rows.
            holder = (ViewHolder) convertView.getTag();
        }

        holder.title.setText(item.getTitle());
        holder.description.setText(item.getDescription());

        // 再利用されたビューの前の行のリスナーが呼ばれないよう、状態を設定する前に外す
        holder.allowed.setOnCheckedChangeListener(null);
        holder.allowed.setChecked(item.isAllowed());
        // The lambda captures this position's item, so a later toggle updates the row currently
        // shown and not the one the view showed before.
        holder.allowed.setOnCheckedChangeListener((buttonView, isChecked) -> item.setAllowed(isChecked));

        return convertView;
    }

    private static class ViewHolder {
        TextView title;
        TextView description;
        CompoundButton allowed;
    }
}
