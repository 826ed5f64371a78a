package obnotia.administration.editors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class HTMLEditorTest {

    static final String PAGE = "<html><body><p>Hello <b>world</b></p>"
            + "<table border=1><tr><td>a</td><td>b</td></tr></table></body></html>";

    private static void caretBefore(HTMLEditor editor, String text) {
        editor.getInternalJEditorPane().setCaretPosition(editor.getPlainText().indexOf(text));
    }

    interface EditorCase {
        void run() throws Exception;
    }

    /** Swing text views are built on the event thread, as in the running editor. */
    private static void onEdt(EditorCase c) throws Throwable {
        try {
            SwingUtilities.invokeAndWait(() -> {
                try {
                    c.run();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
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
}
