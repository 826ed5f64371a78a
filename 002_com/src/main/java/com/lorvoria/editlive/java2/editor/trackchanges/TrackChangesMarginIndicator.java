/*
 * Draws a narrow strip beside an HTML pane with a black vertical bar next to each stretch of text
 * touched by a tracked operation, and gives a tooltip for the changes under the mouse. The bars
 * are cached as a list of line objects. The list is rebuilt by a runnable queued on the Swing
 * event thread whenever the operation manager reports a change, the pane's validate listener
 * fires, or the first paint happens. installHTMLPane must come before anything is drawn; until
 * then, and after uninstallHTMLPane, the strip has zero preferred width and paint draws only the
 * label itself.
 */
package com.lorvoria.editlive.java2.editor.trackchanges;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.operation.Operation;
import com.lorvoria.editlive.java2.editor.operation.OperationEvent;
import com.lorvoria.editlive.java2.editor.operation.OperationListener;
import com.lorvoria.editlive.java2.editor.operation.OperationManager;
import com.lorvoria.editlive.util.TrackChangesUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;

/**
 * A lightweight component that notifies the user that changes have been made
 * due to tracked changes.
 */
public class TrackChangesMarginIndicator extends JLabel implements OperationListener, ActionListener {

    private final static Log log = LogFactory.getLog(TrackChangesMarginIndicator.class);
    static final Color LINE_COLOR = Color.black;
    /**
     * Set by the first paint that finds a pane, so only that paint queues a rebuild; it is never
     * cleared.
     */
    private boolean _firstPaint = false;

    HTMLPane _htmlPane;
    private OperationManager _operationManager;
    /**
     * Cached bars as TrackChangesMarginLine objects, rebuilt from scratch by refreshMarginPoints
     * and read by paintLines and locationInRenderedLines.
     */
    protected List _marginPointsList = new LinkedList();
    /**
     * Runs on the event thread, so the pane may have been uninstalled since it was queued;
     * otherwise rebuilds the bars and repaints only the visible vertical band of this strip.
     */
    private Runnable _cacheUpdater = new Runnable() {
        public void run() {
            if(_htmlPane == null) {
                return;
            }

            refreshMarginPoints();
            Rectangle view = _htmlPane.getVisibleRect();
            repaint(getX(), view.y, getWidth(), view.height);
        }
    };

    public TrackChangesMarginIndicator(final OperationManager operationManager) {
        this._operationManager = operationManager;
        // A non-null tooltip text registers the label with Swing's tooltip manager, so
        // getToolTipText(MouseEvent) below is asked for each hover.
        setToolTipText("");
        setOpaque(true);
    }

    public void installHTMLPane(HTMLPane htmlPane) {
        this._htmlPane = htmlPane;
        // Makes actionPerformed fire when the pane validates, which queues a rebuild.
        _htmlPane.setValidateListener(this);
        setSize(getPreferredSize());
        // Runs the updater directly on the calling thread so bars exist at once.
        _cacheUpdater.run();
    }

    public void uninstallHTMLPane() {
        if(_htmlPane != null) {
            _htmlPane = null;
            // Zero width hides the strip; the bar list is kept, but paint returns before drawing
            // it.
            setSize(0, getHeight());
        }
    }

    public Dimension getPreferredSize() {
        if(_htmlPane != null) {
            // Ten pixels leave room for the 2-pixel bar drawn at x 5, and matching the pane's
            // height keeps bars aligned with its text.
            return new Dimension(10, _htmlPane.getHeight());
        }
        return new Dimension(0,0);
    }

    public void paint(Graphics g) {
        super.paint(g);
        if(_htmlPane == null) {
            return;
        }

        if(!_firstPaint) {
            _firstPaint = true;
            updateRenderingInfo();
        }
        paintBackground(g);
        paintLines(g);
    }

    void paintLines(Graphics g) {
        g.setColor(LINE_COLOR);
        Iterator i = _marginPointsList.iterator();
        TrackChangesMarginLine next;
        while(i.hasNext()) {
            next = (TrackChangesMarginLine)i.next();
            // Each bar is 2 pixels wide, from its top for its height.
            g.fillRect(5,next.getTop(),2,next.getHeight());
        }
    }

    void paintBackground(Graphics g) {
        Rectangle view = _htmlPane.getVisibleRect();
        g.setColor(getBackground());
        g.fillRect(0, view.y, getWidth(), view.height);
    }

    /**
     * The list is cleared first, then each operation adds a new bar or widens an overlapping one.
     */
    protected synchronized void refreshMarginPoints() {
        _marginPointsList.clear();
        synchronized (_operationManager) { // We will be quering the ops manager so lets be thread safe.
            for (Iterator ops = _operationManager.getOperations().iterator(); ops.hasNext();) {
                Operation op = (Operation)ops.next();
                updateMarkersForOperation(op);
            }
        }
    }

    void updateMarkersForOperation(Operation op) {
        try {
            // skip operations that extend past the end of the document
            if(op.getEndAffectedRange() > _htmlPane.getLorvoriaDocument().getLength()) {
                return;
            }

            final Rectangle startRectangle = _htmlPane.modelToView(op.getStartAffectedRange());
            // The end rectangle is taken at the last affected character, e.g. offset 19 for a
            // range 10 to 20.
            final Rectangle endRectangle = _htmlPane.modelToView(op.getEndAffectedRange() - 1);
            if(startRectangle == null || endRectangle == null) {
                return;
            }

            TrackChangesMarginLine line = TrackChangesMarginLine.generateLine(startRectangle, endRectangle);
            // An equal bar already in the list adds nothing.
            if(_marginPointsList.contains(line)) {
                return;
            }

            boolean shouldAdd = true;
            // Only the first intersecting bar is widened; any others it now overlaps stay
            // separate.
            for(int i=0; i<_marginPointsList.size(); i++) {
                TrackChangesMarginLine marker = (TrackChangesMarginLine)_marginPointsList.get(i);

                if(marker.intersectsLine(line)) {
                    mergeLines(marker, line);
                    shouldAdd = false;
                    break;
                }
            }

            if(shouldAdd) {
                _marginPointsList.add(line);
            }
        } catch (BadLocationException e) {
            log.debug(new StringBuffer("doc length was ").append(_htmlPane.getLorvoriaDocument().getLength()).append(", Unable to add markers for operation ").append(op).toString(), e);
        }
    }

    private void mergeLines(TrackChangesMarginLine marker, TrackChangesMarginLine newLine) {
        // The merged bar spans the smaller top and the larger bottom, e.g. 40 to 60 and 55 to 80
        // give 40 to 80; x stays 0 as only vertical extent is used.
        marker.setLine(0,
                Math.min(marker.getY1(), newLine.getY1()),
                0,
                Math.max(marker.getY2(), newLine.getY2()));
    }

    public void operationChangeEvent(OperationEvent event) {
        updateRenderingInfo();
    }

    private void updateRenderingInfo() {
        SwingUtilities.invokeLater(_cacheUpdater);
    }

    public String getToolTipText(MouseEvent event) {
        int eventLoc = event.getY();
        TrackChangesMarginLine line = locationInRenderedLines(eventLoc);
        if (line != null) {
            // The offsets at the left and right edges at the mouse's y bound the text line under
            // the cursor.
            int lineStart = _htmlPane.viewToModel(new Point(0, eventLoc));
            int lineEnd = _htmlPane.viewToModel(new Point(_htmlPane.getWidth(), eventLoc));
            
            // Widening by one on each side takes in operations that touch the line's ends.
            Collection ops = _operationManager.getOperationsToRenderInRange(lineStart - 1, lineEnd + 1);
            String toolTip = TrackChangesUtils.getTooltip(ops);
            return toolTip;
        }

        return super.getToolTipText(event);
    }

    TrackChangesMarginLine locationInRenderedLines(int yLoc) {
        for(int i=0; i<_marginPointsList.size(); i++) {
            TrackChangesMarginLine marker = (TrackChangesMarginLine)_marginPointsList.get(i);
            // Both edges count as inside, and the first matching bar in list order is returned.
            if(marker.getTop() <= yLoc && marker.getTop() + marker.getHeight() >= yLoc) {
                return marker;
            }
        }
        return null;
    }

    public void actionPerformed(ActionEvent e) {
        // invoked through the validate listener set on the HTML pane
        updateRenderingInfo();
    }

}
