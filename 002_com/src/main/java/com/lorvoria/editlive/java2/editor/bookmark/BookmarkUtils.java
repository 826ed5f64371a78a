package com.lorvoria.editlive.java2.editor.bookmark;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.hyperlink.HyperLinkUtils;
import com.lorvoria.editlive.java2.editor.ui.DialogValidator;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.guiutils.UIUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.JDialog;
import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTML;

/**
 * A class of static utility functions for manipulating bookmarks (anchors in HTML land) in an EditLive
 * document.
 */
public class BookmarkUtils {

  private static final Log log = LogFactory.getLog(BookmarkUtils.class);

  /**
   * Each character is matched on its own. The "-" sits between "9" and "_" in the class, so it
   * reads as a literal character rather than a range.
   */
  private static final Pattern VALID_CHARACTERS = Pattern.compile("[A-Za-z0-9-_:.]");

  /**
   * Shows a dialog for adding a new bookmark, given the specified htmlPane, DocumentModifier 'modifier' to edit the
   * document being viewed by 'htmlPane', the nemours style to use (or null), and finally a
   * boolean controlling whether it should add a name attribute to the bookmark as well as an id one.
   *
   * @param htmlPane The JTextPane to act on.
   * @param modifier The DocumentModifier on the html pane.
   * @param nemoursStyleName The class to give the bookmark, or null.
   * @param useNameInBookmarks If true, an NAME attribute will be added to the bookmark (a) tag.
   */
  public static void bookmarkAction(final DocumentModifier modifier, final HTMLPane htmlPane,
    final String nemoursStyleName, final boolean useNameInBookmarks) {

    // This prefills the dialog with the NAME attribute of the link at the caret. It is null when
    // the caret is not in one.
    final String hrefValue = BookmarkUtils.getBookmarkNameFromSelection(htmlPane);


    final InsertBookmarkDialog bookmarkDialog = new InsertBookmarkDialog(htmlPane, hrefValue);

    // Saving is refused if the typed text is already used as an id anywhere in the document.
    bookmarkDialog.addDialogValidator(new DialogValidator() {
      public boolean validate(JDialog dialog) {
        InsertBookmarkDialog bookmarkDialog = (InsertBookmarkDialog)dialog;
        if (ElementUtils.idAlreadyExistsInDocument(bookmarkDialog.getBookmarkText(), htmlPane.getDocument())) {
          UIUtils.showError(dialog, Languages.getString(1591));
          return false;
        }
        return true;
      }
    });

    bookmarkDialog.addDialogSaveListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // The whole bookmark at the cursor is selected first, so an existing bookmark is
          // replaced instead of being nested or split.
          HyperLinkUtils.selectBookmarkAtCursor(htmlPane);
          insertBookmark(bookmarkDialog.getBookmarkText(), modifier, htmlPane, nemoursStyleName, useNameInBookmarks);
        }
      }
    );
    // If the dialog is modal, this call blocks until it closes, so the focus request below runs
    // after the dialog closes.
    bookmarkDialog.setVisible(true);

    // Set the focus back to the HTML Pane in all cases once the bookmark dialog box closes.
    htmlPane.requestFocus();
  }

  /**
   * This routine generates a list of all bookmarks in the html pane.
   *
   * @return Returns an empty list if there are no bookmarks in the document.
   * @param hPane The html pane to scan.
   */
  public static List generateBookmarksList(JTextPane hPane) {
    List anchors = new ArrayList();

    final Element root = hPane.getDocument().getDefaultRootElement();
    final Element body = ElementUtils.getElementByTag(HTML.Tag.BODY, root);
    if (body != null) {
      anchors = BookmarkUtils.getBookmarks(body);
    }
    return anchors;
  }

  /**
   * Scan the elements under the given root, and add all bookmarks to the list.
   *
   * @param root The root element.
   */
  static List getBookmarks(Element root) {
    final List anchors = new ArrayList();
    // The walk starts from iter.first() and stops when current() becomes null, so every element
    // under the root is visited, including the root itself.
    ElementIterator iter = new ElementIterator(root);
    Element node = iter.first();
    while (iter.current() != null) {
      AttributeSet attr = node.getAttributes();
      String name = getBookmarkNameFromAttributeSet(attr);
      if (name != null) {
        anchors.add(name);
      }
      node = iter.next();
    }
    return anchors;
  }

  /**
   * Get the name of the bookmark at the start of the given selection.
   *
   * @param htmlPane The pane to find the selection in
   * @return The name of the bookmark at the start of the selection.
   */
  public static String getBookmarkNameFromSelection(JTextPane htmlPane) {
    String name = null;
    // Only the NAME attribute is read, not ID. A bookmark that has only an id therefore returns
    // null here, although getBookmarkNameFromAttributeSet would find it.
    AttributeSet attrs = (AttributeSet)htmlPane.getCharacterAttributes().getAttribute(HTML.Tag.A);
    if (attrs != null) {
      name = (String) attrs.getAttribute(HTML.Attribute.NAME);
    }
    return name;
  }

  public static String getBookmarkNameFromAttributeSet(AttributeSet attr) {
    // check for an anchor, ie an element with an id or name attribute and no href
    AttributeSet inlineTagAttr = (AttributeSet)attr.getAttribute(HTML.Tag.A);
    if (inlineTagAttr != null) {
      String href = (String)inlineTagAttr.getAttribute(HTML.Attribute.HREF);
      // An anchor that has an href is a link, not a bookmark. When both id and name are present,
      // id wins.
      if (href == null) {
        String id = (String)inlineTagAttr.getAttribute(HTML.Attribute.ID);
        String name = (String)inlineTagAttr.getAttribute(HTML.Attribute.NAME);
        if (id != null) {
          return id;
        } else if (name != null) {
          return name;
        }
      }
    }
    return null;
  }

  public static boolean isBookmark(AttributeSet attr) {
    final String bookmark = getBookmarkNameFromAttributeSet(attr);
    return bookmark != null;
  }

  /**
   * Remove a bookmark around the selection if there is one. The selection is restored to what it was
   * before this method was called.
   *
   * @param modifier The modifier to use on the html pane
   * @param htmlPane The htmlpane to act on
   */
  public static void removeBookmark(DocumentModifier modifier, HTMLPane htmlPane){
    // The selection is saved before selectBookmarkAtCursor widens it, so it can be restored
    // afterwards.
    int oldStart = htmlPane.getSelectionStart();
    int oldEnd = htmlPane.getSelectionEnd();

    HyperLinkUtils.selectBookmarkAtCursor(htmlPane);
    String name = getBookmarkNameFromAttributeSet(htmlPane.getCharacterAttributes());
    if (name != null) {
      Vector removeSet = new Vector();
      removeSet.add(HTML.Tag.A);
      adjustCharacterAttributes(modifier, htmlPane, new SimpleAttributeSet(), removeSet);
    }
    htmlPane.setSelectionStart(oldStart);
    htmlPane.setSelectionEnd(oldEnd);
  }

  private static void adjustCharacterAttributes(DocumentModifier modifier, HTMLPane htmlPane, AttributeSet addSet, Collection remove) {  
    try {
      modifier.adjustCharacterAttributes(htmlPane.getSelectionStart(), htmlPane.getSelectionEnd(), addSet, remove);
    }
    catch (BadLocationException e) {
      log.error("Failed to remove bookmark.", e);
    }
  }

  public static void insertBookmark(String bookmarkName, DocumentModifier modifier, HTMLPane textPane,
    String nemoursStyle, boolean useNameInBookmarks) {
      // With no selection, the whole bookmark at the cursor is selected, so an existing bookmark
      // is replaced as a whole.
      if(textPane.getSelectionStart() == textPane.getSelectionEnd()) {
        HyperLinkUtils.selectBookmarkAtCursor(textPane);
      }

      final int selectionStart = textPane.getSelectionStart();
      final int selectionEnd = textPane.getSelectionEnd();

      insertBookmarkAtLocation(bookmarkName, nemoursStyle, useNameInBookmarks, modifier, selectionStart, selectionEnd);
  }

  public static void insertBookmarkAtLocation(String bookmarkName, String nemoursStyle, boolean useNameInBookmarks,
                                              DocumentModifier modifier, int selectionStart, int selectionEnd) {
    SimpleAttributeSet finalSet = new SimpleAttributeSet();
    // An empty name leaves finalSet empty. The call then only removes existing anchor tags from
    // the range.
    if (bookmarkName.length() > 0) {
      // The attribute to add to the set contains an id and, optionally, a name.
      SimpleAttributeSet valueSet = new SimpleAttributeSet();
      if (useNameInBookmarks) {
        valueSet.addAttribute(HTML.Attribute.NAME, bookmarkName);
      }
      valueSet.addAttribute(HTML.Attribute.ID, bookmarkName);
      // And add a class if neccessary.
      if (nemoursStyle != null && nemoursStyle.length() > 0) {
        valueSet.addAttribute(HTML.Attribute.CLASS, nemoursStyle);
      }
      finalSet.addAttribute(HTML.Tag.A, valueSet);
    }

    // And remove any links that are in scope, a tags.
    Vector removeSet = new Vector();
    removeSet.add(HTML.Tag.A);
    // Both the HTML.Tag.A key and the plain string "a" are removed, so anchors keyed either way
    // are dropped. This also removes any links in the range.
    removeSet.add("a");

    try {
      // All ready to adjust attributes now.
      modifier.adjustCharacterAttributes(selectionStart, selectionEnd, finalSet, removeSet);
    } catch(BadLocationException e) {
      log.error("Error inserting bookmark", e);
    }
  }

  /** Returns the string minus any invalid characters. */
  public static String getValidBookmarkName(String text) {
    StringBuffer name = new StringBuffer(text);
    for (int i = 0; i < name.length(); i++) {
      final char c = name.charAt(i);
      if (!isValidBookmarkCharacter(c)) {
        name.deleteCharAt(i);
        // Stepping back after deleteCharAt rechecks the character that shifted into position i.
        // For example, "a b" becomes "ab".
        i--;
      }
    }
    return name.toString();
  }

  public static boolean isValidBookmarkCharacter(char c) {
    return VALID_CHARACTERS.matcher(String.valueOf(c)).find();
  }
}
