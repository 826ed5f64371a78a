package com.lorvoria.editlive.java2.editor.views;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.pool.ThreadPool;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.image.LorvoriaImageView;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.text.Element;

/**
 * An equation (a MathML custom tag) shown in the text as a small labelled box; it is edited in
 * the equation editor, not resized in the text.
 */
public class MathMLView extends LorvoriaImageView {

    private static final String LABEL = "MathML";

    public MathMLView(Element element, EditorCommandHandler edCommand, ThreadPool threadPool, XMLConfig config) {
        super(threadPool, element, false);
    }

    protected Resizer createResizer() {
        return null;
    }

    protected void loadImage() {
        Font font = new Font("Serif", Font.ITALIC, 12);
        BufferedImage probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        Graphics2D pg = probe.createGraphics();
        FontMetrics fm = pg.getFontMetrics(font);
        pg.dispose();
        int width = fm.stringWidth(LABEL) + 6;
        int height = fm.getHeight() + 4;
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(235, 240, 255));
        g.fillRect(0, 0, width - 1, height - 1);
        g.setColor(Color.gray);
        g.drawRect(0, 0, width - 1, height - 1);
        g.setColor(Color.black);
        g.setFont(font);
        g.drawString(LABEL, 3, 2 + fm.getAscent());
        g.dispose();
        image = img;
        imgLoaded = true;
        failed = false;
    }
}
