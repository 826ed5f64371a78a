package obnotia.administration.editors;

import static com.zalvorio.ClientServer.Data.General.Template.ToImage.HTMLPrintComponentTest.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.lang.reflect.Field;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.Timer;
import javax.swing.text.Element;
import javax.swing.text.View;

import org.junit.Test;

public class HTMLEditorTest {

    static final String PAGE = "<html><body><p>Hello <b>world</b></p>"
            + "<table border=1><tr><td>a</td><td>b</td></tr></table></body></html>";

    private static void caretBefore(HTMLEditor editor, String text) {
        editor.getInternalJEditorPane().setCaretPosition(editor.getPlainText().indexOf(text));
    }

    @Test
    public void contentIsReadAndWrittenBack() throws Throwable {
        onEdt(() -> {
            HTMLEditor editor = new HTMLEditor();
            editor.setContent(PAGE);
            assertTrue(editor.getPlainText().contains("Hello world"));
            String body = editor.getBodyContent();
            assertTrue(body, body.contains("<b>world</b>"));
            assertFalse(body, body.toLowerCase().contains("<body"));
            assertFalse(editor.isDocumentEdited());
        });
    }

    @Test
    public void inlineContentIsInsertedIntoTheParagraph() throws Throwable {
        onEdt(() -> {
            HTMLEditor editor = new HTMLEditor();
            editor.setContent(PAGE);
            caretBefore(editor, "ello");
            editor.insertContent("<i>new</i>");
            String body = editor.getBodyContent().replaceAll("\\s+", " ");
            assertTrue(body, body.contains("H<i>new</i>ello"));
            assertTrue(editor.isDocumentEdited());
        });
    }

    @Test
    public void inlineListItemInABlockListItemKeepsTheListsNested() throws Throwable {
        onEdt(() -> {
            HTMLEditor editor = new HTMLEditor();
            editor.setContent("<html><body><ul><li>outer<ul><li style=\"display: inline\">inner</li></ul></li>"
                    + "<li>second</li></ul></body></html>");
            String body = editor.getBodyContent().replaceAll("\\s+", "");
            assertTrue(body, body.contains("inner</li></ul></li><li>second</li></ul>"));
        });
    }

    @Test
    public void tableRowIsInsertedAndCellsMerged() throws Throwable {
        onEdt(() -> {
            HTMLEditor editor = new HTMLEditor();
            editor.setContent(PAGE);
            caretBefore(editor, "a\n");
            editor.performAction("table-insert-row");
            String body = editor.getBodyContent().replaceAll("\\s+", "");
            assertEquals(2, body.split("<tr>").length - 1);

            caretBefore(editor, "a\n");
            editor.performAction("table-row-select");
            assertEquals(2, HTMLEditor.selectedCells.size());
            editor.performAction("table-cell-merge");
            body = editor.getBodyContent().replaceAll("\\s+", " ");
            assertTrue(body, body.contains("<td colspan=\"2\">a b</td>"));
        });
    }

    static final String TWO_ROWS = "<html><body><table border=1><tr><td>a1</td><td>b1</td></tr>"
            + "<tr><td>a2</td><td>b2</td></tr></table><p>after</p></body></html>";

    private static void mergeRow(HTMLEditor editor, String text) throws Exception {
        caretBefore(editor, text);
        editor.performAction("table-row-select");
        editor.performAction("table-cell-merge");
    }

    @Test
    public void mergeIsOneEditThatUndoReversesAndRedoRepeats() throws Throwable {
        onEdt(() -> {
            HTMLEditor editor = new HTMLEditor();
            editor.setContent(TWO_ROWS);
            String original = editor.getBodyContent();
            String originalText = editor.getPlainText();
            mergeRow(editor, "a1");
            String merged = editor.getBodyContent();
            assertTrue(merged, merged.replaceAll("\\s+", " ").contains("<td colspan=\"2\">a1 b1</td>"));
            editor.performAction("undo");
            assertEquals(original, editor.getBodyContent());
            assertEquals(originalText, editor.getPlainText());
            editor.performAction("redo");
            assertEquals(merged, editor.getBodyContent());
        });
    }

    @Test
    public void lastRowIsMerged() throws Throwable {
        onEdt(() -> {
            HTMLEditor editor = new HTMLEditor();
            editor.setContent(TWO_ROWS);
            mergeRow(editor, "a2");
            String body = editor.getBodyContent().replaceAll("\\s+", " ");
            assertTrue(body, body.contains("<td colspan=\"2\">a2 b2</td>"));
        });
    }

    @Test
    public void deletedCellsAndRowsTakeTheirTextAndUndoBringsThemBack() throws Throwable {
        onEdt(() -> {
            HTMLEditor editor = new HTMLEditor();
            editor.setContent(TWO_ROWS);
            String original = editor.getBodyContent();
            HTMLEditor.selectedCells.removeAllElements();
            caretBefore(editor, "b1");
            editor.performAction("table-cell-delete");
            caretBefore(editor, "a2");
            editor.performAction("table-row-select");
            editor.performAction("table-cell-delete");
            assertEquals("a1\nafter", editor.getPlainText().trim());
            String body = editor.getBodyContent().replaceAll("\\s+", "");
            assertTrue(body, body.contains("<tr><td>a1</td></tr></table>"));
            editor.performAction("undo");
            editor.performAction("undo");
            assertEquals(original, editor.getBodyContent());
        });
    }

    @Test
    public void titleSetOnAnEmptyDocumentIsInTheContent() throws Throwable {
        onEdt(() -> {
            HTMLEditor editor = new HTMLEditor();
            editor.setContent("");
            editor.insertPlainText("Hello");
            editor.setPageTitle(editor.getEditorDocument(), "T");
            String content = editor.getContent();
            assertTrue(content, content.contains("<title>T</title>"));
            assertTrue(content, HTMLEditor.extractBody(content).contains("Hello"));
        });
    }

    @Test
    public void fontFamilyChosenInTheToolBarIsTheSelectionsFace() throws Throwable {
        onEdt(() -> {
            HTMLEditor editor = new HTMLEditor();
            editor.setContent(PAGE);
            int start = editor.getPlainText().indexOf("Hello");
            editor.getInternalJEditorPane().select(start, start + 5);
            editor.fontNameComboBox.setSelectedItem("Monospaced");
            String body = editor.getBodyContent();
            assertTrue(body, body.contains("face=\"Monospaced\">Hello</font>"));
        });
    }

    private static View viewOf(View view, Element element) {
        if (view.getElement() == element) {
            return view;
        }
        for (int i = 0; i < view.getViewCount(); i++) {
            View found = viewOf(view.getView(i), element);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void mergedCellsAreDrawnAsOneCell() throws Throwable {
        onEdt(() -> {
            HTMLEditor editor = new HTMLEditor();
            editor.setContent("<html><body><table border=1><tr><td>a1</td><td>b1</td><td>c1</td><td>d1</td></tr>"
                    + "<tr><td>a2</td><td>b2</td><td>c2</td><td>d2</td></tr></table></body></html>");
            caretBefore(editor, "a1");
            editor.performAction("table-row-select");
            editor.performAction("table-cell-merge");
            caretBefore(editor, "a1");
            JEditorPane pane = editor.getInternalJEditorPane();
            Element row = editor.getEditorDocument().getTableCellElement(pane.getCaretPosition()).getParentElement();
            View rowView = viewOf(pane.getUI().getRootView(pane), row);
            assertEquals(1, rowView.getViewCount());
            rowView.getParent().getPreferredSpan(View.X_AXIS); // the table is laid out without a throw
            assertEquals("a1 b1 c1 d1\na2\nb2\nc2\nd2", editor.getPlainText().trim());
        });
    }

    /**
     * Page properties as the pop-up runs it: once the dialog shows, the encoding (when given) and
     * the title are chosen and OK is pressed. Returns the encoding the dialog showed.
     */
    private static Object pageProperties(HTMLEditor editor, String encoding, String title) throws Exception {
        Object[] shown = new Object[1];
        whenShown(PagePropertiesDialog.class, w -> {
            JComboBox encodings = (JComboBox) field(w, "encodingsComboBox");
            shown[0] = encodings.getSelectedItem();
            if (encoding != null) {
                encodings.setSelectedItem(encoding);
            }
            ((JTextField) field(w, "pageTitleTextField")).setText(title);
            ((JButton) field(w, "okButton")).doClick();
        });
        editor.performAction("page-properties");
        return shown[0];
    }

    /** Answers the dialog of the given class once it shows, while the command that opened it waits. */
    private static void whenShown(Class<?> dialog, DialogAnswer action) {
        Timer timer = new Timer(50, null);
        timer.addActionListener(e -> {
            for (Window w : Window.getWindows()) {
                if (dialog.isInstance(w) && w.isShowing()) {
                    timer.stop();
                    try {
                        action.answer(w);
                    } catch (Exception exc) {
                        throw new RuntimeException(exc);
                    }
                }
            }
        });
        timer.start();
    }

    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void encodingChosenForAPageWithItsOwnCharsetIsWrittenWithTheTitle() throws Throwable {
        JFrame frame = new JFrame(); // the dialog is centred on the editor's frame, which shows
        try {
            onEdt(() -> {
                HTMLEditor editor = new HTMLEditor();
                frame.add(editor);
                frame.setSize(600, 400);
                frame.setVisible(true);
                editor.setContent("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=windows-1251\">"
                        + "</head><body><p>Hello</p></body></html>");
                assertEquals("Cyrillic (Windows-1251)", pageProperties(editor, "Unicode (UTF-8)", "Own charset"));
                String content = editor.getContent();
                assertEquals(content, 1, content.split("charset=").length - 1);
                assertTrue(content, content.contains("charset=utf-8"));
                assertTrue(content, content.contains("<title>Own charset</title>"));
                assertEquals("Unicode (UTF-8)", pageProperties(editor, null, "Own charset"));
            });
        } finally {
            onEdt(() -> frame.dispose());
        }
    }

    /** Runs a properties command in a shown frame and presses OK once its dialog shows; returns the body. */
    private static String confirm(String page, String caretText, String command, Class<?> dialog) throws Throwable {
        return answer(page, caretText, command, dialog, w -> ((JButton) field(w, "okButton")).doClick());
    }

    interface DialogAnswer {
        void answer(Window dialog) throws Exception;
    }

    /** Runs a properties command in a shown frame and answers its dialog once it shows; returns the body. */
    private static String answer(String page, String caretText, String command, Class<?> dialog, DialogAnswer action)
            throws Throwable {
        JFrame frame = new JFrame();
        String[] body = new String[1];
        try {
            onEdt(() -> {
                HTMLEditor editor = new HTMLEditor();
                frame.add(editor);
                frame.setSize(600, 400);
                frame.setVisible(true);
                editor.setContent(page);
                caretBefore(editor, caretText);
                whenShown(dialog, action);
                editor.performAction(command);
                body[0] = editor.getBodyContent();
            });
        } finally {
            onEdt(() -> frame.dispose());
        }
        return body[0];
    }

    @Test
    public void tablePropertiesConfirmedUnchangedKeepTheBorder() throws Throwable {
        String body = confirm(PAGE, "a\n", "table-properties", TablePropertiesDialog.class);
        assertTrue(body, body.contains("border=\"1\""));
    }

    @Test
    public void paragraphMarginWithAUnitIsKept() throws Throwable {
        String body = confirm("<html><body><p style=\"margin-left: 10px\">Hello</p></body></html>", "Hello",
                "paragraph-properties", ParagraphPropertiesDialog.class);
        assertTrue(body, body.contains("margin-left: 10px"));
    }

    @Test
    public void listPropertiesClosedByTheWindowChangeNothing() throws Throwable {
        String body = answer("<html><body><ul><li>one</li></ul></body></html>", "one", "list-properties",
                ListPropertiesDialog.class, w -> {
                    ((JToggleButton) field(w, "circleToggleButton")).doClick();
                    w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
                });
        assertFalse(body, body.contains("circle"));
    }
}
