package com.lorvoria.editlive.java2.http;

import static org.junit.Assert.assertEquals;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.registry.AbstractRegistry;

import org.junit.Test;

/** Opens a dialog: needs a display (CI runs the tests under Xvfb). */
public class AuthDialogTest {

    /** "abcdefgé1" as the dialog stores it: the 'é' spans the first and the second block. */
    @Test
    public void rememberedPasswordWithACharacterAcrossTwoBlocksComesBackWhole() throws Exception {
        String realm = "FmwTest", key = realm + ":" + System.getProperty("user.name") + ":password";
        AbstractRegistry reg = EditorCommandHandler.getRegistry();
        reg.addProperty(key, "-37,28,81,54,-45,123,36,-4,18,-105,-14,24,85,71,-33,-11");
        try {
            AuthDialog dialog = new AuthDialog(null, "", realm);
            assertEquals("abcdefg\u00e91", dialog.getPassword());
            dialog.dispose();
        } finally {
            reg.removeProperty(key);
        }
    }
}
