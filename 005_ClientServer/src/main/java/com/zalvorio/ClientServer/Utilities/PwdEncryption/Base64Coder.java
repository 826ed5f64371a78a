package com.zalvorio.ClientServer.Utilities.PwdEncryption;

import java.util.Base64;

/**
 * Base64 text for binary data (standard alphabet, padded), so bytes can travel in XML text nodes
 * and string settings.
 */
public class Base64Coder {

    public static char[] encode(byte[] in) {
        return Base64.getEncoder().encodeToString(in).toCharArray();
    }

    /**
     * @throws IllegalArgumentException if the text is not Base64
     */
    public static byte[] decode(String s) {
        return Base64.getMimeDecoder().decode(s);
    }
}
