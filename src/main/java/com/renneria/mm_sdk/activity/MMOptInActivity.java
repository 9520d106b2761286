/*
 * Shows a list of opt-in items fetched from the network, lets the user change them through
 * OptInAdapter, and submits the chosen settings. onCreate wires the buttons and adapter, then
 * fetchOptInList shows a progress dialog and fills the adapter, with a blank separator item before
 * each new group. The single progress dialog field is shared by fetch and submit; each run
 * replaces any open dialog and the callbacks dismiss it. The back key and both buttons do nothing
 * until the adapter has items, and every call to finish also notifies SdkCore.
 */
package com.renneria.mm_sdk.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.renneria.mm_sdk.R;
import com.renneria.mm_sdk.adapter.OptInAdapter;
import com.renneria.mm_sdk.common.SdkCore;
import com.renneria.mm_sdk.network.api.OptInFetchApi;
import com.renneria.mm_sdk.network.api.OptInSubmitApi;
import com.renneria.mm_sdk.network.api.callback.ApiCallback;
import com.renneria.mm_sdk.network.model.optin.OptInItem;
import com.renneria.mm_sdk.network.model.optin.OptInListResponse;
import com.renneria.mm_sdk.network.model.optin.OptInSetting;
import com.renneria.mm_sdk.util.DialogHelper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class MMOptInActivity extends Activity implements View.OnClickListener {

	OptInAdapter adapter;
	private Dialog progressDialog;

	/**
	 * Builds a new list with an empty OptInItem before the first item and before each item whose
	 * group index differs from the one just before it. For example, groups 0,0,1 give [sep, a, b,
	 * sep, c]. Only neighbours are compared, so groups 0,1,0 get three separators.
	 */
	private List<OptInItem> insertSeparators(final List<OptInItem> originals) {

		final List<OptInItem> result = new ArrayList<>();

		String previousGroup = "-1";

		for (int i = 0; i < originals.size(); i++) {
			final OptInItem originalItem = originals.get(i);
			if (!originalItem.getGroupIndex().equals(previousGroup)) {
				// グループインデックスが直前のインデックスと異なる場合、
				// セパレータを挿入
				result.add(new OptInItem());
				previousGroup = originalItem.getGroupIndex();
			}
			result.add(originalItem);
		}

		return result;

	}

	final void fetchOptInList() {

		showProgressDialog();

		// onError reposts to the main looper before touching dialogs, while onResult updates the
		// dialog and adapter without reposting.
		new OptInFetchApi("").execute(new ApiCallback<OptInListResponse>() {

			@Override
			public void onError(final Throwable error) {
				new Handler(Looper.getMainLooper()).post(() -> {
					// Skips UI work once the activity is destroyed, since its window may be gone.
					if (isDestroyed()) return;

					dismissProgressDialog();

					showNetworkErrorDialog(new DialogHelper.DialogButtonListener() {

						@Override
						public void onPositiveClick(final DialogInterface dialog, final int which) {
							// Retry reruns the whole fetch, which opens a fresh progress dialog.
							fetchOptInList();
						}

						@Override
						public void onNegativeClick(final DialogInterface dialog, final int which) {
							finish();
						}
					});

				});
			}

			@Override
			public void onResult(final OptInListResponse response) {
				if (isDestroyed()) return;

				dismissProgressDialog();

				final List<OptInItem> items = response.getItems();

				// With no items there is nothing to show, so a one-button dialog closes the
				// screen.
				if (items.isEmpty()) {
					showTermsErrorDialog();
					return;
				}

				final List<OptInItem> itemsWithSeparator = insertSeparators(items);

				adapter.setItems(itemsWithSeparator);

				adapter.notifyDataSetChanged();

			}
		});

	}

	private void showNetworkErrorDialog(final DialogHelper.DialogButtonListener listener) {
		DialogHelper.showTwoButtonDialog(this, getString(R.string.mm_dialog_network_error_message),
				getString(R.string.mm_dialog_button_retry), getString(R.string.mm_dialog_button_close), listener);
	}

	private void showProgressDialog() {

		// Dismissing first keeps at most one progress dialog alive before the field is
		// overwritten.
		if ((progressDialog != null) && progressDialog.isShowing()) {
			dismissProgressDialog();
		}

		progressDialog = new Dialog(this, R.style.ProgressDialog);

		final View view = View.inflate(this, R.layout.progres_dialog, null);

		// The dialog ignores outside touches and the back key, so only dismissProgressDialog
		// closes it.
		progressDialog.setCanceledOnTouchOutside(false);

		progressDialog.setCancelable(false);

		progressDialog.setContentView(view);

		progressDialog.show();

	}

	final void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Clearing the field makes later calls harmless, for example from both a callback and
			// onDestroy.
			progressDialog = null;
		}
	}

	final void submitOptIn() {

		showProgressDialog();

		// The settings are read from the adapter when submit starts, and a retry reads them again.
		final List<OptInSetting> settings = adapter.getSettings();

		new OptInSubmitApi("").execute(settings, new ApiCallback<Response<Void>>() {

			@Override
			public void onError(final Throwable error) {
				new Handler(Looper.getMainLooper()).post(() -> {
					if (isDestroyed()) return;
					dismissProgressDialog();

					showNetworkErrorDialog(new DialogHelper.DialogButtonListener() {

						@Override
						public void onPositiveClick(final DialogInterface dialog, final int which) {
							submitOptIn();
						}

						@Override
						public void onNegativeClick(final DialogInterface dialog, final int which) {
						}
					});

				});

			}

			@Override
			public void onResult(final Response<Void> result) {
				dismissProgressDialog();
				finish();
			}
		});

	}

	private void showDiscardDialog() {

		DialogHelper.showTwoButtonDialog(this, getString(R.string.mm_dialog_terms_discarding_message),
				getString(R.string.mm_dialog_button_discarding), getString(R.string.mm_dialog_button_cancel),
				new DialogHelper.DialogButtonListener() {

					@Override
					public void onPositiveClick(final DialogInterface dialog, final int id) {
						finish();
					}

					@Override
					public void onNegativeClick(final DialogInterface dialog, final int id) {

					}
				});

	}

	final void showTermsErrorDialog() {
		DialogHelper.showOneButtonDialog(this, getString(R.string.mm_dialog_terms_error_message), getString(R.string.mm_dialog_button_yes),
				(dialog, which) -> finish());
	}

	@Override
	public boolean dispatchKeyEvent(final KeyEvent event) {

		// Handles only the key-down of Back. Returning true consumes it, so Back never closes the
		// screen directly, even before items load.
		if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {

			if (adapter.hasItems()) {
				showDiscardDialog();
			}

			return true;

		}

		return super.dispatchKeyEvent(event);
	}

	@Override
	public void finish() {
		super.finish();
		// Runs after super.finish, so every finish call from the dialogs and callbacks here
		// reaches SdkCore.
		SdkCore.onOptInActivityFinished();
	}

	@Override
	public void onClick(final View v) {

		// Clicks are ignored until the list has loaded.
		if (!adapter.hasItems()) {
			return;
		}

		if (v.getId() == R.id.opt_in_setting_complete_button) {
			submitOptIn();
		} else if (v.getId() == R.id.opt_in_back_button) {
			showDiscardDialog();
		}

	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mmsdk_activity_opt_in);

		findViewById(R.id.opt_in_setting_complete_button).setOnClickListener(this);
		findViewById(R.id.opt_in_back_button).setOnClickListener(this);

		final ListView optInListView = findViewById(R.id.opt_in_list_view);
		adapter = new OptInAdapter(this);

		optInListView.setAdapter(adapter);

		adapter.notifyDataSetChanged();

		// Starts loading only after the adapter exists, because the result callback writes to it.
		fetchOptInList();

	}

	@Override
	protected void onDestroy() {
		// Dismissed before super.onDestroy so no dialog outlives the activity window.
		dismissProgressDialog();
		super.onDestroy();
	}
}
