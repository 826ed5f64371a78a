package com.zalvorio.ClientServer.Data.General.Template.ToImage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalvorio.ClientServer.Data.General.Template.TemplateCell;
import com.zalvorio.ClientServer.Data.General.Template.TemplateDefinition;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.lang.reflect.InvocationTargetException;
import java.util.Collections;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The HTML editor bean of 002 behind the template description cells (DescriptionImageGenerator ->
 * DescriptionCellRenderer -> HTMLPrintComponentFactory) and, shown in a window, as the client's
 * notes editor shows it. The bean starts under its 30-day trial (no licence ships). Needs a display
 * (CI runs the tests under Xvfb).
 */
public class HTMLPrintComponentTest {

    public interface EditorCase {
        void run() throws Exception;
    }

    /** Swing text views are built on the event thread, as in the running program. */
    public static void onEdt(EditorCase c) throws Throwable {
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

    /** The columns of the image that hold dark (text) pixels: first and last, or -1 for none. */
    private static int[] darkColumns(BufferedImage img) {
        int first = -1, last = -1;
        for (int x = 0; x < img.getWidth(); x++)
            for (int y = 0; y < img.getHeight(); y++) {
                Color c = new Color(img.getRGB(x, y));
                if (c.getRed() + c.getGreen() + c.getBlue() < 300) {
                    if (first < 0) first = x;
                    last = x;
                }
            }
        return new int[] { first, last };
    }

    @Test
    public void descriptionCellIsDrawnIntoTheImage() throws Throwable {
        onEdt(() -> {
            TemplateDefinition template = new TemplateDefinition(1, 1);
            template.getColumns().get(0).setColumnWidth(400);
            template.getRows().get(0).setRowHeight(40);
            TemplateCell cell = template.getCell(0, 0);
            cell.setCellType(1);
            cell.setCellDataType(0);
            cell.setText("Quarterly plan");
            DescriptionImageGenerator generator = new DescriptionImageGenerator(template, Collections.singletonList(cell));
            BufferedImage img = new BufferedImage(600, 100, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, 600, 100);
            generator.render(g, new Rectangle2D.Double(0, 0, 600, 100));
            g.dispose();
            // inside the cell's border lines (the cell is 400 points wide: 300 pixels)
            int[] dark = darkColumns(img.getSubimage(2, 2, 290, 24));
            assertTrue("no text drawn", dark[0] >= 0);
            // the cell's initial HTML aligns left: the text starts at the cell's left edge
            assertTrue("text starts at x=" + dark[0], dark[0] < 20);
        });
    }

    @Test
    public void contentIsSetEditedAndReadBack() throws Throwable {
        onEdt(() -> {
            LorvoriaHTMLPrintComponent editor = (LorvoriaHTMLPrintComponent)HTMLPrintComponentFactory.createDefaultInstance();
            JFrame frame = new JFrame();
            frame.getContentPane().add(editor);
            frame.pack();
            frame.setVisible(true);
            try {
                editor.setContent("<html><body><p>First notes</p></body></html>");
                editor.setContent("<html><body><p>Second notes</p></body></html>");
                JEditorPane pane = editor.getTextComponent();
                String text = pane.getText();
                // one body: the document's own first body does not stay behind the new content
                assertEquals(text, 1, text.split("<body").length - 1);
                pane.setCaretPosition(pane.getDocument().getLength());
                pane.replaceSelection(" added");
                String content = editor.getContent();
                assertTrue(content, content.contains("Second notes added"));
                assertTrue(content, !content.contains("First notes"));
                // the window, with the bean's tab row and the trial's days beside it, paints
                BufferedImage img = new BufferedImage(frame.getWidth(), frame.getHeight(), BufferedImage.TYPE_INT_RGB);
                Graphics2D g = img.createGraphics();
                frame.paint(g);
                g.dispose();
                assertTrue(darkColumns(img)[0] >= 0);
            } finally {
                frame.dispose();
            }
        });
    }
}
