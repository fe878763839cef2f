// Stand-in for the console's store library (tv.ouya.console.api), which no registry serves: not the real library,
// only the members that this game calls. See README.md.
package tv.ouya.console.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import java.security.PrivateKey;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The store. The stand-in logs each request under TAG and answers on the main thread, as the service does.
 * It answers unpaid: the gamer owns nothing and a purchase is refused, unless a test's own call hands it the
 * developer's private key to accept payment with. Its gamer lives as long as the application that set it up.
 */
public class g {
    static final String TAG = "store";
    static final int NOT_SIGNED_IN = 2000;
    static final int PURCHASE_FAILED = 2001;

    private static final g store = new g();

    private Context application;
    private PrivateKey paymentKey;
    boolean signedIn;
    String refused;
    private final List<JSONObject> bought = new ArrayList<JSONObject>();

    public static g a() {
        return store;
    }

    public void a(Context context, String developerId) {
        Log.d(TAG, "set up for " + developerId);
        if (context.getApplicationContext() != application) {
            application = context.getApplicationContext();
            paymentKey = null;
            signedIn = true;
            refused = null;
            bought.clear();
        }
    }

    public void b() {
        Log.d(TAG, "shut down");
    }

    public void a(List<Purchasable> purchasables, final n<? super ArrayList<Product>> listener) {
        Log.d(TAG, "products");
        final ArrayList<Product> products = new ArrayList<Product>();
        for (Purchasable purchasable : purchasables) {
            products.add(new Product(purchasable.identifier));
        }
        answer(() -> listener.a(products));
    }

    public void b(final n<b> listener) {
        Log.d(TAG, "gamer");
        if (signedIn) {
            answer(() -> listener.a(new b()));
        } else {
            answer(() -> listener.a(NOT_SIGNED_IN, "Not signed in", Bundle.EMPTY));
        }
    }

    public void a(final n<String> listener) {
        Log.d(TAG, "receipts");
        final String receipts = "{\"receipts\":" + new JSONArray(bought) + "}";
        answer(() -> listener.a(receipts));
    }

    public void a(Purchasable purchasable, final n<String> listener) {
        Log.d(TAG, "purchase " + purchasable.identifier);
        if (paymentKey == null) {
            refused = purchasable.identifier;
            answer(() -> listener.a(PURCHASE_FAILED, "Payment refused", Bundle.EMPTY));
            return;
        }
        try {
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, paymentKey);
            byte[] aesKey = rsa.doFinal(Base64.decode(purchasable.encryptedKey, Base64.NO_WRAP));
            Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
            aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"),
                    new IvParameterSpec(Base64.decode(purchasable.iv, Base64.NO_WRAP)));
            JSONObject request = new JSONObject(new String(
                    aes.doFinal(Base64.decode(purchasable.encryptedRequest, Base64.NO_WRAP)), "UTF-8"));
            String purchaseDate = new SimpleDateFormat(f.DATE_FORMAT, Locale.US).format(new Date());
            bought.add(signed(new JSONObject().put("identifier", request.getString("identifier"))
                    .put("purchaseDate", purchaseDate)));
            final String answer = signed(new JSONObject().put("uuid", request.getString("uuid"))).toString();
            answer(() -> listener.a(answer));
        } catch (final Exception e) {
            answer(() -> listener.a(PURCHASE_FAILED, e.toString(), Bundle.EMPTY));
        }
    }

    /** Test hook: the store accepts payment, signing its answers with the developer's private key. */
    public void acceptPaymentWith(PrivateKey developerKey) {
        paymentKey = developerKey;
    }

    /** Test hook: the gamer signs out. */
    public void signOut() {
        signedIn = false;
    }

    private JSONObject signed(JSONObject content) throws Exception {
        byte[] data = content.toString().getBytes("UTF-8");
        Signature signature = Signature.getInstance(f.SIGNATURE);
        signature.initSign(paymentKey);
        signature.update(data);
        return new JSONObject().put("data", Base64.encodeToString(data, Base64.NO_WRAP))
                .put("signature", Base64.encodeToString(signature.sign(), Base64.NO_WRAP));
    }

    private static void answer(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
