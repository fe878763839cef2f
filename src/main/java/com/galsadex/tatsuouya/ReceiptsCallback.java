/*
 * Handles the receipts reply requested by StoreActivity.fetchReceipts: the JSON goes through f's a
 * with the activity's publicKey, and the resulting list is sorted by descending b() with
 * ReceiptComparator and stored as activity.receipts. updatePurchaseState then recomputes the
 * purchase flags. An error reply is logged and the request is repeated, and a cancel is ignored.
 */
package com.galsadex.tatsuouya;

import android.os.Bundle;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.text.ParseException;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tv.ouya.console.api.f;
import tv.ouya.console.api.n;

class ReceiptsCallback implements n<String> {
    final StoreActivity activity;

    ReceiptsCallback(StoreActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void a(String responseJson) {
        List receipts;
        f parser = new f();
        try {
            receipts = parser.a(new JSONObject(responseJson), activity.publicKey);
        } catch (ParseException e) {
            // Any checked parse or security failure is rethrown unchecked, so it leaves this
            // callback without updating receipts or the purchase flags.
            throw new RuntimeException(e);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        } catch (GeneralSecurityException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        // Sort the receipts in descending order
        Collections.sort(receipts, new ReceiptComparator(this));

        ((StoreActivity) activity).receipts = receipts;
        activity.updatePurchaseState();
    }

    @Override
    public void a(int errorCode, String errorMessage, Bundle errorBundle) {
        System.out.println("Request Receipts error (code " + errorCode + ": " + errorMessage + ")");
        activity.fetchReceipts();
    }

    @Override
    public void a() {
    }
}
