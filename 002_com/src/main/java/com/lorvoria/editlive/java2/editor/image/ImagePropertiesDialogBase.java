/*
 * Builds and drives a modal dialog for editing an image's source, alignment, border, spacing, size
 * and alternate text, read from a settings map keyed by HTML and CSS attributes. _settings and
 * _baseUrl must be set before commonLayout, which reads them through getImageDimensions.
 * commonLayout configures the components, then creates the keep-aspect checkbox and returns
 * constraints that commonLayout2 uses to place everything, pack and position the dialog.
 * commonLayout2, setNames and setUpInitialValues all use that checkbox, so they must run after
 * commonLayout. The dialog listens to the width and height documents and, while the aspect box is
 * ticked, rewrites one from the other through syncAspect; getOption reports after closing whether
 * OK was pressed.
 */
package com.lorvoria.editlive.java2.editor.image;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.WholeNumberDocument;
import com.lorvoria.editlive.java2.URLUtils;
import com.lorvoria.editlive.java2.editor.css.ELengthValue;
import com.lorvoria.editlive.java2.editor.views.border.BorderAttributes;
import com.lorvoria.editlive.java2.http.HttpManagerImpl;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.guiutils.DialogLayoutUtils;
import com.lorvoria.editlive.util.guiutils.JComponentFactory;
import com.lorvoria.editlive.util.guiutils.UIUtils;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

/**
 * Allows the user to edit the properties of the selected image.
 */

public abstract class ImagePropertiesDialogBase extends JDialog implements DocumentListener {

    protected static final Log log = LogFactory.getLog("com.lorvoria.editlive.java2.editor.image.ImagePropertiesDialogBase");

    /**
     * Result reported by getOption: it stays CANCEL_OPTION unless the OK handler runs, so closing
     * through Escape, Cancel or the window frame all count as cancel.
     */
    int option = JOptionPane.CANCEL_OPTION;
    protected JLabel lblSrc = new JLabel();
    protected JLabel lblLayout = new JLabel();
    protected JLabel lblAlignment = new JLabel();
    protected JLabel lblHorizSpace = new JLabel();
    protected JLabel lblBorder = new JLabel();
    protected JLabel lblVertSpace = new JLabel();
    protected JLabel lblSize = new JLabel();
    protected JLabel lblWidth = new JLabel();
    protected JLabel lblHeight = new JLabel();
    protected JLabel lblAltHeader = new JLabel();
    protected JLabel lblAlt = new JLabel();
    
    protected JTextField jtxtSrc = JComponentFactory.createTextField();  
    protected JTextField jtxtHorizSpace = JComponentFactory.createTextField(4);
    protected JTextField jtxtBorder = JComponentFactory.createTextField();
    protected JTextField jtxtVertSpace = JComponentFactory.createTextField();
    protected JTextField jtxtWidth = JComponentFactory.createTextField();
    protected JTextField jtxtHeight = JComponentFactory.createTextField();
    protected JTextField jtxtAlt = JComponentFactory.createTextField();
    
    protected JSeparator divLayout = new JSeparator();
    protected JSeparator divSize = new JSeparator();
    protected JSeparator divAlt = new JSeparator();
    protected JSeparator divLine = new JSeparator();
    protected JComboBox jcomboAlignment = new JComboBox<String>();
    protected JCheckBox jchkSpecSize = new JCheckBox();
    protected JCheckBox jchkKeepAspect;
    protected JButton okButton = new JButton();
    protected JButton cancelButton = new JButton();
    /**
     * Size of the image as found by getImageDimensions, or null when neither the loaded image nor
     * the width and height attributes give one; syncAspect divides by its sides.
     */
    protected Dimension _imgSize;

    /**
     * Installed by commonLayout: 1 for width, 2 for height, 3 for border, 4 for horizontal space
     * and 5 for vertical space.
     */
    protected WholeNumberDocument wholeNumberDocument1 = new WholeNumberDocument();
    protected WholeNumberDocument wholeNumberDocument2 = new WholeNumberDocument();
    protected WholeNumberDocument wholeNumberDocument3 = new WholeNumberDocument();
    protected WholeNumberDocument wholeNumberDocument4 = new WholeNumberDocument();
    protected WholeNumberDocument wholeNumberDocument5 = new WholeNumberDocument();

    /**
     * Shared by the Cancel button and the Escape key registration in commonLayout, so both close
     * the dialog without setting OK.
     */
    protected ActionListener cancelListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            cancelButton_actionPerformed(e);
        }
    };

    /**
     * Image attributes keyed by HTML.Attribute and CSS.Attribute constants with String values;
     * read to fill the fields and to work out the image size.
     */
    protected Map _settings;
    /**
     * Base against which a src containing no colon is resolved in getImageDimensions.
     */
    protected String _baseUrl;

    public ImagePropertiesDialogBase(Frame owner) {
        super(owner);
    }
    
    /**
     * Places every component on the content pane using the constraints from commonLayout. The
     * single gbc is mutated and reused, so each add inherits every setting left by earlier steps,
     * and REMAINDER ends a row; reordering steps or dropping a reset shifts the insets and spans
     * of everything after it. jchkKeepAspect must already exist, which commonLayout ensures.
     */
    public void commonLayout2(GridBagConstraints gbc)
    {
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.fill   = GridBagConstraints.HORIZONTAL;
        gbc.insets.left = 20;
        final Container contentPane = getContentPane();
        contentPane.add(lblSrc, gbc);

        // The source field takes the rest of the first row.
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.insets.left = 0;
        gbc.insets.right = 20;
        contentPane.add(jtxtSrc, gbc); 

        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets.top = 14;
        gbc.insets.left = 20;
        gbc.insets.right = 0;
        contentPane.add(lblLayout, gbc);
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        // Section header row: a label followed by a separator that the helper stretches over the
        // rest of the row.
        DialogLayoutUtils.layoutWidthRemainderInsetsLeft20Right20(gbc, contentPane, divLayout);
        // Alignment label and combo each span two columns, with the horizontal space label and
        // field finishing the same row.
        gbc.gridwidth = 2;        
        gbc.insets.left = 20;
        gbc.insets.right = 0;
        contentPane.add(lblAlignment, gbc);
        gbc.insets.left = 0;
        contentPane.add(jcomboAlignment, gbc);
        gbc.gridwidth = 1;
        gbc.insets.left = 14;
        contentPane.add(lblHorizSpace, gbc);
        DialogLayoutUtils.layoutWidthRemainderInsetsLeft0Right20(gbc, contentPane, jtxtHorizSpace);
        // The helper sets up the border label's constraints; the left inset is then reset to 0 for
        // the field beside it.
        DialogLayoutUtils.layoutWidth2Top8Left20Right0(gbc, contentPane, lblBorder);
        gbc.insets.left = 0;
        contentPane.add(jtxtBorder, gbc);
        gbc.gridwidth = 1;
        gbc.insets.left = 14;
        contentPane.add(lblVertSpace, gbc);
        DialogLayoutUtils.layoutWidthRemainderInsetsLeft0Right20(gbc, contentPane, jtxtVertSpace);
        gbc.gridwidth = 1;
        gbc.insets.top = 14;
        gbc.insets.left = 20;
        gbc.insets.right = 0;
        contentPane.add(lblSize, gbc);
        DialogLayoutUtils.layoutWidthRemainderInsetsLeft20Right20(gbc, contentPane, divSize);
        
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets.left = 20;
        gbc.insets.right = 0;
        contentPane.add(jchkSpecSize, gbc);
        // Width label and field, each two columns wide.
        gbc.gridwidth = 2;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill   = GridBagConstraints.HORIZONTAL;
        gbc.insets.top = 6;
        
        contentPane.add(lblWidth, gbc);
        gbc.insets.left = 0;
        contentPane.add(jtxtWidth, gbc);
        // Explicit columns 0 and 2 line up the height label and field under the width pair.
        gbc.gridx = 0;
        gbc.insets.left = 20;
        contentPane.add(lblHeight, gbc);
        gbc.gridx = 2;
        gbc.insets.left = 0;
        contentPane.add(jtxtHeight, gbc);
        
        // The helper sets the keep-aspect checkbox's constraints beside the width and height rows,
        // indented by 14.
        DialogLayoutUtils.layoutWidthRemainderGridXRelativeHeight2AnchorWestFillNone(gbc);
        gbc.insets.left = 14;
        contentPane.add(jchkKeepAspect, gbc);

        gbc.gridwidth = 3;
        gbc.gridheight = 1;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.top = 14;
        gbc.insets.left = 20;
        contentPane.add(lblAltHeader, gbc);
        DialogLayoutUtils.layoutWidthRemainderInsetsLeft20Right20(gbc, contentPane, divAlt);
        gbc.gridwidth = 2;
        gbc.insets.left = 20;
        gbc.insets.right = 0;
        contentPane.add(lblAlt, gbc);
        DialogLayoutUtils.layoutWidthRemainderInsetsLeft0Right20(gbc, contentPane, jtxtAlt);
        gbc.insets.left = 20;
        gbc.insets.bottom = 14;
        contentPane.add(divLine, gbc);
        gbc.anchor = GridBagConstraints.LINE_END;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets.top = 0;
        gbc.insets.bottom = 20;

        // The buttons go in their own panel; afterwards the dialog is sized to its content,
        // positioned and its components named.
        JPanel buttons = JComponentFactory.createButtonPanel(okButton, cancelButton);
        DialogLayoutUtils.layoutButtonPanel(contentPane, buttons, gbc);
        pack();
        UIUtils.positionDialog(this);
        setNames();
    }
    
    /**
     * Gives components fixed names so they can be told apart by getName; jchkKeepAspect must
     * already have been created by commonLayout.
     */
    protected void setNames()
    {
        jcomboAlignment.setName("jcomboAlignment");
        jtxtBorder.setName("jtxtBorder");
        jtxtHorizSpace.setName("jtxtHorizSpace");
        jtxtVertSpace.setName("jtxtVertSpace");
        jtxtSrc.setName("jtxtSrc");
        jchkSpecSize.setName("jchkSpecSize");
        jtxtWidth.setName("jtxtWidth");
        jtxtHeight.setName("jtxtHeight");
        jtxtAlt.setName("jtxtAlt");
        okButton.setName("okButton");
        cancelButton.setName("cancelButton");
        divAlt.setName("divAlt");
        divSize.setName("divSize");
        divLayout.setName("divLayout");
        divLine.setName("divLine");
        jchkKeepAspect.setName("jchkKeepAspect");  
    }

    /**
     * Read after the modal dialog returns: OK_OPTION only if OK was pressed, otherwise
     * CANCEL_OPTION.
     */
    public int getOption() {
        return option;
    }

    /**
     * Records acceptance before dispose so getOption reports it once the modal call returns.
     */
    protected void okButton_actionPerformed(ActionEvent e) {
        option = JOptionPane.OK_OPTION;
        dispose();
    }

    protected void cancelButton_actionPerformed(ActionEvent e) {
        dispose();
    }

    /**
     * Unticking disables both size fields and, off Mac, also makes them non-editable. Ticking
     * re-enables them and restores the normal text field background. It re-enables the keep-aspect
     * box only when an image size is known, because syncAspect needs _imgSize.
     */
    protected void jchkSpecSize_actionPerformed(ActionEvent e) {
        if (! jchkSpecSize.isSelected()) {
            jtxtHeight.setEnabled(false);
            jtxtWidth.setEnabled(false);      
            if(!EditorCommandHandler.IS_MAC)
            {
                jtxtHeight.setEditable(false);
                jtxtWidth.setEditable(false);
            }

            // disable aspect ratio checkbox if width and height are not specified
            jchkKeepAspect.setEnabled(false);

        } else {
            jtxtHeight.setEnabled(true);
            jtxtWidth.setEnabled(true);
            jtxtHeight.setEditable(true);
            jtxtWidth.setEditable(true);
            //This doesn't have a name, so we'll get it from the UIManager.
            Color active = UIManager.getColor("TextField.background");
            jtxtHeight.setBackground(active);
            jtxtWidth.setBackground(active);

            // enable aspect ratio checkbox if the image size is known
            if(_imgSize != null) {
                jchkKeepAspect.setEnabled(true);
            }

        }
    }

    /**
     * Sets texts, focus order, input documents, listeners and the keep-aspect box, then switches
     * the content pane to GridBagLayout and returns fresh constraints for commonLayout2. _settings
     * must be non-null here. getImageDimensions may fetch the image over HTTP on this thread
     * before the dialog is shown.
     */
    protected GridBagConstraints commonLayout() 
    {
        JLabel glue1 = new JLabel();
        Dimension zeroDim = new Dimension(0,0); 
        glue1.setMinimumSize(zeroDim);
        glue1.setPreferredSize(zeroDim);
        JLabel glue2 = new JLabel();
        glue2.setMinimumSize(zeroDim);
        glue2.setPreferredSize(zeroDim);
        JLabel glue3 = new JLabel();
        glue3.setMinimumSize(zeroDim);
        glue3.setPreferredSize(zeroDim);
        // Escape closes the dialog through the same listener as the Cancel button.
        UIUtils.registerEscape(this, cancelListener);

        lblSrc.setText(Languages.getString(84));
        lblLayout.setText(Languages.getString(96));
        lblAlignment.setText(Languages.getString(15));
        lblBorder.setText(Languages.getString(25));
        lblHorizSpace.setText(Languages.getString(75));
        lblVertSpace.setText(Languages.getString(256));
        lblSize.setText(Languages.getString(227));
        // Focus chain: source, alignment, border, horizontal space, vertical space, specify size,
        // width, height, alt, OK, Cancel, then back to source.
        jchkSpecSize.setNextFocusableComponent(jtxtWidth);
        jchkSpecSize.setText(Languages.getString(229));
        lblWidth.setText(Languages.getString(260));
        lblHeight.setText(Languages.getString(72));
        lblAltHeader.setText(Languages.getString(17));
        lblAlt.setText(Languages.getString(18));

        setResizable(false);
        setModal(true);
        setTitle(Languages.getString(83));

        getContentPane().setLayout(null);        
        jchkSpecSize.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jchkSpecSize_actionPerformed(e);
            }
        });
        jtxtHeight.setNextFocusableComponent(jtxtAlt);
        // The listener below is added after setDocument; added earlier it would sit on the
        // replaced document and never fire for this field.
        jtxtHeight.setDocument(wholeNumberDocument2);
        jtxtHeight.setHorizontalAlignment(SwingConstants.LEADING);
        
        // keep the width in step with the height when the aspect ratio is kept
        jtxtHeight.getDocument().addDocumentListener(this);
        
        jtxtVertSpace.setNextFocusableComponent(jchkSpecSize);
        jtxtVertSpace.setDocument(wholeNumberDocument5);
        jtxtVertSpace.setHorizontalAlignment(SwingConstants.LEADING);
        jtxtHorizSpace.setNextFocusableComponent(jtxtVertSpace);
        jtxtHorizSpace.setDocument(wholeNumberDocument4);
        jtxtHorizSpace.setHorizontalAlignment(SwingConstants.LEADING);
        jtxtSrc.setNextFocusableComponent(jcomboAlignment);
        jtxtSrc.setPreferredSize(null);
        jtxtBorder.setNextFocusableComponent(jtxtHorizSpace);
        jtxtBorder.setDocument(wholeNumberDocument3);
        jtxtBorder.setHorizontalAlignment(SwingConstants.LEADING);
        jtxtWidth.setNextFocusableComponent(jtxtHeight);
        jtxtWidth.setDocument(wholeNumberDocument1);
        jtxtWidth.setHorizontalAlignment(SwingConstants.LEADING);
        
        // keep the height in step with the width when the aspect ratio is kept
        jtxtWidth.getDocument().addDocumentListener(this);
        
        jtxtAlt.setNextFocusableComponent(okButton);
        jcomboAlignment.setNextFocusableComponent(jtxtBorder);
        okButton.setNextFocusableComponent(cancelButton);
        okButton.setText(Languages.getString(200));
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                okButton_actionPerformed(e);
            }
        });
        cancelButton.setNextFocusableComponent(jtxtSrc);
        cancelButton.setText(Languages.getString(29));
        cancelButton.addActionListener(cancelListener);
        UIUtils.setButtonPrefSize(cancelButton, okButton);

        // Item order fixes the indices used elsewhere: setUpInitialValues and getAlignmentSetting
        // map index 1 to left and 2 to right, and treat 0 as the fallback.
        jcomboAlignment.addItem(Languages.getString(51));
        jcomboAlignment.addItem(Languages.getString(97));
        jcomboAlignment.addItem(Languages.getString(214));
        okButton.setDefaultCapable(true);
        // Enter anywhere in the dialog activates OK.
        getRootPane().setDefaultButton(okButton);

        // maintain aspect ratio of image
        jchkKeepAspect = new JCheckBox(Languages.getString(870));
        
        // Toggling calls syncAspect as if the width had changed, so once ticked the height is
        // recomputed from the width; when unticked syncAspect does nothing.
        jchkKeepAspect.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {            	
               // immediately sync the width and height fields if user
               // toggles this option
            	syncAspect(jtxtWidth.getDocument());
            }
        });
        
        // the 'keep aspect ratio' checkbox is only available when the
        // original image dimensions are known
        _imgSize = getImageDimensions();
        if(_imgSize == null) {        
            jchkKeepAspect.setEnabled(false);
        }
        else {
	        // Width per unit of height; a 200x100 image gives 2.0.
	        double ratio = _imgSize.getWidth() / _imgSize.getHeight();

	        // if the width and height fields are initially in the correct ratio
	        // then set the aspect ratio checkbox on
	        try {
	            if(_settings.containsKey(HTML.Attribute.WIDTH) && 
	               _settings.containsKey(HTML.Attribute.HEIGHT))
	            {
	                // Non-numeric values throw here and are caught below, leaving the box
	                // unticked.
	                int width = Integer.parseInt((String)_settings.get(HTML.Attribute.WIDTH));
	                int height = Integer.parseInt((String)_settings.get(HTML.Attribute.HEIGHT));

	                // Ticked only if the width equals the height times the ratio, truncated: with
	                // ratio 2.0, width 100 and height 50 match, width 101 does not.
	                if(width == (int)((double)height * ratio)) {
	                    jchkKeepAspect.setSelected(true);
	                }
	            }
	            else {
	            	// no width and height specified, so maintain the
	            	// aspect ratio by default
	            	jchkKeepAspect.setSelected(true);
	            }
	        }
	        catch(Exception e) {
	        	// an invalid value in the 'width' or 'height' attribute
	        	// leaves the aspect ratio checkbox unselected
	        	log.debug("Failed to check if images are in correct ratio.", e);
	        }
        }
        
        JComponent[] array = {jtxtBorder, jtxtWidth, jtxtHeight, jtxtHorizSpace, 
                              jtxtVertSpace, jcomboAlignment};
        UIUtils.setPrefSize(array, new Dimension(0, 0), true, true);

        // Replaces the null layout set earlier; the returned constraints start at
        // GridBagConstraints defaults.
        getContentPane().setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        return gbc;
    }
    
    /**
     * All three document callbacks hand the changed document to syncAspect.
     */
    public void changedUpdate(DocumentEvent e)
    {
    	syncAspect(e.getDocument());
    }

    public void insertUpdate(DocumentEvent e)
    {
    	syncAspect(e.getDocument());
    }

    public void removeUpdate(DocumentEvent e)
    {
    	syncAspect(e.getDocument());
    }
    
    /**
     * Rewrites the other size field from the one whose document changed, only while the
     * keep-aspect box is ticked. For a 200x100 image, typing width 50 gives ratio 100/200 = 0.5
     * and height 25; typing height 30 gives ratio 2.0 and width 60. Results are truncated to int.
     */
    protected void syncAspect(Document doc)
    {
        if(jchkKeepAspect.isSelected()) {
        	JTextComponent update;
        	JTextComponent changed;
        	double ratio;
        	
        	// Documents are compared by identity, and any document other than the height's is
        	// treated as the width's, which lets the checkbox toggle force a width-driven update.
        	if(doc == jtxtHeight.getDocument()) {
        		update = jtxtWidth;
        		changed = jtxtHeight;
        		ratio = _imgSize.getWidth() / _imgSize.getHeight();        		
        	}
        	else {
        		update = jtxtHeight;
        		changed = jtxtWidth;
        		ratio = _imgSize.getHeight() / _imgSize.getWidth();
        	}

        	try {                		                				
    			// An empty field counts as 0, so clearing one field sets the other to 0.
    			int changedValue = changed.getText().equals("") ? 0 : 
                		               Integer.parseInt(changed.getText());
    			int newValue = (int)((double)(changedValue) * ratio);   
    			// The listener is detached while writing the other field; otherwise that setText
    			// would call syncAspect again in the opposite direction and rewrite the field
    			// being edited.
    			update.getDocument().removeDocumentListener(this);
    			update.setText(String.valueOf(newValue));
                update.getDocument().addDocumentListener(this);
	        }
	        catch(Exception ex) {
			    // A value that does not parse, for example one too large for int, is logged and
			    // leaves the other field unchanged.
			    log.debug("Failed to keep aspect ratio.", ex);
			}                	                	    
    	}
    }

    /**
     * Copies _settings into the fields; it needs commonLayout first because it uses jchkKeepAspect
     * and _imgSize. Setting the width and height text fires the document listeners, so with the
     * aspect box ticked each write recomputes the other field, and when both are present the
     * height, written last, decides the width.
     */
    protected void setUpInitialValues() 
    {
        if ( _settings.containsKey(HTML.Attribute.SRC)) {
            jtxtSrc.setText((String)_settings.get(HTML.Attribute.SRC));
        }
        if ( _settings.containsKey(HTML.Attribute.ALT)) {
            jtxtAlt.setText((String)_settings.get(HTML.Attribute.ALT));
        }

        setInitialBorderValue();

        if ( _settings.containsKey(HTML.Attribute.WIDTH)) {
            jtxtWidth.setText((String)_settings.get(HTML.Attribute.WIDTH));
        }
        if ( _settings.containsKey(HTML.Attribute.HEIGHT)) {
            jtxtHeight.setText((String)_settings.get(HTML.Attribute.HEIGHT));
        }

        setInitialHspaceValue();
        setInitialVspaceValue();

        // Either attribute ticks specify-size and enables both fields, matching what
        // jchkSpecSize_actionPerformed does on ticking.
        if ( _settings.containsKey(HTML.Attribute.HEIGHT) ||
             _settings.containsKey(HTML.Attribute.WIDTH))
        {
            jchkSpecSize.setSelected(true);
            jtxtHeight.setEnabled(true);
            jtxtWidth.setEnabled(true);      
            jtxtHeight.setEditable(true);
            jtxtWidth.setEditable(true);
            Color active = UIManager.getColor("TextField.background");
            jtxtHeight.setBackground(active);
            jtxtWidth.setBackground(active);
        } else {
            // With no size attributes the fields show the image's own size but stay disabled, and
            // also non-editable off Mac.
            jchkSpecSize.setSelected(false);

            // disable aspect ratio checkbox if no width or height was specified
            jchkKeepAspect.setEnabled(false);

            jtxtHeight.setEnabled(false);
            jtxtWidth.setEnabled(false);      
           
            if(_imgSize != null) {
            	jtxtWidth.setText(String.valueOf(_imgSize.width));
            	jtxtHeight.setText(String.valueOf(_imgSize.height));
            }
            		            
            if(!EditorCommandHandler.IS_MAC)
            {
                jtxtHeight.setEditable(false);
                jtxtWidth.setEditable(false);
            }
        }

        // CSS float takes precedence over the HTML align attribute; only the exact strings left
        // and right change the selection, and any other value leaves the combo as it was.
        if (_settings.containsKey(CSS.Attribute.FLOAT)) {
            String alignment = (String)_settings.get(CSS.Attribute.FLOAT);
            if(alignment.equals("left")) {
                jcomboAlignment.setSelectedIndex(1);
            }
            if(alignment.equals("right")) {
                jcomboAlignment.setSelectedIndex(2);
            }
        }
        else
        {
            if (_settings.containsKey(HTML.Attribute.ALIGN)) {
                String alignment = (String)_settings.get(HTML.Attribute.ALIGN);
                if(alignment.equals("left"))         {
                    jcomboAlignment.setSelectedIndex(1);
                }
                if(alignment.equals("right"))
                {
                    jcomboAlignment.setSelectedIndex(2);
                }
            }
        }
    }

    private void setInitialHspaceValue() {
        setInitialSpaceValue(CSS.Attribute.PADDING_LEFT, CSS.Attribute.PADDING_RIGHT, HTML.Attribute.HSPACE, jtxtHorizSpace);
    }

    private void setInitialVspaceValue() {
        setInitialSpaceValue(CSS.Attribute.PADDING_TOP, CSS.Attribute.PADDING_BOTTOM, HTML.Attribute.VSPACE, jtxtVertSpace);
    }

    /**
     * CSS padding takes precedence over the HTML spacing attribute. The two paddings are averaged
     * and rounded, a missing side counting as 0: left 5 and right 10 give 7.5, rounded to 8, while
     * left 6 alone gives 3.
     */
    private void setInitialSpaceValue(Object padding1, Object padding2, Object spacing, JTextField textField) {
        if (_settings.containsKey(padding1) || _settings.containsKey(padding2)) {
            float leftPadding = getPaddingValue(padding1);
            float rightPadding = getPaddingValue(padding2);
            int padding = Math.round((leftPadding + rightPadding) / 2f);
            textField.setText(Integer.toString(padding));
        } else if (_settings.containsKey(spacing)) {
            textField.setText((String)_settings.get(spacing));
        }
    }

    /**
     * Returns the number ELengthValue parses from the attribute's value, or 0 when the attribute
     * is absent.
     */
    private float getPaddingValue(Object attribute) {
        Object paddingRight = _settings.get(attribute);
        if (paddingRight != null) {
            return ELengthValue.parseCSSValue(paddingRight).getValue();
        }
        return 0.0f;
    }

    /**
     * The CSS border shorthand takes precedence over the HTML border attribute; only the width is
     * taken from the shorthand, via BorderAttributes.
     */
    private void setInitialBorderValue() {
        if (_settings.containsKey(CSS.Attribute.BORDER)) {
            String cssBorder = (String)_settings.get(CSS.Attribute.BORDER);
            BorderAttributes borderAttributes = new BorderAttributes();
            borderAttributes.parseShorthandBorderValue(cssBorder);
            jtxtBorder.setText(Integer.toString(borderAttributes.getBorderWidth()));
        } else if (_settings.containsKey(HTML.Attribute.BORDER)) {
            jtxtBorder.setText((String)_settings.get(HTML.Attribute.BORDER));
        }
    }

    /**
     * First loads the image from src and returns its icon width and height. If loading throws or
     * gives no image, it falls back to the width and height attributes when both parse as ints.
     * Otherwise it returns null, which keeps the aspect box disabled.
     */
    protected Dimension getImageDimensions() 
    {
        String src = (String)_settings.get(HTML.Attribute.SRC);        
        
        if (src != null) {        	
        	try {   
		        // A src with no colon is treated as relative and combined with _baseUrl; one with
		        // a colon is used as it stands.
		        if (src.indexOf(":") < 0) {
		            src = URLUtils.combineURL(_baseUrl, src);
		        }	        
        
		        Image img = new HttpManagerImpl().getImage(new URL(src));
		        if(img != null) {
			        Icon icon = new ImageIcon(img);
		        
			        return new Dimension(icon.getIconWidth(), icon.getIconHeight());
		        }
        	}
        	catch(Exception e) {
        		// couldn't read the original image from the img src url,
        		// so fall back to the width and height attributes
        		log.debug("Could not load image: attempting to use width and height attributes.", e);
        	}        	
        }
        
        if (_settings.containsKey(HTML.Attribute.WIDTH) && 
                _settings.containsKey(HTML.Attribute.HEIGHT))
        {
            // use specified width and height attributes of current image to 
            // determine aspect ratio to maintain
            try {
                int width = Integer.parseInt((String)_settings.get(HTML.Attribute.WIDTH));
                int height = Integer.parseInt((String)_settings.get(HTML.Attribute.HEIGHT));
                            
                return new Dimension(width, height);
            }
            catch(NumberFormatException e) {
                log.debug("Width and height attributes are not whole numbers.", e);
            }
        }
        
        log.debug("Image cannot be found and does not have width and height attributes.  Keep aspect ratio will be disabled.");
        return null;
    }

    /**
     * Writes float left or right for indices 1 and 2, and the literal string blank for any other
     * index, including -1 when nothing is selected. HTML align is always written as blank, so this
     * method never gives it a real value.
     */
    protected void getAlignmentSetting(Map settings) {
        switch(jcomboAlignment.getSelectedIndex()) {
            case 1:
                settings.put(CSS.Attribute.FLOAT, "left");
                break;
            case 2:
                settings.put(CSS.Attribute.FLOAT, "right");
                break;
            default:
                settings.put(CSS.Attribute.FLOAT, "blank");
                break;
        }
        settings.put(HTML.Attribute.ALIGN, "blank");
    }
}
