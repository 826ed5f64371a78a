/*
 * Swing view for the thesaurus dialog. It holds no state of its own and binds its widgets to the
 * browser, button models, search document and listeners supplied by the ThesaurusDialogModel that
 * creates it. Clicks, selections and Enter in the search field are therefore all handled by that
 * model. The layout puts the search row at the top, the word browser in the centre and OK and
 * Cancel at the bottom.
 */
package com.lorvoria.editlive.java2.editor.thesaurus;

import ch.randelshofer.quaqua.JBrowser;
import ch.randelshofer.quaqua.JBrowserViewport;

import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.guiutils.JComponentFactory;
import com.lorvoria.editlive.util.guiutils.UIUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class ThesaurusDialog extends JDialog
{
    private JBrowser _wordTree;
    private JLabel _searchLabel  = new JLabel();
    private JButton _okButton = new JButton();;
    private JButton _cancelButton = new JButton();
    private JButton _searchButton = new JButton();;
    private JPanel _centrePanel = new JPanel();;
    private JPanel _okCancelPanel  = new JPanel();
    private JPanel _northPanel = new JPanel();;
    private JScrollPane _browserScrollPane = new JScrollPane();
    private JTextField _searchTextField = new JTextField();;

    /**
     * Back-reference to the model that owns this dialog; dispose clears it.
     */
    ThesaurusDialogModel _dModel;

    /**
     * initComponents must run before layoutComponents, because layout uses _wordTree, which only
     * initComponents sets.
     */
    public ThesaurusDialog(ThesaurusDialogModel parentModel)
    {
        super();
        _dModel = parentModel;
        initComponents();
        layoutComponents();
        UIUtils.setModal(this);
        setTitle(Languages.getString(1440));
    }

    private void initComponents()
    {
        // The browser is registered with the model for mouse clicks (double-click to accept) and
        // for selection changes.
        _wordTree = _dModel.getBrowser();
        _wordTree.addMouseListener(_dModel);
        _wordTree.addTreeSelectionListener(_dModel);

        _browserScrollPane.setViewport(new JBrowserViewport());
        _browserScrollPane.setViewportView(_wordTree);
        _browserScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);

        _okButton.setName("okButton");
        _okButton.setText(Languages.getString(309));
        _okButton.setModel(_dModel.getOKButtonModel());

        _cancelButton.setText(Languages.getString(29));
        _cancelButton.setModel(_dModel.getCancelButtonModel());

        _searchLabel.setText(Languages.getString(1447));

        _searchButton.setText(Languages.getString(1446));
        _searchButton.setModel(_dModel.getLookupButtonModel());

        _searchTextField.setDocument(_dModel.getSearchTextDocument());
        // Enter in the search field fires the same "SEARCH" command as the search button, and the
        // model turns it into a new lookup.
        _searchTextField.setActionCommand("SEARCH");
        _searchTextField.addActionListener(_dModel);
        _searchTextField.setName("searchTextField");

        // Enter anywhere in the dialog presses OK, which shares its enabled state with the model's
        // OK button model.
        getRootPane().setDefaultButton(_okButton);
        
        // Tab order cycles from the search field to the search button, the browser, OK and Cancel,
        // then back to the search field.
        _searchTextField.setNextFocusableComponent(_searchButton);
        _searchButton.setNextFocusableComponent(_wordTree);
        _wordTree.setNextFocusableComponent(_okButton);
        _okButton.setNextFocusableComponent(_cancelButton);
        _cancelButton.setNextFocusableComponent(_searchTextField);
    }

    private void layoutComponents()
    {
        //north panel
        _northPanel.setBorder(new EmptyBorder(new Insets(10, 15, 1, 15)));
        _northPanel.setLayout(new FlowLayout(FlowLayout.LEADING));
        _searchTextField.setPreferredSize(new Dimension(90, 20));
        _northPanel.add(_searchLabel);
        _northPanel.add(_searchTextField);
        _northPanel.add(_searchButton);
        getContentPane().add(_northPanel, BorderLayout.NORTH);

        //center panel
        _centrePanel.setBorder(new EmptyBorder(new Insets(1, 20, 1, 20)));
        _centrePanel.setLayout(new BorderLayout());
        _centrePanel.add(_browserScrollPane, BorderLayout.CENTER);
        getContentPane().add(_centrePanel, BorderLayout.CENTER);

        //ok and cancel buttons
        _okCancelPanel =
                JComponentFactory.createButtonPanel(_okButton, _cancelButton);
        _okCancelPanel.setBorder(new EmptyBorder(new Insets(0, 15, 5, 15)));
        getContentPane().add(_okCancelPanel, BorderLayout.SOUTH);

        // The cell width and the fixed 521 by 300 size are applied after pack, so they override
        // the packed size.
        pack();
        _wordTree.setFixedCellWidth(140);
        setSize(521, 300);
    }

    public void setVisible(boolean b)
    {
        super.setVisible(b);
        // Puts focus in the search field after showing, so typing starts a new search straight
        // away.
        _searchTextField.requestFocus();
    }

    public void dispose()
    {
        _dModel = null;
        super.dispose();
    }
}
