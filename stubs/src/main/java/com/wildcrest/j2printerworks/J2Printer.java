/*
 * Stand-in for the commercial J2PrinterWorks printing library, which no package registry serves:
 * written from what this project calls. It lays tables, text panes and flows out on pages and
 * prints them through java.awt.print, renders them to PDF through iText (served with
 * JasperReports), and shows a plain page preview.
 */
package com.wildcrest.j2printerworks;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.OrientationRequested;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

import com.lowagie.text.Document;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;

/**
 * Prints pageables (flows, tables, text) on pages with a header and a footer. Each header and
 * footer slot (left, center, right) holds a String or a component, printed at its preferred
 * size. The page is US letter, with the printable area and orientation of the request
 * attributes.
 */
public class J2Printer {

    static final String PRINTING_START = "printingStart";
    static final String PAGE_DONE = "pageDone";
    static final String PRINTING_DONE = "printingDone";
    static final String EXCEPTION_THROWN = "exceptionThrown";
    static final String PRINT_DIALOG_CANCELED = "printDialogCanceled";

    private static final double HEADER_GAP = 4;

    private static final Font TEXT_FONT = new Font("Dialog", Font.PLAIN, 10);

    private final PrinterJob printerJob;
    private final List<J2FlowPrinter> pageables = new ArrayList<J2FlowPrinter>();
    private final PropertyChangeSupport listeners = new PropertyChangeSupport(this);
    private PrintRequestAttributeSet printRequestAttributeSet;
    private final Object[] headers = new Object[] {"", "", ""};
    private final Object[] footers = new Object[] {"", "", ""};
    private int numberOfCopies = 1;
    private boolean printDialogUsed = true;
    private boolean separatePrintThread = true;
    private volatile boolean printingUnderway = false;
    private JToolBar printPreviewToolBar;

    public J2Printer() {
        this(null);
    }

    public J2Printer(PrinterJob printerJob) {
        this.printerJob = printerJob;
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        listeners.addPropertyChangeListener(listener);
    }

    public void setPrintRequestAttributeSet(PrintRequestAttributeSet attributes) {
        this.printRequestAttributeSet = attributes;
    }

    public void setPrintDialogUsed(boolean printDialogUsed) {
        this.printDialogUsed = printDialogUsed;
    }

    /** Kept for the callers' settings; the platform's dialogs are used. */
    public void setCrossPlatformDialogs(boolean crossPlatformDialogs) {
    }

    public void setSeparatePrintThread(boolean separatePrintThread) {
        this.separatePrintThread = separatePrintThread;
    }

    public void setNumberOfCopies(int numberOfCopies) {
        this.numberOfCopies = numberOfCopies;
    }

    /** Kept for the callers' settings; headers are printed as they are. */
    public void setHeaderStyle(int style) {
    }

    /** Kept for the callers' settings; footers are printed as they are. */
    public void setFooterStyle(int style) {
    }

    public void setLeftHeader(Object header) {
        headers[0] = header;
    }

    public void setCenterHeader(Object header) {
        headers[1] = header;
    }

    public void setRightHeader(Object header) {
        headers[2] = header;
    }

    public void setLeftFooter(Object footer) {
        footers[0] = footer;
    }

    public void setCenterFooter(Object footer) {
        footers[1] = footer;
    }

    public void setRightFooter(Object footer) {
        footers[2] = footer;
    }

    /**
     * Replaces what is printed by this one pageable.
     */
    public void setPageable(Flowable pageable) {
        pageables.clear();
        addPageable(pageable);
    }

    /**
     * Adds a pageable that starts on a new page.
     */
    public void addPageable(Flowable pageable) {
        J2FlowPrinter flow;
        if (pageable instanceof J2FlowPrinter) {
            flow = (J2FlowPrinter) pageable;
        } else {
            flow = new J2FlowPrinter();
            flow.addFlowable(pageable);
        }
        pageables.add(flow);
    }

    /**
     * The page: US letter, with the printable area and orientation of the request attributes.
     */
    public PageFormat getPageFormat() {
        PageFormat pageFormat = new PageFormat();
        Paper paper = pageFormat.getPaper();
        if (printRequestAttributeSet != null) {
            MediaPrintableArea area = (MediaPrintableArea) printRequestAttributeSet.get(MediaPrintableArea.class);
            if (area != null) {
                float[] a = area.getPrintableArea(MediaPrintableArea.INCH);
                paper.setImageableArea(a[0] * 72, a[1] * 72, a[2] * 72, a[3] * 72);
            }
            OrientationRequested orientation = (OrientationRequested) printRequestAttributeSet.get(OrientationRequested.class);
            if (OrientationRequested.LANDSCAPE.equals(orientation)) {
                pageFormat.setOrientation(PageFormat.LANDSCAPE);
            } else if (OrientationRequested.REVERSE_LANDSCAPE.equals(orientation)) {
                pageFormat.setOrientation(PageFormat.REVERSE_LANDSCAPE);
            }
        }
        pageFormat.setPaper(paper);
        return pageFormat;
    }

    private double getSlotsHeight(Object[] slots) {
        double height = 0;
        for (Object slot : slots) {
            if (slot instanceof Component) {
                height = Math.max(height, ((Component) slot).getPreferredSize().height);
            } else if (slot != null && slot.toString().length() > 0) {
                height = Math.max(height, TEXT_FONT.getSize() * 1.3);
            }
        }
        return height > 0 ? height + HEADER_GAP : 0;
    }

    /**
     * Every page of every pageable, each with its page printable.
     */
    private List<Printable> getPages(PageFormat pageFormat) {
        double header = getSlotsHeight(headers);
        double footer = getSlotsHeight(footers);
        double bodyHeight = pageFormat.getImageableHeight() - header - footer;
        List<Printable> pages = new ArrayList<Printable>();
        for (J2FlowPrinter flow : pageables) {
            flow.setBodySize(pageFormat.getImageableWidth(), bodyHeight);
            int n = flow.getNumberOfPages();
            for (int i = 0; i < n; i++) {
                pages.add(new Page(flow.getPrintable(i), header, bodyHeight));
            }
        }
        return pages;
    }

    /**
     * Body first, so that printables that set the header and footer for their page have done so
     * when these are painted.
     */
    private class Page implements Printable {

        private final Printable body;
        private final double headerHeight;
        private final double bodyHeight;

        Page(Printable body, double headerHeight, double bodyHeight) {
            this.body = body;
            this.headerHeight = headerHeight;
            this.bodyHeight = bodyHeight;
        }

        public int print(Graphics g, PageFormat pageFormat, int pageIndex) throws PrinterException {
            Graphics2D page = (Graphics2D) g.create();
            try {
                page.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
                double width = pageFormat.getImageableWidth();
                Graphics2D bodyGraphics = (Graphics2D) page.create();
                bodyGraphics.translate(0, headerHeight);
                bodyGraphics.clipRect(0, 0, (int) Math.ceil(width), (int) Math.ceil(bodyHeight));
                int result = body.print(bodyGraphics, pageFormat, pageIndex);
                bodyGraphics.dispose();
                paintSlots(page, headers, 0, width);
                double footerHeight = getSlotsHeight(footers);
                paintSlots(page, footers, pageFormat.getImageableHeight() - footerHeight + HEADER_GAP, width);
                return result;
            } finally {
                page.dispose();
            }
        }
    }

    private void paintSlots(Graphics2D g, Object[] slots, double y, double width) {
        for (int i = 0; i < slots.length; i++) {
            Object slot = slots[i];
            if (slot instanceof Component) {
                Component c = (Component) slot;
                c.setSize(c.getPreferredSize());
                Graphics2D cg = (Graphics2D) g.create();
                cg.translate(slotX(i, c.getWidth(), width), y);
                c.print(cg);
                cg.dispose();
            } else if (slot != null && slot.toString().length() > 0) {
                Graphics2D tg = (Graphics2D) g.create();
                tg.setFont(TEXT_FONT);
                tg.setColor(Color.black);
                FontMetrics fm = tg.getFontMetrics();
                String text = slot.toString();
                tg.drawString(text, (float) slotX(i, fm.stringWidth(text), width), (float) (y + fm.getAscent()));
                tg.dispose();
            }
        }
    }

    private static double slotX(int slot, double itemWidth, double width) {
        if (slot == 1) {
            return (width - itemWidth) / 2;
        }
        if (slot == 2) {
            return width - itemWidth;
        }
        return 0;
    }

    private void fire(String name, Object value) {
        listeners.firePropertyChange(name, null, value);
    }

    public boolean isPrintingUnderway() {
        return printingUnderway;
    }

    public void cancelPrinting() {
        if (printerJob != null) {
            printerJob.cancel();
        }
    }

    /**
     * Prints on the printer job, in a thread of its own unless told otherwise.
     */
    public void print() {
        Runnable job = new Runnable() {
            public void run() {
                printNow();
            }
        };
        if (separatePrintThread) {
            new Thread(job, "J2Printer").start();
        } else {
            job.run();
        }
    }

    private void printNow() {
        printingUnderway = true;
        fire(PRINTING_START, Boolean.TRUE);
        try {
            PrinterJob job = printerJob != null ? printerJob : PrinterJob.getPrinterJob();
            final PageFormat pageFormat = getPageFormat();
            final List<Printable> pages = getPages(pageFormat);
            java.awt.print.Book book = new java.awt.print.Book();
            for (int i = 0; i < pages.size(); i++) {
                final int page = i;
                book.append(new Printable() {
                    public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException {
                        int result = pages.get(page).print(g, pf, pageIndex);
                        fire(PAGE_DONE, Integer.valueOf(page + 1));
                        return result;
                    }
                }, pageFormat);
            }
            job.setPageable(book);
            job.setCopies(numberOfCopies);
            if (!printDialogUsed || job.printDialog()) {
                job.print();
            } else {
                fire(PRINT_DIALOG_CANCELED, Boolean.TRUE);
            }
        } catch (Exception e) {
            fire(EXCEPTION_THROWN, e);
        } finally {
            printingUnderway = false;
            fire(PRINTING_DONE, Boolean.TRUE);
        }
    }

    /**
     * @return the pages as a PDF document
     */
    public byte[] printToPDF() throws Exception {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        printToPDF(os);
        return os.toByteArray();
    }

    /**
     * Writes the pages to the stream as a PDF document, one PDF page for each page.
     */
    public void printToPDF(OutputStream os) throws Exception {
        printingUnderway = true;
        fire(PRINTING_START, Boolean.TRUE);
        try {
            PageFormat pageFormat = getPageFormat();
            List<Printable> pages = getPages(pageFormat);
            float width = (float) pageFormat.getWidth();
            float height = (float) pageFormat.getHeight();
            Document document = new Document(new Rectangle(width, height), 0, 0, 0, 0);
            PdfWriter writer = PdfWriter.getInstance(document, os);
            document.open();
            for (int i = 0; i < pages.size(); i++) {
                if (i > 0) {
                    document.newPage();
                }
                PdfContentByte content = writer.getDirectContent();
                Graphics2D g = content.createGraphics(width, height);
                try {
                    pages.get(i).print(g, pageFormat, i);
                } finally {
                    g.dispose();
                }
                fire(PAGE_DONE, Integer.valueOf(i + 1));
            }
            if (pages.isEmpty()) {
                writer.setPageEmpty(false);
            }
            document.close();
        } catch (Exception e) {
            fire(EXCEPTION_THROWN, e);
            throw e;
        } finally {
            printingUnderway = false;
            fire(PRINTING_DONE, Boolean.TRUE);
        }
    }

    /**
     * The preview's tool bar: print, zoom in, zoom out, previous page, next page, close.
     */
    public JToolBar getPrintPreviewToolBar() {
        if (printPreviewToolBar == null) {
            printPreviewToolBar = new JToolBar();
            for (String name : new String[] {"Print", "Zoom In", "Zoom Out", "Previous", "Next", "Close"}) {
                printPreviewToolBar.add(new JButton(name));
            }
        }
        return printPreviewToolBar;
    }

    /**
     * Shows the pages one at a time in a modal dialog.
     */
    public void showPrintPreviewDialog() {
        final PageFormat pageFormat = getPageFormat();
        final List<Printable> pages = getPages(pageFormat);
        final JDialog dialog = new JDialog();
        dialog.setModal(true);
        dialog.setTitle("Print Preview");
        final JLabel pageLabel = new JLabel();
        pageLabel.setHorizontalAlignment(SwingConstants.CENTER);
        final int[] state = new int[] {0, 100}; // page, zoom percent
        final Runnable show = new Runnable() {
            public void run() {
                double zoom = state[1] / 100.0;
                BufferedImage image = new BufferedImage((int) (pageFormat.getWidth() * zoom),
                        (int) (pageFormat.getHeight() * zoom), BufferedImage.TYPE_INT_RGB);
                Graphics2D g = image.createGraphics();
                g.setColor(Color.white);
                g.fillRect(0, 0, image.getWidth(), image.getHeight());
                g.scale(zoom, zoom);
                try {
                    if (state[0] < pages.size()) {
                        pages.get(state[0]).print(g, pageFormat, state[0]);
                    }
                } catch (PrinterException e) {
                    fire(EXCEPTION_THROWN, e);
                }
                g.dispose();
                pageLabel.setIcon(new ImageIcon(image));
                pageLabel.setText(null);
                dialog.setTitle("Print Preview - " + (state[0] + 1) + " / " + Math.max(pages.size(), 1));
            }
        };
        JToolBar toolBar = getPrintPreviewToolBar();
        final Runnable[] actions = new Runnable[] {
            new Runnable() { public void run() { print(); } },
            new Runnable() { public void run() { state[1] = Math.min(state[1] + 25, 400); show.run(); } },
            new Runnable() { public void run() { state[1] = Math.max(state[1] - 25, 25); show.run(); } },
            new Runnable() { public void run() { state[0] = Math.max(state[0] - 1, 0); show.run(); } },
            new Runnable() { public void run() { state[0] = Math.min(state[0] + 1, Math.max(pages.size() - 1, 0)); show.run(); } },
            new Runnable() { public void run() { dialog.dispose(); } },
        };
        for (int i = 0; i < actions.length && i < toolBar.getComponentCount(); i++) {
            Component c = toolBar.getComponent(i);
            if (c instanceof JButton) {
                final Runnable action = actions[i];
                for (java.awt.event.ActionListener l : ((JButton) c).getActionListeners()) {
                    ((JButton) c).removeActionListener(l);
                }
                ((JButton) c).addActionListener(new java.awt.event.ActionListener() {
                    public void actionPerformed(java.awt.event.ActionEvent e) {
                        action.run();
                    }
                });
            }
        }
        show.run();
        dialog.getContentPane().add(toolBar, BorderLayout.NORTH);
        dialog.getContentPane().add(new JScrollPane(pageLabel), BorderLayout.CENTER);
        dialog.setSize(800, 900);
        dialog.setLocationRelativeTo(null);
        dialog.setVisible(true);
    }
}
