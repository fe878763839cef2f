/*
 * Listener for the product request sent by StoreActivity.fetchProducts: a result list replaces
 * activity.products, and an error is logged and the request is sent again.
 */
package com.galsadex.tatsuouya;

import android.os.Bundle;

import java.util.ArrayList;

import tv.ouya.console.api.CancelIgnoringOuyaResponseListener;

class ProductsListener extends CancelIgnoringOuyaResponseListener<ArrayList> {
    final StoreActivity activity;

    ProductsListener(StoreActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void a(ArrayList products) {
        // Update the product list
        activity.products = products;
    }

    @Override
    public void a(int errorCode, String errorMessage, Bundle errorBundle) {
        // Retry fetching the product list
        System.out.println("Could not fetch product information (error " + errorCode + ": " + errorMessage + ")");
        // Each error sends another request at once with no retry count, so a lasting failure keeps
        // re-requesting.
        activity.fetchProducts();
    }
}
