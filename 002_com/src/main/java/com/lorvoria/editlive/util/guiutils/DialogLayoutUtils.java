package com.lorvoria.editlive.util.guiutils;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

/**
 * This is a utility class used to lay out different parts of the dialog boxes.
 * <p>To add stuff to a dialog, one needs the GridBagConstraints, the dialog/content pane and the component to add</p>
 */
public class DialogLayoutUtils {

    /**
     * Set up the constraints so that a component takes the remainder of the width, the height is 2 and the anchor is at LINE_END.
     * The remainder specification ensures that each component ends a line.
     *
     * @param gbc The grid bag constraints you are interested in modifying.
     */
    public static void layoutWidthRemainderGridXRelativeHeight2AnchorWestFillNone(GridBagConstraints gbc) {
        // Despite the name, the anchor is LINE_END and not WEST. These constraints are only
        // changed here, and nothing is added.
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.gridheight = 2;
        gbc.anchor = GridBagConstraints.LINE_END;
        gbc.fill = GridBagConstraints.NONE;
    }

    /**
     * Lay out the component in a grid bag so that it takes the remainder of the width and is not indented on the left but is indented by 20 on the right.
     *
     * @param gbc The grid bag constraints describing the gridbag layout.
     * @param contentPane The dialog whose contentpane you want to add the component to.
     * @param component The component to lay out.
     */
    public static void layoutWidthRemainderInsetsLeft0Right20(GridBagConstraints gbc, Container contentPane, Component component) {
        // All of these helpers change the shared gbc in place and leave it that way, so any field
        // a helper does not set keeps its value from earlier calls.
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets.left = 0;
        gbc.insets.right = 20;
        contentPane.add(component, gbc);
    }

    /**
     * Lay out the component in a grid bag so that it takes the remainder of the width and is indented on the left and right by 20.
     *
     * @param gbc The grid bag constraints describing the gridbag layout.
     * @param contentPane The dialog whose contentpane you want to add the component to.
     * @param component The component to lay out.
     */
    public static void layoutWidthRemainderInsetsLeft20Right20(GridBagConstraints gbc, Container contentPane, Component component) {
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets.left = 20;
        gbc.insets.right = 20;
        contentPane.add(component, gbc);
    }

    /**
     * Lay out the component in a grid bag so that it spans two gridbag columns, is indented on the left by 20, has an 8 pixel top inset and no right inset.
     *
     * @param gbc The grid bag constraints describing the gridbag layout.
     * @param contentPane The dialog whose contentpane you want to add the component to.
     * @param component The component to lay out.
     */
    public static void layoutWidth2Top8Left20Right0(GridBagConstraints gbc, Container contentPane, Component component) {
        gbc.gridwidth = 2;
        gbc.insets.top = 8;
        gbc.insets.left = 20;
        gbc.insets.right = 0;
        contentPane.add(component, gbc);
    }

    /**
     * Lay out the component so that it takes up the rest of the width horizontally, has a left inset of 8 and a right inset of 20.
     *
     * @param gbc The grid bag constraints describing how the dialog is laid out in a grid bag.
     * @param contentPane The dialog in which you wish to add the component.
     * @param component The component you wish to add.
     */
    public static void layoutWidthRemainderFillHorizontalInsetsLeft8Right20(GridBagConstraints gbc, Container contentPane, Component component) {
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.left = 8;
        gbc.insets.right = 20;
        contentPane.add(component, gbc);
    }

    /**
     * Lay out the component so that it takes up one column and doesn't fill, has a left inset of 20 and no right inset.
     *
     * @param gbc The grid bag constraints describing how the component is laid out in the grid bag.
     * @param contentPane The dialog in which you wish to add the component.
     * @param component The component you wish to lay out and add.
     */
    public static void layoutWidth1FillNoneInsetsLeft20Right0(GridBagConstraints gbc, Container contentPane, Component component) {
        gbc.gridwidth = 1;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets.left = 20;
        gbc.insets.right = 0;
        contentPane.add(component, gbc);
    }

    /**
     * Lay out the component so that it takes up one column.
     * It is anchored at LINE_END and fills horizontally. It has a rather large top inset.
     *
     * @param gbc The grid bag constraints describing how the component is laid out in the grid bag.
     * @param contentPane The dialog in which you wish to add the component.
     * @param component The component you wish to lay out and add.
     */
    public static void layoutGridXRelativeWidth1AnchorWestFillHorizontalInsetsTop14Left20Right6(GridBagConstraints gbc, Container contentPane, Component component) {
        // Despite the name, the anchor is LINE_END and not WEST.
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.LINE_END;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.top = 14;
        gbc.insets.left = 20;
        gbc.insets.right = 6;
        contentPane.add(component, gbc);
    }

    /**
     * Lay out the component so that it takes up all possible horizontal space, is anchored at CENTER, has no left inset, but has a right inset of 20.
     *
     * @param gbc The grid bag constraints describing how the component is laid out in the grid bag.
     * @param contentPane The dialog in which you wish to add the component.
     * @param component The component you wish to lay out and add.
     */
    public static void layoutX1WidthRemainderAnchorCenterFillHorizontalLeft0Right20(GridBagConstraints gbc, Container contentPane, Component component) {
        // weightx stays 1 on the shared gbc for every later component until a caller resets it.
        gbc.weightx = 1;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.left = 0;
        gbc.insets.right = 20;
        contentPane.add(component, gbc);
    }

    /**
     * Lay out the component so that it takes up a single column, has a left inset of 12, a top inset of 12 and no right inset.
     *
     * @param gbc The grid bag constraints describing how the component is laid out in the grid bag.
     * @param contentPane The dialog in which you wish to add the component.
     * @param component The component you wish to lay out and add.
     */
    public static void layoutSecondLabelComponentOnOneLine(GridBagConstraints gbc, Container contentPane, Component component) {
        // The top inset of 12 set here carries over to later rows that do not set top themselves.
        gbc.gridwidth = 1;
        gbc.insets.left = 12;
        gbc.insets.top = 12;
        gbc.insets.right = 0;
        contentPane.add(component, gbc);
    }

    /**
     * Lay out the component so that it is relative in its gridx position, takes up the rest of the width and fills itself. It has a 6 pixel left inset and a 20 pixel right inset.
     *
     * @param gbc The grid bag constraints describing how the component is laid out in the grid bag.
     * @param contentPane The dialog in which you wish to add the component.
     * @param component The component you wish to lay out and add.
     */
    public static void layoutSecondInputComponentOnOneLine(GridBagConstraints gbc, Container contentPane, Component component) {
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets.left = 6;
        gbc.insets.right = 20;
        contentPane.add(component, gbc);
    }

    /**
     * Lay out the radio button so that it is relative in its gridx position, takes up the rest of the width and one row in height. It has a 6 pixel left inset and a 20 pixel right inset.
     *
     * @param gbc The grid bag constraints describing how the component is laid out in the grid bag.
     * @param contentPane The dialog in which you wish to add the component.
     * @param jRadioButton The radio button you wish to lay out and add.
     */
    public static void layoutPixelRadioButton(GridBagConstraints gbc, Container contentPane, JRadioButton jRadioButton) {
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.gridheight = 1;
        gbc.insets.left = 6;
        gbc.insets.right = 20;
        contentPane.add(jRadioButton, gbc);
    }

    /**
     * Lay out the component so that it is relative in its gridx position, takes up one column and has no left inset.
     *
     * @param gbc The grid bag constraints describing how the component is laid out in the grid bag.
     * @param contentPane The dialog in which you wish to add the component.
     * @param component The component you wish to lay out and add.
     */
    public static void layoutTextFieldPriorToPercentRadioButon(GridBagConstraints gbc, Container contentPane, Component component) {
        // Only the left inset is reset here, so the right inset and fill still come from the
        // previous call.
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridwidth = 1;
        gbc.insets.left = 0;
        contentPane.add(component, gbc);
    }

    /**
     * Lay out the component so that it is in the second column, takes up two columns and has a right inset of 8.
     * Also anchor at CENTER and fill HORIZONTALLY.
     *
     * @param gbc The grid bag constraints describing how the component is laid out in the grid bag.
     * @param contentPane The dialog in which you wish to add the component.
     * @param label The lablel component you wish to lay out and add.
     */
    public static void layoutLabel(GridBagConstraints gbc, JLabel label, Container contentPane) {
        // A fixed gridx of 1 places the label in the second column. weightx 1 carries over to
        // later components.
        gbc.gridx = 1;
        gbc.gridwidth = 2;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.left = 0;
        gbc.insets.right = 8;
        gbc.weightx = 1;
        contentPane.add(label, gbc);
    }

    /**
     * Lay out a simple dialog row so that it adheres to the standard dialog layout for EditLive.
     *
     * @param gbc The GridBagConstraints that we use to describe the gridbag layout of the dialog.
     * @param contentPane The dialog you want to add the label and input field to.
     * @param label The JLabel representing the label for the row you wish to add.
     * @param field The JComponent representing the input field for the row you wish to add.
     */
    public static void layoutSimpleDialogRow(GridBagConstraints gbc, Container contentPane, JLabel label, JComponent field) {
        // The label takes one column and the field takes the rest of the row, so each call makes
        // one complete row.
        DialogLayoutUtils.layoutWidth1FillNoneInsetsLeft20Right0(gbc, contentPane, label);
		DialogLayoutUtils.layoutWidthRemainderFillHorizontalInsetsLeft8Right20(gbc, contentPane, field);
    }

    /**
     * Lay out the OK/Cancel panel anchored at LINE_END with a top inset of 10, no left inset and a bottom inset of 20.
     *
     * @param gbc The grid bag constraints used to layout the panel
     * @param contentPane The dialog in which you wish to add the panel
     * @param panelOkCancel The panel holding the OK and Cancel buttons
     */
    public static void layoutOkCancelPanel(GridBagConstraints gbc, Container contentPane, JComponent panelOkCancel) {
        // The right inset is not set here, so it comes from the previous component.
        gbc.insets.top = 10;
        gbc.insets.left = 0;
        gbc.insets.bottom = 20;
        gbc.anchor = GridBagConstraints.LINE_END;

        layoutButtonPanel(contentPane, panelOkCancel, gbc);
    }

    /**
     * Add a button panel with every inset reduced by 5 pixels (but not below 0), then restore the original insets.
     *
     * @param parent The parent you'll be lading onto
     * @param panel The panel with buttons to be layed out
     * @param gbc The grid bag constraints used to layout the button panel
     */
    public static void layoutButtonPanel(Container parent, JComponent panel, GridBagConstraints gbc) {
        // insets points to the same object that gbc holds, so the changes below affect this add.
        // The clone keeps the values to put back.
        Insets insets = gbc.insets;
        Insets originalInsets = (Insets) gbc.insets.clone();
        // Each side is cut by 5 and never goes below 0. For example, a bottom of 20 becomes 15 and
        // a left of 0 stays 0.
        insets.bottom = Math.max( 0, insets.bottom - 5 );
        insets.left = Math.max( 0, insets.left - 5 );
        insets.right = Math.max( 0, insets.right - 5 );
        insets.top = Math.max( 0, insets.top - 5 );
        parent.add(panel, gbc);
        // Putting back the clone means the next caller sees the insets exactly as they were before
        // this call.
        gbc.insets = originalInsets;
    }
    
}
