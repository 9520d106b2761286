/*
 * IntentService that passes each intent to the static LogTypeChecker.check on its worker thread.
 */
package com.renneria.mm_sdk.service;

import android.app.IntentService;
import android.content.Intent;

import com.renneria.mm_sdk.service.impl.LogTypeChecker;

public class MMSDKStartingLogTypeCheckService extends IntentService {

    private static final String TAG = "MMSDKStartingLogTypeCheckService";

    public MMSDKStartingLogTypeCheckService() {
        super(TAG);
    }

    public MMSDKStartingLogTypeCheckService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        LogTypeChecker.check(intent);
    }

}
