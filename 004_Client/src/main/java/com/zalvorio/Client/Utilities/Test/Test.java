package com.zalvorio.Client.Utilities.Test;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/********************************************************************** 
 * A small printing demo using the Java printing API.
 *
 * The frame holds a text pane filled with sample text and a button that
 * prints the contents of the text pane.
 *
 * Note that JTextPane has it's own print method which, aside from some 
 * printing-ready configuration, prints form the top-left, automatically
 * pagination etc. But this demo is not about that ...
 *
 * Note also that HTML documents are supported by JTextPane.
 *********************************************************************/

public class Test extends JFrame { 
    private   PrintableTextPane     textPane;

    public Test () {
        // Handle window closing correctly.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                // Closing the window ends the whole JVM rather than just disposing of the frame.
                System.exit(0);
            }
        });

        // Printer job used for printing.
        final PrinterJob prnJob = PrinterJob.getPrinterJob();

        // Instantize the printable text pane
        textPane = new PrintableTextPane();
        // The pane itself is the Printable, so each print job renders whatever the pane holds at
        // that moment.
        prnJob.setPrintable(textPane);

        // Print button
        JButton printButton = new JButton("Print");
        printButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    // The job is only started when the dialog returns true; cancelling it prints
                    // nothing.
                    if (prnJob.printDialog()) {
                        // Print if user didn't cancel the print dialog.
                        try {
                            prnJob.print();
                        }
                        catch (PrinterException e) {
                            e.printStackTrace();
                            System.err.println("Printing error" + e.toString());
                        }
                    }
                }
            });

        JPanel panel = (JPanel)getContentPane();
        panel.setLayout(new BorderLayout());
        panel.add(textPane,"Center");
        panel.add(printButton,"South");
    }

    public static void main(String args[]) {
        JFrame frame = new Test();
        frame.setLocation(400,100);
        frame.pack();
        frame.show();
    }


    class PrintableTextPane extends JTextPane implements Printable {

        String dylanThomas = "When all my five and country senses see\n";

        public PrintableTextPane() {
            // Presumably the default document is an instance of AbstractDocument
            // or subclass, so we can ask it to provide support for I18N text
            // processing
            if (getDocument() instanceof AbstractDocument) {
                ((AbstractDocument)getDocument()).putProperty("i18n", Boolean.TRUE);
            }
       
            // This cast assumes the pane's default document is a DefaultStyledDocument; any other
            // document type would throw ClassCastException here.
            DefaultStyledDocument document = (DefaultStyledDocument)getDocument();
      
            // Set the attributes for the document: These can then be used by
            // passing the attribute object as a parameter of the document's 
            // insertString method - see code below.
            // Normally font style etc attributes would be applied to every part
            // of the string, but this is just a demo ...    
            SimpleAttributeSet    attributes       = new SimpleAttributeSet();
            String                fontFamily       = "Arial";             
            StyleConstants.setFontFamily(attributes, fontFamily);
      
            SimpleAttributeSet    boldAttribute    = new SimpleAttributeSet();
            StyleConstants.setBold(boldAttribute, true);

      
            // Insert lines multiple times with increasing font size
            int offset = 0;
            for (int i=1; i<31; i++) 
                try {
                    // The insert point is read fresh each pass so every line is appended after the
                    // previous one rather than at a fixed position.
                    offset = document.getLength();
                    // The shared attribute set is changed before each insert, so line i gets font
                    // size i, running from 1 to 30 points.
                    StyleConstants.setFontSize(attributes, i);
                    document.insertString(offset, dylanThomas, attributes);
                    // Offset 12 is relative to the start of each inserted line, so the same four
                    // characters are bolded on every line; with replace set to false the bold is
                    // merged into the font and size already set.
                    document.setCharacterAttributes (offset+12, 4, boldAttribute, false);
                } catch (BadLocationException ble) {
                    System.out.println ("BadLocationException");
                }
        }


        // Text pane printing function: prints the pane on a single page
        public int print(Graphics g, PageFormat pageFormat, int pageIndex) {
            if (pageIndex != 0) {
                return NO_SUCH_PAGE;
            }

            Graphics2D g2 = (Graphics2D)g;

            // Translate the origin to be (0,0)
            g2.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
      
            // Turn off double buffering and print this Java pane
            setDoubleBuffered(false);
            // Double buffering stays off only while this call paints; it is turned back on right
            // after, so on-screen repainting keeps its buffer.
            print(g2);

            // Turn double buffering back on
            setDoubleBuffered(true);
            return PAGE_EXISTS;
        }
    }
}
