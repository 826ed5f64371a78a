package com.lorvoria.editlive.java2.editor.ui.toolbar;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Lays out the components and wraps them when there is not enough space to display them all
 * on one line.
 */
public class WrappingLayout implements LayoutManager {

    /**
     * {@inheritDoc}
     */
    public Dimension minimumLayoutSize(final Container parent) {
        // Minimum size wraps with the same rules as the preferred size, but uses the children's
        // minimum sizes and adds no insets.
        final Dimension[] sizes = new Dimension[parent.getComponentCount()];
        final int maxWidth = getMaxAvailableWidth(parent);

        for (int i = 0; i < sizes.length; i++) {
            sizes[i] = parent.getComponent(i).getMinimumSize();
        }
        return layoutSize(parent, sizes, maxWidth);
    }

    /**
     * {@inheritDoc}
     */
    public Dimension preferredLayoutSize(final Container parent) {
        final Dimension[] sizes = getPreferredSizes(parent);
        final int maxWidth = getMaxAvailableWidth(parent);

        final Dimension pref = layoutSize(parent, sizes, maxWidth);
        final Insets insets = parent.getInsets();
        pref.height += insets.top + insets.bottom;

        return pref;
    }


    /**
     * Calculates the laid-out size of the toolbar.
     *
     * @param parent The toolbar.
     * @param sizes The sizes of each component.
     * @param maxWidth The maximum width available to the toolbar.
     * @return The preferred dimension of how the toolbar can fit into the <code>maxWidth</code>
     * given.
     *
     */
    Dimension layoutSize(final Container parent, final Dimension[] sizes, final int maxWidth) {
        // Without a measurable ancestor width (-1) or with no room at all, every component goes on
        // a single row: widths are summed and the tallest height is used.
        if (maxWidth > 0) {
            // Strip out the width so we don't have to keep calling getWidth()
            final int[] componentWidths = new int[sizes.length];
            for (int i = 0; i < sizes.length; i++) {
                componentWidths[i] = sizes[i].width;
            }

            int pos = 0;
            final Dimension minSize = new Dimension();
            while (pos < componentWidths.length) {
                final int finalShownIndex = getLastIndexInRow(parent, sizes, maxWidth, pos);

                int rowWidth = 0;
                int rowHeight = 0;
                // A result at or before pos means not even one component fit. Taking exactly one
                // per row guarantees progress, so the loop always ends.
                if (finalShownIndex <= pos) {
                    // We've overflowed, so be sure to add at least one
                    final Dimension childMinSize = sizes[pos];
                    rowWidth = childMinSize.width;
                    rowHeight = childMinSize.height;
                    pos++;
                }
                else {
                    for (int i = pos; i <= finalShownIndex; i++) {
                        final Dimension childMinSize = sizes[i];
                        rowWidth += childMinSize.width;
                        rowHeight = Math.max(rowHeight, childMinSize.height);
                    }
                    pos = finalShownIndex + 1;
                }
                // The widest row sets the width and the heights of all rows are summed. For
                // example, rows of widths 100 and 60 and heights 24 and 24 give 100x48.
                minSize.width = Math.max(rowWidth, minSize.width);
                minSize.height += rowHeight;
            }
            return minSize;
        }
        else {
            final Dimension minSize = new Dimension();
            for (int i = 0; i < sizes.length; i++) {
                final Dimension childMinSize = sizes[i];
                minSize.width += childMinSize.width;
                minSize.height = Math.max(minSize.height, childMinSize.height);
            }
            return minSize;
        }
    }


    /**
     * Calculates the last index in the <code>parent</code> that could be added to a row,
     * without extending the width of the row past <code>remainingWidth</code>.
     *
     * @param parent The toolbar containing the components.
     * @param componentSizes The sizes of each of the components in the toolbar.
     * @param remainingWidth The remaining width available to this row.
     * @param startFrom The index of the component to begin fitting in to this row.
     * @return The last index that will fit.
     */
    int getLastIndexInRow(final Container parent,
                          final Dimension[] componentSizes,
                          int remainingWidth,
                          final int startFrom) {

        int i;
        for (i = startFrom;
             i < componentSizes.length;
             i++) {
            // The walk stops at the first component that would push the row past the width, then
            // steps back to the last one that fits.
            remainingWidth -= componentSizes[i].width;

            if (remainingWidth < 0) {
                i--;

                // Back up to the end of the previous button group
                while (i > 0 && !isEndOfGroup(parent.getComponent(i))) {
                    i--;
                }

                if (parent.getComponentOrientation().isLeftToRight()) {
                    return i;
                }
                else {
                    // Right-to-left rows end one index earlier than left-to-right ones. Values of
                    // pos or less are treated by callers as an overflow.
                    return i - 1;
                }
            }
        }

        return componentSizes.length - 1;
    }

    /**
     * Checks if a component is marked as the end of a group of buttons.
     *
     * @param component The component to check.
     * @return <code>true</code> if the component has marked itself as the final button in a group.
     */
    private boolean isEndOfGroup(final Component component) {
        if (component instanceof JComponent) {
            final String  buttonType =
                    (String)((JComponent)component).getClientProperty("JButton.segmentPosition");
            final String lastButtonType = "last";

            // A component with no segment position counts as a group of its own, so wrapping may
            // happen after it.
            if (buttonType == null ||
                "only".equals(buttonType) ||
                lastButtonType.equals(buttonType)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Gets the maximum width available to this component.
     *
     * @param component The component to get the total available width.
     * @return The maximum available width.
     */
    int getMaxAvailableWidth(final Component component) {
        int insetWidth = 0;
        Component newComponent = component;
        // Climbs the ancestors until it reaches a window, an applet, a non-toolbar JPanel or null,
        // adding up the horizontal insets along the way.
        while (!isValidParent(newComponent)) {
            insetWidth += getInsets(newComponent);
            newComponent = newComponent.getParent();
        }
        insetWidth += getInsets(newComponent);

        // With no such ancestor, -1 is returned, and the single-row sizing is used instead.
        if (newComponent != null) {
            return newComponent.getWidth() - insetWidth;
        }

        return -1;
    }

    /**
     * Checks if <code>newComponent</code> is a window, applet, a JPanel that isn't a toolbar,
     * or <code>null</code>.
     *
     * @param newComponent The component to check.
     * @return true if this is a root component for the toolbar.
     */
    private boolean isValidParent(final Component newComponent) {
        return isWindow(newComponent) ||
               isApplet(newComponent) ||
               isPanelButNotEToolBar(newComponent) ||
               newComponent == null;
    }

    private boolean isPanelButNotEToolBar(final Component newComponent) {
        return newComponent instanceof JPanel && !(newComponent instanceof EToolBar);
    }

    /**
     * Is the component an applet?
     *
     * @param newComponent The component to check.
     * @return true if it is an applet.
     */
    private boolean isApplet(final Component newComponent) {
        return newComponent instanceof Applet;
    }

    /**
     * Is the component a window?
     *
     * @param newComponent The component to check.
     * @return true if it is a window.
     */
    private boolean isWindow(final Component newComponent) {
        return newComponent instanceof Window;
    }

    /**
     * Gets the sum of the left and right insets of the component.
     *
     * @param newComponent The component to get the inset for.
     * @return The horizontal insets of the component, or 0 if it isn't a container.
     */
    private int getInsets(final Component newComponent) {
        if (newComponent instanceof Container) {
            final Container container = (Container)newComponent;
           return container.getInsets().left + container.getInsets().right;
        }
        else {
            return 0;
        }
    }

    /**
     * {@inheritDoc}
     */
    public void layoutContainer(final Container parent) {
        final Insets insets = parent.getInsets();

        // Use the width as the sizing hint rather than the parent's preferred
        // width, so we always match the available space.
        final int maxWidth = parent.getWidth() - insets.left - insets.right;

        final Dimension[] prefSizes = getPreferredSizes(parent);

        final Rectangle[] bounds = calculateBounds(parent, prefSizes, maxWidth, insets);

        for (int i = 0; i < bounds.length; i++) {
            parent.getComponent(i).setBounds(bounds[i]);
        }
    }

    /**
     * Calculate the bounds for each component in the <code>parent</code>.
     * The result array will contain the bounds for each component.
     *
     * @param parent The container of all the components.
     * @param prefSizes The preferred sizes of each component.
     * @param maxWidth The maximum width available to the layout manager.
     * @param insets The insets of the container.
     * @return An array of bounds for each component.
     */
    Rectangle[] calculateBounds(final Container parent,
                                final Dimension[] prefSizes,
                                final int maxWidth,
                                final Insets insets) {

        final boolean rightToLeft = !parent.getComponentOrientation().isLeftToRight();
        final Rectangle[] bounds = new Rectangle[prefSizes.length];

        int pos = 0;
        int xOffset = getFirstXOffset(maxWidth, insets, rightToLeft);
        int yOffset = insets.top;

        while (pos < prefSizes.length) {
            final int finalIndexOnThisRow = getLastIndexInRow(parent, prefSizes, maxWidth, pos);

            int rowHeight = 0;
            // This matches layoutSize: an overflowing component gets a row to itself and keeps its
            // preferred size, even if it is wider than maxWidth.
            if (finalIndexOnThisRow <= pos) {
                // We've overflowed, so be sure to add at least one
                rowHeight = prefSizes[pos].height;
                bounds[pos] = calculateComponentBounds(rightToLeft, xOffset, yOffset, prefSizes[pos].width, rowHeight);
                pos++;
            }
            else {

                // Calculate the height of the row
                for (int i = pos; i <= finalIndexOnThisRow; i++) {
                    // Every component in the row is stretched to the tallest height so that all
                    // components on the row line up.
                    rowHeight = Math.max(prefSizes[i].height, rowHeight);
                }

                for (int i = pos; i <= finalIndexOnThisRow; i++) {
                    final int width = prefSizes[i].width;
                    bounds[i] = calculateComponentBounds(rightToLeft, xOffset, yOffset, width, rowHeight);
                    if (rightToLeft) {
                        xOffset -= width;
                    }
                    else {
                        xOffset += width;
                    }
                }
                pos = finalIndexOnThisRow + 1;
            }

            // Reset to the beginning of the next row.
            xOffset = getFirstXOffset(maxWidth, insets, rightToLeft);
            yOffset += rowHeight;
        }

        return bounds;
    }

    /**
     * Calculates the bounding box of the component to be layed out.
     *
     * @param rightToLeft Are we working right-to-left to layout the toolbar?
     * @param xOffset The x offset of the component.
     * @param yOffset The y offset of the component.
     * @param preferredWidth The width of the component.
     * @param rowHeight The height of the tallest component in this row.
     * @return Bounding box for the component.
     */
    private Rectangle calculateComponentBounds(final boolean rightToLeft,
                                               final int xOffset,
                                               final int yOffset,
                                               final int preferredWidth,
                                               final int rowHeight) {

        int x = xOffset;
        if (rightToLeft) {
            // In right-to-left layout, xOffset marks the right edge, so the component sits to the
            // left of it.
            x = x - preferredWidth;
        }
        return new Rectangle(x, yOffset, preferredWidth, rowHeight);
    }

    /**
     * Gets the x offset that is at the beginning of the row.
     *
     * @param maxWidth The maximum width available to the toolbar.
     * @param insets The insets of the toolbar.
     * @param rightToLeft Are we laying out components right to left?
     * @return The starting x offset of the row.
     */
    private int getFirstXOffset(final int maxWidth, final Insets insets, final boolean rightToLeft) {
        int xOffset = insets.left;
        if (rightToLeft) {
            // Right-to-left rows start at maxWidth and ignore insets.right. With maxWidth 296 and
            // a 23-wide button, the first button gets x = 273.
            xOffset = maxWidth;
        }
        return xOffset;
    }

    /**
     * Gets the preferred sizes of the components of the container in an array.
     *
     * @param parent The container of the components to add.
     * @return Their preferred size.
     */
    private Dimension[] getPreferredSizes(final Container parent) {
        final Dimension[] sizes = new Dimension[parent.getComponentCount()];
        for (int i = 0; i < sizes.length; i++) {
            sizes[i] = parent.getComponent(i).getPreferredSize();
        }
        return sizes;
    }


    /**
     * {@inheritDoc}
     */
    public void removeLayoutComponent(final Component comp) {
    }

    /**
     * {@inheritDoc}
     */
    public void addLayoutComponent(final String name, final Component comp) {
    }

}
