/*
 * Controller and data model behind the thesaurus dialog. The constructor seeds the search document
 * and the browser's root node with the starting word and fills the tree through
 * ThesaurusTreeUtils. It then wires three button models to actionPerformed by command string and
 * creates the ThesaurusDialog view, which binds to these objects. Selecting a placeholder node
 * fills it in and enables OK. OK copies the selected node's text into outputWord, calls the
 * listener given to setOkListener and closes the dialog, so setOkListener must be called before OK
 * is pressed.
 */
package com.lorvoria.editlive.java2.editor.thesaurus;

import ch.randelshofer.quaqua.JBrowser;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.util.guiutils.UIUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowListener;

import javax.swing.ButtonModel;
import javax.swing.DefaultButtonModel;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class ThesaurusDialogModel extends MouseAdapter implements ActionListener, TreeSelectionListener{

    private static final Log log = LogFactory.getLog(ThesaurusDialogModel.class);

    /**
     * Passed to UIUtils.registerEscape in the constructor, so Escape has the same effect as
     * Cancel.
     */
    private ActionListener cancelListener = new ActionListener()
    {
        public void actionPerformed(ActionEvent e)
        {
            performCancel();
        }
    };

    private JBrowser parentBrowser;
    private DefaultTreeModel bModel;
    private DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode("root");
    ThesaurusDialog parentDialog;
    private Document searchTextDocument;
    private ButtonModel okButtonModel = new DefaultButtonModel();
    private ButtonModel cancelButtonModel = new DefaultButtonModel();
    private ButtonModel searchButtonModel = new DefaultButtonModel();
    private boolean okay;
    private String outputWord;
    private ActionListener _okListener;

    public ThesaurusDialogModel(String parentWord)
    {
        super();
        searchTextDocument = new PlainDocument();
        try
        {
            searchTextDocument.insertString(0, parentWord, SimpleAttributeSet.EMPTY);
        }
        catch (BadLocationException e)
        {
            log.error("Failed to insert search text.", e);
        }
        // The root node holds the search word, and populateNodeWithSynonyms adds its children
        // before the tree model is built.
        rootNode.setUserObject(parentWord);
        ThesaurusTreeUtils.populateNodeWithSynonyms(rootNode);
        bModel = new DefaultTreeModel(rootNode);
        parentBrowser = new JBrowser();
        parentBrowser.addTreeSelectionListener(this);
        parentBrowser.setModel(bModel);
        parentBrowser.setName("wordListBrowser");

        okButtonModel.addActionListener(this);
        okButtonModel.setActionCommand("OK");
        cancelButtonModel.addActionListener(this);
        cancelButtonModel.setActionCommand("CANCEL");
        searchButtonModel.addActionListener(this);
        searchButtonModel.setActionCommand("SEARCH");

        // The view is created last, because it reads the browser and every button model from this
        // object.
        parentDialog = new ThesaurusDialog(this);

        UIUtils.registerEscape(parentDialog, cancelListener);
    }

    public void setVisible(boolean visible)
    {
        UIUtils.positionDialog(parentDialog);
        // OK starts disabled each time the dialog is shown, so a word must be chosen before it can
        // be accepted.
        okButtonModel.setEnabled(false);
        parentDialog.setVisible(visible);
    }


    public void actionPerformed(ActionEvent e)
    {
        // The button models and the search field send "SEARCH", "CANCEL" or "OK"; any other
        // command is ignored.
        if(e.getActionCommand().equals("SEARCH"))
        {
            performSearch();
        }
        else if(e.getActionCommand().equals("CANCEL"))
        {
            performCancel();
        }
        else if(e.getActionCommand().equals("OK"))
        {
            performOK();
        }
    }

    private void performCancel()
    {
        okay = false;
        dispose();
    }

    private void performOK()
    {
        // The result is the text of the last node on the current selection path.
        DefaultMutableTreeNode node =
            (DefaultMutableTreeNode)parentBrowser.getSelectionPath().getLastPathComponent();
        outputWord = node.getUserObject().toString();
        okay = true;
        // The listener runs before dispose, while the dialog is still open, and it receives a null
        // event.
        _okListener.actionPerformed(null);
        dispose();
    }

    private void performSearch()
    {
        // Reuses the same root node: its text becomes the new search text and it is refilled, then
        // the model is reset and reattached to the browser. OK is disabled again because the
        // earlier selection no longer applies.
        rootNode.setUserObject(getSearchText());
        ThesaurusTreeUtils.populateNodeWithSynonyms(rootNode);
        bModel.setRoot(rootNode);
        parentBrowser.setModel(bModel);
        okButtonModel.setEnabled(false);
    }

    private String getSearchText()
    {
        try
        {
            return searchTextDocument.getText(0, searchTextDocument.getLength());
        }
        catch (BadLocationException e)
        {
            log.error("Failed to retrieve search text.", e);
            // Returns null when the text cannot be read.
            return null;
        }
    }

    public void valueChanged(TreeSelectionEvent e)
    {
        TreePath curPath = e.getPath();
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)curPath.getLastPathComponent();
        // Only a node that ThesaurusTreeUtils reports as a fake sub-list is acted on. It is filled
        // in, the selection is cleared and set again on the same path, and only then is OK
        // enabled.
        if(ThesaurusTreeUtils.isFakeSubList(node))
        {
            ThesaurusTreeUtils.populateNodeWithSynonyms(node);
            ((JBrowser)e.getSource()).clearSelection();
            ((JBrowser)e.getSource()).setSelectionPath(curPath);
            okButtonModel.setEnabled(true);
        }
    }

    String getOutputWord()
    {
        return outputWord;
    }

    public JBrowser getBrowser()
    {
        return parentBrowser;
    }

    public Document getSearchTextDocument()
    {
        return searchTextDocument;
    }

    public ButtonModel getOKButtonModel()
    {
        return okButtonModel;
    }

    public ButtonModel getCancelButtonModel()
    {
        return cancelButtonModel;
    }

    public ButtonModel getLookupButtonModel()
    {
        return searchButtonModel;
    }

    private void dispose()
    {
        parentDialog.setVisible(false);
        parentDialog.dispose();
    }

    public void mouseClicked(MouseEvent e)
    {
        // A double-click on the browser accepts the selection, but only while OK is enabled.
        if(okButtonModel.isEnabled())
        {
            if(e.getClickCount() == 2)
            {
                if(e.getSource() instanceof JBrowser)
                {
                    performOK();
                }
            }
        }
    }

    public void setOkListener(ActionListener listener)
    {
        _okListener = listener;
    }

    public void addWindowListener(WindowListener listener)
    {
        // Delegates to the view, so callers can react to the window closing without holding the
        // dialog.
        parentDialog.addWindowListener(listener);
    }

}
