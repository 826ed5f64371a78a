/*
 * Opens the custom tag editor for a new HTML comment seeded with the handler's comment template;
 * the "!--" and "--" wrapping makes the editor treat it as a comment and show only the body.
 */
package com.lorvoria.editlive.java2.editor.customtags;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.editor.HTMLPane;

import javax.swing.JOptionPane;

public class InsertCommentAction {
    // Hide constructor
    private InsertCommentAction() {}

    public static void insertComment(EditorCommandHandler edCommand, HTMLPane htmlPane) {
        StringBuffer comment = new StringBuffer("!--");
        comment.append(edCommand.getCommentTemplate());
        comment.append("--");
        CustomTagEditor.newTag(JOptionPane.getFrameForComponent(htmlPane), edCommand, comment.toString());
    }
}
