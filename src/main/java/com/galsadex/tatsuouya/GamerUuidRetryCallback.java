/*
 * Callback that GamerUuidListener passes to c.a: its success method starts a new gamer-UUID
 * request through the listener's activity, and its error and cancel methods only log.
 */
package com.galsadex.tatsuouya;

import android.os.Bundle;

import tv.ouya.console.api.n;

class GamerUuidRetryCallback implements n<Void> {
    final GamerUuidListener listener;

    GamerUuidRetryCallback(GamerUuidListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void a(Void ignore) {
        listener.activity.fetchGamerUuid();
    }

    @Override
    public void a(int errorCode, String errorMessage, Bundle errorBundle) {
        System.out.println("Unable to fetch gamer UUID (error " + errorCode + ": " + errorMessage + ")");
    }

    @Override
    public void a() {
        System.out.println("Unable to fetch gamer UUID");
    }
}
