/*
 * Records each mouse press on a double-buffered, centre-laid-out panel and draws the word KIRA at
 * every recorded point on top of the normal painting. A double click hands the panel to the
 * default printer job, which renders it as a single page through the Printable callback.
 */
package com.zalvorio.Client.UIComponents.Testing;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.Vector;

import javax.swing.JPanel;

import org.jfree.layout.CenterLayout;

public class PrintedPanel extends JPanel implements MouseListener, Printable {
    /**
     * Press locations in panel coordinates; entries are only ever added, so every press stays
     * drawn for the panel's lifetime.
     */
    private Vector<Point> pos = new Vector<Point>();

    public PrintedPanel() {
        super(new CenterLayout(), true);
        addMouseListener(this);
    }

    public void paint(Graphics g) {
        super.paint(g);
        for (Point p : pos)
            g.drawString("KIRA", p.x, p.y);
    }

    public void mouseReleased(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
        System.out.println("<" + e.getX() + " " + e.getY() + ">");
        pos.add(e.getPoint());
        repaint();
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // Only the second click of a double click prints, and both of its presses have already
        // added points through mousePressed.
        if (e.getClickCount() != 2)
            return;
        PrinterJob pj = PrinterJob.getPrinterJob();
        pj.setPrintable(this);
        try {
            pj.print();
        } catch (PrinterException ex) {
            ex.printStackTrace();
        }
    }

    public int print(Graphics g, PageFormat pageFormat, int pageIndex) throws PrinterException {
        print(g);
        if (pageIndex != 0) {
            return Printable.NO_SUCH_PAGE;
        }
        return Printable.PAGE_EXISTS;
    }
}
