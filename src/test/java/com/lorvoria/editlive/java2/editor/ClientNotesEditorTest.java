package com.lorvoria.editlive.java2.editor;

import static com.zalvorio.ClientServer.Data.General.Template.ToImage.HTMLPrintComponentTest.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.editor.table.CellPropertiesDialog;
import com.lorvoria.editlive.java2.editor.tabs.TabRow;
import com.lorvoria.editlive.java2.editor.ui.TristateCheckbox;
import com.lorvoria.editlive.java2.editor.views.border.BorderAttributes;
import com.lorvoria.editlive.languages.Languages;
import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Text.HTMLEditor.HTMLEditorComponentFactory;
import com.zalvorio.Client.UIComponents.Text.HTMLEditor.LorvoriaHTMLEditorComponent;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.text.GlyphView;
import javax.swing.text.Position;
import javax.swing.text.View;
import javax.swing.text.html.HTML;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The editor of 002 as the client's notes and description fields build it
 * (HTMLEditorComponentFactory.createDefaultInstance, configured by the client's eljconfig.xml),
 * driven as its user drives it: typing, clicks, the Edit menu's actions and the client's paste.
 * The bean starts under its 30-day trial. Runs from the checkout, where the build packs the word
 * list into target/dictionaries/en_us.jar, and needs a display (CI runs the tests under Xvfb).
 */
public class ClientNotesEditorTest {

    private static LorvoriaHTMLEditorComponent editor;
    private static JFrame frame;

    /** The checks of the background spell checker run on their own thread: waits for a result. */
    private static <T> T waitFor(Callable<T> check) throws Exception {
        for (int i = 0; i < 200; i++) {
            T result = check.call();
            if (result != null) {
                return result;
            }
            Thread.sleep(100);
        }
        return null;
    }

    @BeforeClass
    public static void buildEditor() throws Throwable {
        onEdt(() -> {
            editor = (LorvoriaHTMLEditorComponent) HTMLEditorComponentFactory.createDefaultInstance(new Application(), null);
            frame = new JFrame();
            frame.add(editor.getComponent());
            frame.setSize(600, 400);
            frame.setVisible(true);
        });
    }

    @AfterClass
    public static void disposeEditor() throws Throwable {
        onEdt(() -> frame.dispose());
    }

    private static JEditorPane pane() {
        return editor.getTextComponent();
    }

    private static EPane ePane() {
        return ePane(editor);
    }

    private static EPane ePane(LorvoriaHTMLEditorComponent of) {
        return (EPane) SwingUtilities.getAncestorOfClass(EPane.class, of.getTextComponent());
    }

    private static String text() throws Exception {
        return pane().getDocument().getText(0, pane().getDocument().getLength());
    }

    private static void press(int offset, boolean popupTrigger) throws Exception {
        Rectangle r = pane().modelToView(offset);
        pane().dispatchEvent(new MouseEvent(pane(), MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                popupTrigger ? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK, r.x, r.y + r.height / 2, 1,
                popupTrigger, popupTrigger ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1));
    }

    @Test
    public void misspeltWordIsMarkedAndTheChosenSuggestionReplacesIt() throws Throwable {
        onEdt(() -> {
            editor.setContent("<html><body><p>Budget</p></body></html>");
            pane().setCaretPosition(pane().getDocument().getLength());
            pane().replaceSelection(" We recieve teh notes");
        });
        Set marked = waitFor(() -> {
            Set words = ePane()._backgroundChecker.getBraleVanComponent().getMisspeltWords();
            return words.contains("recieve") && words.contains("teh") ? words : null;
        });
        assertEquals(new HashSet(Arrays.asList("recieve", "teh")), marked);

        onEdt(() -> {
            // a right-click on the word offers the suggestions
            press(text().indexOf("recieve") + 2, true);
            JMenuItem receive = null;
            for (Component item : ePane()._popup.getComponents()) {
                if (item instanceof JMenuItem && "receive".equals(((JMenuItem) item).getText())) {
                    receive = (JMenuItem) item;
                }
            }
            assertNotNull("no suggestion \"receive\"", receive);
            ePane()._popup.setVisible(false);
            receive.doClick();
        });
        assertTrue(editor.getContent(), editor.getContent().contains("Budget We receive teh notes"));
    }

    @Test
    public void wordPastedAtTheEndOfAListItemLandsInIt() throws Throwable {
        onEdt(() -> {
            editor.setContent("<html><body><ul><li>one</li><li>two</li></ul></body></html>");
            int end = text().indexOf("one") + 3;
            press(end - 1, false);
            pane().setCaretPosition(end);
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("two"), null);
            editor.menuSelected(null, 34); // the client's Edit > Paste
        });
        String content = editor.getContent().replace("\n", "");
        assertTrue(content, content.contains("<li>onetwo</li><li>two</li>"));
    }

    @Test(timeout = 30000)
    public void noteWithAnEmptyChangeIdOpens() throws Throwable {
        onEdt(() -> editor.setContent("<p changeid=\"\">Plan</p>"));
        onEdt(() -> assertEquals("Plan", editor.getPlainText().trim()));
    }

    @Test
    public void selectOfThreeRowsIsDrawnAsAList() throws Throwable {
        onEdt(() -> editor.setContent("<form><select size=\"3\"><option>a</option><option>b</option></select></form>"));
        onEdt(() -> {
            assertEquals(1, pane().getComponentCount());
            assertTrue(((Container) pane().getComponent(0)).getComponent(0) instanceof JScrollPane);
        });
    }

    @Test
    public void characterTypedWithCtrlAndAltIsInserted() throws Throwable {
        // AltGr on some keyboard layouts comes as Ctrl and Alt held together
        onEdt(() -> {
            editor.setContent("<html><body><p>Plan</p></body></html>");
            pane().setCaretPosition(pane().getDocument().getLength());
            pane().dispatchEvent(new KeyEvent(pane(), KeyEvent.KEY_TYPED, System.currentTimeMillis(),
                    InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK, KeyEvent.VK_UNDEFINED, '@'));
        });
        onEdt(() -> assertEquals("Plan@", editor.getPlainText().trim()));
    }

    @Test
    public void redoComesOnAfterAnUndoAndGivesTheTextBack() throws Throwable {
        LorvoriaAction undo = editor.getActionController().getAction("undo");
        LorvoriaAction redo = editor.getActionController().getAction("redo");
        onEdt(() -> {
            editor.setContent("<html><body><p>Plan</p></body></html>");
            pane().setCaretPosition(pane().getDocument().getLength());
            pane().replaceSelection(" approved");
        });
        onEdt(() -> undo.actionPerformed(new ActionEvent(pane(), ActionEvent.ACTION_PERFORMED, "undo")));
        onEdt(() -> {
            assertEquals("Plan", editor.getPlainText().trim());
            assertTrue("redo is off", redo.isEnabled());
            redo.actionPerformed(new ActionEvent(pane(), ActionEvent.ACTION_PERFORMED, "redo"));
        });
        onEdt(() -> {
            assertEquals("Plan approved", editor.getPlainText().trim());
            assertFalse(redo.isEnabled());
        });
    }

    @Test
    public void rejectedIndentGivesEachItemItsOwnListTypeBack() throws Throwable {
        // tracked changes are turned on behind TrackChangesManager's licence check; reject undoes the indent
        String before = "<ul><li>a</li><li>one</li></ul><ol><li>b</li><li>two</li></ol>";
        try {
            onEdt(() -> {
                editor.setContent("<html><body>" + before + "</body></html>");
                ePane()._operationManager.enableTrackChanges();
                ePane()._operationManager.setUsername("ADMIN");
                pane().select(text().indexOf("one") + 1, text().indexOf("two") + 1);
                pane().dispatchEvent(new KeyEvent(pane(), KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_TAB, '\t'));
            });
            onEdt(() -> ePane()._operationManager.rejectAllChanges((LorvoriaHTMLDocument) pane().getDocument()));
        } finally {
            onEdt(() -> ePane()._operationManager.disableTrackChanges());
        }
        String content = editor.getContent().replaceAll("\\s", "");
        assertTrue(content, content.contains(before));
    }

    @Test
    public void wordAddedToTheDictionaryIsKnownInTheNextSession() throws Throwable {
        String stored = EditorCommandHandler.getRegistry().getProperty("custom_words");
        LorvoriaHTMLEditorComponent[] next = new LorvoriaHTMLEditorComponent[1];
        JFrame[] nextFrame = new JFrame[1];
        try {
            onEdt(() -> editor.setContent("<html><body><p>Budget qorbudget teh</p></body></html>"));
            assertNotNull(waitFor(() -> ePane()._backgroundChecker.getBraleVanComponent().getMisspeltWords().contains("qorbudget") ? "" : null));
            onEdt(() -> {
                // the right-click menu's Add to Dictionary
                press(text().indexOf("qorbudget") + 2, true);
                JMenuItem add = null;
                for (Component item : ePane()._popup.getComponents()) {
                    if (item instanceof JMenuItem && Languages.getString(1171).equals(((JMenuItem) item).getText())) {
                        add = (JMenuItem) item;
                    }
                }
                ePane()._popup.setVisible(false);
                add.doClick();
            });
            // the next editor, as the client builds it, reads the registry from the preferences again
            onEdt(() -> {
                next[0] = (LorvoriaHTMLEditorComponent) HTMLEditorComponentFactory.createDefaultInstance(new Application(), null);
                nextFrame[0] = new JFrame();
                nextFrame[0].add(next[0].getComponent());
                nextFrame[0].setSize(600, 400);
                nextFrame[0].setVisible(true);
                next[0].setContent("<html><body><p>Plan qorbudget teh</p></body></html>");
            });
            Set marked = waitFor(() -> {
                Set words = ePane(next[0])._backgroundChecker.getBraleVanComponent().getMisspeltWords();
                return words.contains("teh") ? words : null;
            });
            assertEquals(Collections.singleton("teh"), marked);
        } finally {
            EditorCommandHandler.getRegistry().addProperty("custom_words", stored); // "" is no list
            onEdt(() -> {
                if (nextFrame[0] != null) {
                    nextFrame[0].dispose();
                }
            });
        }
    }

    @Test
    public void strongIsDrawnBoldAndACentredParagraphCentredWhenReadAgain() throws Throwable {
        onEdt(() -> {
            // as the client stores a note: its own style sheet sets p's alignment to left
            editor.setContent("Budget <strong>approved</strong></p><p style=\"text-align: center;\">Plan");
        });
        onEdt(() -> {
            View view = pane().getUI().getRootView(pane());
            int offset = text().indexOf("approved");
            while (view.getViewCount() > 0) {
                view = view.getView(view.getViewIndex(offset, Position.Bias.Forward));
            }
            assertTrue("not bold", ((GlyphView) view).getFont().isBold());
            int x = pane().modelToView(text().indexOf("Plan")).x;
            assertTrue("Plan drawn at " + x + " of " + pane().getWidth(), x > pane().getWidth() / 3 && x < pane().getWidth() / 2);
        });
        // a new, empty note centred through the editor's own Center, typed in and read again
        onEdt(() -> editor.setContent(""));
        onEdt(() -> {
            editor.getActionController().getAction("aligncenter").actionPerformed(new ActionEvent(pane(), ActionEvent.ACTION_PERFORMED, "aligncenter"));
            pane().replaceSelection("Plan");
        });
        onEdt(() -> editor.setContent(editor.getContent()));
        onEdt(() -> {
            int x = pane().modelToView(text().indexOf("Plan")).x;
            assertTrue("new note's Plan drawn at " + x + " of " + pane().getWidth(), x > pane().getWidth() / 3 && x < pane().getWidth() / 2);
        });
        // a list item right-aligned through the editor's own Right and read again: its text is
        // placed at the right while the caret stands in the paragraph above it
        onEdt(() -> {
            editor.setContent("Plan</p><ul><li>one</li></ul><p>");
            pane().setCaretPosition(text().indexOf("one"));
            editor.getActionController().getAction("alignright").actionPerformed(new ActionEvent(pane(), ActionEvent.ACTION_PERFORMED, "alignright"));
        });
        onEdt(() -> editor.setContent(editor.getContent()));
        onEdt(() -> {
            int x = pane().modelToView(text().indexOf("one")).x;
            assertTrue("list item's one placed at " + x + " of " + pane().getWidth(), x > pane().getWidth() * 3 / 4);
        });
    }

    @Test
    public void secondSpaceTypedAtTheStartOfBoldIsStored() throws Throwable {
        onEdt(() -> editor.setContent(""));
        onEdt(() -> pane().replaceSelection("Plan "));
        onEdt(() -> editor.getActionController().getAction("bold").actionPerformed(new ActionEvent(pane(), ActionEvent.ACTION_PERFORMED, "bold")));
        onEdt(() -> pane().replaceSelection(" approved"));
        onEdt(() -> assertTrue(editor.getContent(), editor.getContent().contains("Plan <strong>&nbsp;approved</strong>")));
    }

    @Test
    public void newNoteIsDrawnAtTheSameSizeWhenReadAgain() throws Throwable {
        int[] typed = new int[1];
        // a new, empty note typed in (the client's p rule is 9pt), then stored and read again
        onEdt(() -> editor.setContent(""));
        onEdt(() -> {
            pane().setCaretPosition(pane().getDocument().getLength());
            pane().replaceSelection("Rent note");
        });
        Callable<Integer> size = () -> {
            View view = pane().getUI().getRootView(pane());
            while (view.getViewCount() > 0) {
                view = view.getView(view.getViewIndex(text().indexOf("Rent"), Position.Bias.Forward));
            }
            return ((GlyphView) view).getFont().getSize();
        };
        onEdt(() -> typed[0] = size.call());
        onEdt(() -> editor.setContent(editor.getContent()));
        onEdt(() -> assertEquals(typed[0], (int) size.call()));
    }

    @Test
    public void codeTabDrawsEachLineOfTheSourceFromTheLeft() throws Throwable {
        onEdt(() -> editor.setContent("<p>Plan</p><p style=\"text-align: center;\">Budget approved for the year</p>"));
        // the user clicks the Code tab
        TabRow tabs = (TabRow) SwingUtilities.getAncestorOfClass(TabRow.class, ePane());
        onEdt(() -> tabs.setSelectedIndex(1));
        try {
            onEdt(() -> {
                JEditorPane code = (JEditorPane) ePane()._textPane;
                int line = code.getText().indexOf("<p>Plan</p>");
                Rectangle r = code.modelToView(line);
                assertEquals(code.getInsets().left, r.x);
                assertEquals(line, code.viewToModel(new Point(r.x, r.y + r.height / 2)));
                // a selection of the line's start is drawn under its text
                code.select(line, line + 3);
                code.getCaret().setSelectionVisible(true);
                BufferedImage image = new BufferedImage(code.getWidth(), code.getHeight(), BufferedImage.TYPE_INT_RGB);
                code.paint(image.getGraphics());
                assertEquals(code.getSelectionColor().getRGB(), image.getRGB(r.x + 1, r.y + 1));
            });
        } finally {
            onEdt(() -> tabs.setSelectedIndex(0));
        }
    }

    @Test
    public void cellDialogLeavesDifferingCellValuesAlone() throws Throwable {
        onEdt(() -> {
            // cells whose colspan and abbr differ, confirmed unchanged
            Map cells = new HashMap();
            cells.put("colspan", "2");
            cells.put("differentColspan", "true");
            cells.put("abbr", "Q1");
            cells.put("differentAbbrs", "true");
            CellPropertiesDialog dialog = new CellPropertiesDialog(frame, cells, ePane()._edCommand, ePane()._htmlDoc);
            Map written = dialog.getSettings();
            assertFalse(written.containsKey(HTML.Attribute.COLSPAN));
            assertFalse(written.containsKey("abbr"));
            dialog.dispose();
        });
    }

    @Test
    public void clickOnATristateCheckboxFiresOneAction() throws Throwable {
        onEdt(() -> {
            TristateCheckbox box = new TristateCheckbox();
            int[] actions = new int[1];
            box.addActionListener(e -> actions[0]++);
            box.doClick(0);
            assertEquals(1, actions[0]);
            assertTrue(box.isSelected());
        });
    }

    @Test
    public void imageBorderWithAnRgbColourKeepsItsWidth() {
        // as the image properties dialog reads the CSS border shorthand
        BorderAttributes border = new BorderAttributes();
        border.parseShorthandBorderValue("rgb(255,0,0) solid 3px");
        assertEquals(3, border.getBorderWidth());
    }
}
