/*
 * Handles the reply to one purchase request sent by StoreActivity.sendPurchaseRequest for the
 * product this callback was built with. The reply JSON goes through f's b with the activity's
 * publicKey, and the returned string is removed from pendingPurchases; the purchase is accepted
 * only if that entry exists and its a() equals the requested product's a(). Acceptance sets
 * activity.purchased and requests receipts again, while checked failures go to this class's own
 * error method with code 3004.
 */
package com.galsadex.tatsuouya;

import android.os.Bundle;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

import tv.ouya.console.api.Product;
import tv.ouya.console.api.f;
import tv.ouya.console.api.n;

class PurchaseCallback implements n<String> {
    final StoreActivity activity;
    private Product product;

    PurchaseCallback(StoreActivity activity, Product product) {
        super();
        this.activity = activity;
        this.product = product;
    }

    @Override
    public void a(String responseJson) {
        try {
            if (false) {
                // Keeps the ParseException handler below compilable
                throw (ParseException) null;
            }
            f parser = new f();
            JSONObject json = new JSONObject(responseJson);
            String uuid = parser.b(json, activity.publicKey);

            Product match = null;
            synchronized (activity.pendingPurchases) {
                // Removing the entry instead of reading it means a second reply with the same uuid
                // finds nothing and is rejected.
                match = (Product) activity.pendingPurchases.remove(uuid);
            }
            if (match == null || !match.a().equals(product.a())) {
                a(3004, "Purchased product is not the same as purchase request product", Bundle.EMPTY);
                return;
            }
            else {
                activity.purchased = true;
            }
        } catch (ParseException e) {
            a(3004, e.getMessage(), Bundle.EMPTY);
        } catch (JSONException e) {
            a(3004, e.getMessage(), Bundle.EMPTY);
            return;
        } catch (IOException e) {
            a(3004, e.getMessage(), Bundle.EMPTY);
            return;
        } catch (GeneralSecurityException e) {
            a(3004, e.getMessage(), Bundle.EMPTY);
            return;
        }
        activity.fetchReceipts();
    }

    @Override
    public void a(int errorCode, String errorMessage, Bundle optionalData) {
    }

    @Override
    public void a() {
    }
}
