package com.zalvorio.ClientServer.Utilities;

import java.awt.Component;
import java.awt.Container;

import javax.swing.Spring;
import javax.swing.SpringLayout;

/**
 * Lays out the components of a container that uses SpringLayout as a grid.
 */
public class SpringUtilities {

    /**
     * Arranges the first rows * cols components of the parent in a grid in which each column is as
     * wide as its widest component and each row as high as its highest component.
     *
     * @param parent   container whose layout is a SpringLayout
     * @param rows     number of rows
     * @param cols     number of columns
     * @param initialX x position of the grid's left edge
     * @param initialY y position of the grid's top edge
     * @param xPad     gap between columns
     * @param yPad     gap between rows
     */
    public static void makeCompactGrid(Container parent, int rows, int cols, int initialX, int initialY,
            int xPad, int yPad) {
        if (!(parent.getLayout() instanceof SpringLayout)) {
            System.err.println("The first argument to makeCompactGrid must use SpringLayout.");
            return;
        }
        SpringLayout layout = (SpringLayout) parent.getLayout();

        Spring x = Spring.constant(initialX);
        for (int c = 0; c < cols; c++) {
            Spring width = Spring.constant(0);
            for (int r = 0; r < rows; r++) {
                width = Spring.max(width, getConstraints(parent, layout, r, c, cols).getWidth());
            }
            for (int r = 0; r < rows; r++) {
                SpringLayout.Constraints constraints = getConstraints(parent, layout, r, c, cols);
                constraints.setX(x);
                constraints.setWidth(width);
            }
            x = Spring.sum(x, Spring.sum(width, Spring.constant(xPad)));
        }

        Spring y = Spring.constant(initialY);
        for (int r = 0; r < rows; r++) {
            Spring height = Spring.constant(0);
            for (int c = 0; c < cols; c++) {
                height = Spring.max(height, getConstraints(parent, layout, r, c, cols).getHeight());
            }
            for (int c = 0; c < cols; c++) {
                SpringLayout.Constraints constraints = getConstraints(parent, layout, r, c, cols);
                constraints.setY(y);
                constraints.setHeight(height);
            }
            y = Spring.sum(y, Spring.sum(height, Spring.constant(yPad)));
        }

        // The parent's right and bottom edges follow the last column and row.
        SpringLayout.Constraints parentConstraints = layout.getConstraints(parent);
        parentConstraints.setConstraint(SpringLayout.SOUTH, y);
        parentConstraints.setConstraint(SpringLayout.EAST, x);
    }

    private static SpringLayout.Constraints getConstraints(Container parent, SpringLayout layout, int row,
            int col, int cols) {
        Component component = parent.getComponent(row * cols + col);
        return layout.getConstraints(component);
    }
}
