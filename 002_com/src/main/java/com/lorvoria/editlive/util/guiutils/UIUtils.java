package com.lorvoria.editlive.util.guiutils;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.applets.ValueReturnRunnable;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.editor.color.ColorDialog;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.StringUtils;
import com.lorvoria.editlive.util.VersionUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.GridBagConstraints;
import java.awt.Image;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.TextAction;
import javax.swing.text.html.CSS;
import javax.swing.text.html.StyleSheet;

/**
 * A utility class to display messages...centralized this allows for non-swing
 * tests.
 */
public final class UIUtils {
    /**
     * The class literal is resolved lazily through loadClass and cached in uiUtilsClass, so the
     * logger and getImage share one lookup; a missing class surfaces as NoClassDefFoundError
     * during class initialisation.
     */
    private static final Log log = LogFactory.getLog(UIUtils.uiUtilsClass == null ? (UIUtils.uiUtilsClass = loadClass("com.lorvoria.editlive.util.guiutils.UIUtils")) : UIUtils.uiUtilsClass);
    static public final Dimension BUTTON_SIZE = new Dimension(69, 26);

    public static boolean _testingMode = false;
    public static boolean _setLookAndFeel = true;
    public static String _errorMessage = null;
    public static String _message = null;

    public static final Color BTN_BORDER = new Color(0x0a, 0x24, 0x6a);
    public static final Color BTN_MOUSE_OVER_BG = new Color(0xb6, 0xbd, 0xd2);
    public static final Color BTN_NORMAL_BG = new Color(0xdb, 0xd8, 0xd1);
    public static final Color BTN_SELECTED_BG = new Color(0xd4, 0xd5, 0xd8);

    public static final Color PANEL_HIGHLIGHT = Color.white;
    public static final Color PANEL_SHADOW = new Color(128, 128, 128);

    /**
     * Displays an error to the user.
     * @param parent The parent component.
     * @param message The error message.
     */
    public static void showError(Component parent, String message) {
        if(!_testingMode) {
            JOptionPane.showMessageDialog(parent, message, Languages.getString(68), JOptionPane.ERROR_MESSAGE);
        }
        else {
            _errorMessage = message;
        }
    }

    /**
     * Displays a message to the user.
     * @param parent The parent component.
     * @param message The message.
     */
    public static void showMessage(Component parent, String message) {
        if(!_testingMode) {
            JOptionPane.showMessageDialog(parent, message);
        }
        else {
            _message = message;
        }
    }

    /**
     * Displays a message to the user.
     * @param parent The parent component.
     * @param message The message.
     * @param title THe title to display above the message.
     */
    public static void showMessage(Component parent, String message, String title) {
        if(!_testingMode) {
            JOptionPane.showMessageDialog(parent, message, title, JOptionPane.INFORMATION_MESSAGE);
        }
        else {
            _message = message;
        }
    }

    /**
     * Sets one or more components to a specific minimum/preferred/maximum size.
     * @param components The components to set the size to.
     * @param bestSize A Dimension that indicates the size of the component.
     * @param width Whether to set the Width.
     * @param height Whether to set the Height.
     */
    public static void setPrefSize(JComponent[] components, Dimension bestSize, boolean width, boolean height) {
        Dimension newDim = bestSize;

        // Grows bestSize to the largest preferred size among all components, so the group ends up
        // the same size; for example, (69,26) with preferred sizes (80,20) and (60,30) gives
        // (80,30).
        for(int i = 0; i < components.length; i++) {
            newDim = getMaxDimension(newDim, components[i].getPreferredSize());
        }

        for(int i = 0; i < components.length; i++) {
            // Each component may get its own width or height below, so the shared maximum is saved
            // here and restored after each one; without the restore, one component's own dimension
            // would leak into the next.
            Dimension orig = newDim;
            // When width is not being forced, the component keeps its own preferred width and only
            // the height is shared.
            if(!width) {
                newDim = new Dimension((int)components[i].getPreferredSize().getWidth(), (int) newDim.getHeight());
            }
            if(!height) {
                newDim = new Dimension((int) newDim.getWidth(), (int)components[i].getPreferredSize().getHeight());
            }
            // Minimum, maximum and preferred are all set to the same value so layout managers that
            // honour any of them cannot stretch or shrink the component.
            components[i].setMinimumSize(newDim);
            components[i].setMaximumSize(newDim);
            components[i].setPreferredSize(newDim);
            newDim = orig;
        }
    }

    /**
     * Sets one or more components to a specific minimum/preferred/maximum size.
     * @param components The components to set the size to.
     * @param bestSize A Dimension that indicates the size of the component.
     */
    public static void setPrefSize(JComponent[] components, Dimension bestSize) {
        setPrefSize(components, bestSize, true, true);
    }

    /**
     * Sets one or more components to a specific minimum/preferred/maximum size.
     * @param comp1 The first component to set the size to.
     * @param comp2 The second component to set the size to.
     * @param bestSize A Dimension that indicates the size of the component.
     * @param width Whether to set the Width.
     * @param height Whether to set the Height.
     */
    public static void setPrefSize(JComponent comp1, JComponent comp2, Dimension bestSize, boolean width, boolean height) {

        JComponent[] array = { comp1, comp2 };

        // A null second component is dropped, so callers can size a single component through the
        // two-component form.
        if(comp2 == null) {
            array = new JComponent[1];
            array[0] = comp1;
        }

        setPrefSize(array, bestSize, width, height);
    }

    /**
     * Sets one or more components to a specific minimum/preferred/maximum size.
     * @param comp1 The first component to set the size to.
     * @param comp2 The second component to set the size to.
     * @param bestSize A Dimension that indicates the size of the component.
     */
    public static void setPrefSize(JComponent comp1, JComponent comp2, Dimension bestSize) {
        setPrefSize(comp1, comp2, bestSize, true, true);
    }

    /**
     * Sets one or more JButtons to use the preferred button size.
     * @param button1 The first button to set the size to.
     * @param button2 The second button to set the size to.
     */
    public static void setButtonPrefSize(AbstractButton button1, AbstractButton button2) {
        setPrefSize(button1, button2, BUTTON_SIZE);
    }

    /**
     * Sets a JButton to use the preferred button size.
     * @param button1 The button to set the size to.
     */
    public static void setButtonPrefSize(AbstractButton button1) {
        // Passing null routes a single button through the two-component overload, which drops the
        // null.
        setButtonPrefSize(button1, null);
    }

    /**
     * Returns a Dimension created of the maximum of eachelement in the two
     * dimensions passed.
     * @param dim1 The first Dimension to compare.
     * @param dim2 The second Dimension to compare.
     * @return The maximum dimensions.
     */
    public static Dimension getMaxDimension(Dimension dim1, Dimension dim2) {
        return new Dimension((int) Math.max(dim1.getWidth(), dim2.getWidth()), (int) Math.max(dim1.getHeight(), dim2.getHeight()));
    }

    /**
     * Places a mapping on the ESC key to the action passed.
     * @param dialog The JDialog to register ESC keystroke on.
     * @param listener The ActionListener to handle ESC.
     */
    public static void registerEscape(JDialog dialog, ActionListener listener) {
        setJava6WindowIcons(dialog);
        JComponent component = dialog.getRootPane();
        registerEscape(component, listener);
    }

    /**
     * Places a mapping on the ESC key to the action passed.
     * @param component The JComponent to register ESC keystroke on.
     * @param listener The ActionListener to handle ESC.
     */
    public static void registerEscape(JComponent component, ActionListener listener) {
        component.registerKeyboardAction(listener, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    /**
     * Sets a JComboBox to use the preferred combo size.
     * @param cmb The JComboBox to change the size to.
     */
    public static void setComboPrefSize(JComboBox cmb) {
        setComboPrefSize(cmb, 25);
    }

    /**
     * Sets a JComboBox to use the preferred custom combo size.
     * @param cmb The JComboBox to change the size to.
     */
    public static void setCustomComboPrefSize(JComboBox cmb) {
        setComboPrefSize(cmb, 48);
    }

    /**
     * Sizes the combo to the pixel width of its longest item, capped at maxCharWidth characters,
     * plus room for the arrow button; an empty combo measures the empty string, leaving only the
     * arrow allowance.
     */
    private static void setComboPrefSize(JComboBox cmb, int maxCharWidth) {
        int longestString = 0;
        String strLongestString = "";

        // Only a strictly longer item replaces the current one, so when several items tie, the
        // first one wins; items are converted with toString, so a null item throws.
        for(int i = 0; i < cmb.getItemCount(); i++) {
            if(cmb.getItemAt(i).toString().length() > longestString) {
                strLongestString = cmb.getItemAt(i).toString();
                longestString = strLongestString.length();
            }
        }

        //Cut the longest entry off at maxCharWidth characters
        if(longestString > maxCharWidth) {
            longestString = maxCharWidth;
            strLongestString = strLongestString.substring(0, maxCharWidth);
        }

        Font f = cmb.getFont();
        Toolkit kit = cmb.getToolkit();
        FontMetrics metrics = kit.getFontMetrics(f);

        //The 30 is the default pixel of the arrow button
        int length;
        if(!EditorCommandHandler.IS_MAC) {
            length = SwingUtilities.computeStringWidth(metrics, strLongestString) + 30;
        }
        else {
            //Mac gets a further 15 pixels
            length = SwingUtilities.computeStringWidth(metrics, strLongestString) + 30 + 15;
        }

        // Only the width is derived; the height stays at the combo's current preferred height.
        Dimension preferredSize = new Dimension(length, cmb.getPreferredSize().height);
        cmb.setPreferredSize(preferredSize);
        cmb.setMaximumSize(preferredSize);
        cmb.setMinimumSize(preferredSize);
    }

    /**
     * Centres the dialog on its screen and applies the locale's component orientation.
     * @param dialog The dialog to position in the center of the screen.
     */
    public static void positionDialog(JDialog dialog) {
        positionWindow(dialog);
        setComponentOrientation(dialog);
    }

    /**
     * Centres the window on its screen.
     * @param dialog The window to position in the center of the screen.
     */
    public static void positionWindow(Window dialog) {
        // The window's own screen configuration is preferred so that it centres on the monitor it
        // is on; without one, the default toolkit's screen at origin (0,0) is used.
        GraphicsConfiguration graphicsConfiguration = dialog.getGraphicsConfiguration();
        Rectangle screenBounds;
        Dimension screenSize;
        if(graphicsConfiguration != null) {
            screenBounds = graphicsConfiguration.getBounds();
            screenSize = new Dimension(screenBounds.width, screenBounds.height);
        }
        else {
            screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            screenBounds = new Rectangle(0, 0, screenSize.width, screenSize.height);
        }

        Dimension dialogSize = dialog.getSize();
        // The size is clamped to the screen so the computed offset is never negative; a window
        // larger than the screen is placed at the screen's top-left corner.
        if (dialogSize.height > screenSize.height) {
            dialogSize.height = screenSize.height;
        }
        if (dialogSize.width > screenSize.width) {
            dialogSize.width = screenSize.width;
        }

        // Offsets are relative to the screen's origin, which matters on multi-monitor setups where
        // a screen's bounds do not start at (0,0); for example, a 400-wide window on a 1280-wide
        // screen at x=1920 is placed at 1920+440=2360.
        dialog.setLocation(screenBounds.x + (screenSize.width - dialogSize.width) / 2,
                screenBounds.y + (screenSize.height - dialogSize.height) / 2);
    }

    /**
     * Sets the component orientation based upon the current locale.
     * @param component the component to alter.
     */
    public static void setComponentOrientation(Component component) {
        component.applyComponentOrientation(ComponentOrientation.getOrientation(Languages.getLocale()));
    }

    /**
     * Retrieves the Window that an OptionPane should attach itself to relative to the Component passed in.
     * @param parentComponent The Component to find a window for.
     * @return The enclosing Frame or Dialog, or the option pane's root frame if there is none.
     */
    public static Window getWindowForComponent(Component parentComponent) {
        // Walks up the parent chain until a Frame or Dialog is found; reaching the top without one
        // yields the option pane's root frame.
        if(parentComponent == null) {
            return JOptionPane.getRootFrame();
        }
        if(parentComponent instanceof Frame || parentComponent instanceof Dialog) {
            return (Window) parentComponent;
        }
        return getWindowForComponent(parentComponent.getParent());
    }

    /**
     * Makes the dialog modal, packs it and positions it.
     * @param dialog The dialog to setup.
     */
    public static void setModalPackAndPosition(JDialog dialog) {
        // Modality is set before pack and positioning so the dialog is fully configured before it
        // is shown.
        dialog.setModal(true);
        dialog.pack();
        positionDialog(dialog);
    }

    /**
     * Adds shortcuts for the following keys: CTR+V, CTR+C, CTR+X
     * @param field The JTextComponent to which to add the shortcuts.
     */
    public static void addKeyboardShortcuts(JTextComponent field) {
        field.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK), "paste-from-clipboard");
        field.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK), "copy-to-clipboard");
        field.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK), "cut-to-clipboard");
    }

    /**
     * Adds a Cut/Copy/Paste/Delete/Select All right click menu to the Component passed.
     * @param parent The JTextComponent to which to add the menu.
     */
    public static void addRightClickMenu(JTextComponent parent) {
        JPopupMenu contextMenu = new JPopupMenu();
        addActionToMenu(contextMenu, new CutAction(Languages.getString(50), parent));
        addActionToMenu(contextMenu, new CopyAction(Languages.getString(48), parent));
        addActionToMenu(contextMenu, new PasteAction(Languages.getString(206), parent));
        addActionToMenu(contextMenu, new DeleteAction(Languages.getString(52), parent));
        contextMenu.addSeparator();
        addActionToMenu(contextMenu, new SelectAllAction(Languages.getString(223), parent));
        EPopupMenuListener listener = new EPopupMenuListener(contextMenu);
        parent.addMouseListener(listener);
    }

    /**
     * Private helper method for addRightClickMenu.
     * @param contextMenu The contextMenu to add the action to.
     * @param action The action to be added.
     */
    private static void addActionToMenu(JPopupMenu contextMenu, TextAction action) {
        contextMenu.add(new JMenuItem(action));
    }

    /**
     * Sets the value in the color chooser to the color described by color. This method requires that the document in the source
     * editor use an HTML stylesheet i.e. getHTMLDocument().getStyleSheet() does not return null.
     *
     * @param edCommand command handler that handles the color dialog.
     * @param color color to set the color chooser to.
     */
    public static void setColorChooserValue(EditorCommandHandler edCommand, String color)
    {
        // The document's stylesheet must not be null; it is used to parse the CSS color text.
        setColorChooserValue(edCommand.getColorChooser(), color, edCommand.getStoredEditor().getHTMLDocument().getStyleSheet());
    }

    public static void setColorChooserValue(JColorChooser colorChooser, String color, StyleSheet stylesheet)
    {
        // A null color leaves the chooser unchanged.
        if (color != null)
        {
            // take the color specified by color and inject it in our color chooser
            // by making a temp SimpleAttributeSet with background color set to the color specified
            // then retrieving that using the stylesheet background color.
            SimpleAttributeSet attrs = new SimpleAttributeSet();
            // The stylesheet's CSS parser converts any color text it accepts, such as a name or a
            // hex value, into a Color, so the chooser accepts the same syntax as the document.
            stylesheet.addCSSAttribute(attrs, CSS.Attribute.BACKGROUND_COLOR, color);
            colorChooser.setColor(stylesheet.getBackground(attrs));
        }
    }

    public static String getColorFromChooser(Component comp, EditorCommandHandler edCommand) {
        String strColor;
        // ColorDialog needs a Window owner, so a plain component is replaced by its enclosing
        // frame.
        if (!(comp instanceof Window)) {
            comp = JOptionPane.getFrameForComponent(comp);
        }
        ColorDialog colorChooser = new ColorDialog((Window) comp, edCommand.getColorChooser());
        // Any option other than OK, including closing the dialog, returns null.
        if(colorChooser.getOption() == JOptionPane.OK_OPTION) {
            Color color = colorChooser.getColor();
            // Each channel is padded to two hex digits; for example, red 10, green 0 and blue 255
            // give "#0a00ff".
            strColor = new String("#" + 	StringUtils.toTwoDigitHexString(color.getRed()) +
                    StringUtils.toTwoDigitHexString(color.getGreen()) +
                    StringUtils.toTwoDigitHexString(color.getBlue()));
        }
        else
            strColor = null;

        return strColor;
    }

    /**
     * Sets the icon for the frame passed.
     * @param frame The frame, for which to set the icon image.
     */
    public static void setFrameIcon(Frame frame) {
        try {
            Image smallImage = getImage("Small_Logo.png");
            frame.setIconImage(smallImage);
            setJava6WindowIcons(frame, smallImage);
        }
        catch(Exception e) {
            log.error("Error Loading EditLive! Icon", e);
        }
    }

    private static void setJava6WindowIcons(Window window) {
        setJava6WindowIcons(window, getImage("Small_Logo.png"));
    }

    private static void setJava6WindowIcons(Window window, Image smallImage) {
        //setIconImages only exists from Java 1.6, so it is called reflectively
        if(VersionUtils.isJava6OrAbove()) {
            try {
                if(log.isDebugEnabled()) {
                    String className = window.getClass().getName();
                    log.debug(new StringBuffer().append("Java 1.6 Detected, loading higher resolution dialog icon for ").append(className.substring(className.lastIndexOf('.')+1)).toString());
                }

                // setIconImages is looked up reflectively because it only exists from Java 1.6, so
                // this code still runs on older runtimes; the Class objects are cached in static
                // fields after the first lookup.
                Method setIconImages = (windowClass == null ? (windowClass = loadClass("java.awt.Window")) : windowClass).getMethod("setIconImages", new Class[] {listClass == null ? (listClass = loadClass("java.util.List")) : listClass});
                List imageList = new ArrayList();
                imageList.add(smallImage);
                imageList.add(getImage("Large_Logo.png"));
                setIconImages.invoke(window, new Object[] {imageList});

                log.debug("Done.");
            }
            catch(Exception e) {
                // A failure is logged rather than thrown, so a dialog still opens without its
                // larger icon.
                log.error("Error Loading EditLive! Icon", e);
            }
        }
    }

    private static Image getImage(String imageName) {
        // The leading slash makes the resource path absolute within the class path rather than
        // relative to this class's package.
        URL url = (uiUtilsClass == null ? (uiUtilsClass = loadClass("com.lorvoria.editlive.util.guiutils.UIUtils")) : uiUtilsClass).getResource("/com/lorvoria/editlive/java2/images/" + imageName);
        Image smallImage = Toolkit.getDefaultToolkit().createImage(url);
        return smallImage;
    }

    /**
     * Shows a custom color dialog box if the user selected the custom color option from a combo.
     *
     * @param parent The dialog that owns the color dialog.
     * @param edCommand Command handler that supplies the color chooser.
     * @param colorBox The combo holding the colors.
     * @param oldColorIndex The index to restore if the dialog is cancelled.
     * @return The combo's selected index afterwards.
     */
    public static int getNewCustomColor(JDialog parent, EditorCommandHandler edCommand, JComboBox colorBox, int oldColorIndex)
    {
        // Index 17 is the entry that opens the custom color dialog; any other selection is
        // returned unchanged.
        if (colorBox.getSelectedIndex() == 17)
        {
            ColorDialog cd = new ColorDialog(parent, edCommand.getColorChooser());
            if(cd.getOption() == JOptionPane.OK_OPTION)
            {
                Color c = cd.getColor();
                //Add the color
                String red = Integer.toString(c.getRed(), 16);
                String green = Integer.toString(c.getGreen(), 16);
                String blue = Integer.toString(c.getBlue(), 16);
                //Make the colors of two digits
                if(red.length() < 2) {
                    red = new StringBuffer().append("0").append(red).toString();
                }
                if(green.length() < 2) {
                    green = new StringBuffer().append("0").append(green).toString();
                }
                if(blue.length() < 2) {
                    blue = new StringBuffer().append("0").append(blue).toString();
                }

                colorBox.addItem(new StringBuffer().append("#").append(red).append(green).append(blue).toString());
                // The new custom color is appended and selected, so the combo gains one item on
                // each confirmed choice.
                colorBox.setSelectedIndex(colorBox.getItemCount() - 1);
            }
            else
                colorBox.setSelectedIndex(oldColorIndex);
        }
        return colorBox.getSelectedIndex();
    }

    /**
     * Sets the background color of a toggle button, with a workaround for the Windows look and feel.
     *
     * @param btn The button to colour.
     */
    public static void setToggleButtonBackground(JToggleButton btn)
    {
        btn.setBackground(BTN_NORMAL_BG);
        // Under the Windows look and feel the content area is drawn by the look and feel itself,
        // so it is made unfilled and the button opaque for the background to show.
        if(UIManager.getLookAndFeel().getName().equals("Windows"))
        {
            btn.setContentAreaFilled(false);
            btn.setOpaque(true);
        }
    }

    /**
     * Runs at once when already on the event dispatch thread; otherwise it is queued and this
     * method returns before it runs.
     */
    public static void runOrInvokeLater(Runnable runnable)
    {
        if(SwingUtilities.isEventDispatchThread())
        {
            runnable.run();
        }
        else
        {
            SwingUtilities.invokeLater(runnable);
        }
    }

    /**
     * Calling invokeAndWait from the event dispatch thread throws an Error, so the runnable is run
     * directly there.
     */
    public static void runOrInvokeAndWait(Runnable runnable) throws InterruptedException, InvocationTargetException
    {
        if(SwingUtilities.isEventDispatchThread())
        {
            runnable.run();
        }
        else
        {
            SwingUtilities.invokeAndWait(runnable);
        }
    }

    public static Object runOrInvokeAndWait(ValueReturnRunnable runnable) throws Exception
    {
        // The value is read only after the runnable has finished, whichever thread ran it.
        runOrInvokeAndWait((Runnable) runnable);
        return runnable.getValue();
    }

    public static void requestFocusOnSwingThread(final Component component) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                component.requestFocus();
            }
        });
    }

    public static void setModal(JDialog dialog)
    {
        // In testing mode the dialog is left non-modal so that showing it does not block the test
        // thread.
        dialog.setModal(!_testingMode);
    }

    public static void invokeLaterIfNotTesting(Runnable runnable) {
        // In testing mode the runnable runs synchronously so tests observe its effect immediately.
        if(_testingMode) {
            runnable.run();
        }
        else {
            SwingUtilities.invokeLater(runnable);
        }
    }

    public static void removeAllFocusTraversalKeys(Component component) {
        // With every traversal set emptied, Tab and Shift+Tab reach the component as ordinary key
        // events instead of moving focus.
        component.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, Collections.EMPTY_SET);
        component.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, Collections.EMPTY_SET);
        component.setFocusTraversalKeys(KeyboardFocusManager.UP_CYCLE_TRAVERSAL_KEYS, Collections.EMPTY_SET);
        component.setFocusTraversalKeys(KeyboardFocusManager.DOWN_CYCLE_TRAVERSAL_KEYS, Collections.EMPTY_SET);
    }

    public static int getPlatformSpecificCtrlKeyMask() {
        // These match the Meta mask on the Mac and the Control mask elsewhere in InputEvent.
        if(VersionUtils.IS_MAC) {
            return InputEvent.META_MASK;
        }
        else {
            return 2;
        }
    }

    public static void setGridBagConstraints(GridBagConstraints gbc, int gridx, int gridy, int fill, int anchor, int gridwidth, int gridheight, double weightx, double weighty, Insets i) {
        gbc.gridx = gridx;
        gbc.gridy = gridy;
        gbc.fill = fill;
        gbc.anchor = anchor;
        gbc.gridwidth = gridwidth;
        gbc.gridheight = gridheight;
        gbc.weightx = weightx;
        gbc.weighty = weighty;
        // A null Insets leaves the constraints' existing insets in place, so they carry over from
        // earlier uses of the same object.
        if(i != null) {
            gbc.insets = i;
        }
    }

    // Class definitions for copy and menu actions

    private static class EPopupMenuListener extends MouseAdapter {
        private JPopupMenu _menu;
        public EPopupMenuListener(JPopupMenu menu) { _menu = menu; }
        public void mouseReleased(MouseEvent e) {
            processMouseEvent(e);
        }

        public void mousePressed(MouseEvent e) {
            processMouseEvent(e);
        }

        private void processMouseEvent(MouseEvent e) {
            // Both press and release are checked because platforms differ in which of the two
            // events is the popup trigger.
            if (e.isPopupTrigger()) {
                if(e.getSource() instanceof JTextComponent) {
                    //This updates each menu item to be enabled or disabled
                    MenuElement[] items = _menu.getSubElements();
                    for(int i = 0; i < items.length; i++) {
                        // Each menu item's enabled state is refreshed from its action just before
                        // showing, because the selection or clipboard may have changed since the
                        // last time; the separator is not a sub-element, so every element here is
                        // a JMenuItem.
                        JMenuItem next = (JMenuItem)items[i].getComponent();
                        next.setEnabled(next.getAction().isEnabled());
                    }
                    JTextComponent parent = (JTextComponent) e.getSource();
                    // Focus is requested first so the actions work on this component.
                    parent.requestFocus();
                    _menu.show(parent, e.getX(), e.getY());
                }
            }
        }
    }

    private static abstract class TextComponentAction extends TextAction {
        protected JTextComponent _parent;

        public TextComponentAction(String defaultText, JTextComponent parent) {
            super(defaultText);
            _parent = parent;
        }

        public boolean isEnabled() {
            // Enabled only when some text is selected; an empty selection has equal start and end.
            return (_parent.getSelectionEnd() > _parent.getSelectionStart());
        }
    }

    private static class CutAction extends TextComponentAction {
        public CutAction(String defaultText, JTextComponent parent) {
            super(defaultText, parent);
        }
        public void actionPerformed(ActionEvent e) {
            _parent.cut();
        }
    }

    private static class CopyAction extends TextComponentAction {
        public CopyAction(String defaultText, JTextComponent parent) {
            super(defaultText, parent);
        }
        public void actionPerformed(ActionEvent e) {
            _parent.copy();
        }
    }

    private static class DeleteAction extends TextComponentAction {
        public DeleteAction(String defaultText, JTextComponent parent) {
            super(defaultText, parent);
        }
        public void actionPerformed(ActionEvent e) {
            // Replacing the selection with null removes the selected text without inserting
            // anything.
            _parent.replaceSelection(null);
        }
    }

    private static class SelectAllAction extends TextComponentAction {
        SelectAllAction(String defaultText, JTextComponent parent) {
            super(defaultText, parent);
        }
        public void actionPerformed(ActionEvent e) {
            _parent.selectAll();
        }
        /**
         * Select All stays enabled even with no selection.
         */
        public boolean isEnabled() { return true; }
    }

    static class PasteAction extends TextAction {
        private JTextComponent _parent;
        /**
         * The system clipboard is captured once when the action is created and reused on every
         * enabled check.
         */
        Clipboard sysClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();

        public PasteAction(String defaultText, JTextComponent parent) {
            super(defaultText);
            _parent = parent;
        }
        public void actionPerformed(ActionEvent e) {
            _parent.paste();
        }

        public boolean isEnabled() {
            try {
                // Paste is offered only when the clipboard holds content that can be read as a
                // string.
                Transferable clipData = sysClipboard.getContents(null);
                if(clipData == null) {
                    return false;
                }

                return clipData.isDataFlavorSupported(DataFlavor.stringFlavor);
            }
            catch(ClassFormatError e) {
                log.debug("ClassFormatError attempting to read clipboard data for context menu, paste is disabled");
                return false;
            }
        }
    }

    // Loads a class by name, turning a missing class into a NoClassDefFoundError
    static Class loadClass(String s)
    {
        try
        {
            // The caught ClassNotFoundException is kept as the cause of the NoClassDefFoundError.
            return Class.forName(s);
        }
        catch (ClassNotFoundException classnotfoundexception)
        {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classnotfoundexception);
        }
    }

    static Class uiUtilsClass;
    static Class listClass;
    static Class windowClass;

}
