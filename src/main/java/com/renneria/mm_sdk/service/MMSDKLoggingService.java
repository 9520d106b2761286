/*
 * IntentService that passes each intent, which the receiver sends with the original type copied
 * onto it, to LoggingHelper on a worker thread.
 */
package com.renneria.mm_sdk.service;

import android.app.IntentService;
import android.content.Intent;

import com.renneria.mm_sdk.util.MMLog;
import com.renneria.mm_sdk.service.impl.LoggingHelper;

public class MMSDKLoggingService extends IntentService {

    public MMSDKLoggingService() {
        super("MMSDKLoggingService");
    }

    public MMSDKLoggingService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        MMLog.d("onHandleIntent().");
        MMLog.d("intent=" + intent);

        LoggingHelper.handleIntent(intent);
    }

}
