package com.lorvoria.editlive.java2.editor.views;

import com.lorvoria.editlive.common.CustomView;
import com.lorvoria.editlive.common.EditorEventBroadcaster;
import com.lorvoria.editlive.common.ViewClickListener;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.html.HTML;

/**
 * Draws the start and end labels of a custom tag's view (an icon and a text in a box) and hands
 * clicks on the view to the tag's ViewClickListener. The data is the array the custom tag
 * controller registers: start icon, start label, end icon, end label, listener and tag.
 */
public class LabelViewDelegate {

    private static final Color LABEL_BACKGROUND = new Color(255, 255, 204);
    private static final int PADDING = 2;

    private final View _view;
    private final Icon _startIcon;
    private final String _startText;
    private final Icon _endIcon;
    private final String _endText;
    private final ViewClickListener _listener;
    private EditorEventBroadcaster _commandHandler;
    private Image _startLabel;
    private Image _endLabel;

    public LabelViewDelegate(View view, Object data) {
        _view = view;
        Object[] extra = data instanceof Object[] ? (Object[]) data : new Object[0];
        _startIcon = extra.length > 0 ? (Icon) extra[0] : null;
        _startText = extra.length > 1 ? (String) extra[1] : null;
        _endIcon = extra.length > 2 ? (Icon) extra[2] : null;
        _endText = extra.length > 3 ? (String) extra[3] : null;
        _listener = extra.length > 4 ? (ViewClickListener) extra[4] : null;
    }

    /** The editor whose events the labels belong to. */
    public void setCommandHandler(EditorEventBroadcaster commandHandler) {
        _commandHandler = commandHandler;
    }

    /** Renders both labels; a label with neither icon nor text has no image. */
    public void createLabels(Container c) {
        _startLabel = createLabel(c, _startIcon, _startText);
        _endLabel = createLabel(c, _endIcon, _endText);
    }

    private static Image createLabel(Container c, Icon icon, String text) {
        if (icon == null && (text == null || text.length() == 0)) {
            return null;
        }
        Font font = c != null ? c.getFont() : new Font("Dialog", Font.PLAIN, 11);
        BufferedImage probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        Graphics probeGraphics = probe.getGraphics();
        FontMetrics fm = probeGraphics.getFontMetrics(font);
        probeGraphics.dispose();
        int iconWidth = icon != null ? icon.getIconWidth() + PADDING : 0;
        int textWidth = text != null ? fm.stringWidth(text) : 0;
        int width = iconWidth + textWidth + 2 * PADDING + 1;
        int height = Math.max(icon != null ? icon.getIconHeight() : 0, fm.getHeight()) + 2 * PADDING + 1;
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(LABEL_BACKGROUND);
        g.fillRect(0, 0, width - 1, height - 1);
        g.setColor(Color.gray);
        g.drawRect(0, 0, width - 1, height - 1);
        if (icon != null) {
            icon.paintIcon(c, g, PADDING, (height - icon.getIconHeight()) / 2);
        }
        if (text != null) {
            g.setFont(font);
            g.setColor(Color.black);
            g.drawString(text, PADDING + iconWidth, (height - fm.getHeight()) / 2 + fm.getAscent());
        }
        g.dispose();
        return img;
    }

    public Image getStartLabel() {
        return _startLabel;
    }

    public int getStartLabelWidth() {
        return _startLabel == null ? 0 : _startLabel.getWidth(null);
    }

    public int getStartLabelHeight() {
        return _startLabel == null ? 0 : _startLabel.getHeight(null);
    }

    public int getEndLabelWidth() {
        return _endLabel == null ? 0 : _endLabel.getWidth(null);
    }

    public int getEndLabelHeight() {
        return _endLabel == null ? 0 : _endLabel.getHeight(null);
    }

    public void paintStartLabel(Container c, Graphics g, int x, int y) {
        if (_startLabel != null) {
            g.drawImage(_startLabel, x, y, c);
        }
    }

    public void paintEndLabel(Container c, Graphics g, int x, int y) {
        if (_endLabel != null) {
            g.drawImage(_endLabel, x, y, c);
        }
    }

    /** Hands the click to the tag's listener with the tag's element and attributes. */
    public void mouseClicked(MouseEvent e) {
        if (_listener != null) {
            _listener.mouseClicked(new TagView(), e);
        }
    }

    /** The clicked tag as a listener sees it: its element and its HTML attributes by name. */
    private final class TagView implements CustomView {

        public Element getElement() {
            return _view.getElement();
        }

        public Map getTagAttributes() {
            Map result = new HashMap();
            AttributeSet attrs = getElement().getAttributes();
            for (Enumeration names = attrs.getAttributeNames(); names.hasMoreElements();) {
                Object name = names.nextElement();
                if (!(name instanceof StyleConstants) && !(name instanceof HTML.Tag)) {
                    result.put(name.toString(), attrs.getAttribute(name));
                }
            }
            return result;
        }

        /** Replaces the tag's HTML attributes with the given ones. */
        public void setTagAttributes(Map tagAttributes) {
            SimpleAttributeSet add = new SimpleAttributeSet();
            for (Iterator i = tagAttributes.entrySet().iterator(); i.hasNext();) {
                Map.Entry entry = (Map.Entry) i.next();
                String name = entry.getKey().toString();
                HTML.Attribute key = HTML.getAttributeKey(name);
                add.addAttribute(key != null ? (Object) key : name, entry.getValue());
            }
            ArrayList remove = new ArrayList();
            AttributeSet attrs = getElement().getAttributes();
            for (Enumeration names = attrs.getAttributeNames(); names.hasMoreElements();) {
                Object name = names.nextElement();
                if (!(name instanceof StyleConstants) && !(name instanceof HTML.Tag)) {
                    remove.add(name);
                }
            }
            ((LorvoriaHTMLDocument) getElement().getDocument()).setElementAttributes(getElement(), add, remove);
        }
    }
}
