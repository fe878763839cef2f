/*
 * Response listener for the gamer-UUID request started by StoreActivity.fetchGamerUuid: a
 * successful result is ignored, while an error is logged and handed to c.a along with a
 * GamerUuidRetryCallback, and a second message is logged when c.a returns false.
 */
package com.galsadex.tatsuouya;

import android.os.Bundle;

import tv.ouya.console.api.CancelIgnoringOuyaResponseListener;
import tv.ouya.console.api.b;
import tv.ouya.console.api.c;

class GamerUuidListener extends CancelIgnoringOuyaResponseListener<b> {
    final StoreActivity activity;

    GamerUuidListener(StoreActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void a(b gamer) {
    }

    @Override
    public void a(int errorCode, String errorMessage, Bundle errorBundle) {
        System.out.println("fetch gamer UUID error (code " + errorCode + ": " + errorMessage + ")");

        // The request code 2 matches the case in StoreActivity.onActivityResult that calls
        // fetchGamerUuid on RESULT_OK.
        if (!c.a(activity, errorCode, errorMessage, errorBundle, 2, new GamerUuidRetryCallback(this))) {
            System.out.println("Unable to fetch gamer UUID (error " + errorCode + ": " + errorMessage + ")");
        }
    }
}
