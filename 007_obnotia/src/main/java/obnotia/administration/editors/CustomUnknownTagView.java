package obnotia.administration.editors;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Shape;

import javax.swing.JButton;
import javax.swing.plaf.basic.BasicButtonUI;
import javax.swing.text.AttributeSet;
import javax.swing.text.ComponentView;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;
import javax.swing.text.JTextComponent;

/**
 * The view of a tag the editor does not render (script, comment, param, map, unknown tags...).
 * While the host pane is editable the tag shows as a flat red marker such as "<script>" or
 * "</script>", so it can be seen, selected and deleted; otherwise it takes no room.
 */
public class CustomUnknownTagView extends ComponentView {

    public CustomUnknownTagView(Element elem) {
        super(elem);
    }

    protected Component createComponent() {
        JButton component = new JButton(getMarkerText());
        component.setUI(new BasicButtonUI());
        component.setOpaque(false);
        component.setBorderPainted(false);
        component.setForeground(Color.red);
        return component;
    }

    /**
     * "<!-- text -->" for a comment, "</name>" for an end tag, "<name>" otherwise.
     */
    String getMarkerText() {
        AttributeSet attr = getElement().getAttributes();
        Object name = attr.getAttribute(StyleConstants.NameAttribute);
        if (name == HTML.Tag.COMMENT) {
            Object comment = attr.getAttribute(HTML.Attribute.COMMENT);
            return "<!--" + (comment == null ? "" : comment.toString()) + "-->";
        }
        String tagName = name == null ? getElement().getName() : name.toString();
        if (attr.getAttribute(HTML.Attribute.ENDTAG) != null) {
            return "</" + tagName + ">";
        }
        return "<" + tagName + ">";
    }

    boolean isShown() {
        Container host = getContainer();
        return host instanceof JTextComponent && ((JTextComponent) host).isEditable();
    }

    public float getMinimumSpan(int axis) {
        return isShown() ? super.getMinimumSpan(axis) : 0;
    }

    public float getPreferredSpan(int axis) {
        return isShown() ? super.getPreferredSpan(axis) : 0;
    }

    public float getMaximumSpan(int axis) {
        return isShown() ? super.getMaximumSpan(axis) : 0;
    }

    public void paint(Graphics g, Shape allocation) {
        Component c = getComponent();
        boolean shown = isShown();
        if (c != null && c.isVisible() != shown) {
            c.setVisible(shown);
            preferenceChanged(null, true, true);
        }
        if (shown) {
            super.paint(g, allocation);
        }
    }
}
