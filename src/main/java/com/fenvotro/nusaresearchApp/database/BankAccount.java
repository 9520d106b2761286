/*
 * Loads the choice list registered under the bank-account key as soon as it is constructed.
 */
package com.fenvotro.nusaresearchApp.database;

import android.content.Context;

public class BankAccount extends JsonDataParser {

    public BankAccount(Context ctx) {
        super(ctx, DBJsonMapping.BANK_ACCOUNT);
        this.loadData();
    }
}
