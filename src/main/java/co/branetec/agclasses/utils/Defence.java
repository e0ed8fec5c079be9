package co.branetec.agclasses.utils;

import android.content.Context;
import android.provider.Settings;
import android.util.Base64;

import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Date;

/**
 * The evaluation period and the licence check. The registration key is derived from the device
 * and the application type; an answer key is valid only as the vendor's signature of it, which
 * is checked here against the vendor's public key.
 */
public class Defence {

	public static final int EVALUATION_DAYS = 30;

	private static final String VENDOR_PUBLIC_KEY = "MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEet4kKtbiEKfdA3aw2uCjZ2lTlvVbjRnkrpYxWQ3Z8sO3kPtDbFKqYnhB78wXgQCcDDet9vjY5S13UvKmJA0Cdw==";

	private final Context context;

	public Defence(Context context) {
		this.context = context;
	}

	/**
	 * Sixteen hex digits in groups of four, the same for one device and type.
	 */
	public String getRegistrationKey(int applicationType) {
		String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			byte[] hash = md.digest((deviceId + ":" + context.getPackageName() + ":" + applicationType)
					.getBytes(Charset.forName("UTF-8")));
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < 8; i++) {
				if (i > 0 && i % 2 == 0)
					sb.append('-');
				sb.append(String.format("%02X", hash[i]));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	public boolean isKeyValid(String key, int applicationType) {
		if (key == null || key.trim().length() == 0)
			return false;
		try {
			PublicKey publicKey = KeyFactory.getInstance("EC").generatePublic(
					new X509EncodedKeySpec(Base64.decode(VENDOR_PUBLIC_KEY, Base64.DEFAULT)));
			Signature signature = Signature.getInstance("SHA256withECDSA");
			signature.initVerify(publicKey);
			signature.update(getRegistrationKey(applicationType).getBytes(Charset.forName("UTF-8")));
			return signature.verify(Base64.decode(key.trim(), Base64.DEFAULT));
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * True inside the evaluation period that began at startOfEvaluation, or with a valid key.
	 */
	public boolean allowToWork(int applicationType, Date startOfEvaluation, String key) {
		long days = (new Date().getTime() - startOfEvaluation.getTime()) / 86400000L;
		if (days >= 0 && days < EVALUATION_DAYS)
			return true;
		return isKeyValid(key, applicationType);
	}

	/**
	 * Without a valid key the number of approved documents a day is limited.
	 */
	public boolean isDocumentQuantityLimited(int applicationType, Date startOfEvaluation, String key) {
		return !isKeyValid(key, applicationType);
	}
}
