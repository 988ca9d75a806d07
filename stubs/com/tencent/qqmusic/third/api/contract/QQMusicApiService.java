/*
 * Stand-in for the music app's API service (another app, not part of this project): the binder
 * its "com.tencent.qqmusic.third.api.QQMusicApiService" answers with. The host's side (a test or
 * a run) registers it for bindService. "hi" answers code 0. "requestAuth" decrypts the caller's
 * encryptString with the music app's private key and answers, through the callback, code 0 and
 * an encryptString that holds, encrypted with the caller's public key, the JSON with openId,
 * openToken, expireTime, a nonce and sign, the music app's signature over the nonce. A user who
 * has not logged in to the music app gets code 7.
 */
package com.tencent.qqmusic.third.api.contract;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Base64;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class QQMusicApiService extends IQQMusicApi.Stub {
	public static final int CODE_OK = 0;
	public static final int CODE_DECRYPT_FAILED = 3;
	public static final int CODE_NOT_LOGGED_IN = 7;

	private static final String MUSIC_PRIVATE_KEY = "MIICdwIBADANBgkqhkiG9w0BAQEFAASCAmEwggJdAgEAAoGBAN74QL2ZQaEwLz1DV9qdjlS4HizI5ow/5NFl7dDQ/h+63x/fFdPRAbtA9If/s+6Vqz0gssP4d/szSfCRHIcmPLyCb/Tu5Z86/l1QOUsko4045/gQFpKca8g+EOhzX2fPNAIvPj2foHv1cRGJL3BNxnUM2cybXoymSUq5QJpzZVHJAgMBAAECgYEAwA+PlMHiqnna9yZ/Eq0M4SUHuQQEs2KGM2ldhLXBcIuDjuyW3LH4j9fPyyYTU7xQmIMF+ZCZqSPw2OvmavQg85RjJKdcvoUaSHt8c0po8eqWLfo9fbuAAZ3rS7J9HxB9TpUlq61GRCozbZK8fzDkRLQa/ntOYqrbRdkD43M4fEECQQD5GkDgmHYd6oulUhqhkfQXkw/eHbctotWugsBW+JklN442wxI5AU51+IF7a8ihvxUX/0ulBTi/QTYmWYbW2st9AkEA5STCP2FJZKbGxqboy1pRMRzIDOp5CmmMPxErZ3n5NiWY33vo1Zt9KeQ9F8kyZSSSZnF3KBniuciJAjvbjAQ5PQJBAK0Iw5A/16yoRCCui7k3/WpyyU7tLVUSC4SRZrIDNb5YfP0lO/9FHQ9tc+Qb1t4kMa7ds9oJaoXP8qFpBvUwPrECQDdS069Xvs+VUKK/w67tRHMWHtq3dbfk2d6UN6WJFnlTRICYuxNvsh1+JJ3sjsVKuioPtRQyg8IVP7cRWqWIk4UCQBoZNoxAy+7Ie3E9ExpqMbTSBT82xHxQVGYD5achqojB2L2c5A+X5GAHhlYThb/Ro1hzC2fr9/TybFhfHZWnH9g=";
	private static final String CALLER_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDRf/102IrT6QOmVv0/SbRgWplk2hVmQKOuEpgzaLnUeNh4tX7a94qklZ1ufGQbb3D7RONtD/t0xFW39Gi6O/6FlUuineN05weagfHlKxzOiOi/19OPtD72ju/zH/Bzx+AK6UgVJHzWPc1Z3W5fzCHlHvi0ykBFOgqi6qJdl+X4xQIDAQAB";
	private static final String CIPHER = "RSA/ECB/PKCS1Padding";

	/** Whether the user has logged in to the music app. */
	public boolean userLoggedIn = false;
	public String openId = "openid-" + Long.toHexString(new SecureRandom().nextLong());

	@Override
	public Bundle execute(String action, Bundle params) {
		Bundle result = new Bundle();
		result.putInt("code", "hi".equals(action) ? CODE_OK : -1);
		return result;
	}

	@Override
	public void executeAsync(String action, Bundle params, IQQMusicApiCallback callback) throws RemoteException {
		Bundle result = new Bundle();
		if (!"requestAuth".equals(action)) {
			result.putInt("code", -1);
		} else if (!userLoggedIn) {
			result.putInt("code", CODE_NOT_LOGGED_IN);
		} else {
			try {
				Cipher cipher = Cipher.getInstance(CIPHER);
				cipher.init(Cipher.DECRYPT_MODE, musicKey());
				byte[] caller = Base64.decode(params.getString("encryptString"), Base64.NO_WRAP);
				for (int offset = 0; offset < caller.length; offset += 128) {
					cipher.doFinal(caller, offset, Math.min(128, caller.length - offset));
				}
			} catch (Exception e) {
				result.putInt("code", CODE_DECRYPT_FAILED);
				callback.onReturn(result);
				return;
			}
			try {
				String nonce = Long.toHexString(new SecureRandom().nextLong());
				JSONObject grant = new JSONObject();
				grant.put("openId", openId);
				grant.put("openToken", Long.toHexString(new SecureRandom().nextLong()));
				grant.put("expireTime", String.valueOf(System.currentTimeMillis() / 1000 + 7200));
				grant.put("nonce", nonce);
				grant.put("sign", sign(nonce));
				Cipher cipher = Cipher.getInstance(CIPHER);
				cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(
						new X509EncodedKeySpec(Base64.decode(CALLER_PUBLIC_KEY, Base64.NO_WRAP))));
				byte[] plain = grant.toString().getBytes(StandardCharsets.UTF_8);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				for (int offset = 0; offset < plain.length; offset += 117) {
					out.write(cipher.doFinal(plain, offset, Math.min(117, plain.length - offset)));
				}
				result.putInt("code", CODE_OK);
				result.putString("encryptString", Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
			} catch (Exception e) {
				throw new RemoteException(e.toString());
			}
		}
		callback.onReturn(result);
	}

	/** The music app's signature (SHA256withRSA, Base64) over the nonce. */
	protected String sign(String nonce) throws Exception {
		Signature signer = Signature.getInstance("SHA256withRSA");
		signer.initSign(musicKey());
		signer.update(nonce.getBytes(StandardCharsets.UTF_8));
		return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
	}

	private static PrivateKey musicKey() throws Exception {
		return KeyFactory.getInstance("RSA").generatePrivate(
				new PKCS8EncodedKeySpec(Base64.decode(MUSIC_PRIVATE_KEY, Base64.NO_WRAP)));
	}
}
