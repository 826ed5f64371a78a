package com.zalvorio.ClientServer.Utilities.PwdEncryption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class PasswordUtilTest {

    @Test
    public void storedPasswordOpensOnlyWithItsKey() {
        String stored = PasswordUtil.encrypt("s3cret pässword", "key one");

        assertEquals("s3cret pässword", PasswordUtil.decrypt(stored, "key one"));
        assertNull(PasswordUtil.decrypt(stored, "key two"));
        assertNull(PasswordUtil.decrypt("not encrypted", "key one"));
    }
}
