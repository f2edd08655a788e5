/*
 * Decrypts Base64 text with AES in CBC mode with PKCS5 padding, using a key and IV fixed in code,
 * and turns hex strings into bytes. Callers get the shared instance from getInstance, whose first
 * call runs the initializer that fills KEY, and then call decrypt on it.
 */
package ir.velnotec.mytv.adapter;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class decclass {

    private static decclass instance = null;
    private static final byte[] ivx = null;

    /**
     * This field is static but is assigned by the instance initializer, so it is set once an
     * instance exists, and it stays null if UTF-8 is unsupported.
     */
    private static byte[] KEY;


    {
        try {
            KEY = "6b489a5696e9836b3ef293f9b80eb49e".getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public static decclass getInstance() {
        if (instance == null)
            instance = new decclass();
        return instance;
    }

    /**
     * Base64-decodes the message, decrypts it, and reads the plain bytes as UTF-8. Input whose
     * length is not a whole number of blocks throws IllegalBlockSizeException, and a wrong key or
     * IV usually throws BadPaddingException.
     */
    public String decrypt(String message) throws NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException,
            IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {
        SecureRandom random = new SecureRandom();
        byte[] newiv = new byte[16];
        random.nextBytes(newiv);
        SecretKeySpec skeySpec = new SecretKeySpec(KEY, "AES");
        IvParameterSpec ivspec = new IvParameterSpec("8952188631887525".getBytes("UTF8"));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivspec);
        byte[] encrypted1 = Base64.decode(message, Base64.DEFAULT);
        byte[] original = cipher.doFinal(encrypted1);

        String originalString = new String(original, "UTF8");
        return originalString;
    }

    /**
     * Reads two hex digits per byte, so "0aff" gives {10, -1} because 255 wraps to -1. An odd
     * trailing digit is dropped, and a non-hex digit throws NumberFormatException.
     */
    public static byte[] toByte(String hexString) {
        int len = hexString.length() / 2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++)
            result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2), 16).byteValue();
        return result;
    }
}
