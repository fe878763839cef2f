/*
 * Broadcast receiver that makes its StoreActivity request receipts again on every intent it
 * receives; the activity registers it for account-login changes from onStart to onStop.
 */
package com.galsadex.tatsuouya;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class AccountsReceiver extends BroadcastReceiver {
    final StoreActivity activity;

    AccountsReceiver(StoreActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.fetchReceipts();
    }
}
