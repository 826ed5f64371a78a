/*
 * Defines three encryption choices, each with a code, a flags word whose low bit marks strong
 * encryption, and a display name; fromCode maps a code back to its instance.
 */
package com.mirafen.ss;

public final class EncryptionType {

    public static final EncryptionType AUTO = new EncryptionType((short) 0, 0, "AUTO");

    public static final EncryptionType WEAK = new EncryptionType((short) 1, 0, "WEAK");

    public static final EncryptionType EXCEL97 = new EncryptionType((short) 2, 1, "EXCEL97");

    private short code;

    private final int flags;

    private final String name;

    // Instances form a linked list, newest first.
    private final EncryptionType previous;

    private static EncryptionType last;

    private EncryptionType(final short code, final int _flags, final String name) {
        this.code = code;
        this.flags = _flags;
        this.name = name;
        // Under the class lock, each new instance links to the previous head, so after
        // initialisation the list runs EXCEL97, WEAK, AUTO.
        synchronized (EncryptionType.class) {
            this.previous = last;
            last = this;
        }
    }

    public boolean isStrongEncryption() {
        return (flags & 0x00000001) != 0x00000000;
    }

    short getCode() {
        return code;
    }

    static EncryptionType fromCode(final short code) {
        switch (code) {
            case 1:
                return WEAK;
            case 2:
                return EXCEL97;
            // Any code other than 1 or 2, including 0, gives AUTO.
            default:
                return AUTO;
        }
    }

    @Override
    public String toString() {
        return name;
    }
}
