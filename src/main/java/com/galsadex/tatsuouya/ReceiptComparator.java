/*
 * Comparator that orders receipts by b() in descending order, because it compares the right-hand
 * receipt's value against the left-hand one's.
 */
package com.galsadex.tatsuouya;

import java.util.Comparator;

import tv.ouya.console.api.Receipt;

class ReceiptComparator implements Comparator<Receipt> {
    final ReceiptsCallback owner;

    ReceiptComparator(ReceiptsCallback owner) {
        this.owner = owner;
    }

    public int compareReceipts(Receipt lhs, Receipt rhs) {
        return rhs.b().compareTo(lhs.b());
    }

    @Override
    public int compare(Receipt lhs, Receipt rhs) {
        return compareReceipts(lhs, rhs);
    }
}
