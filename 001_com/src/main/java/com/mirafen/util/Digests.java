/*
 * Hashes the first len bytes of an array with the JDK's MD5 MessageDigest, into a new array or a
 * supplied one.
 */
package com.mirafen.util;

public class Digests {

    public static class Md5Digest {

        /**
         * The input buffer for len bytes is just len long; no padding is added.
         */
        public static int getArrayLen(int len) {
            return len;
        }

        public byte[] getMD5(byte[] out, byte[] data, int len) {
            try {
                java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
                md.update(data, 0, len);
                byte[] digest = md.digest();
                // A supplied out array needs at least 16 bytes and is itself returned.
                if (out != null) {
                    System.arraycopy(digest, 0, out, 0, digest.length);
                    return out;
                }
                return digest;
            } catch (java.security.NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
