/*
 * Sign-in exchange with the music app using RSA with PKCS#1 padding. Keys are parsed from Base64
 * on every call, and nothing is cached. inBlocks is shared by both the encrypting and the
 * decrypting direction. Each public method catches every exception, logs it, and answers null or
 * false instead of throwing.
 */
package com.tencent.tmgp.qqx5.qqmusic.openid;

import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * The app's side of the music app's sign-in: what the app sends is encrypted with the music app's
 * public key, what the music app answers is encrypted with the app's public key and decrypted
 * here with the app's private key, and the music app's signature is checked with its public key.
 */
public class OpenIDHelper {
	private static final String QQ_MUSIC_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDe+EC9mUGhMC89Q1fanY5UuB4syOaMP+TRZe3Q0P4fut8f3xXT0QG7QPSH/7Pulas9ILLD+Hf7M0nwkRyHJjy8gm/07uWfOv5dUDlLJKONOOf4EBaSnGvIPhDoc19nzzQCLz49n6B79XERiS9wTcZ1DNnMm16MpklKuUCac2VRyQIDAQAB";
	private static final String APP_PRIVATE_KEY = "MIICeAIBADANBgkqhkiG9w0BAQEFAASCAmIwggJeAgHAWkRMRMQ//MOMndKkJ0CM/M2NnVGejXHkLPDDl12ObLGgudQ91Dz3eun4igKOeZ97LNbgyNkK160Q+6ACWcq6uVe5/xITY0Ha42XyM3cF2pEoPE3I5I/O66+2KfgT4/Bg4GJP1HtwGVXqyMB1tWlkju/XIaDj+ZOLXIL8TmMlfs2G0ftLAlTEUXQAnJZCyfpw/oI2Q03N0U0hLjz35+OqwMScyv1+kzT9LdlPuaNVXth/TSSuin8I0KmT5kBotlTUO4ihk2a4c9Q03CLG/0ISK4tIfG6y/u3daPxvQLc0rMfAJJk4LppBBaiSiZeFcyLtjQlcd4tstNhX09wGZ18/XKDSTNn8kz3ntFeincWYZGRxEfPD2iTzQ4UVeIvjkStaNMLg+xEolD04+1fJeHy2RBpHN7fqC7I9hhIZAXEQ4oRiEgdbXJr4nXHwoUfDUfJ7MeVP7YW/kQDiDTkhWw3sBdmYPE3ixSGW/Te6JPZCelPbbxy/ie6ogfUiPNP88zUTe98KeOL7QllMPSKS28GtYZIMoRXNLNSn/zVMB7FOEWeBZWV8c3UO8AVX3ramJiA1RsT77l5uFXEAp+ICVOoQdNQ4sBIC/Dna38AidBv1elRiCNPA9/NQFOPju/xO8T7r+NTYHNzqZ7iWEwr7Lotd54VxW83+VAPGp9O3x+UTrLG1l1ET+zr7n8um6Bcp2Fbi3IMKI74DEZI5NkGTY8VkFFEdIVjub/HP44H4mjcgLll2dOyLKGmN8ouh8JHhHxkBD9BHm7YepvsXYqGDTZwjeCt5m3eadBp2L7hL";
	private static final String CIPHER = "RSA/ECB/PKCS1Padding";

	/**
	 * Base64 of the text encrypted with the music app's public key, block by block where it is
	 * longer than one block. Null when encryption fails.
	 */
	public static String getEncryptString(String text) {
		try {
			// A null text throws inside the try and so returns null; an empty text runs no block
			// and encodes to an empty string.
			byte[] encrypted = inBlocks(Cipher.ENCRYPT_MODE, musicPublicKey(), text.getBytes(StandardCharsets.UTF_8));
			return Base64.encodeToString(encrypted, Base64.NO_WRAP);
		} catch (Exception e) {
			Log.e("qqx5", "OpenIDHelper.getEncryptString failed: " + e);
			return null;
		}
	}

	/**
	 * The music app's answer decrypted with the app's private key, or null when it can't be.
	 */
	public static String decryptQQMEncryptString(String encrypted) {
		try {
			PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(
					new PKCS8EncodedKeySpec(Base64.decode(APP_PRIVATE_KEY, Base64.NO_WRAP)));
			// The Base64 answer must decode to whole cipher blocks, each as long as the key's
			// modulus, or doFinal throws and null is returned.
			byte[] decrypted = inBlocks(Cipher.DECRYPT_MODE, key, Base64.decode(encrypted, Base64.NO_WRAP));
			return new String(decrypted, StandardCharsets.UTF_8);
		} catch (Exception e) {
			Log.e("qqx5", "OpenIDHelper.decryptQQMEncryptString failed: " + e);
			return null;
		}
	}

	/**
	 * True when sign (Base64) is the music app's SHA256withRSA signature over the nonce.
	 */
	public static boolean checkQMSign(String sign, String nonce) {
		// A null nonce or sign throws inside the try, so the caller gets false rather than an
		// exception.
		try {
			Signature verifier = Signature.getInstance("SHA256withRSA");
			verifier.initVerify(musicPublicKey());
			verifier.update(nonce.getBytes(StandardCharsets.UTF_8));
			return verifier.verify(Base64.decode(sign, Base64.NO_WRAP));
		} catch (Exception e) {
			Log.e("qqx5", "OpenIDHelper.checkQMSign failed: " + e);
			return false;
		}
	}

	private static PublicKey musicPublicKey() throws Exception {
		return KeyFactory.getInstance("RSA").generatePublic(
				new X509EncodedKeySpec(Base64.decode(QQ_MUSIC_PUBLIC_KEY, Base64.NO_WRAP)));
	}

	/** RSA works a block at a time; PKCS#1 padding takes 11 bytes of each block it encrypts. */
	private static byte[] inBlocks(int mode, Key key, byte[] input) throws Exception {
		Cipher cipher = Cipher.getInstance(CIPHER);
		cipher.init(mode, key);
		// When encrypting, each input slice is the modulus in bytes less the 11 padding bytes;
		// when decrypting, each slice is a whole cipher block. With a 1024-bit modulus that is 117
		// and 128 bytes. A 300-byte text is then encrypted as slices of 117, 117 and 66 bytes into
		// 384 bytes, and those 384 decrypt as three 128-byte blocks.
		int block = ((RSAKey) key).getModulus().bitLength() / 8 - (mode == Cipher.ENCRYPT_MODE ? 11 : 0);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int offset = 0; offset < input.length; offset += block) {
			// Each doFinal resets the cipher, so one instance serves every slice and the outputs
			// are simply joined in order.
			out.write(cipher.doFinal(input, offset, Math.min(block, input.length - offset)));
		}
		return out.toByteArray();
	}
}
