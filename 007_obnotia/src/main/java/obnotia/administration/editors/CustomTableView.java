package obnotia.administration.editors;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.View;

/**
 * The ghost of a table: a view of the table element that takes no room and paints nothing, and
 * that CustomHTMLFactory appends as the last child of the table's own view. It lets the table's
 * view be found from its element (ObnotiaUtilities.getGhostViewForTableElement).
 */
public class CustomTableView extends View {

    View attachedView;
    boolean shadow;

    public CustomTableView(Element elem, View attachedView, boolean shadow) {
        super(elem);
        this.attachedView = attachedView;
        this.shadow = shadow;
    }

    /**
     * The table view this ghost belongs to.
     */
    public View getAttachedView() {
        return attachedView;
    }

    public float getPreferredSpan(int axis) {
        return 0;
    }

    public void paint(Graphics g, Shape allocation) {
    }

    public Shape modelToView(int pos, Shape a, Position.Bias b) throws BadLocationException {
        Rectangle alloc = a.getBounds();
        return new Rectangle(alloc.x, alloc.y, 0, alloc.height);
    }

    public int viewToModel(float x, float y, Shape a, Position.Bias[] biasReturn) {
        biasReturn[0] = Position.Bias.Forward;
        return getStartOffset();
    }
}
