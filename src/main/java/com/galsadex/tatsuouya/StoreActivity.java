/*
 * Activity that runs the in-app store flow for one purchasable, "fullTatsuGame". It requests
 * product and receipt lists through g.a(), and callback classes store the results in products and
 * receipts. sendPurchaseRequest records a random uuid in pendingPurchases, encrypts the request
 * with AES, wraps the AES key with the RSA publicKey, and hands the request off with a
 * PurchaseCallback, which matches the reply and triggers a receipt refresh. ReceiptsCallback then
 * calls updatePurchaseState, which sets the volatile purchased and receiptsLoaded flags. Saved
 * instance state carries both lists across re-creation.
 */
package com.galsadex.tatsuouya;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.KeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

import tv.ouya.console.api.Product;
import tv.ouya.console.api.Purchasable;
import tv.ouya.console.api.Receipt;
import tv.ouya.console.api.d;
import tv.ouya.console.api.g;
import tv.ouya.console.api.m;

public class StoreActivity extends Activity {
    /**
     * Product list from fetchProducts or restored state; it is null until one of them supplies it,
     * which hasProducts and requestFullGamePurchase check.
     */
    List products;
    /**
     * Receipt list set by ReceiptsCallback or restored state; it stays null until then, which
     * unlockIfNoReceipts relies on.
     */
    List receipts;

    /**
     * Response callbacks write these flags and other code reads them, so volatile makes each write
     * visible across threads.
     */
    public volatile boolean purchased = false;
    public volatile boolean receiptsLoaded = false;

    /**
     * The single purchasable requested by fetchProducts; its name matches the literal that
     * updatePurchaseState and requestFullGamePurchase test for.
     */
    public static final List PURCHASABLES = Arrays.asList(new Purchasable("fullTatsuGame"));

    /**
     * Maps the hex uuid of each outstanding purchase request to its Product; every access
     * synchronizes on the map, because sendPurchaseRequest adds entries and PurchaseCallback
     * removes them.
     */
    final Map pendingPurchases = new HashMap();

    private BroadcastReceiver accountsReceiver = new AccountsReceiver(this);

    /**
     * X.509-encoded RSA public key bytes, set in the static block and turned into publicKey in
     * onCreate.
     */
    private static final byte[] asByteArray;
    /**
     * Stays null if building the key in onCreate throws; it encrypts purchase requests and is also
     * passed to both reply parsers.
     */
    PublicKey publicKey;

    public StoreActivity() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityHolder.activity = this;
        ActivityHolder.storeActivity = this;

        d.a(this);
        d.a(false);
        g.a().a(this, "YOUR_DEVELOPER_ID");

        // Restores the lists written by onSaveInstanceState so re-creation does not have to fetch
        // products again; a missing key leaves that list null.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("Products")) {

                Parcelable[] products_saved = savedInstanceState.getParcelableArray("Products");

                products = new ArrayList(products_saved.length);

                for (Parcelable p : products_saved) {
                    this.products.add((Product) p);
                }
            }

            if (savedInstanceState.containsKey("Receipts")) {
                Parcelable[] receipts_saved = savedInstanceState.getParcelableArray("Receipts");

                receipts = new ArrayList(receipts_saved.length);

                for (Parcelable p : receipts_saved) {
                    receipts.add((Receipt) p);
                }
            }
        }

        // Products are fetched only when they were not restored, while receipts are fetched on
        // every onStart.
        if (products == null) {
            fetchProducts();
        }

        try {
            KeySpec ks = new X509EncodedKeySpec(asByteArray);
            KeyFactory kf = KeyFactory.getInstance("RSA");

            publicKey = kf.generatePublic(ks);
        } catch (Exception e) {
            System.out.println("Unable to create encryption key: " + e);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        fetchReceipts();

        IntentFilter filter = new IntentFilter();
        filter.addAction("android.accounts.LOGIN_ACCOUNTS_CHANGED");
        registerReceiver(accountsReceiver, filter);
    }

    @Override
    public void onStop() {
        // This call must pair with the registration in onStart, because Android throws
        // IllegalArgumentException when asked to unregister a receiver that is not registered.
        unregisterReceiver(accountsReceiver);

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        g.a().b();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        d.a(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only successful results do anything: code 1 resumes a purchase, code 2 retries the
        // gamer-UUID request, and other codes are ignored.
        if (resultCode == RESULT_OK) {
            // Successfully returned
            switch (requestCode) {
                case 1: {
                    checkPurchaseResult();
                    break;
                }
                case 2: {
                    fetchGamerUuid();
                    break;
                }
            }
        }
    }

    private void checkPurchaseResult() {
        // m.a gives an identifier or null; on null nothing happens, otherwise the first product
        // whose a() equals the identifier is sent again as a purchase request.
        String identifier = m.a(this);
        if (identifier != null) {
            try {
                for (Object o : products) {
                    Product p = (Product) o;
                    if (identifier.equals(p.a())) {
                        sendPurchaseRequest(p);
                        break;
                    }
                }
            } catch (Exception e) {
                System.out.println("Error during purchase request: " + e);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        if (products != null) {
            // toArray fills a Parcelable array, so every element must be Parcelable or an
            // ArrayStoreException is thrown; onCreate casts them back to Product and Receipt.
            Parcelable[] ret_products = new Parcelable[products.size()];
            products.toArray(ret_products);
            savedInstanceState.putParcelableArray("Products", ret_products);
        }

        if (receipts != null) {
            Parcelable[] ret_receipts = new Parcelable[receipts.size()];
            receipts.toArray(ret_receipts);

            savedInstanceState.putParcelableArray("Receipts", ret_receipts);
        }
    }

    final void fetchProducts() {
        g.a().a(PURCHASABLES, new ProductsListener(this));
    }

    final void fetchGamerUuid() {
        g.a().b(new GamerUuidListener(this));
    }

    final void fetchReceipts() {
        g.a().a(new ReceiptsCallback(this));
    }

    public void sendPurchaseRequest(Product product)
            throws UnsupportedEncodingException,
            InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException,
            NoSuchProviderException,
            BadPaddingException,
            IllegalBlockSizeException,
            NoSuchPaddingException,
            JSONException {

        SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");

        // Cleared so that readers of receiptsLoaded wait for the receipt refresh that follows a
        // matched purchase.
        receiptsLoaded = false;

        // Long.toHexString treats the value as unsigned, so the uuid is 1 to 16 lowercase hex
        // digits: 255 gives ff, and -1 gives sixteen f's.
        String uuid = Long.toHexString(sr.nextLong());
        JSONObject request = new JSONObject();
        request.put("uuid", uuid);
        request.put("identifier", product.a());
        request.put("testing", "true"); // enable test mode
        String jsonRequest = request.toString();

        // Create a new AES key
        byte[] aesKey = new byte[16];
        sr.nextBytes(aesKey);
        SecretKeySpec aesSpec = new SecretKeySpec(aesKey, "AES");

        // Create a new IV
        byte[] iv = new byte[16];
        // CBC needs a 16-byte IV, one AES block, which is sent in plain Base64 beside the
        // ciphertext.
        sr.nextBytes(iv);
        IvParameterSpec ivSpec = new IvParameterSpec(iv);

        // Encrypt the request with the new AES key and IV
        Cipher aesCipher = Cipher.getInstance("AES/CBC/PKCS5Padding", "BC");
        aesCipher.init(Cipher.ENCRYPT_MODE, aesSpec, ivSpec);
        // PKCS5 padding rounds up to the next 16-byte block and adds a full block when the length
        // is already a multiple: a 70-byte request gives 80 bytes, and a 64-byte one also gives
        // 80.
        byte[] encryptedRequest = aesCipher.doFinal(jsonRequest.getBytes("UTF-8"));

        // Encrypt the AES key with the public key
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "BC");
        // RSA with PKCS1 padding wraps the 16-byte AES key; the output is as long as the key
        // modulus, 256 bytes for a 2048-bit key.
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        byte[] encryptedKey = cipher.doFinal(aesKey);

        Purchasable purchaseRequest = new Purchasable(
                product.a(),
                Base64.encodeToString(encryptedKey, Base64.NO_WRAP),
                Base64.encodeToString(iv, Base64.NO_WRAP),
                Base64.encodeToString(encryptedRequest, Base64.NO_WRAP));

        // The entry is added before the request goes out, so PurchaseCallback can find it however
        // quickly the reply arrives.
        synchronized (pendingPurchases) {
            pendingPurchases.put(uuid, product);
        }

        g.a().a(purchaseRequest, new PurchaseCallback(this, product));
    }

    protected void updatePurchaseState() {
        // See if we've already purchased.
        boolean purchased = false;

        // Called by ReceiptsCallback right after receipts is assigned; the first receipt whose a()
        // equals fullTatsuGame sets the result.
        for (Object o : receipts) {
            Receipt r = (Receipt) o;
            if (r.a().equals("fullTatsuGame")) {
                purchased = true;
                break;
            }
        }

        // The local result replaces the field, so it can become false. Writing purchased before
        // receiptsLoaded means a thread that sees receiptsLoaded true also sees the new purchased
        // value.
        this.purchased = purchased;
        this.receiptsLoaded = true;
    }

    public boolean hasProducts() {
        return (products != null);
    }

    public void requestFullGamePurchase() {
        // Does nothing when the game is already purchased or products has not arrived; only the
        // first matching product is tried, and a failure is only logged.
        if (!purchased && (products != null)) {
            for (Object o : products) {
                Product p = (Product) o;
                if (p.a().equals("fullTatsuGame")) {
                    try {
                        sendPurchaseRequest(p);
                    }
                    catch (GeneralSecurityException e) {
                        System.out.println("requestPurchase GeneralSecurityException: " + e);
                    }
                    catch (JSONException e) {
                        System.out.println("requestPurchase JSONException: " + e);
                    }
                    catch (UnsupportedEncodingException e) {
                        System.out.println("requestPurchase UnsupportedCodingException: " + e);
                    }
                    break;
                }
            }
        }
    }

    public void unlockIfNoReceipts() {
        // Unlock the game when no receipts were loaded
        if (receipts == null) {
            // Only a null list unlocks; a loaded but empty list leaves purchased unchanged.
            purchased = true;
        }
    }

    static {
        // X.509-encoded RSA public key (placeholder)
        asByteArray = new byte[]{};
    }
}
