/*
 * Shows a fixed list of five device settings that the SDK depends on. Each row has a title, an
 * on/off indicator taken from the matching MMSDKManager status, and a button that opens the
 * related system or store screen. A row's kind comes from settingArray at its position, and
 * getView fetches the status again on every bind. The adapter's context starts every screen as a
 * new task. The Google Play services row tries the store app first and falls back to the store web
 * page.
 */
package com.renneria.mm_sdk.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renneria.mm_sdk.R;
import com.renneria.mm_sdk.common.MMSDKManager;

/**
 * メディエーテッドSDK設定選択画面のリストのアダプタ.
 * 各行はSDKが必要とする端末設定の状態アイコンと、対応するシステム画面を開くボタンを表示する.
 */
public class SettingListAdapter extends BaseAdapter {

    /**
     * The package name is appended to one of the two store URI prefixes below to form the page
     * address.
     */
    private static final String GOOGLE_PLAY_SERVICE_PACKAGE_NAME = "com.google.android.gms";
    private static final String GOOGLE_PLAY_MARKET_URL = "market://details?id=";
    private static final String GOOGLE_PLAY_BROWSER_URL = "https://play.google.com/store/apps/details?id=";

    /**
     * Row ids 1 to 5. getItemId returns these ids rather than positions, so a row keeps the same
     * id even if settingArray is reordered.
     */
    private static final int BLUETOOTH_SETTING = 1;
    private static final int USAGE_STATUS_PERMISSION_ALLOW = 2;
    private static final int LOCATION_ENABLE = 3;
    private static final int LOCATION_PERMIT = 4;
    private static final int GOOGLE_PLAY_SERVICE = 5;

    /**
     * The order of this array is the order of the rows on screen, and its length is getCount.
     */
    private static final int[] settingArray = {BLUETOOTH_SETTING, USAGE_STATUS_PERMISSION_ALLOW, LOCATION_ENABLE,
            LOCATION_PERMIT, GOOGLE_PLAY_SERVICE};

    /**
     * Kept so that the button listeners can start activities after the adapter has been built.
     */
    private final Context context;
    private final LayoutInflater inflater;

    public SettingListAdapter(final Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return settingArray.length;
    }

    @Override
    public Object getItem(final int position) {
        return settingArray[position];
    }

    @Override
    public long getItemId(final int position) {
        return settingArray[position];
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_app_side_setting, parent, false);
            holder = new ViewHolder();
            holder.settingIcon = convertView.findViewById(R.id.settingIcon);
            holder.settingTitle = convertView.findViewById(R.id.settingTitle);
            holder.settingButton = convertView.findViewById(R.id.settingButton);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 状態は毎回取得し直す (設定画面から戻ったときに最新の状態を表示するため)
        switch (settingArray[position]) {
            case BLUETOOTH_SETTING:
                holder.settingTitle.setText(R.string.drawer_adapter_bluetooth_text);
                bindStatus(holder, MMSDKManager.getBluetoothSettingStatus(), true);
                // The click listener is replaced on every bind so that a recycled row's button
                // opens the screen for the row it now shows.
                holder.settingButton.setOnClickListener(v -> startSetting(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS)));
                break;
            case USAGE_STATUS_PERMISSION_ALLOW:
                holder.settingTitle.setText(R.string.drawer_adapter_usage_status_text);
                bindStatus(holder, MMSDKManager.getUsageStatusPermissionSettingStatus(), true);
                holder.settingButton.setOnClickListener(v -> startSetting(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)));
                break;
            case LOCATION_ENABLE:
                holder.settingTitle.setText(R.string.drawer_adapter_location_text);
                // Passing false keeps the button enabled even when the status is UNAVAILABLE. The
                // Google Play services row below does the same.
                bindStatus(holder, MMSDKManager.getLocationSettingStatus(), false);
                holder.settingButton.setOnClickListener(v -> startSetting(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)));
                break;
            case LOCATION_PERMIT:
                holder.settingTitle.setText(R.string.drawer_adapter_location_permission_text);
                bindStatus(holder, MMSDKManager.getLocationPermissionSettingStatus(), true);
                // Opens this app's own details screen, named by a "package" scheme URI, where its
                // location permission can be changed.
                holder.settingButton.setOnClickListener(v -> startSetting(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", context.getPackageName(), null))));
                break;
            case GOOGLE_PLAY_SERVICE:
                holder.settingTitle.setText(R.string.drawer_adapter_google_play_service_text);
                bindStatus(holder, MMSDKManager.getGooglePlayServicesStatus(), false);
                holder.settingButton.setOnClickListener(v -> openGooglePlayServicesPage());
                break;
            // 画像をinvisibleへ
            default:
                holder.settingIcon.setVisibility(View.INVISIBLE);
                break;
        }

        return convertView;
    }

    /**
     * ONのときだけonのアイコンを表示する. disableWhenUnavailableの行は、取得不可のときボタンを無効にする.
     */
    private void bindStatus(final ViewHolder holder, final MMSDKManager.SettingStatus status,
                            final boolean disableWhenUnavailable) {
        // Both OFF and UNAVAILABLE show the off indicator, so only ON shows the on indicator.
        holder.settingIcon.setImageResource(status == MMSDKManager.SettingStatus.ON
                ? android.R.drawable.button_onoff_indicator_on : android.R.drawable.button_onoff_indicator_off);
        // For example, UNAVAILABLE with disableWhenUnavailable true disables the button,
        // UNAVAILABLE with false leaves it enabled, and OFF always leaves it enabled.
        holder.settingButton.setEnabled(!(disableWhenUnavailable && status == MMSDKManager.SettingStatus.UNAVAILABLE));
    }

    private void startSetting(final Intent intent) {
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an Activity, such as an application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void openGooglePlayServicesPage() {
        // Uses the market scheme first, so the store app handles the page if one is installed.
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(GOOGLE_PLAY_MARKET_URL + GOOGLE_PLAY_SERVICE_PACKAGE_NAME));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Reached when no app handles the market URI. The same intent and flags are reused
            // with only the data changed to the store web page.
            intent.setData(Uri.parse(GOOGLE_PLAY_BROWSER_URL + GOOGLE_PLAY_SERVICE_PACKAGE_NAME));
            context.startActivity(intent);
        }
    }

    private static class ViewHolder {
        ImageView settingIcon;
        TextView settingTitle;
        Button settingButton;
    }
}
