/*
 * Manages one EC signing key in the Android Keystore for fingerprint login. The key is named from
 * the current login cookie, so every lookup and signature targets the key of the account now
 * logged in. generateKey creates the key with an attestation challenge. getPublicKeyString and
 * getCertificateChainString export it, and signData signs server data with it. Each step catches
 * its own exceptions, logs them and returns null, false or an empty string, so a missing key or
 * store shows up as an empty result. isFingerprintReady combines a stored status, the switch
 * setting and whether the key exists.
 */
package com.iqiyi.passportsdk.thirdparty.keystore;

import android.app.KeyguardManager;
import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import com.iqiyi.passport.api.PassportClient;
import com.iqiyi.passportsdk.VipUtils;
import com.iqiyi.passportsdk.util.LogBuffer;
import com.iqiyi.passportsdk.util.PassportPrefs;

import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.security.auth.x500.X500Principal;

import org.json.JSONException;
import org.json.JSONObject;

public class KeystoreHelper {

    /**
     * Log tag used by every catch block in this class.
     */
    private static final String FINGER_TAG = "FingerSelfKeytoreHelper---->";

    /**
     * The Base64 challenge (no line wraps) becomes the attestation challenge embedded in the key's
     * certificate chain. Nothing is returned and failures are only logged, so callers learn
     * whether a key now exists through hasPrivateKey.
     */
    public static void generateKey(String challenge) {
        try {
            byte[] challenge_bytes = Base64.decode(challenge, Base64.NO_WRAP);
            Calendar notBefore = new GregorianCalendar();
            String alias = getKeyAlias();
            // Signing-only EC key with a SHA-256 digest. It can be used only within 300 seconds (5
            // * 60) after the user authenticates, and its certificate names the alias as subject
            // and is valid from now.
            KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(
                    alias,
                    KeyProperties.PURPOSE_SIGN)
                    .setUserAuthenticationRequired(true)
                    .setAttestationChallenge(challenge_bytes)
                    .setDigests(KeyProperties.DIGEST_SHA256)
                    .setCertificateSubject(new X500Principal("CN=" + alias))
                    .setCertificateSerialNumber(BigInteger.valueOf(1337))
                    .setUserAuthenticationValidityDurationSeconds(5 * 60)
                    .setCertificateNotBefore(notBefore.getTime());
            KeyGenParameterSpec keySpec = builder.build();
            KeyPairGenerator generator
                    = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, "AndroidKeyStore");
            generator.initialize(keySpec);
            generator.generateKeyPair();

        } catch (Exception e) {
            LogBuffer.log(FINGER_TAG, e.getMessage());
        }

    }

    /**
     * Returns the loaded store, or null when loading fails. Callers use it inside their own try
     * blocks, so a null store ends as a caught exception and an empty result.
     */
    private static KeyStore loadKeyStore() {
        KeyStore keyStore = null;
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            // The store must be loaded before entries can be read, and AndroidKeyStore takes no
            // input stream.
            keyStore.load(null);
        } catch (Exception e) {
            LogBuffer.log(FINGER_TAG, e.getMessage());
            keyStore = null;
        }
        return keyStore;
    }

    /**
     * True only when the lock screen has a PIN, pattern or password. Any failure, including a
     * missing context, yields false.
     */
    public static boolean isDeviceSecure() {
        boolean isSecure = false;
        try {
            Context context = PassportClient.getContext();
            KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            isSecure = km.isDeviceSecure();
        } catch (Exception e) {
            LogBuffer.log(FINGER_TAG, e.getMessage());
        }
        return isSecure;
    }


    /**
     * Null when there is no private-key entry for the current alias. Used only to initialize
     * signing.
     */
    private static PrivateKey getPrivateKey() {
        PrivateKey privateKey = null;
        try {
            KeyStore.PrivateKeyEntry keyEntry = getPrivateKeyEntry();
            if (keyEntry != null) {
                privateKey = keyEntry.getPrivateKey();
            }
        } catch (Exception e) {
            LogBuffer.log(FINGER_TAG, e.getMessage());
        }
        return privateKey;
    }


    /**
     * Gives the Base64 (no wrap) encoded public key taken from the key's certificate. Returns an
     * empty string when no key exists, because the null certificate throws and the catch handles
     * it.
     */
    public static String getPublicKeyString() {
        String publicString = "";
        try {
            Certificate certificate = getCertificate();
            PublicKey publicKey = certificate.getPublicKey();
            publicString = encodeBase64(publicKey.getEncoded());
        } catch (Exception e) {
            LogBuffer.log(FINGER_TAG, e.getMessage());
        }
        return publicString;
    }


    private static String encodeBase64(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }


    /**
     * getPrivateKeyEntry returns null when no key exists, so the chained call throws and the catch
     * turns that into a null certificate.
     */
    private static Certificate getCertificate() {
        Certificate certificate = null;
        try {
            certificate = getPrivateKeyEntry().getCertificate();
        } catch (Exception e) {
            LogBuffer.log(FINGER_TAG, e.getMessage());
        }
        return certificate;
    }


    /**
     * Looks up the current alias with no protection parameter. Returns null for a missing entry, a
     * non-private-key entry or a store that failed to load.
     */
    private static KeyStore.PrivateKeyEntry getPrivateKeyEntry() {
        KeyStore.PrivateKeyEntry privateKeyEntry = null;
        try {
            String alias = getKeyAlias();
            KeyStore.Entry entry = loadKeyStore().getEntry(alias, null);
            if (entry == null) {
                return null;
            }
            if (!(entry instanceof KeyStore.PrivateKeyEntry)) {
                return null;
            }
            privateKeyEntry = (KeyStore.PrivateKeyEntry) entry;
        } catch (Exception e) {
            LogBuffer.log(FINGER_TAG, e.getMessage());
        }
        return privateKeyEntry;
    }

    /**
     * The alias changes with the login cookie, so a key made under an earlier cookie is no longer
     * found. A null cookie yields the literal suffix "null".
     */
    private static String getKeyAlias() {
        return "IQIYI_FINGER_" + VipUtils.getCookie();
    }


    /**
     * Builds a JSON object keyed "0", "1", ... in chain order, each value a PEM-style block whose
     * body is one unwrapped Base64 line, then Base64-encodes the whole JSON text. A
     * two-certificate chain gives {"0":"-----BEGIN CERTIFICATE-----\n...","1":"..."} before the
     * outer encoding. A missing alias gives a null chain, so reading its length throws and the
     * result is empty.
     */
    public static String getCertificateChainString() {
        String chainString = "";
        try {
            KeyStore keyStore = loadKeyStore();
            String alias = getKeyAlias();
            Certificate[] certificates = keyStore.getCertificateChain(alias);
            JSONObject jsonObject = new JSONObject();
            for (int i = 0; i < certificates.length; i++) {
                Certificate certificate = certificates[i];
                try {
                    String encodeString = encodeBase64(certificate.getEncoded());
                    jsonObject.put(String.valueOf(i), "-----BEGIN CERTIFICATE-----\n" + encodeString + "\n-----END CERTIFICATE-----");
                } catch (JSONException e) {
                    LogBuffer.log(FINGER_TAG, e.getMessage());
                }
            }
            chainString = encodeBase64(jsonObject.toString().getBytes());
        } catch (Exception e) {
            LogBuffer.log(FINGER_TAG, e.getMessage());
        }
        return chainString;
    }


    /**
     * Input and output are both Base64 without wraps: the decoded bytes are signed with
     * SHA256withECDSA and the DER signature is encoded back. The key requires a user
     * authentication within the last 300 seconds, so signing otherwise fails and any failure
     * returns an empty string.
     */
    public static String signData(String data) {
        String signData = "";
        try {
            byte[] encodeBytes = Base64.decode(data, Base64.NO_WRAP);
            Signature s = getSignature();
            s.update(encodeBytes);
            byte[] bytes = s.sign();
            signData = encodeBase64(bytes);
        } catch (Exception e) {
            LogBuffer.log(FINGER_TAG, e.getMessage());
        }

        return signData;
    }

    /**
     * Returns null when the algorithm is unavailable. When initSign throws, for example with no
     * key or no recent authentication, the object is still returned uninitialized, and signing
     * with it throws.
     */
    public static Signature getSignature() {
        Signature s = null;
        try {
            s = Signature.getInstance("SHA256withECDSA");
            s.initSign(getPrivateKey());
        } catch (Exception e) {
            LogBuffer.log(FINGER_TAG, e.getMessage());
        }
        return s;
    }


    /**
     * 判断当前用户是否有keystore私钥
     */
    public static boolean hasPrivateKey() {
        // The lookup uses the alias from the current cookie, so this answers for the account now
        // logged in.
        KeyStore.PrivateKeyEntry privateKeyEntry = getPrivateKeyEntry();
        return privateKeyEntry != null;
    }

    /**
     * 云控状态为0时不可用，为1或2时可用；
     * 否则指纹开关已开但没有私钥时，自动关闭指纹登录
     */
    public static boolean isFingerprintReady() {
        // The stored status decides first; only values other than 0, 1 and 2 reach the local
        // switch and key check.
        int cloudFingerStatus = PassportPrefs.getFingerStatus();
        if (cloudFingerStatus == 0) {
            return false;
        }
        if (cloudFingerStatus == 1 || cloudFingerStatus == 2) {
            return true;
        }
        boolean hasFinger = PassportPrefs.isFingerSwitchOn();
        boolean hasPrivateKey = hasPrivateKey();
        // With status 3, the switch on and no key for the current alias, fingerprint login is
        // cleared and false is returned. With the key present, true is returned.
        if (hasFinger && !hasPrivateKey) {
            FingerprintLoginHelper.clearFingerLogin();
        }
        return hasFinger && hasPrivateKey;
    }

}
