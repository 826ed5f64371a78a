package com.lorvoria.editlive.java2.editor.table;

import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.editor.ui.PopupButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * The table wizard's menu: a grid of cells over which the user marks the size of the table to
 * insert. A click hands the size to the action as a Dimension (width: columns, height: rows).
 */
public class TablePopupMenu extends JPopupMenu implements PopupButton.PopupButtonMenu {

    private static final int ROWS = 8;
    private static final int COLS = 10;
    private static final int CELL = 16;

    private final LorvoriaAction _action;
    private final JLabel _sizeLabel = new JLabel(" ", SwingConstants.CENTER);
    private final Grid _grid = new Grid();
    private int _rows = 0;
    private int _cols = 0;

    public TablePopupMenu(LorvoriaAction action) {
        _action = action;
        setLayout(new BorderLayout());
        add(_grid, BorderLayout.CENTER);
        add(_sizeLabel, BorderLayout.SOUTH);
        _grid.addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseMoved(MouseEvent e) {
                mark(e.getPoint());
            }

            public void mouseDragged(MouseEvent e) {
                mark(e.getPoint());
            }
        });
        _grid.addMouseListener(new MouseAdapter() {
            public void mouseReleased(MouseEvent e) {
                choose();
            }
        });
    }

    private void mark(Point p) {
        int cols = Math.max(0, Math.min(COLS, p.x / CELL + 1));
        int rows = Math.max(0, Math.min(ROWS, p.y / CELL + 1));
        if (p.x < 0 || p.y < 0) {
            cols = 0;
            rows = 0;
        }
        if (cols != _cols || rows != _rows) {
            _cols = cols;
            _rows = rows;
            _sizeLabel.setText(rows > 0 && cols > 0 ? rows + " x " + cols : " ");
            _grid.repaint();
        }
    }

    private void choose() {
        if (_rows > 0 && _cols > 0) {
            Dimension size = new Dimension(_cols, _rows);
            setVisible(false);
            _action.actionPerformed(new ActionEvent(size, ActionEvent.ACTION_PERFORMED, "tablewizard"));
        }
    }

    /** Mouse events from the button the menu was dragged out of, as if they were on the grid. */
    public void handleMouseEvent(MouseEvent event) {
        Point p = SwingUtilities.convertPoint(event.getComponent(), event.getPoint(), _grid);
        if (event.getID() == MouseEvent.MOUSE_RELEASED) {
            mark(p);
            choose();
        } else {
            mark(p);
        }
    }

    private final class Grid extends JComponent {
        public Dimension getPreferredSize() {
            return new Dimension(COLS * CELL + 1, ROWS * CELL + 1);
        }

        protected void paintComponent(Graphics g) {
            for (int r = 0; r < ROWS; r++) {
                for (int c = 0; c < COLS; c++) {
                    g.setColor(r < _rows && c < _cols ? new Color(160, 190, 230) : Color.white);
                    g.fillRect(c * CELL, r * CELL, CELL, CELL);
                    g.setColor(Color.gray);
                    g.drawRect(c * CELL, r * CELL, CELL, CELL);
                }
            }
        }
    }
}
