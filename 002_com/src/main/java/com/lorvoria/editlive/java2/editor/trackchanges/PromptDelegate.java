/*
 * Single callback returning a user's text reply to a titled prompt, with a default.
 */
package com.lorvoria.editlive.java2.editor.trackchanges;

import javax.swing.JComponent;

public interface PromptDelegate {
    String getUserResponse( String promptText, String dialogTitle,
            JComponent parent, String defaultResult);
}
