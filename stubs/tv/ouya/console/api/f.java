// Stand-in for the console's store library (tv.ouya.console.api), which no registry serves: not the real library,
// only the members that this game calls. See README.md.
package tv.ouya.console.api;

import android.util.Base64;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Reads the store's answers, each part signed by the store: {"data": Base64 JSON, "signature": Base64}. */
public class f {
    static final String SIGNATURE = "SHA256withRSA";
    static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

    /** The receipts of a receipts answer, each checked with the developer's public key. */
    public List<Receipt> a(JSONObject response, PublicKey publicKey)
            throws ParseException, JSONException, GeneralSecurityException, IOException {
        JSONArray signed = response.getJSONArray("receipts");
        SimpleDateFormat dates = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        List<Receipt> receipts = new ArrayList<Receipt>(signed.length());
        for (int i = 0; i < signed.length(); i++) {
            JSONObject receipt = verified(signed.getJSONObject(i), publicKey);
            receipts.add(new Receipt(receipt.getString("identifier"), dates.parse(receipt.getString("purchaseDate"))));
        }
        return receipts;
    }

    /** The uuid of the request that a purchase answer completes, checked with the developer's public key. */
    public String b(JSONObject response, PublicKey publicKey)
            throws JSONException, GeneralSecurityException, IOException {
        return verified(response, publicKey).getString("uuid");
    }

    private static JSONObject verified(JSONObject signed, PublicKey publicKey)
            throws JSONException, GeneralSecurityException, IOException {
        byte[] data = Base64.decode(signed.getString("data"), Base64.NO_WRAP);
        Signature signature = Signature.getInstance(SIGNATURE);
        signature.initVerify(publicKey);
        signature.update(data);
        if (!signature.verify(Base64.decode(signed.getString("signature"), Base64.NO_WRAP))) {
            throw new SignatureException("The store's signature does not match the public key");
        }
        return new JSONObject(new String(data, "UTF-8"));
    }
}
