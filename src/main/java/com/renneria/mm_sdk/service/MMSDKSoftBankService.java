/*
 * IntentService that hands each intent to the shared SoftBankManager after setting this service as
 * its context. The receiver sends three service types here and copies the type onto the intent.
 */
package com.renneria.mm_sdk.service;

import android.app.IntentService;
import android.content.Intent;

import com.renneria.mm_sdk.service.impl.SoftBankManager;

public class MMSDKSoftBankService extends IntentService {

    private static final String TAG = "MMSDKSoftBankService";

    public MMSDKSoftBankService() {
        super(TAG);
    }

    public MMSDKSoftBankService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        SoftBankManager softBankManager = SoftBankManager.getInstance();
        // The context is reset for every intent, so the manager always refers to the current
        // service instance.
        softBankManager.setContext(this);
        softBankManager.handleIntent(intent);
    }

}
