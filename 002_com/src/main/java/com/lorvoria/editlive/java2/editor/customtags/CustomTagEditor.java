/*
 * Lets the user view and edit the raw source of a custom tag or HTML comment in a text area. The
 * result is either written back onto the tag's placeholder character in an HTMLPane (editTag) or
 * broadcast for insertion as new HTML (newTag). The constructor reshapes the stored source for
 * display, and check and keyTyped stop keystrokes that would alter the delimiters kept at either
 * end. getEditedTag reverses that reshaping when OK runs actionPerformed or the listener added by
 * newTag. The custom tag map on the command handler's controller links each placeholder's ID
 * attribute to its source text, and getCustomTagName derives the src name stored beside it.
 */
package com.lorvoria.editlive.java2.editor.customtags;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.URLUtils;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.caret.ECaret;
import com.lorvoria.editlive.java2.editor.filter.Filter;
import com.lorvoria.editlive.java2.editor.ui.OkCancelDialogBase;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.guiutils.DialogLayoutUtils;
import com.lorvoria.editlive.util.guiutils.JComponentFactory;
import com.lorvoria.editlive.util.guiutils.UIUtils;
import com.lorvoria.tidy.Lexer;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Enumeration;
import java.util.StringTokenizer;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

public class CustomTagEditor extends OkCancelDialogBase implements KeyListener, ActionListener {

    /**
     * Set by check when it consumes a key press, so that the matching keyTyped event, which would
     * otherwise still insert the character, is consumed too; keyTyped clears it again.
     */
    private boolean bConsume = false;
    private JTextArea txtTag;
    private HTMLPane htmlPane;
    private EditorCommandHandler edCommand;
    /**
     * True when the tag arrived as "!--...--"; the markers are then stripped for editing, check
     * protects nothing, and getEditedTag puts the markers back.
     */
    private boolean _isCommentTag = false;
    /**
     * When false, actionPerformed only closes the dialog; newTag clears it because it passes no
     * pane or command handler to write into.
     */
    private boolean _applyChanges = true;


    private CustomTagEditor(Frame parent, EditorCommandHandler edCommand, HTMLPane htmlPane, String tag) {
        super(parent);
        setTitle(Languages.getString(60));
        this.edCommand = edCommand;
        this.htmlPane = htmlPane;

        // A null tag is treated as empty, which falls through to the last branch and is shown as
        // "<>".
        if (tag == null) tag = "";

        // The checks run in order, so a tag starting "{%" keeps its outer characters even if it
        // ends "%}%". A tag that only ends "%}%" loses its first and last character, e.g.
        // "%{%a%}%" becomes "{%a%}".
        if (tag.trim().startsWith("{%") || tag.trim().startsWith("{WCM") || tag.trim().startsWith("{/WCM")) {
            // Do nothing - it's the tag that we want to edit
        } else if (tag.trim().endsWith("%}%")) {
            // Chop off the first and last characters
            tag = tag.substring(1, tag.length() - 1);
        } else if (tag.startsWith("!--")) {
            // Chop off the !-- and --
            tag = tag.substring("!--".length());
            // A comment without a closing "--" keeps everything after "!--"; either way only the
            // body is shown, e.g. "!--note--" becomes "note".
            if (tag.endsWith("--")) {
                tag = tag.substring(0, tag.length() - 2);
            }
            _isCommentTag = true;
        } else {
            // Any other tag is wrapped in angle brackets, e.g. "font color=red" shows as "<font
            // color=red>", and check then keeps the first and last characters from being edited.
            tag = "<" + tag + ">";
        }

        txtTag = JComponentFactory.createTextArea(10,40);
        txtTag.setText(tag);
        txtTag.setName("editor");
        // If it starts with '<!--' move the cursor past it as it's horrible editing
        // otherwise
        if (tag.startsWith("<!--")) {
            // Index 4 is just after the four characters of "<!--".
            txtTag.setCaretPosition(4);
        }
        txtTag.addKeyListener(this);

        JPanel buttonPanel = initialiseAndCreateButtons();
        // Makes this dialog's own actionPerformed run on save, which writes the tag back only
        // while _applyChanges is set.
        addDialogSaveListener(this);

        JCheckBox wrap = new JCheckBox(Languages.getString(262));
        wrap.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JCheckBox check = (JCheckBox)e.getSource();
                boolean wrap = check.isSelected();

                txtTag.setWrapStyleWord(wrap);
                txtTag.setLineWrap(wrap);
            }
        });

        // For comments the checkbox starts ticked and the text area starts word-wrapped, keeping
        // the two in step.
        if (_isCommentTag) {
            wrap.setSelected(true);
            txtTag.setWrapStyleWord(true);
            txtTag.setLineWrap(true);
        }

        getContentPane().setLayout(new GridBagLayout());

        GridBagConstraints gbc = new GridBagConstraints();
        // The text area spans the whole row and takes all spare space in both directions; the
        // checkbox below it keeps its natural size.
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.anchor = GridBagConstraints.LINE_END;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets.top = 20;
        gbc.insets.left = 20;
        gbc.insets.right = 20;
        gbc.weighty = 1.0;
        gbc.weightx = 1.0;
        getContentPane().add(new JScrollPane(txtTag), gbc);

        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.LINE_END;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets.top = 14;
        gbc.insets.bottom = 20;
        gbc.insets.right = 0;
        gbc.weighty = 0;
        gbc.weightx = 0;
        getContentPane().add(wrap, gbc);

        gbc.anchor = GridBagConstraints.LINE_END;
        gbc.insets.left = 14;
        gbc.insets.right = 20;
        DialogLayoutUtils.layoutButtonPanel(getContentPane(), buttonPanel, gbc);

        pack();
        UIUtils.positionDialog(this);
    }

    /**
     * Opens a CustomTagEditor dialog and broadcasts the new tag for insertion when
     * the OK button is pressed.
     */
    public static void newTag(final Frame parent, final EditorCommandHandler edCommand, String template) {
        // Built without a pane or command handler, so _applyChanges is cleared to keep
        // actionPerformed from touching them; the listener below does the insertion instead.
        final CustomTagEditor editor = new CustomTagEditor(parent, null, null, template);
        editor._applyChanges = false;
        editor.addDialogSaveListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The edited tag gets its angle brackets back and is URL-encoded in the editor's
                // charset, e.g. a comment body "hi" goes out as the encoded "<!--hi-->".
                edCommand.broadcastEditorEvent(new
                        TextEvent(parent, TextEvent.CUSTOM_ACTION, URLUtils.encode("<" + editor.getEditedTag() + ">",
                                                                           edCommand.getCharset()), TextEvent.CustomAction.INSERT_HTML_ACTION));
            }
        });
        editor.show();
    }

    public static void editTag(EditorCommandHandler edCommand, HTMLPane htmlPane) {
        HTMLDocument doc = (HTMLDocument)htmlPane.getDocument();
        // The tag is found by the ID attribute of the character at the selection start; with no ID
        // no dialog opens, yet the document is still marked dirty below.
        AttributeSet attr = doc.getCharacterElement(htmlPane.getSelectionStart()).getAttributes();
        String sId = (String)attr.getAttribute(HTML.Attribute.ID);
        if(sId != null) {
            // The source text is stored in the controller's map under that ID; a null result is
            // shown by the constructor as "<>".
            String tag = (String)edCommand.getCustomTagController().getCustomTags().get(sId);
            Frame parent = JOptionPane.getFrameForComponent(htmlPane);
            CustomTagEditor editor = new CustomTagEditor(parent, edCommand, htmlPane, tag);
            editor.show();
        }

        edCommand.setIsDirty(true);
        htmlPane.requestFocus();
    }


    /**
     * Only presses are checked; check may consume the press and arm bConsume for the following
     * keyTyped.
     */
    public void keyPressed(KeyEvent e) {
        check(e);
    }


    public void keyReleased(KeyEvent e) {}


    public void keyTyped(KeyEvent e) {


        // Consuming the press alone does not stop the typed event that inserts a character, so
        // that event is consumed here once and the flag is reset.
        if (bConsume) {

            e.consume();

            bConsume = false;
        }
    }

    /**
     * Blocks keys that would change the protected ends of the text: by default the first and last
     * character, and for text starting "<!--" the first four and last three, so "<!--" and "-->"
     * survive. minLeft and minRight hold the last protected index from each end (0 means one
     * character). The comment value -1 leaves only no-op backspace at the start and delete at the
     * end caught. A blocked key has its code set to VK_UNDEFINED and is consumed.
     */
    private void check(KeyEvent e) {

        int minLeft = 0;
        int minRight = 0;

        if (_isCommentTag) {
            minLeft = -1;
            minRight = -1;
        } else if (txtTag.getText().startsWith("<!--")) {
             minLeft = 3;
            minRight = 2;
        }

        int start = txtTag.getSelectionStart();

        int end = txtTag.getSelectionEnd();

        if (    (e.getKeyCode() == KeyEvent.VK_BACK_SPACE)
                    ) {

            if (start == end) {

                // Backspace on a bare caret removes the character before it, hence the +1 on the
                // left. For "<!--ab-->" (length 9) it is refused at carets 0 to 4 and from 7 on,
                // so only "a" and "b" can be removed.
                if (start  <= minLeft + 1 || end >= txtTag.getText().length() - minRight) {
                    e.setKeyCode(KeyEvent.VK_UNDEFINED);

                    e.consume();

                    bConsume = true;
                }

            } else {

                // A selection is refused if it covers a protected character at either end.
                if (start  <= minLeft || end >= txtTag.getText().length() - minRight) {
                    e.setKeyCode(KeyEvent.VK_UNDEFINED);

                    e.consume();

                    bConsume = true;

                }

            }

        } else if (e.getKeyCode() == KeyEvent.VK_DELETE ) {
            if (start == end) {
                // Delete removes the character after the caret, so the -1 moves the right limit
                // instead: for "<x>" it is refused at carets 0 and 2 and allowed at 1.
                if (start  <= minLeft || end >= txtTag.getText().length() - minRight - 1) {
                    e.setKeyCode(KeyEvent.VK_UNDEFINED);

                    e.consume();

                }

            } else {

                if (start  <= minLeft || end >= txtTag.getText().length() - minRight) {
                    e.setKeyCode(KeyEvent.VK_UNDEFINED);

                    e.consume();
                }

            }

        } else if (   (e.getKeyCode() < KeyEvent.VK_PAGE_UP || e.getKeyCode() > KeyEvent.VK_DOWN)

                   && !(e.getModifiers() == KeyEvent.CTRL_MASK && e.getKeyCode() == KeyEvent.VK_A)

                   ) {

            // Any key other than the navigation keys from Page Up through the arrows, and other
            // than Ctrl+A, counts as typing. It is refused when the caret or selection starts
            // inside the leading protected part or reaches into the trailing one, e.g. for "<x>"
            // at carets 0 and 3.
            if (start  <= minLeft || end >= txtTag.getText().length() - minRight) {

                e.setKeyCode(KeyEvent.VK_UNDEFINED);

                e.consume();

                bConsume = true;

            }

        }

    }


    //
    // Business methods
    //
    protected String getEditedTag() {
        // The text is trimmed first; comments get "!--" and "--" back and, since they then end in
        // "--", keep them. Other text loses a leading "<" and a trailing ">", so "<font
        // color=red>" gives "font color=red" and "{% x %}" comes back unchanged.
        String newTag = txtTag.getText().trim();

        if (_isCommentTag) {
            newTag = "!--" + newTag + "--";
        } else if (newTag.startsWith("<")) {
            // Chop off opening <
            newTag = newTag.substring(1);
        }
        // The closing ">" is removed too.
        if (newTag.length() > 0 && newTag.charAt(newTag.length() - 1) == '>') {
            newTag = newTag.substring(0, newTag.length() - 1);
        }

        return newTag;
    }


    public void actionPerformed(ActionEvent e) {
        if (_applyChanges) {
            String newTag = getEditedTag();
            // Now we need to add the new tag to the text.
            // Get the attributes of the current CharacterElement.
            SimpleAttributeSet attr = new SimpleAttributeSet(((ECaret)htmlPane.getCaret()).getDotElement().getAttributes());

            // Edit the attributes as need be.
            String newId;
            String src;
            // String.valueOf turns a missing ID into "null", which takes the else branch. A
            // placeholder whose old ID contains "Script" gets a script ID and the src name
            // "Script"; any other gets the next value of the static counter on Lexer, which is
            // advanced here.
            if (String.valueOf(attr.getAttribute(HTML.Attribute.ID)).indexOf("Script") >= 0) {
                newId = "elJavaScriptTag" + Filter.getNextJSID();
                src = getCustomTagName("Script");
            } else {
                newId = "elCustomTag" + Lexer.nextCustomID;
                ++Lexer.nextCustomID;
                src = getCustomTagName(newTag);
            }


            // Generate a fresh attribute set holding the custom tag properties.
            SimpleAttributeSet newAttr = new SimpleAttributeSet();
            newAttr.addAttribute(HTML.Attribute.ID, newId);
            // The loop below writes newId and src under the old set's own id and src keys, so for
            // script tags src ends up as "Script" where those keys match.
            newAttr.addAttribute(HTML.Attribute.SRC, getCustomTagName(newTag));
            newAttr.addAttribute("isELJCustomTag", "true");

            // copy the rest of the attributes, changing the ID one to the new one made above.
            // Swap the src over too.
            Enumeration enumerator = attr.getAttributeNames();
            Object name = null;
            while (enumerator.hasMoreElements()) {
                name = enumerator.nextElement();
                // Key names are compared as text ignoring case, so both HTML.Attribute keys and
                // plain string keys named id or src are replaced.
                if (name.toString().equalsIgnoreCase("id")) {
                    newAttr.addAttribute(name, newId);
                } else if (name.toString().equalsIgnoreCase("src")) {
                    newAttr.addAttribute(name, src);
                } else {
                    newAttr.addAttribute(name, attr.getAttribute(name));
                }
            }

            // Select the single character that represents the tag and replace its attributes.
            htmlPane.setSelectionEnd(htmlPane.getSelectionStart() + 1);
            LorvoriaHTMLDocument doc = (LorvoriaHTMLDocument)htmlPane.getStyledDocument();

            // The tag occupies one character, so the selection is stretched over it and its
            // attributes are replaced outright (the true flag) rather than merged.
            doc.setCharacterAttributes(htmlPane.getSelectionStart(), 1, newAttr, true);
            // Register the edited tag under its new id.
            edCommand.getCustomTagController().getCustomTags().put(newId, newTag);
        }

        // The dialog closes on every save, whether or not changes were applied.
        dispose();
    }



    /**
     * Returns the name stored as the src of a custom tag, derived from the first
     * token of its content.
     */
    public static String getCustomTagName(String tagContent) {
        // The name starts as the first token up to whitespace or ">", e.g. "font color=red" gives
        // "font"; empty or blank content gives "".
        StringTokenizer st = new StringTokenizer(tagContent, " \t\n\r\f>");
        String tagName = "";
        if (st.hasMoreTokens()) {
            tagName = st.nextToken();
        }
        if (tagName.length() > 0) {
            // Leading punctuation collapses to a fixed name. "%..." gives "%", or "{%}" when the
            // whole content ends "%}%"; "?", "#" and "!" give themselves, so "!--x--" gives "!".
            // Other names, such as "Script", pass unchanged.
            switch (tagName.charAt(0)) {
                case '%': {
                    if(tagContent.endsWith("%}%")) {
                        tagName = "{%}";
                    } else {
                        tagName = "%";
                    }
                    break;
                }
                case '?': {
                    tagName = "?";
                    break;
                }
                case '#': {
                    tagName = "#";
                    break;
                }
                case '!': {
                    tagName = "!";
                    break;
                }
                case '{': {
                    // WCM and VIP tags lose their braces, e.g. "{WCM:x}" gives "WCM:x" and "{/VIP"
                    // gives "/VIP"; any other brace tag, such as "{%", becomes "{%}".
                    if (tagName.startsWith("{WCM") || tagName.startsWith("{VIP")) {
                        if (tagName.endsWith("}")) {
                            tagName = tagName.substring(1, tagName.length() - 1);
                        } else {
                            tagName = tagName.substring(1);
                        }
                    } else if (tagName.startsWith("{/WCM") || tagName.startsWith("{/VIP")) {
                        if (tagName.endsWith("}")) {
                            tagName = tagName.substring(1, tagName.length() - 1);
                        } else {
                            tagName = tagName.substring(1);
                        }
                    } else {
                        tagName = "{%}";
                    }
                    break;
                }
                default: {
                    break;
                }
            }

        } else {
            tagName = "";
        }
        return tagName;
    }
}
