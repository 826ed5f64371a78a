package com.lorvoria.editlive.java2.editor.mathml;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The ids the editor puts on MathML tags, taken off before an equation is edited or drawn. */
public class MathMLEditorTest {

    @Test(timeout = 10000)
    public void idWithoutItsClosingQuoteIsLeftAsItStands() {
        assertEquals("<mi >x</mi><mo ephoxid=\"8>+</mo>",
                MathMLEditor.removeLorvoriaIDAttributes("<mi ephoxid=\"7\">x</mi><mo ephoxid=\"8>+</mo>"));
    }
}
