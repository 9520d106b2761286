/*
 * Fills a list with one row per setting an SDK relies on: Bluetooth, usage access, location
 * services, this app's location permission and Google Play services. Each row shows an on/off icon
 * and a button. getView maps each entry of settingArray to a row kind, asks MMSDKManager for that
 * setting's status each time a row is bound, and picks the icon and, for most rows, the button's
 * enabled state from it. Each button gets a listener from one of the private factory methods, and
 * each listener opens the matching system settings screen or Play Store page through the adapter's
 * context. Row views are reused through a ViewHolder kept in the view's tag.
 */
package com.fenvotro.nusaresearchApp.adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.renneria.mm_sdk.common.MMSDKManager;
import com.fenvotro.nusaresearchApp.R;

public class SdkAppSideSettingAdapter extends BaseAdapter {
	private static final String GOOGLE_PLAY_SERVICE_PACKAGE_NAME = "com.google.android.gms";
	/**
	 * Also serves as the row code for the Google Play services row, matching the value 5 in
	 * settingArray.
	 */
	private static final int GOOGLE_PLAY_SERVICE_SATISFY_VERSION = 5;
	/**
	 * The market scheme is handled by a store app, and the https form is the fallback when none is
	 * installed. Both expect a package name appended after id=.
	 */
	private static final String GOOGLE_PLAY_MARKET_URL = "market://details?id=";
	private static final String GOOGLE_PLAY_BROWSER_URL =
			"https://play.google.com/store/apps/details?id=";
	/**
	 * Row codes in display order, and getView switches on them. Each value must match one of the
	 * codes 1-4 below or GOOGLE_PLAY_SERVICE_SATISFY_VERSION (5); otherwise the row falls to the
	 * default branch, which only hides its icon.
	 */
	private static final  int[] settingArray = {1, 2, 3, 4, 5};

	private static final int BLUETOOTH_SETTING = 1;
	private static final int USAGE_STATUS_PERMISSION_ALLOW = 2;
	private static final int LOCATION_ENABLE = 3;
	private static final int LOCATION_PERMIT = 4;

	/**
	 * Used for inflating, strings, drawables and for starting activities from the click listeners,
	 * so it must stay valid while the list is shown.
	 */
	private final Context context;
	private final LayoutInflater inflater;

	public SdkAppSideSettingAdapter(Context context)
	{
		this.context = context;
		inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {

		// Always five rows, one per entry in settingArray.
		return settingArray.length;
	}

	@Override
	public long getItemId(int position)
	{
		// The row code itself is the id, so an id stays tied to its setting rather than its
		// position; for example position 4 has id 5.
		return settingArray[position];
	}

	@Override
	public Object getItem(int position)
	{
		return settingArray[position];
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = new ViewHolder();
		// A new view is inflated and its children looked up once. When the list passes back a
		// recycled view, the holder stored in its tag is reused, which avoids repeated
		// findViewById calls.
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.list_item_app_side_setting, parent, false);
			holder.settingIcon = (ImageView) convertView.findViewById(R.id.settingIcon);
			holder.settingTitle = (TextView) convertView.findViewById(R.id.settingTitle);
			holder.settingButton = (Button) convertView.findViewById(R.id.settingButton);
			convertView.setTag(holder);
		}
		else
			holder = (ViewHolder) convertView.getTag();

		// Each status is read on every bind, so a redraw of the list shows the current state of
		// each setting.
		switch (settingArray[position])
		{
			case BLUETOOTH_SETTING:
				holder.settingTitle.setText(context.getString(R.string.drawer_adapter_bluetooth_text));
				holder.settingButton.setOnClickListener(bluetoothSettingOnClickListener());

				MMSDKManager.SettingStatus bluetoothSettingStatus = MMSDKManager.getBluetoothSettingStatus();
				// UNAVAILABLE shows the off icon and disables the button. ON shows the on icon.
				// Any other status shows the off icon with the button usable.
				if(bluetoothSettingStatus == MMSDKManager.SettingStatus.UNAVAILABLE){
					holder.settingIcon.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), android.R.drawable.button_onoff_indicator_off, null));
					holder.settingButton.setEnabled(false);
				}else if(bluetoothSettingStatus == MMSDKManager.SettingStatus.ON) {
					holder.settingIcon.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), android.R.drawable.button_onoff_indicator_on, null));
					holder.settingButton.setEnabled(true);
				}else{
					holder.settingIcon.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), android.R.drawable.button_onoff_indicator_off, null));
					holder.settingButton.setEnabled(true);
				}
				break;
			case USAGE_STATUS_PERMISSION_ALLOW:
				MMSDKManager.SettingStatus usageStatusPermissionSettingStatus = MMSDKManager.getUsageStatusPermissionSettingStatus();
				holder.settingTitle.setText(context.getString(R.string.drawer_adapter_usage_status_text));
				holder.settingButton.setOnClickListener(usageStatusSettingOnClickListener());
				if (usageStatusPermissionSettingStatus == MMSDKManager.SettingStatus.UNAVAILABLE) {
					holder.settingIcon.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), android.R.drawable.button_onoff_indicator_off, null));
					holder.settingButton.setEnabled(false);
				} else if (usageStatusPermissionSettingStatus == MMSDKManager.SettingStatus.ON) {
					holder.settingIcon.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), android.R.drawable.button_onoff_indicator_on, null));
					holder.settingButton.setEnabled(true);
				} else {
					holder.settingIcon.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), android.R.drawable.button_onoff_indicator_off, null));
					holder.settingButton.setEnabled(true);
				}
				break;
			case LOCATION_ENABLE:
				MMSDKManager.SettingStatus locationSettingStatus = MMSDKManager.getLocationSettingStatus();
				holder.settingTitle.setText(context.getString(R.string.drawer_adapter_location_text));
				holder.settingButton.setOnClickListener(locationSettingOnClickListener());

				// Only ON versus any other status matters for the icon in this row.
				if (locationSettingStatus == MMSDKManager.SettingStatus.ON) {
					holder.settingIcon.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), android.R.drawable.button_onoff_indicator_on, null));
				} else {
					holder.settingIcon.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), android.R.drawable.button_onoff_indicator_off, null));
				}
				break;
			case LOCATION_PERMIT:
				MMSDKManager.SettingStatus locationPermissionSettingStatus = MMSDKManager.getLocationPermissionSettingStatus();
				holder.settingTitle.setText(context.getString(R.string.drawer_adapter_location_permission_text));
				holder.settingButton.setOnClickListener(locationPermittedSettingOnClickListener());
				if(locationPermissionSettingStatus == MMSDKManager.SettingStatus.UNAVAILABLE)
				{
					holder.settingIcon.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), android.R.drawable.button_onoff_indicator_off, null));
					holder.settingButton.setEnabled(false);
				}else if(locationPermissionSettingStatus == MMSDKManager.SettingStatus.ON) {
					holder.settingIcon.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), android.R.drawable.button_onoff_indicator_on, null));
					holder.settingButton.setEnabled(true);
				}else {
					holder.settingIcon.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), android.R.drawable.button_onoff_indicator_off, null));
					holder.settingButton.setEnabled(true);
				}
				break;
			case GOOGLE_PLAY_SERVICE_SATISFY_VERSION:
				MMSDKManager.SettingStatus googlePlayServicesStatus = MMSDKManager.getGooglePlayServicesStatus();
				holder.settingTitle.setText(context.getString(R.string.drawer_adapter_google_play_service_text));
				holder.settingButton.setOnClickListener(googlePlayServiceSettingOnClickListener());
				if(googlePlayServicesStatus == MMSDKManager.SettingStatus.ON){
					holder.settingIcon.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), android.R.drawable.button_onoff_indicator_on, null));
				}else{
					holder.settingIcon.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), android.R.drawable.button_onoff_indicator_off, null));
				}
				break;
			// 画像をinvisibleへ
			default:
				// Reached only for a row code outside 1-5.
				holder.settingIcon.setVisibility(View.INVISIBLE);
				break;
		}

		return convertView;
	}

	private View.OnClickListener bluetoothSettingOnClickListener(){
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
				// NEW_TASK is required when an activity is started from a Context that is not an
				// Activity, and the adapter holds only a plain Context.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		};
	}

	private View.OnClickListener usageStatusSettingOnClickListener(){
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		};
	}

	private View.OnClickListener locationSettingOnClickListener(){
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(
						android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		};
	}

	private View.OnClickListener locationPermittedSettingOnClickListener(){
		return new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				// Builds a package: URI from this app's own package name, so the application
				// details screen, where its permissions are granted, opens for this app.
				Uri uri = Uri.fromParts("package", context.getPackageName(), null);
				intent.setData(uri);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		};
	}

	private View.OnClickListener googlePlayServiceSettingOnClickListener(){
		return new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				// Tries the store app first through the market scheme.
				intent.setData(Uri.parse(GOOGLE_PLAY_MARKET_URL + GOOGLE_PLAY_SERVICE_PACKAGE_NAME));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					context.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					intent.setData(Uri.parse(GOOGLE_PLAY_BROWSER_URL + GOOGLE_PLAY_SERVICE_PACKAGE_NAME));
					context.startActivity(intent);
				}
			}
		};
	}

	/**
	 * Caches the three child views of a row so rebinding a recycled view skips the lookups.
	 */
	static private class ViewHolder
	{
		ImageView settingIcon;
		TextView settingTitle;
		Button settingButton;
	}
}
