/*
 * Supplies JasperReports with an SVG renderer that draws a template as a table. It builds a
 * DescriptionTable from the template definition, the user's cell values and an optional list of
 * template rows to show, sizes it, and paints it into the rectangle the report supplies. getTable
 * builds the table once and caches it, so setDesignerDimensions affects sizing only if called
 * before the first getTable, render or getDimension. Sizing takes one of two paths, template sizes
 * in points or designer sizes in pixels, and both record the size that getDimension reports.
 */
package com.zalvorio.ClientServer.Data.General.Template.ToImage;

import com.zalvorio.ClientServer.Data.General.Template.TemplateCell;
import com.zalvorio.ClientServer.Data.General.Template.TemplateDefinition;
import com.zalvorio.ClientServer.Data.General.Template.TemplateRow;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JWindow;
import javax.swing.table.TableColumn;

import net.sf.jasperreports.engine.JRAbstractSvgRenderer;
import net.sf.jasperreports.engine.JRException;

public class DescriptionImageGenerator extends JRAbstractSvgRenderer implements Serializable {

    private static final long serialVersionUID = 50000L;
    private TemplateDefinition templateDefinition;
    private List<TemplateCell> descriptionUserCells;
    /**
     * Transient, so after deserialization the table is rebuilt on first use, while
     * tableUnscaledSize is kept.
     */
    private transient DescriptionTable table;
    private List<Integer> modelRowNumbers; // when hiding
    /**
     * Designer size in pixels; null means the template's own sizes are used. It is read only while
     * the table is being built.
     */
    private Dimension designerDim = null;
    /**
     * Size recorded by whichever resize path ran; getDimension returns it once set.
     */
    private Dimension tableUnscaledSize = null;

    public DescriptionImageGenerator(TemplateDefinition templateDefinition,
                                     List<TemplateCell> descriptionUserCells) {
        this(templateDefinition, descriptionUserCells, null);
    }

    public DescriptionImageGenerator(TemplateDefinition templateDefinition,
                                     List<TemplateCell> descriptionUserCells,
                                     List<Integer> modelRowNumbers) {
        this.templateDefinition = templateDefinition;
        this.descriptionUserCells = descriptionUserCells;
        this.modelRowNumbers = modelRowNumbers;
    }

    public void setDesignerDimensions(Dimension d) {
        this.designerDim = d;
    }

    public DescriptionTable getTable() {
        if (table == null)
            table = createTable();
        return table;
    }

    /**
     * Builds a fresh table on every call; getTable is the cached route.
     */
    public DescriptionTable createTable() {
        DescriptionTable dtable =
            new DescriptionTable(templateDefinition, descriptionUserCells, modelRowNumbers);
        resizeTable(dtable);
        // Lay the table out in a temporary window so the columns get sized;
        // headless, fix each column's minimum width to its preferred width
        if (!GraphicsEnvironment.isHeadless()) {
            // Creating a JWindow throws HeadlessException when there is no display, which is why
            // the headless branch exists.
            JWindow window = new JWindow();
            window.getContentPane().add(dtable);
            window.pack();
            dtable.validate();
            window.dispose();
        } else {
            // With no layout pass, setting each column's minimum width to its preferred width
            // stops the column model from shrinking a column below its template width.
            for (int i = 0; i < dtable.getColumnCount(); i++) {
              TableColumn tm =
                dtable.getColumnModel().getColumn(i);
              tm.setMinWidth(tm.getPreferredWidth());
            }
        }
        return dtable;
    }

    // Sizes the table from the template, or from the designer dimensions when set
    private void resizeTable(DescriptionTable dtable) {
        if (designerDim == null)
            resizeTableOnTemplate(dtable);
        else
            resizeTableOnDesigner(dtable, designerDim);
    }

    // In points
    private void resizeTableOnTemplate(DescriptionTable dtable) {
        int h = getTableHeight();
        int w = templateDefinition.getWidth();
        Dimension d = new Dimension(w, h);
        dtable.setPreferredSize(d);
        dtable.setMinimumSize(d);
        dtable.setSize(d);
        tableUnscaledSize = d;
    }

    /**
     * With a row list, only the listed rows count, and numbers the template has no row for are
     * skipped: rows [0, 2] with heights 20 and 30 give 50. A null or empty list uses the
     * template's total height.
     */
    private int getTableHeight() {
        int h = templateDefinition.getTotalHeight();
        if (modelRowNumbers != null && modelRowNumbers.size() > 0) {
            h = 0;
            for (int r : modelRowNumbers) {
                TemplateRow tr = templateDefinition.getRow(r);
                if (tr == null)
                    continue;
                h += tr.getRowHeight();
            }
        }
        return h;
    }

    // Incoming dim is in pixels; a height of zero or less uses the template height
    private void resizeTableOnDesigner(DescriptionTable dtable, Dimension d) {
        // Conversion factor for one pixel; dividing a pixel length by it gives the length in
        // points.
        double scale = CommonUtilities.pixelsToPoints(1.0F);
        // target table pixels size
        int uw = d.width;
        // A missing height falls back to the template height, which is already in points, so the
        // next step does not divide it by the scale.
        int uh = (d.height <= 0) ? getTableHeight() : d.height;
        tableUnscaledSize = new Dimension(uw, uh);

        // target table points size
        int w = (int)(uw / scale);
        int h = (d.height <= 0) ? uh : (int)(uh / scale);

        Dimension td = new Dimension(w, h);
        dtable.setPreferredSize(td);
        dtable.setMinimumSize(td);
        dtable.setMaximumSize(td);
        dtable.setSize(td);

        // give the height difference to the last row
        int adj = h - getTableHeight();
        if (adj == 0)
            return;
        // For example, if the scaled height comes to 200 and the rows sum to 180, the last row
        // grows by 20. If the change would bring it below 1, the heights stay as they are, since
        // JTable rejects row heights under 1.
        int lrh = dtable.getRowHeight(dtable.getRowCount() - 1);
        lrh = lrh + adj;
        if (lrh < 1)
            return;
        dtable.setRowHeight(dtable.getRowCount() - 1, lrh);
    }

    /**
     * Any exception from painting is printed and reported as false so the caller can retry.
     */
    private boolean paint(Graphics2D g, JComponent comp) {
        try {
            comp.paint(g);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }

    }

    // Tries to paint up to three times
    private void paintComponent(Graphics2D g, JComponent comp) {
        // Attempts are numbered 1 to 3 in the message; after the third failure the method returns
        // without throwing, leaving whatever was drawn.
        for (int i = 0; i <= 2; i++) {
            if (!paint(g, comp))
                System.out.println("PRINTING IMAGE FAILED - RETRY # " + (i + 1));
            else
                return;

        }
    }

    /**
     * Called by the report engine with the target area; draws the cached table there.
     */
    public void render(Graphics2D g, Rectangle2D rectangle) throws JRException {

        // Saved so the translation and scaling below can be undone at the end; otherwise the
        // caller's later drawing would stay shifted and scaled.
        AffineTransform ef = g.getTransform();
        // The origin moves to the area's top-left corner, cut to whole units by the int casts.
        g.translate((int)rectangle.getX(), (int)rectangle.getY());

        double scale = CommonUtilities.pixelsToPoints(1.0F);
        Dimension d = getTable().getSize();

        double shrinkh =
            rectangle.getHeight() / (d.getHeight() * scale); // scale is in points so convert orig pixels to points
        double shrinkw = rectangle.getWidth() / (d.getWidth() * scale);
        Math.min(shrinkh, shrinkw);

        // Table coordinates are multiplied by the pixel-to-point factor, so the table's pixel
        // layout lands at point size in the report.
        g.scale(scale, scale);
        // antialias settings
        g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,
                           RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                           RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);

        // Painting errors never reach the report; paintComponent only logs them.
        paintComponent(g, getTable());

        g.setTransform(ef);

    }

    public Dimension2D getDimension() {
        // Once sized, the stored unscaled size is returned as is: template points, or the
        // designer's pixel size.
        // Building the table sets the stored unscaled size.
        getTable();
        if (tableUnscaledSize != null)
          return tableUnscaledSize;
        // unscaled size of table is in pixels convert this to points
        double scale = CommonUtilities.pixelsToPoints(1.0F);
        Dimension d = getTable().getPreferredSize();
        final double w = d.getWidth() * scale;
        final double h = d.getHeight() * scale;
        // The anonymous Dimension overrides only the double getters, so callers of getWidth and
        // getHeight see the converted values plus one, while its int fields stay 0.
        return new Dimension() {

                @Override public double getHeight() {
                    return h+1;
                }

                @Override public double getWidth() {
                    return w+1;
                }
            };
    }

    public TemplateDefinition getTemplateDefinition() {
        return templateDefinition;
    }

    public List<TemplateCell> getDescriptionUserCells() {
        return descriptionUserCells;
    }

}
