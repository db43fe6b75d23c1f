/*
 * Generates RSA key pairs, rebuilds keys from encoded bytes, and encrypts or decrypts with
 * RSA/ECB/PKCS1Padding, wrapping each checked failure in the unchecked RSAException. The string
 * helpers turn text into bytes with the platform default charset, run encrypt or decrypt, and
 * carry the ciphertext as Base64 or lowercase hex. Both ends must therefore use the same charset
 * and the same text encoding. The main method runs a round trip in both key directions.
 */
package cn.elbenix.common;

import cn.elbenix.common.exception.RSAException;

import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public final class RSAUtil {
	
	/**
	 * This one Bouncy Castle instance is passed straight to getInstance, so it need not be
	 * registered with Security. The key factories below do not use it and take the default
	 * provider.
	 */
	private static final Provider PROVIDER = new BouncyCastleProvider();

	/**
	 * 生成密钥对
	 * 
	 * @param keyLength 指定密钥的长度，单位是bit
	 * @return
	 */
	public static KeyPair generateKeyPair(int keyLength) {
		try {
			KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA", PROVIDER);
			// keyLength is the modulus size in bits. For example, 1024 gives a 128-byte modulus,
			// so every ciphertext is 128 bytes and PKCS#1 padding limits a plaintext to 128 - 11 =
			// 117 bytes.
			keyPairGenerator.initialize(keyLength, new SecureRandom());
			return keyPairGenerator.generateKeyPair();
		} catch (NoSuchAlgorithmException e) {
			throw new RSAException(e);
		}
	}

	/**
	 * 从密钥字节数组中获取私钥(PKCS#8)
	 * 
	 * @param keyBytes
	 * @return
	 */
	public static RSAPrivateKey getRSAPrivateKey(byte[] keyBytes) {
		try {
			PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);
			// Bytes that are not a valid encoding, or that encode another key type, fail here or
			// in the cast and come out as RSAException.
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			return (RSAPrivateKey) keyFactory.generatePrivate(pkcs8KeySpec);
		} catch (Exception e) {
			throw new RSAException(e);
		}
	}

	/**
	 * 从密钥字节数组中获取公钥(X.509)
	 * 
	 * @param keyBytes
	 * @return
	 */
	public static RSAPublicKey getRSAPublicKey(byte[] keyBytes) {
		try {
			X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);
			// Expects the X.509 SubjectPublicKeyInfo form that getEncoded of a public key returns,
			// not raw modulus and exponent bytes.
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			return (RSAPublicKey) keyFactory.generatePublic(x509KeySpec);
		} catch (Exception e) {
			throw new RSAException(e);
		}
	}

	/**
	 * 加密
	 * 
	 * @param key
	 * @param data
	 * @return
	 */
	public static byte[] encrypt(Key key, byte[] data) {
		try {
			// A new Cipher is made on each call, so no cipher state is shared between calls. Data
			// longer than the modulus size minus 11 bytes makes doFinal fail.
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", PROVIDER);
			cipher.init(Cipher.ENCRYPT_MODE, key);
			return cipher.doFinal(data);
		} catch (Exception e) {
			throw new RSAException(e);
		}
	}

	/**
	 * 解密
	 * 
	 * @param key
	 * @param data
	 * @return
	 */
	public static byte[] decrypt(Key key, byte[] data) {
		try {
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", PROVIDER);
			// Needs the other half of the key pair used to encrypt. A wrong key or damaged
			// ciphertext makes doFinal throw.
			cipher.init(Cipher.DECRYPT_MODE, key);
			return cipher.doFinal(data);
		} catch (Exception e) {
			throw new RSAException(e);
		}
	}
	/**
	 * RSA加密
	 * 结果转为Base64进行编码
	 * 
	 * @param key
	 * @param text
	 * @return
	 */
	public static String encryptBase64(Key key, String text) {
		// The output length is set by the key, not the text: a 1024-bit key gives 128 bytes, which
		// Base64 encodes as 172 characters.
		return Base64.encodeBase64String(encrypt(key, text.getBytes()));
	}

	/**
	 * RSA解密
	 * Base64解码后进行解密
	 * 
	 * @param key
	 * @param text
	 * @return
	 */
	public static String decryptBase64(Key key, String text) {
		return new String(decrypt(key, Base64.decodeBase64(text)));
	}

	/**
	 * RSA加密
	 * 结果转为HEX进行编码
	 * 
	 * @param key
	 * @param text
	 * @return
	 */
	public static String encryptHex(Key key, String text) {
		// Each byte becomes two hex digits, so a 1024-bit key yields a 256-character string.
		return Hex.encodeHexString(encrypt(key, text.getBytes()));
	}

	/**
	 * RSA解密
	 * HEX解码后进行解密
	 * 
	 * @param key
	 * @param text
	 * @return
	 */
	public static String decryptHex(Key key, String text) {
		try {
			// decodeHex throws DecoderException for an odd length or a non-hex character, and it
			// is rewrapped like the cipher errors.
			return new String(decrypt(key, Hex.decodeHex(text.toCharArray())));
		} catch (DecoderException e) {
			throw new RSAException(e);
		}
	}

	/**
	 * Demo: prints a fresh 1024-bit key pair as hex, then round-trips a short string, first
	 * public-to-private and then private-to-public.
	 */
	public static void main(String[] args) {
		KeyPair keyPair = generateKeyPair(1024);
		RSAPublicKey publicKey = (RSAPublicKey)keyPair.getPublic();
		RSAPrivateKey privateKey = (RSAPrivateKey)keyPair.getPrivate();
		
		System.out.println("modules:" + publicKey.getModulus().toString(16));
		System.out.println("exponent:" + publicKey.getPublicExponent().toString(16));
		System.out.println("公钥:" + Hex.encodeHexString(publicKey.getEncoded()));
		System.out.println("私钥:" + Hex.encodeHexString(privateKey.getEncoded()));
		System.out.println();
		
		String str = "Hello";
		System.out.println("公钥加密，私钥解密");
		
		System.out.println("加密前：" + str);
		String enstr = encryptHex(publicKey, str);
		System.out.println("加密后：" + enstr);
		String destr = decryptHex(privateKey, enstr);
		System.out.println("解密后：" + destr);
		System.out.println();
		
		System.out.println("私钥加密，公钥解密");
		System.out.println("加密前：" + str);
		String enstr1 = encryptHex(privateKey, str);
		System.out.println("加密后：" + enstr1);
		String destr1 = decryptHex(publicKey, enstr1);
		System.out.println("解密后：" + destr1);
	}

}
