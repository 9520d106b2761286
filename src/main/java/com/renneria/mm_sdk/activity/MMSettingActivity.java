/*
 * Shows a settings screen with a back button that closes it and a list backed by
 * SettingListAdapter.
 */
package com.renneria.mm_sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.ListView;

import com.renneria.mm_sdk.R;
import com.renneria.mm_sdk.adapter.SettingListAdapter;

/**
 * メディエーテッドSDK設定選択画面
 *
 */
public class MMSettingActivity extends Activity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mmsdk_activity_setting);

        final ImageButton backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(v -> finish());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A new adapter is set on each onResume, so returning to this screen rebuilds the list.
        final ListView listView = findViewById(R.id.settingListView);
        final SettingListAdapter adapter = new SettingListAdapter(this);
        listView.setAdapter(adapter);
    }
}
