// Stand-in for the console's store library (tv.ouya.console.api), which no registry serves: not the real library,
// only the members that this game calls. See README.md.
package tv.ouya.console.api;

/** A product to ask about, or an encrypted purchase request for it (Base64 key, IV and request). */
public class Purchasable {
    final String identifier;
    final String encryptedKey;
    final String iv;
    final String encryptedRequest;

    public Purchasable(String identifier) {
        this(identifier, null, null, null);
    }

    public Purchasable(String identifier, String encryptedKey, String iv, String encryptedRequest) {
        this.identifier = identifier;
        this.encryptedKey = encryptedKey;
        this.iv = iv;
        this.encryptedRequest = encryptedRequest;
    }
}
