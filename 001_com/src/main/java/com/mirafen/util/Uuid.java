/*
 * Holds a 16-byte identifier, built from raw bytes, from GUID-style fields stored low byte first,
 * or randomly by MD5-hashing a seed of user name, host address text, current time and a call
 * counter. toString prints the bytes as hex in 8-4-4-16 groups, reversing the first three fields
 * back to high byte first. Copy, clear and equality act on the byte array.
 */
package com.mirafen.util;

import java.net.InetAddress;

final public class Uuid extends BufferBase {

    public Uuid() {
    }

    public Uuid(byte[] bytes) {
        this(bytes, 0);
    }

    public Uuid(byte[] bytes, int offset) {
        // Copies exactly 16 bytes from offset, so bytes needs at least offset + 16 entries or
        // arraycopy throws.
        System.arraycopy(bytes, offset, m_bytes, 0, 16);
    }

    /**
     * data1 fills bytes 0-3, data2 bytes 4-5, data3 bytes 6-7, each low byte first; b1 to b8 fill
     * bytes 8-15, keeping their low 8 bits. E.g. data1 = 0x12345678 stores 78 56 34 12.
     */
    public Uuid(int data1, int data2, int data3, int b1, int b2, int b3, int b4, int b5, int b6,
                int b7, int b8) {
        // little-endian
        m_bytes[0] = (byte) data1;
        m_bytes[1] = (byte) (data1 >>> 8);
        m_bytes[2] = (byte) (data1 >>> 16);
        m_bytes[3] = (byte) (data1 >>> 24);
        m_bytes[4] = (byte) data2;
        m_bytes[5] = (byte) (data2 >>> 8);
        m_bytes[6] = (byte) data3;
        m_bytes[7] = (byte) (data3 >>> 8);
        m_bytes[8] = (byte) (b1);
        m_bytes[9] = (byte) (b2);
        m_bytes[10] = (byte) (b3);
        m_bytes[11] = (byte) (b4);
        m_bytes[12] = (byte) (b5);
        m_bytes[13] = (byte) (b6);
        m_bytes[14] = (byte) (b7);
        m_bytes[15] = (byte) (b8);
    }

    @Override
    public CloneableNode newInstance(CopyContext context) {
        return new Uuid();
    }

    @Override
    public void copy(BufferKey source, CopyContext c) {
        // Casts, so a source that is not a Uuid throws ClassCastException.
        copy((Uuid) source);
    }

    public void copy(Uuid source) {
        System.arraycopy(source.m_bytes, 0, m_bytes, 0, 16);
    }

    @Override
    public void clear() {
        ArrayFiller.fill(m_bytes, (byte) 0);
    }

    @Override
    public String toString() {
        CharBuffer name = new CharBuffer();
        // Counts i down from 3 to 0 so the little-endian first field prints high byte first.
        for (int i = 4; i-- > 0;) {
            name.appendHex(m_bytes[i] & 0xFF, 2);
        }
        name.append('-');
        // Fields two and three are little-endian too, so byte i + 1 prints before byte i; bytes
        // 0x34, 0x12 print as 1234.
        for (int i = 4; i < 8; i += 2) {
            name.appendHex(m_bytes[i + 1] & 0xFF, 2);
            name.appendHex(m_bytes[i] & 0xFF, 2);
            name.append('-');
        }
        // The last eight bytes print in stored order with no dash between them.
        for (int i = 8; i < 16; i++) {
            name.appendHex(m_bytes[i] & 0xFF, 2);
        }
        return name.toString();
    }

    public boolean equals(Uuid otherName) {
        return Array.equals(m_bytes, otherName.m_bytes);
    }

    @Override
    public boolean equals(Object otherName) {
        if (otherName instanceof Uuid) {
            return Array.equals(m_bytes, ((Uuid) otherName).m_bytes);
        }
        else {
            // Objects that are not a Uuid fall back to the superclass comparison.
            return super.equals(otherName);
        }
    }

    /**
     * Synchronized because it mutates the shared seed and counter; bytes 32-39 get the time and
     * 40-43 the counter, so two calls in the same millisecond still hash different input.
     */
    public static synchronized Uuid createRandom() {
        long now = System.currentTimeMillis();
        randomSeed[32] = (byte)now;
        randomSeed[33] = (byte)(now >> 8);
        randomSeed[34] = (byte)(now >> 16);
        randomSeed[35] = (byte)(now >> 24);
        randomSeed[36] = (byte)(now >> 32);
        randomSeed[37] = (byte)(now >> 40);
        randomSeed[38] = (byte)(now >> 48);
        randomSeed[39] = (byte)(now >> 56);
        randomSeed[40] = (byte) sequence;
        randomSeed[41] = (byte) (sequence >> 8);
        randomSeed[42] = (byte) (sequence >> 16);
        randomSeed[43] = (byte) (sequence >> 24);
        sequence++;
        // MD5 yields a new 16-byte array, which the Uuid constructor copies.
        byte[] bytes = md5Digest.getMD5(null, randomSeed, 44);
        // When the host hash is nonzero it overwrites the last four digest bytes.
        if (addressHash != 0) {
            bytes[12] = (byte) addressHash;
            bytes[13] = (byte) (addressHash >> 8);
            bytes[14] = (byte) (addressHash >> 16);
            bytes[15] = (byte) (addressHash >> 24);
        }
        return new Uuid(bytes);
    }

    public byte[] getBytes() {
        // Returns a copy, so changes to the result leave this identifier untouched.
        return m_bytes.clone();
    }

    private static Digests.Md5Digest md5Digest = new Digests.Md5Digest();
    /**
     * 44-byte seed: bytes 0-15 user name, 16-31 host address text, 32-43 filled on each call.
     */
    private static byte[] randomSeed = new byte[Digests.Md5Digest.getArrayLen(4*11)];
    private static int sequence = 0;
    private static int addressHash = 0;
    static {
        try {
            String user = System.getProperty("user.name");
            // Keeps only the low byte of each of the first 16 characters; any failure leaves the
            // rest unchanged.
            for (int i = 0; i < 16 && i < user.length(); i++) randomSeed[i] = (byte)user.charAt(i);
        }
        catch (Throwable t) {}
        try {
            InetAddress localHost = InetAddress.getLocalHost();
            addressHash = localHost.hashCode();
            String address = localHost.toString();
            for (int i = 0; i < 16 && i < address.length(); i++) randomSeed[i + 16] = (byte)address.charAt(i);
        }
        catch (Throwable t) {}
    }

    public byte[] m_bytes = new byte[16];
}
