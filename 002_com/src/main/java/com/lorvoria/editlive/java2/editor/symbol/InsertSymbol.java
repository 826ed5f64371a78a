package com.lorvoria.editlive.java2.editor.symbol;

import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.ui.OkCancelDialogBase;
import com.lorvoria.editlive.util.guiutils.UIUtils;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The symbol picker: a grid of symbols in the editor's current font. Each click adds the
 * symbol's entity ("&amp;name;") to the value; OK tells the listeners, which insert the value.
 */
public class InsertSymbol extends OkCancelDialogBase {

    /** Entity names with the character each stands for. */
    private static final String[][] SYMBOLS = {
        { "copy", "\u00a9" }, { "reg", "\u00ae" }, { "trade", "\u2122" }, { "sect", "\u00a7" }, { "para", "\u00b6" },
        { "deg", "\u00b0" }, { "plusmn", "\u00b1" }, { "times", "\u00d7" }, { "divide", "\u00f7" }, { "micro", "\u00b5" },
        { "frac14", "\u00bc" }, { "frac12", "\u00bd" }, { "frac34", "\u00be" }, { "sup1", "\u00b9" }, { "sup2", "\u00b2" },
        { "sup3", "\u00b3" }, { "cent", "\u00a2" }, { "pound", "\u00a3" }, { "yen", "\u00a5" }, { "euro", "\u20ac" },
        { "curren", "\u00a4" }, { "laquo", "\u00ab" }, { "raquo", "\u00bb" }, { "iexcl", "\u00a1" }, { "iquest", "\u00bf" },
        { "middot", "\u00b7" }, { "bull", "\u2022" }, { "hellip", "\u2026" }, { "ndash", "\u2013" }, { "mdash", "\u2014" },
        { "lsquo", "\u2018" }, { "rsquo", "\u2019" }, { "ldquo", "\u201c" }, { "rdquo", "\u201d" }, { "dagger", "\u2020" },
        { "Dagger", "\u2021" }, { "permil", "\u2030" }, { "larr", "\u2190" }, { "rarr", "\u2192" }, { "uarr", "\u2191" },
        { "darr", "\u2193" }, { "harr", "\u2194" }, { "infin", "\u221e" }, { "ne", "\u2260" }, { "le", "\u2264" },
        { "ge", "\u2265" }, { "asymp", "\u2248" }, { "sum", "\u2211" }, { "radic", "\u221a" }, { "alpha", "\u03b1" },
        { "beta", "\u03b2" }, { "gamma", "\u03b3" }, { "delta", "\u03b4" }, { "pi", "\u03c0" }, { "sigma", "\u03c3" },
        { "omega", "\u03c9" }, { "Omega", "\u03a9" }, { "hearts", "\u2665" }, { "spades", "\u2660" }, { "clubs", "\u2663" } };

    private final StringBuffer _value = new StringBuffer();
    private final JLabel _chosen = new JLabel(" ");

    private InsertSymbol(Frame owner, Font font) {
        super(owner, "Insert Symbol");
        JPanel grid = new JPanel(new GridLayout(0, 10, 2, 2));
        for (int i = 0; i < SYMBOLS.length; i++) {
            final String name = SYMBOLS[i][0];
            final String symbol = SYMBOLS[i][1];
            JButton button = new JButton(symbol);
            if (font != null) {
                button.setFont(font.deriveFont(Font.PLAIN, Math.max(12f, font.getSize2D())));
            }
            button.setToolTipText("&" + name + ";");
            button.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    _value.append('&').append(name).append(';');
                    _chosen.setText(_chosen.getText().trim() + symbol);
                }
            });
            grid.add(button);
        }
        getContentPane().setLayout(new BorderLayout(8, 8));
        getContentPane().add(grid, BorderLayout.CENTER);
        JPanel south = new JPanel(new BorderLayout());
        south.add(_chosen, BorderLayout.NORTH);
        south.add(initialiseAndCreateButtons(), BorderLayout.SOUTH);
        getContentPane().add(south, BorderLayout.SOUTH);
        UIUtils.setModalPackAndPosition(this);
    }

    public static InsertSymbol getSymbolDialog(Frame owner, Font font, XMLConfig config) {
        return new InsertSymbol(owner, font);
    }

    /** The chosen symbols as entities, such as "&amp;copy;&amp;reg;". */
    public String getValue() {
        return _value.toString();
    }

    /** Called when OK is pressed. */
    public void addOkListener(ActionListener listener) {
        _okButton.addActionListener(listener);
    }
}
