/*
 * Robolectric tests drive StoreActivity through its lifecycle against the store singleton g.a(),
 * which logs each request under the "store" tag and posts every answer to the main looper, so a
 * test must call idle() before answers arrive. started() builds a set-up activity, paid() gives it
 * a fresh RSA key pair whose private half the store signs with, and storeRequests() reads the
 * logged requests in order. System.out is copied into a buffer around each test so that printed
 * errors can be asserted.
 */
package com.galsadex.tatsuouya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import tv.ouya.console.api.Product;
import tv.ouya.console.api.Receipt;
import tv.ouya.console.api.d;
import tv.ouya.console.api.g;

@RunWith(RobolectricTestRunner.class)
public class StoreActivityTest {
    /**
     * Sending this broadcast makes a live activity load its receipts again.
     */
    private static final String ACCOUNTS_CHANGED = "android.accounts.LOGIN_ACCOUNTS_CHANGED";

    /**
     * Collects everything printed during one test; a fresh buffer per test instance.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    /**
     * The real System.out, kept so output still reaches the console and can be put back after the
     * test.
     */
    private final PrintStream console = System.out;

    @Before
    public void capturePrinted() {
        // Each byte goes to both the console and the buffer; autoflush is on so nothing waits in
        // the PrintStream.
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                console.write(b);
                printed.write(b);
            }
        }, true));
    }

    @After
    public void restorePrinted() {
        // Without this, later tests would keep printing into this test's buffer.
        System.setOut(console);
    }

    @Test
    public void launcherStartsTheStore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Resolves the manifest's launcher entry and instantiates it by class name, so the cast
        // below fails unless the launcher is StoreActivity.
        Activity created = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().newActivity(
                getClass().getClassLoader(), launch.getComponent().getClassName(), launch);
        ActivityController.of(created, launch).setup();
        StoreActivity activity = (StoreActivity) created;

        assertSame(activity, ActivityHolder.activity);
        assertSame(activity, ActivityHolder.storeActivity);
        assertEquals("fullTatsuGame", ((Product) activity.products.get(0)).a());
        assertEquals(1, activity.products.size());
        // The store has no payment key yet, so its receipts answer carries an empty list.
        assertTrue(activity.receiptsLoaded);
        assertTrue(activity.receipts.isEmpty());
        assertFalse(activity.purchased);
        assertTrue(printed.toString().contains("Unable to create encryption key"));
    }

    @Test
    public void accountsChangeLoadsTheFullGameReceipt() {
        // One purchase leaves a signed receipt in the store; both flags are then cleared so only
        // the broadcast can set them again.
        StoreActivity activity = paid(started());
        activity.requestFullGamePurchase();
        idle();
        activity.purchased = false;
        activity.receiptsLoaded = false;

        activity.sendBroadcast(new Intent(ACCOUNTS_CHANGED));
        idle();

        assertTrue(activity.purchased);
        assertTrue(activity.receiptsLoaded);
    }

    @Test
    public void receiptsAreSortedNewestFirstAndMustBeSignedByTheStore() throws Exception {
        StoreActivity activity = paid(started());
        Product fullGame = (Product) activity.products.get(0);
        // The date format keeps milliseconds, so the 5 ms sleep gives the two receipts different
        // dates; in the same millisecond they would tie and after() would fail.
        activity.sendPurchaseRequest(fullGame);
        Thread.sleep(5);
        activity.sendPurchaseRequest(fullGame);
        idle();

        List receipts = activity.receipts;
        assertEquals(2, receipts.size());
        assertTrue(((Receipt) receipts.get(0)).b().after(((Receipt) receipts.get(1)).b()));

        // The receipts were signed with the paid key's private half, so checking them with an
        // unrelated public key fails, and the failure is expected to escape the looper as a
        // RuntimeException.
        activity.publicKey = newKeys().getPublic();
        activity.fetchReceipts();
        assertThrows(RuntimeException.class, this::idle);
    }

    @Test
    public void purchaseIsRefusedUntilTheStoreIsPaid() {
        StoreActivity activity = started();
        // With no public key the request never reaches the store's log.
        activity.requestFullGamePurchase();
        idle();
        assertFalse(activity.purchased);
        assertFalse(storeRequests().contains("purchase fullTatsuGame"));

        // With a key the request is sent, but the store holds no payment key, so it answers
        // PURCHASE_FAILED and remembers the refused identifier.
        activity.publicKey = newKeys().getPublic();
        activity.requestFullGamePurchase();
        idle();
        assertTrue(storeRequests().contains("purchase fullTatsuGame"));
        assertFalse(activity.purchased);
    }

    @Test
    public void paidPurchaseUnlocksTheFullGame() {
        StoreActivity activity = paid(started());
        activity.requestFullGamePurchase();
        idle();

        assertTrue(activity.purchased);
        assertEquals("fullTatsuGame", ((Receipt) activity.receipts.get(0)).a());
    }

    @Test
    public void answerToNoPendingRequestIsRejected() {
        StoreActivity activity = paid(started());
        activity.requestFullGamePurchase();
        // Clearing before idle means the signed answer's uuid matches no pending request when it
        // arrives.
        activity.pendingPurchases.clear();
        idle();

        assertFalse(activity.purchased);
    }

    @Test
    public void storeReturningResumesTheRefusedPurchase() {
        StoreActivity activity = started();
        KeyPair keys = newKeys();
        activity.publicKey = keys.getPublic();
        activity.requestFullGamePurchase();
        idle();
        // The store keeps the refused identifier and hands it out once; request code 1 with
        // RESULT_OK is expected to retry that purchase, now paid.
        g.a().acceptPaymentWith(keys.getPrivate());

        activity.onActivityResult(1, Activity.RESULT_OK, null);
        idle();

        assertTrue(activity.purchased);
    }

    @Test
    public void signInFetchesTheGamerAgain() {
        StoreActivity activity = started();
        // From here the store answers gamer requests with NOT_SIGNED_IN, which the sign-in helper
        // handles by signing in and calling back.
        g.a().signOut();

        activity.onActivityResult(2, Activity.RESULT_OK, null);
        idle();

        assertTrue(printed.toString().contains("fetch gamer UUID error"));
        assertFalse(printed.toString().contains("Unable to fetch gamer UUID"));
        // One gamer request from setup plus one after request code 2 makes exactly two.
        assertEquals(2, storeRequests().stream().filter("gamer"::equals).count());
    }

    @Test
    public void productsAndReceiptsSurviveRecreation() {
        ActivityController<StoreActivity> controller = Robolectric.buildActivity(StoreActivity.class).setup();
        StoreActivity activity = paid(controller.get());
        activity.requestFullGamePurchase();
        idle();
        Bundle saved = new Bundle();
        controller.saveInstanceState(saved);
        Parcel parcel = Parcel.obtain();
        // A real Parcel round trip proves Product and Receipt write and read back through their
        // CREATORs with this class loader.
        saved.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle restored = parcel.readBundle(getClass().getClassLoader());
        // Clearing the log means the check for no "products" request covers only the recreated
        // activity.
        ShadowLog.clear();

        StoreActivity recreated = Robolectric.buildActivity(StoreActivity.class).create(restored).get();

        assertEquals("fullTatsuGame", ((Product) recreated.products.get(0)).a());
        Receipt receipt = (Receipt) recreated.receipts.get(0);
        assertEquals("fullTatsuGame", receipt.a());
        // The purchase date survives as epoch milliseconds.
        assertEquals(((Receipt) activity.receipts.get(0)).b(), receipt.b());
        assertFalse(storeRequests().contains("products"));
    }

    @Test
    public void answersToTheEngine() {
        // Only create and an idle: products arrive and unlockIfNoReceipts unlocks the game.
        StoreActivity beforeReceipts = Robolectric.buildActivity(StoreActivity.class).create().get();
        idle();
        assertTrue(beforeReceipts.hasProducts());
        beforeReceipts.unlockIfNoReceipts();
        assertTrue(beforeReceipts.purchased);

        // After a full setup, where the unpaid store returns no receipts, the same call leaves the
        // game locked.
        StoreActivity afterReceipts = started();
        afterReceipts.unlockIfNoReceipts();
        assertFalse(afterReceipts.purchased);
    }

    @Test
    public void resumeStopAndDestroy() {
        ActivityController<StoreActivity> controller = Robolectric.buildActivity(StoreActivity.class).setup();
        controller.pause();
        // Logged while paused, so resume must be what logs "cursor hidden" as its last store
        // request.
        d.a(true);
        controller.resume();
        List<String> requests = storeRequests();
        assertEquals("cursor hidden", requests.get(requests.size() - 1));

        ShadowLog.clear();
        // The list equality below proves that pause, stop, a broadcast after stop and destroy log
        // nothing but "shut down".
        controller.pause().stop();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ACCOUNTS_CHANGED));
        idle();
        controller.destroy();

        assertEquals(List.of("shut down"), storeRequests());
    }

    private static StoreActivity started() {
        // setup() runs create, start and resume.
        return Robolectric.buildActivity(StoreActivity.class).setup().get();
    }

    /** The test's own developer keys: the activity checks with the public half, the store signs with the private. */
    private static StoreActivity paid(StoreActivity activity) {
        KeyPair keys = newKeys();
        activity.publicKey = keys.getPublic();
        g.a().acceptPaymentWith(keys.getPrivate());
        return activity;
    }

    private static KeyPair newKeys() {
        try {
            // 2048-bit RSA fits the store's RSA/ECB/PKCS1Padding key decryption and its
            // SHA256withRSA signatures; a failure becomes an AssertionError so callers need no
            // throws clause.
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static List<String> storeRequests() {
        List<String> requests = new ArrayList<String>();
        // "store" is the store's own log tag, so only its requests are read, in the order logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("store")) {
            requests.add(item.msg);
        }
        return requests;
    }

    private void idle() {
        // Runs every task posted to the main looper, including the store's answers posted through
        // its Handler.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
