/*
 * Shows a remote location as HTML in an editor pane and lets the user pick a file by focusing one
 * of the buttons that the page places in the pane. When a component is added to the pane,
 * fileBrowserComponentAdded restyles any JButton inside it, keeps its full text as the action
 * command, shortens its label and registers this dialog as its focus listener. focusGained then
 * records that action command as the selection. OK, Cancel and closing the window all set the
 * cancel flag and hide the dialog, and getSelectedFile reads that flag afterwards;
 * setBrowseLocation must be called for any page to appear.
 */
package obnotia.administration.editors;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

/**
 * This class allows for visual selection of a remote file
 */
public class RemoteFileDialog extends javax.swing.JDialog  implements java.awt.event.ActionListener, java.awt.event.FocusListener{
    /**
     * Prefix that getSelectedFile joins to the selection; it stays null unless
     * setAbsoluteTranslationURL is called.
     */
    String absoluteDocumentTranslationURL;
    /**
     * Full action command of the most recently focused file button; reloading the page and the OK
     * and Cancel buttons leave it unchanged.
     */
    String selectedFile;
    /**
     * Initializes the dialog
     * @param parent The parent frame
     * @param modal Whether the dialog is modal
     */
    public RemoteFileDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        // Runs after the pack() in initComponents, so the dialog is fixed at 600x250 and, being
        // non-resizable, stays that size.
        setSize(600, 250);
    }
    
    /**
     *Initializes the dialog's components
     */
    private void initComponents() {
    browseScrollPane = new javax.swing.JScrollPane();
    fileBrowser = new javax.swing.JEditorPane();
    buttonPanel = new javax.swing.JPanel();
    okButton = new javax.swing.JButton();
    cancelButton = new javax.swing.JButton();
    ToolbarPanel = new javax.swing.JPanel();
    fileNameLabel = new javax.swing.JLabel();
    dimensionLabel = new javax.swing.JLabel();
    lastModLabel = new javax.swing.JLabel();

    setTitle("Remote File Browser");
    setResizable(false);
    // Sends the window close through closeDialog, so closing counts as Cancel.
    addWindowListener(new java.awt.event.WindowAdapter() {
    public void windowClosing(java.awt.event.WindowEvent evt) {
    closeDialog(evt);
    }
    });

    // Hook through which buttons produced by the HTML content get restyled and wired to this
    // dialog.
    fileBrowser.addContainerListener(new java.awt.event.ContainerAdapter() {
    public void componentAdded(java.awt.event.ContainerEvent evt) {
    fileBrowserComponentAdded(evt);
    }
    });
    // Lets links on the browsed page load inside the same pane.
    fileBrowser.addHyperlinkListener(new javax.swing.event.HyperlinkListener() {
    public void hyperlinkUpdate(javax.swing.event.HyperlinkEvent evt) {
    fileBrowserHyperlinkUpdate(evt);
    }
    });

    browseScrollPane.setViewportView(fileBrowser);

    getContentPane().add(browseScrollPane, java.awt.BorderLayout.CENTER);

    okButton.setText("Ok");
    okButton.setPreferredSize(new java.awt.Dimension(100, 23));
    okButton.addActionListener(new java.awt.event.ActionListener() {
    public void actionPerformed(java.awt.event.ActionEvent evt) {
    okButtonActionPerformed(evt);
    }
    });

    buttonPanel.add(okButton);

    cancelButton.setText("Cancel");
    cancelButton.setPreferredSize(new java.awt.Dimension(100, 23));
    cancelButton.addActionListener(new java.awt.event.ActionListener() {
    public void actionPerformed(java.awt.event.ActionEvent evt) {
    cancelButtonActionPerformed(evt);
    }
    });

    buttonPanel.add(cancelButton);

    getContentPane().add(buttonPanel, java.awt.BorderLayout.SOUTH);

    // One row of three equal cells, so each header label gets a third of the width.
    ToolbarPanel.setLayout(new java.awt.GridLayout(1, 3));

    fileNameLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
    fileNameLabel.setText("File Name");
    fileNameLabel.setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(1, 1, 1, 1)));
    fileNameLabel.setMaximumSize(new java.awt.Dimension(52, 20));
    fileNameLabel.setPreferredSize(new java.awt.Dimension(100, 20));
    ToolbarPanel.add(fileNameLabel);

    dimensionLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    dimensionLabel.setText("Dimension");
    dimensionLabel.setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(1, 1, 1, 1)));
    dimensionLabel.setPreferredSize(new java.awt.Dimension(50, 20));
    ToolbarPanel.add(dimensionLabel);

    lastModLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
    lastModLabel.setText("Last Modified");
    lastModLabel.setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(1, 1, 1, 1)));
    ToolbarPanel.add(lastModLabel);

    getContentPane().add(ToolbarPanel, java.awt.BorderLayout.NORTH);

    pack();
    }

    final void fileBrowserComponentAdded(java.awt.event.ContainerEvent evt) {
        try {
            // Assumes the added child is a container with at least one component; a
            // ClassCastException or missing child falls into the catch below and only prints a
            // stack trace.
            java.awt.Container c= (java.awt.Container) evt.getChild();
            java.awt.Component comp= c.getComponent(0);
            // Radio buttons and components that are not buttons are left untouched.
            if(!(comp instanceof javax.swing.JRadioButton)) {
                if(comp instanceof javax.swing.JButton) {
                    ((javax.swing.JButton)comp).setContentAreaFilled(false);
                    ((javax.swing.JButton)comp).setBackground(java.awt.SystemColor.textHighlight);
                    ((javax.swing.JButton)comp).setBorderPainted(false);
                    ((javax.swing.JButton)comp).setFocusPainted(false);
                    ((javax.swing.JButton)comp).setFont(new java.awt.Font("arial", Font.PLAIN, 12));
                    ((javax.swing.JButton)comp).addActionListener(this);
                    ((javax.swing.JButton)comp).addFocusListener(this);
                    ((javax.swing.JButton)comp).setMargin(new Insets(0, 0, 0, 0));
                    // The full text becomes the action command before the label is shortened, so
                    // the selection keeps the whole path: "docs/img/logo.gif" is recorded in full
                    // but shown as "logo.gif".
                    String label= ((javax.swing.JButton)comp).getText();
                    ((javax.swing.JButton)comp).setActionCommand(label);
                    int index= label.lastIndexOf("/");
                    // A label with no slash stays as it is, and a lone "/" is kept because cutting
                    // after its slash would leave an empty label.
                    if(index != -1 && !label.equals("/"))
                        ((javax.swing.JButton)comp).setText(label.substring(index + 1));
                }
            }
            
        } catch(Exception e) { e.printStackTrace(); }
    }
    
    private void fileBrowserHyperlinkUpdate(javax.swing.event.HyperlinkEvent evt) {
        HTMLDocument doc= (HTMLDocument) fileBrowser.getDocument();
        // Only real clicks on links load a page; frame events and mouse enter or exit events are
        // ignored.
        if (!(evt instanceof HTMLFrameHyperlinkEvent) &&
        evt.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            try {
                // Any load failure is swallowed and the current page stays shown.
                fileBrowser.setPage(evt.getURL());
            } catch (Throwable t) {
            }
        }
    }
    
    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // The flag makes getSelectedFile return null; hiding also lets a blocked modal
        // setVisible(true) call return.
        cancel= true;
        setVisible(false);
    }
    
    private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // Clears the flag so the last focused file is reported even though the OK click has taken
        // the focus away from it.
        cancel= false;
        setVisible(false);
    }
    
    /**
     * Closing the window hides it and counts as Cancel.
     */
    final void closeDialog(java.awt.event.WindowEvent evt) {
        cancel= true;
        setVisible(false);
    }
    
    /**
     * Sets the URL for the remote browsing
     * @param browseLocation The String representation of the browsing location
     */
    public void setBrowseLocation(String browseLocation) {
        try {
            // An editor pane fires hyperlink events only when it is not editable, and this also
            // stops the user from typing into the listing.
            fileBrowser.setEditable(false);
            // Set before loading so the page is handled as HTML.
            fileBrowser.setContentType("text/html");
            // A malformed URL or a failed load ends in the catch, which shows an error box with no
            // parent frame.
            java.net.URL browseURL= new java.net.URL(browseLocation);
            fileBrowser.setPage(browseURL);
        }catch(Exception ex) {
            javax.swing.JOptionPane.showMessageDialog(null,
            "Error opening remote browsing - " + ex.getMessage(), "Error",
            JOptionPane.ERROR_MESSAGE);
        }
    }
    
    /**
     * Sets the absolut URL to use when translating the selected file
     * @param absoluteDocumentTranslationURL The absolute URL to use
     */
    public void setAbsoluteTranslationURL(String absoluteDocumentTranslationURL) {
        // Joined to the selection with no separator, so it should end in "/" if the selection does
        // not start with one.
        this.absoluteDocumentTranslationURL= absoluteDocumentTranslationURL;
    }
    
    /**
     * Shows or hides the dialog, centering it on the screen when shown
     * @param b Whether to set the dialog as visible
     */
    public void setVisible(boolean b) {
        if(b) {
            Dimension d= java.awt.Toolkit.getDefaultToolkit().getScreenSize();
            // The dialog is centred on the screen; for a 1920x1080 screen and the 600x250 dialog
            // this gives x = 960 - 300 = 660.
            int xPos= (int) d.getWidth()/2 - getWidth() / 2;
            // With the same sizes this gives y = 540 - 125 = 415.
            int yPos= (int) d.getHeight()/2 - getHeight() / 2;
            setLocation(xPos, yPos);
        }
        // For a modal dialog, showing it blocks here until one of the handlers hides it.
        super.setVisible(b);
    }
    
    /**
     * Invoked when a button is clicked
     * @param actionEvent The ActionEvent describing the event
     */
    public void actionPerformed(ActionEvent actionEvent) {
        
    }
    
    /**
     * Retrieves the name of the selected file
     * @return The name of the selected file
     */
    public String getSelectedFile() {
        // Returns null after Cancel. After OK with no file ever focused, it returns null.
        if(cancel)
            return null;
        if(absoluteDocumentTranslationURL != null && selectedFile != null)
            return absoluteDocumentTranslationURL + selectedFile;
        else return selectedFile;
    }
    
    /**
     * Invoked when a file button gains the focus
     * @param focusEvent The FocusEvent describing the event
     */
    public void focusGained(java.awt.event.FocusEvent focusEvent) {
        // Only buttons registered in fileBrowserComponentAdded get this listener, so the source is
        // always a JButton.
        JButton button= (javax.swing.JButton) focusEvent.getSource();
        button.setContentAreaFilled(true);
        button.setForeground(java.awt.SystemColor.textHighlightText);
        // The selection follows focus rather than a click, so tabbing across files also changes
        // it.
        selectedFile= button.getActionCommand();
    }
    
    /**
     * Invoked when the component loses the focus
     * @param focusEvent The FocusEvent describing the event
     */
    public void focusLost(java.awt.event.FocusEvent focusEvent) {
        // Restores the unselected look but leaves selectedFile in place, which is what keeps the
        // choice alive when focus moves to OK.
        javax.swing.JButton button= (javax.swing.JButton) focusEvent.getSource();
        button.setContentAreaFilled(false);
        button.setForeground(java.awt.Color.black);
    }
    
    /**
     * Starts false, so before the dialog has been closed getSelectedFile returns whatever has been
     * focused so far.
     */
    boolean cancel= false;
    private javax.swing.JScrollPane browseScrollPane;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JLabel dimensionLabel;
    private javax.swing.JButton okButton;
    private javax.swing.JPanel ToolbarPanel;
    private javax.swing.JLabel fileNameLabel;
    private javax.swing.JEditorPane fileBrowser;
    private javax.swing.JButton cancelButton;
    private javax.swing.JLabel lastModLabel;
    
}
