/*
 * Encrypts and decrypts with AES, using a 256-bit key derived from a password by PBKDF2 with
 * HMAC-SHA1, a fixed salt and 1027 rounds. The string variants carry ciphertext as uppercase hex.
 * Three families differ in key handling: encrypt/decrypt share the cached key, encrypt2/decrypt2
 * share the cached key2, and encrypt3/decrypt3 derive a fresh key on every call. Text becomes
 * bytes with the platform default charset in both directions, so encrypting and decrypting must
 * run under the same charset.
 */
package com.privilia.android.allmylocations.util;

import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class AESUtil {
 	/**
 	 * Derived from the password of the first call in the encrypt/decrypt family and reused
 	 * afterwards; while it is set, later password arguments are not read.
 	 */
 	private static byte[] key;
 	/**
 	 * Same caching as key, but only for encrypt2/decrypt2, so the two families can hold keys from
 	 * different passwords.
 	 */
 	private static byte[] key2;

 	/**
 	 * The hex output is twice as long as the ciphertext bytes.
 	 */
 	public static String encrypt(String passwd, String strToEncrypt) throws Exception
    {
        if (key == null) {
       		key=generateKey(passwd.toCharArray(),"shzihua".getBytes());
        }
        //Make the encrypted text stay to in only usable ASCII chars by serializing them to Hex.
        return toHex(encrypt(key, strToEncrypt.getBytes()));
    }

    public static String decrypt(String passwd, String strToDecrypt) throws Exception
    {
        if (key == null) {
        	key=generateKey(passwd.toCharArray(),"shzihua".getBytes());
        }
        // Input must be hex as produced by toHex; the decrypted bytes become text with the default
        // charset.
        return new String(decrypt(key, toByte(strToDecrypt) ));
    }
    
 	/**
 	 * Byte variants skip hex for callers that keep raw ciphertext, and share the cached key with
 	 * the string variants.
 	 */
 	public static byte[] encrypt(String passwd, byte[] raw) throws Exception
    {
        if (key == null) {
       		key=generateKey(passwd.toCharArray(),"shzihua".getBytes());
        }
        return encrypt(key, raw);
    }

    public static byte[] decrypt(String passwd, byte[] encrypted) throws Exception
    {
        if (key == null) {
        	key=generateKey(passwd.toCharArray(),"shzihua".getBytes());
        }
        return decrypt(key, encrypted);
    }
    
    /**
     * Makes a random 256-bit AES key from SecureRandom instead of a password.
     */
    private static byte[] generateKey() throws NoSuchAlgorithmException {
	    SecureRandom sr = new SecureRandom();
	    KeyGenerator kGen = KeyGenerator.getInstance("AES");
	    kGen.init(256, sr);
	    SecretKey sKey = kGen.generateKey();
	    byte[] skey = sKey.getEncoded();
	    return skey;
    }
    /**
     * The same password and salt always give the same 32-byte key, which lets a decrypt call
     * rebuild the key used by an earlier encrypt call.
     */
    private static byte[] generateKey(char[] passphraseOrPin, byte[] salt) throws NoSuchAlgorithmException, InvalidKeySpecException {
        //Number of PBKDF2 hardening rounds to use. Larger values increase
        //computation time.
        final int iterations = 1027;
      
        //Generate a 256-bit key
        final int keyLength = 256;

        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        KeySpec keyspec = new PBEKeySpec(passphraseOrPin, salt, iterations, keyLength);
        Key key = factory.generateSecret(keyspec);

        byte[] skey = key.getEncoded();
	    return skey;
    }

    //AES with the provider's default mode and padding
    private static byte[] encrypt(byte[] raw, byte[] clear) throws Exception {
        // The raw key bytes are used directly as the AES key; a 32-byte array means AES-256.
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        byte[] encrypted;
        
        encrypted=cipher.doFinal(clear);

        return encrypted;
    }
 
    /**
     * Must use the same key and transformation as encrypt; a wrong key or altered input shows up
     * as an exception from doFinal or as garbled bytes.
     */
    private static byte[] decrypt(byte[] raw, byte[] encrypted) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);

        return cipher.doFinal(encrypted);
        
    }
 
    /**
     * Hexes the default-charset bytes of plain text; fromHex reverses it.
     */
    public static String toHex(String txt) {
        return toHex(txt.getBytes());
    }
    public static String fromHex(String hex) {
        return new String(toByte(hex));
    }

	public static byte[] toByte(String hexString) {
        // Each pair of chars is one byte, so an odd trailing char is dropped. Pairs are parsed
        // base 16, and byteValue wraps values above 127, e.g. FF gives 255 and then -1.
        int len = hexString.length()/2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++)
                result[i] = Integer.valueOf(hexString.substring(2*i, 2*i+2), 16).byteValue();
        return result;
    }
 
    public static String toHex(byte[] buf) {
        // Null gives an empty string instead of an exception.
        if (buf == null)
            return "";
        StringBuffer result = new StringBuffer(2*buf.length);
        for (int i = 0; i < buf.length; i++) {
            appendHex(result, buf[i]);
        }
        return result.toString();
    }
    private final static String HEX = "0123456789ABCDEF";
    private static void appendHex(StringBuffer sb, byte b) {
        // High nibble first: byte -1 is 0xFF, so both masked nibbles are 15 and it writes FF; the
        // mask also undoes sign extension from the shift.
        sb.append(HEX.charAt((b>>4)&0x0f)).append(HEX.charAt(b&0x0f));
    }

   	public static String encrypt2(String passwd, String strToEncrypt) throws Exception
    {
        if (key2 == null) {
       		key2=generateKey(passwd.toCharArray(),"shzihua".getBytes());
        }
        //Make the encrypted text stay to in only usable ASCII chars by serializing them to Hex.
        return toHex(encrypt(key2, strToEncrypt.getBytes()));
    }

    public static String decrypt2(String passwd, String strToDecrypt) throws Exception
    {
        if (key2 == null) {
        	key2=generateKey(passwd.toCharArray(),"shzihua".getBytes());
        }
        return new String(decrypt(key2, toByte(strToDecrypt) ));
    }

    public static String encrypt3(String passwd, String strToEncrypt) throws Exception
    {
        // No caching, so each call pays the full key derivation but uses the password passed in.
        byte[] mykey=generateKey(passwd.toCharArray(),"shzihua".getBytes());
        //Make the encrypted text stay to in only usable ASCII chars by serializing them to Hex.
        return toHex(encrypt(mykey, strToEncrypt.getBytes()));
    }

    public static String decrypt3(String passwd, String strToDecrypt) throws Exception
    {
        byte[] mykey=generateKey(passwd.toCharArray(),"shzihua".getBytes());
        return new String(decrypt(mykey, toByte(strToDecrypt) ));
    }

    /**
     * Takes raw ciphertext bytes, not hex.
     */
    public static String decrypt3(String passwd, byte[] strToDecrypt) throws Exception
    {
        byte[] mykey=generateKey(passwd.toCharArray(),"shzihua".getBytes());
        return new String(decrypt(mykey, strToDecrypt));
    }


}
