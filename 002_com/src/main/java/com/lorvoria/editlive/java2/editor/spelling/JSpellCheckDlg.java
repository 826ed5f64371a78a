/*
 * Runs an interactive, non-modal spelling check over one or more text components, showing each
 * problem word with a replacement field and a suggestion list. Showing the dialog starts a
 * one-shot 250 ms timer whose tick calls runChecker. runChecker rebuilds a DocumentSpellChecker
 * over the current component's whole text and starts it at _currentOffsetInField; the error it
 * returns passes the uneditable-content check and findNextError before it is selected in the
 * editor and shown. Button handlers change, delete or ignore the current error and then scan
 * again, so _jText, _currentError and _currentOffsetInField are the state every step reads and
 * writes. setupDialog and then setJTextComponent must have run before the dialog is shown, or
 * runChecker finds no component and closes it.
 */
package com.lorvoria.editlive.java2.editor.spelling;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.common.undo.UndoRedoHandler;
import com.lorvoria.editlive.common.undo.UndoableView;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.caret.ECaret;
import com.lorvoria.editlive.java2.editor.operation.OperationManager;
import com.lorvoria.editlive.java2.editor.spelling.parser.StringParser;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.guiutils.JComponentFactory;
import com.lorvoria.editlive.util.guiutils.UIUtils;
import com.bralevan.ssce.FileTextLexicon;
import com.bralevan.ssce.Lexicon;
import com.bralevan.ssce.MemTextLexicon;
import com.bralevan.ssce.PropSpellingSession;
import com.bralevan.ssce.SpellingSession;
import com.bralevan.ssce.SuggestionSet;
import com.bralevan.ssce.TypographicalComparator;
import com.bralevan.ssce.WordComparator;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.Document;
import javax.swing.text.html.HTMLDocument;

/**
 * The dialog is its own WindowListener; setupDialog registers it, and the activation and close
 * callbacks drive rescans and the spelling-finished event.
 */
public class JSpellCheckDlg extends JDialog implements WindowListener
{        
  private static final Log log = LogFactory.getLog(JSpellCheckDlg.class);

  /**
   * Components are checked in array order; findNextError moves one index forward when the current
   * one has no more errors.
   */
  private SpellChecker.SpellingTextComponent[] _components;
  private int _currentPosition = 0; // which of the components are we working with
 
  /**
   * Component being checked, kept equal to _components[_currentPosition] by setCurrentField; while
   * it is null runChecker closes the dialog instead of scanning.
   */
  private SpellChecker.SpellingTextComponent _jText;
  /**
   * Set by the first timer tick and cleared when the session ends; while it is true, every window
   * activation reruns the checker from the current offset.
   */
  private boolean _checkOnActivate = false;
  
  // map of words that the user has indicated they wish to change all occurrences of
  // (misspelled word -> replacement word)
  Map _changeAllMap = new HashMap();

  /**
   * Depth the suggestion search restarts at for each new problem word; setupDialog reads it from
   * the session and then sets it to 10.
   */
  private int minSuggestDepth;
  private boolean frameSizeAdjusted = false;
  private JLabel problemLabel = new JLabel();
  private JTextField problemTextFld = JComponentFactory.createTextField();
  private JLabel JLabel2 = new JLabel();
  private JButton undoButton = new JButton();
  private JButton ignoreButton = new JButton();
  private JButton ignoreAllButton = new JButton();
  private JButton changeButton = new JButton();
  private JButton changeAllButton = new JButton();
  private JButton suggestButton = new JButton();
  private JButton cancelButton = new JButton();
  private JButton addButton = new JButton();
  private JLabel JLabel1 = new JLabel();
  private JTextField changeToTextFld = JComponentFactory.createTextField();
  private JScrollPane JScrollPane1 = new JScrollPane();
  private JList suggestionList = new JList();
  /**
   * Becomes true only through Cancel, Escape or the window's close box; userCanceled reports it.
   */
  private boolean canceled;
  /**
   * Passed to every suggest call; a TypographicalComparator is used when the session supplies
   * none.
   */
  private WordComparator comparator;
  private PropSpellingSession speller;
  private EditorCommandHandler _edCommand;
  /**
   * True while the current error is a doubled word; it makes Change delete the word and disables
   * the controls that need a replacement word.
   */
  private boolean doubledWord;
  /**
   * Depth for the next suggest call; each Suggest press adds 10, and updateUI disables Suggest
   * once it reaches 100.
   */
  private int suggestSearchDepth;
  private DefaultListModel suggestionListModel;
  /**
   * Word the Suggest button last searched for; updateUI compares it with the problem field to
   * decide whether to reset the depth.
   */
  private String suggestWord;

  /**
   * One-shot timer started by setVisible(true), so the first check runs after the dialog is shown
   * rather than inside setVisible.
   */
  private Timer checkStartDelayTimer;
  /**
   * Holds one UndoRecord per change or delete made from this dialog; updateUI enables Undo only
   * while it is non-empty.
   */
  private Stack undoStack;
  private OperationManager _manager;
  /**
   * Offset in _jText where the next scan starts: the start of a replaced word so the replacement
   * is checked again, an error's end offset to step past it, or 0 on a new component.
   */
  private int _currentOffsetInField = 0;
  /**
   * Error currently shown, or null when the current component has no more errors.
   */
  private SpellingError _currentError;
  private LorvoriaBackgroundChecker _backgroundChecker;
  
  /**
   * Builds only the widgets; setupDialog must follow before the dialog can check anything.
   */
  protected JSpellCheckDlg(Frame parent)
  {
    super(parent);
    setupUI();
  }
  

  protected JSpellCheckDlg(Dialog parent)
  {
    super(parent);
    setupUI();
  }
  
  /**
   * Builds the widgets, then binds the spelling session, command handler and operation manager.
   */
  public JSpellCheckDlg(Dialog parent, LorvoriaBackgroundChecker checker, EditorCommandHandler edCom, OperationManager operationManager)
  {
    this(parent);
    setupDialog(parent, checker, edCom, operationManager);
  }

  public JSpellCheckDlg(Frame parent, LorvoriaBackgroundChecker checker, EditorCommandHandler edCom, OperationManager operationManager)
  {
    this(parent);
    setupDialog(parent, checker, edCom, operationManager);
  }
  
  //This method is called from the constructor of the form.
  protected void setupUI()
  {
  
    // capture escape key
    UIUtils.registerEscape(this,new ActionListener(){
          public void actionPerformed(ActionEvent e) {
              cancelButton_actionPerformed(e);
          }
      });

    // Two grid-bag panels sit side by side: the fields panel takes all spare width and height,
    // while the button column only stretches vertically.
    JPanel fields = new JPanel(new GridBagLayout());
    JPanel buttons = new JPanel(new GridBagLayout());

    Container contentPane = this.getContentPane();
    contentPane.setLayout(new GridBagLayout());
    
    GridBagConstraints con2 = new GridBagConstraints();
    con2.weightx = 1.0;
    con2.weighty = 1.0;
    con2.gridy = 0;
    con2.fill = GridBagConstraints.BOTH;
    contentPane.add(fields, con2);
    con2.fill = GridBagConstraints.VERTICAL;
    con2.weightx = 0;
    contentPane.add(buttons, con2);
    // The same constraints object is reused for every row; gridx 0 with the default relative gridy
    // puts each add below the previous one, so only insets and fill change between rows.
    GridBagConstraints con = new GridBagConstraints();
    
    con.weightx = 1.0;
    con.weighty = 0;
    
    con.insets.right = 0;
    con.insets.left = 20;
    con.insets.top = 10;
    con.insets.bottom = 0;

    con.gridx = 0;
    con.fill = GridBagConstraints.HORIZONTAL;
    
    this.setTitle(Languages.getString(40));
    this.setResizable(false);
    this.setModal(false);

    problemLabel.setText(Languages.getString(117));
    fields.add(problemLabel, con);
    
    con.insets.top = 4;

    problemLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
    
    problemTextFld.setToolTipText(Languages.getString(244));
    fields.add(problemTextFld, con);

    con.insets.top = 8;
    
    JLabel1.setText(Languages.getString(39));
    fields.add(JLabel1, con);
    
    con.insets.top = 4;
    
    JLabel1.setFont(new Font("Dialog", Font.PLAIN, 12));
    
    changeToTextFld.setToolTipText(Languages.getString(246));
    fields.add(changeToTextFld, con);
    con.insets.top = 8;
    
    JLabel2.setText(Languages.getString(238));
    fields.add(JLabel2, con);
    JLabel2.setFont(new Font("Dialog", Font.PLAIN, 12));
    con.insets.top = 4;
    con.insets.bottom = 20;
    // The suggestion list is the only field row that fills both directions, and the only one with
    // a bottom margin.
    con.fill = GridBagConstraints.BOTH;
    
    JScrollPane1.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    JScrollPane1.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
    JScrollPane1.setOpaque(true);
    fields.add(JScrollPane1, con);
    
    suggestionList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
    suggestionList.setToolTipText(Languages.getString(237));
    JScrollPane1.getViewport().add(suggestionList);
    // Fixing the minimum size at the preferred size keeps the grid bag from collapsing the list
    // when space is short.
    JScrollPane1.setMinimumSize(JScrollPane1.getPreferredSize());

    // Constraints are reset for the button column, which has a wider right inset; each button
    // again goes on a new row.
    con.weightx = 1.0;
    con.weighty = 0;
    con.insets.right = 20;
    con.insets.left = 12;
    con.insets.top = 10;
    con.insets.bottom = 0;
    con.gridx = 0;
    con.fill = GridBagConstraints.HORIZONTAL;

    
    ignoreButton.setText(Languages.getString(78));
    ignoreButton.setActionCommand("Ignore");
    ignoreButton.setToolTipText(Languages.getString(81));
    buttons.add(ignoreButton, con);
    con.insets.top = 8;
    
    ignoreButton.setFont(new Font("Dialog", Font.PLAIN, 12));
    
    ignoreAllButton.setText(Languages.getString(79));
    ignoreAllButton.setActionCommand("Ignore All");
    ignoreAllButton.setToolTipText(Languages.getString(80));
    buttons.add(ignoreAllButton, con);

    ignoreAllButton.setFont(new Font("Dialog", Font.PLAIN, 12));
    
    addButton.setText(Languages.getString(1052));
    addButton.setActionCommand("Add");
    buttons.add(addButton, con);
    addButton.setFont(new Font("Dialog", Font.PLAIN, 12));
    
    changeButton.setText(Languages.getString(35));
    changeButton.setActionCommand("Change");
    changeButton.setToolTipText(Languages.getString(38));
    buttons.add(changeButton, con);

    changeButton.setFont(new Font("Dialog", Font.PLAIN, 12));
    
    changeAllButton.setText(Languages.getString(36));
    changeAllButton.setActionCommand("Change All");
    changeAllButton.setToolTipText(Languages.getString(37));
    buttons.add(changeAllButton, con);

    changeAllButton.setFont(new Font("Dialog", Font.PLAIN, 12));
    
    suggestButton.setText(Languages.getString(236));
    suggestButton.setActionCommand("Suggest");
    suggestButton.setToolTipText(Languages.getString(108));
    buttons.add(suggestButton, con);

    suggestButton.setFont(new Font("Dialog", Font.PLAIN, 12));
    
    undoButton.setText(Languages.getString(250));
    undoButton.setActionCommand("Undo");
    undoButton.setToolTipText(Languages.getString(251));
    buttons.add(undoButton, con);
    undoButton.setFont(new Font("Dialog", Font.PLAIN, 12));
    // Only Cancel, the last button, gets a bottom margin.
    con.insets.bottom = 20;
    
    cancelButton.setText(Languages.getString(29));
    cancelButton.setActionCommand("Cancel");
    cancelButton.setToolTipText(Languages.getString(234));
    buttons.add(cancelButton, con);

    cancelButton.setFont(new Font("Dialog", Font.PLAIN, 12));
    
    // One SymAction handles all eight buttons and the start timer, dispatching on the event
    // source.
    SymAction lSymAction = new SymAction();
    ignoreButton.addActionListener(lSymAction);
    ignoreAllButton.addActionListener(lSymAction);
    changeButton.addActionListener(lSymAction);
    changeAllButton.addActionListener(lSymAction);
    suggestButton.addActionListener(lSymAction);
    cancelButton.addActionListener(lSymAction);
    undoButton.addActionListener(lSymAction);
    addButton.addActionListener(lSymAction);
    SymListSelection lSymListSelection = new SymListSelection();
    suggestionList.addListSelectionListener(lSymListSelection);
    suggestionListModel = new DefaultListModel();
    suggestionList.setModel(suggestionListModel);
    checkStartDelayTimer = new Timer(250,lSymAction); //create spell check timer and start it
    checkStartDelayTimer.setRepeats(false);
    // pack sizes the dialog from its components' preferred sizes; setNames runs afterwards and
    // does not affect layout.
    pack();
    setNames();
  }

  /**
   * Gives each widget a fixed component name so it can be found by name.
   */
  private void setNames()
  {
    problemTextFld.setName("problemTextFld");
    undoButton.setName("undoButton");
    addButton.setName("addButton");
    ignoreButton.setName("ignoreButton");
    ignoreAllButton.setName("ignoreAllButton");
    changeButton.setName("changeButton");
    changeAllButton.setName("changeAllButton");
    suggestButton.setName("suggestButton");
    cancelButton.setName("cancelButton");
    changeToTextFld.setName("changeToTextFld");
    JScrollPane1.setName("JScrollPane1");
    suggestionList.setName("suggestionList");
  }

  protected void setupDialog(Component parent, LorvoriaBackgroundChecker checker, EditorCommandHandler edCom,
                             OperationManager operationManager)
  {
    this.addWindowListener(this);

    _backgroundChecker = checker;
    // The dialog works on the same session object the background checker returns.
    this.speller = _backgroundChecker.getPropSellingSession();

    // Without a session the method returns after the error message, leaving comparator, command
    // handler, manager and undo stack unset.
    if (speller == null)
    {
      log.error("Unable to load spelling dialog, background spell checking failed to initialise");
      UIUtils.showError(parent, Languages.getString(314));
      return;
    }

    this.comparator = speller.comparator;
    this.minSuggestDepth = speller.getMinSuggestDepth();
    this.canceled = false;

    this._edCommand = edCom;
    this._manager = operationManager;
    if (this.comparator == null)
    {
      this.comparator = new TypographicalComparator();
    }
    this.doubledWord = false;
    
    this.minSuggestDepth = 10;
    this.suggestSearchDepth = 0;
    undoStack = new Stack();

    // Custom dictionary words from the editor are copied into the session's temporary lexicon; a
    // failure stops the copy at that word and is logged, keeping the words already added.
    MemTextLexicon tmpLex = getTempLex();
    Enumeration e = _edCommand.getCustomDictionaryWords().elements();
    try
    {
      while (e.hasMoreElements())
      {
        tmpLex.addWord(e.nextElement().toString());
      }
    } catch (Exception ex)
    {
      log.error("Unable to load local custom dictionary words: " + ex.toString(), ex);
    }
  }

  /**
   * Showing positions the dialog and starts the delay timer; hiding does neither and leaves the
   * timer alone.
   */
  public void setVisible(boolean b)
  {
    if (b)
    {
      UIUtils.positionDialog(this);
      checkStartDelayTimer.start();
    }
    super.setVisible(b);
  }


  public boolean userCanceled()
  {
    return canceled;
  }

  /**
   * Grows the window once by its insets so the earlier size becomes the content size; for example
   * 400x300 with insets left 8, right 8, top 30, bottom 8 becomes 416x338, and frameSizeAdjusted
   * stops later calls growing it again.
   */
  public void addNotify()
  {
    // Record the size of the window prior to calling parents addNotify.
    Dimension size = getSize();
    
    super.addNotify();
    
    if (frameSizeAdjusted)
      return;
    frameSizeAdjusted = true;
    
    // Adjust size of frame according to the insets
    Insets insets = getInsets();
    setSize(insets.left + insets.right + size.width, insets.top + insets.bottom + size.height);
  }

  /**
   * Shows a wait cursor while getSuggestions runs the suggestion search.
   */
  protected void busy(boolean b)
  {
    if (b)
    {
      this.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
    }
    else
    {
      this.setCursor(java.awt.Cursor.getDefaultCursor());
    }
  }

  /** replace the current word with the change-to text
   */
  protected void changeWord()
  {
    // When the component carries an UndoableView under "docListener", the editor's undo handler
    // receives a snapshot of its text and caret before the replacement.
    if (_jText.getClientProperty("docListener") instanceof UndoableView)
    {
      UndoRedoHandler undoHandler = _edCommand.getUndoRedoHandler();
      UndoableView v = (UndoableView)_jText.getClientProperty("docListener");
      undoHandler.addUndo(v.getLorvoriaID(), v.getText(), v.getCaretState());
      undoHandler.updateUndoStatus();
    }

    // Both the record and the next scan use the error's start offset, so after replacing "teh"
    // with "the" the checker resumes at the start of the new word and checks it.
    _currentOffsetInField = _currentError.getStartOffset();
    
    // replaceSelection acts on the error range that displayCurrentErrorToUser selected.
    _jText.replaceSelection(changeToTextFld.getText());

    // add undo for spelling correction
    UndoRecord undoRec = new UndoRecord();
    undoRec.offset = _currentOffsetInField;
    undoRec.origText = problemTextFld.getText();
    undoRec.newText = changeToTextFld.getText();
    undoRec.componentPos = getCurrentPosition();
    undoStack.push(undoRec);
    
    // The rescan also performs the next Change All replacement if the next error is a mapped word.
    runChecker();
  }

  /** delete word from document */
  protected void deleteWord()
  {
    StringBuffer delText = new StringBuffer();
    
    // Removes the selected duplicate word; the record then stores an empty original and empty new
    // text at the error's start.
    _jText.replaceSelection("");
    _currentOffsetInField = _currentError.getStartOffset();

    // add undo for string delete
    UndoRecord undoRec = new UndoRecord();
    undoRec.offset = _currentError.getStartOffset();
    undoRec.origText = delText.toString();
    undoRec.newText = "";
    undoRec.componentPos = getCurrentPosition();
    undoStack.push(undoRec);
    
    // The ADD_UNDO event carries the component's whole text after the deletion.
    _edCommand.broadcastEditorEvent(new TextEvent(_jText, TextEvent.ADD_UNDO,
        _jText.getText(), 0));

    
    runChecker();
  }

  /** Find the FileTextLexicon in the lexicon set matching the file name */
  protected FileTextLexicon findLex(String fileName)
  {
    // Returns the first file lexicon whose file name equals fileName, or null when the session has
    // no lexicons or none matches.
    Lexicon[] lexSet = speller.getLexicons();
    if (lexSet == null)
    {
      return null;
    }
    
    for (int i = 0; i < lexSet.length; i++)
    {
      if (lexSet[i] instanceof FileTextLexicon)
      {
        FileTextLexicon lex = (FileTextLexicon) lexSet[i];
        if (lex.getFileName().equals(fileName))
        {
          return lex;
        }
      }
    }
    
    return null;
  }

  protected int getSuggestions()
  {
    SuggestionSet suggestions = new SuggestionSet(16);
    busy(true);
    // The suggestions for the problem field's word at the current depth replace the list's
    // contents; the return value is the number added, which callers test before copying the first
    // one into the change-to field.
    speller.suggest(problemTextFld.getText(), suggestSearchDepth, comparator, suggestions);

    suggestionListModel.clear();
    int i;
    for (i = 0; i < suggestions.size(); i++)
    {
      suggestionListModel.addElement(suggestions.wordAt(i));
    }

    busy(false);
    return i;
  }

  /**
   * Ignore All and Change All are enabled only while this returns a lexicon.
   */
  protected MemTextLexicon getTempLex()
  {
    return SpellingLoader.getTempLex(speller);
  }

  /** set the indicated component as the current focus */
  protected void setCurrentField(int pos)
  {
    // unfocus current field
    setComponentsCaretVisibility(false);

    // The old component's caret was hidden just before this, because setComponentsCaretVisibility
    // acts on whatever _jText holds at the time of the call.
    _currentPosition = pos;
    _jText = _components[_currentPosition];
    setComponentsCaretVisibility(true);
    _currentOffsetInField = 0;
    
    // The parser built here is discarded; the call refreshes caret visibility and clears the
    // selection in the other components.
    buildParser();
  }

  /**
   * Sets both the not-focused caret flag and the caret's own visibility on _jText; does nothing
   * while _jText is null.
   */
  private void setComponentsCaretVisibility(boolean visibility) {
    if (_jText != null)
    {
      _jText.setCaretVisibleWhenNotFocussed(visibility);
      Caret caret = _jText.getCaret();
      if (caret != null)
      {
        caret.setVisible(visibility);
      }
    }
  }

  /** return the current component focus */
  protected int getCurrentPosition()
  {
    return _currentPosition;
  }

  protected void runChecker()
  {
    if (_jText == null)
    {
      this.setVisible(false);
      this.dispose();
      return;
    }

    // Fields and doubled-word state are reset before each scan so nothing from the previous error
    // lingers.
    problemTextFld.setText("");
    changeToTextFld.setText("");
    changeButton.setText(Languages.getString(35));
    doubledWord = false;
    suggestWord = "";

    // The parser is rebuilt from the document's current text on every call, so edits made between
    // calls are seen; a null result tells findNextError this component is done.
    _currentError = buildParser().start(_currentOffsetInField);
    findNextErrorOrIgnoreContentUneditable();
  }

  private void findNextError()
  {
    // A word the user chose Change All for is replaced without waiting: it is shown, its stored
    // replacement is put in the change-to field, and changeWord replaces it and rescans.
    if(null != _currentError && _changeAllMap.containsKey(_currentError.getIncorrectWord())){

      displayCurrentErrorToUser();
      changeToTextFld.setText((String) _changeAllMap.get(_currentError.getIncorrectWord()));
      changeWord();
      return;
    }
    // a doubled word at the start of a paragraph is skipped
    if(null != _currentError && _currentError.getErrorType() == 4){
      // Error type 4 is compared exactly here, unlike the bit tests in displayCurrentErrorToUser;
      // an error starting at offset 120 in a paragraph that also starts at 120 is skipped and the
      // scan resumes at its end offset.
      HTMLDocument doc = (HTMLDocument)_jText.getDocument();
      if(_currentError.getStartOffset() == doc.getParagraphElement(_currentError.getStartOffset()).getStartOffset()){
        _currentOffsetInField = _currentError.getEndOffset();
        runChecker();
        return;
      }
    }
    // With no error, the next component in the array is scanned from 0, or the session ends after
    // the last one.
    if (_currentError == null)
    {
      if ((getCurrentPosition() + 1) < _components.length)
      {
        setCurrentField(getCurrentPosition() + 1);
        runChecker();
      }
      else
      {
        endSpellCheckingSession();
      }
      return;
    }
    
    displayCurrentErrorToUser();
  }

  private DocumentSpellChecker buildParser()
  {
    DocumentSpellChecker parser = null;
    if (_jText != null)
    {
      try
      {
        // The whole text is read and the iterator starts at 0; runChecker applies the resume
        // offset later through start.
        Document doc = _jText.getDocument();
        String content = doc.getText(0, doc.getLength());
        // Code-view checking applies only when the client property is the String "true".
        boolean codeView = "true".equals(_jText.getClientProperty("lorvoriaCodeView"));

        SentrySpellingDictionary session = new SentrySpellingDictionary(speller);

        StringParser stringParser = StringParserFactory.getStringParser(content, _manager,
            session.isSplittingHyphonatedWords());
        parser = new DocumentSpellChecker(new SpellingIterator(0, content, session, stringParser,
            codeView));

        // ensure the caret visibility is correctly applied
        // also strip the selection for all the components that aren't focused
        for (int i = 0; i < _components.length; i++)
        {
          // Only ECaret carets are updated, and only the current component's caret is shown.
          Caret caret = _components[i].getCaret();
          if (caret instanceof ECaret)
          {
            ((ECaret)caret).setShowWhenNotFocussed(_jText == _components[i]);
            ((ECaret)caret).setVisible(_jText == _components[i]);
          }

          if (_components[i] != _jText)
          {
            // Moving the selection start onto the end clears any leftover highlight in components
            // other than the current one.
            _components[i].setSelectionStart(_components[i].getSelectionEnd());
          }
          
          _components[i].repaint();
        }
      }
      catch (BadLocationException e)
      {
        // When the text cannot be read, the method returns null.
        e.printStackTrace();
      }
      
    }
    return parser;
  }

  private void displayCurrentErrorToUser()
  {
    // Selects the error range and scrolls it into view, which is the range changeWord and
    // deleteWord later replace.
    selectRange(_currentError.getStartOffset(), _currentError.getEndOffset());
    problemTextFld.setText(_currentError.getIncorrectWord());
    changeToTextFld.setText(_currentError.getSuggestedReplacement());
    doubledWord = false;
    // the error type is a bit set; the first matching bit decides the message
    if ((_currentError.getErrorType() & 2) != 0)
    {
      // For bit 2 the list is filled but the change-to field keeps the error's suggested
      // replacement; a type of 0x12 takes this branch, never the 0x10 one.
      problemLabel.setText(Languages.getString(45));
      suggestSearchDepth = minSuggestDepth;
      getSuggestions();
    }
    else if ((_currentError.getErrorType() & 0x80) != 0)
    {
      problemLabel.setText(Languages.getString(30));
    }
    else if ((_currentError.getErrorType() & 4) != 0)
    {
      // A doubled word gets an empty change-to field and sets doubledWord, which relabels Change
      // so that it deletes.
      problemLabel.setText(Languages.getString(58));
      changeToTextFld.setText("");
      doubledWord = true;
    }
    else if ((_currentError.getErrorType() & 0x20) != 0)
    {
      problemLabel.setText(Languages.getString(112));
    }
    else if ((_currentError.getErrorType() & 0x40) != 0)
    {
      problemLabel.setText(Languages.getString(47));
    }
    else if ((_currentError.getErrorType() & 0x10) != 0)
    {
      // For bit 0x10 the first suggestion, if any, overwrites the suggested replacement.
      problemLabel.setText(Languages.getString(117));
      suggestSearchDepth = minSuggestDepth;
      if (getSuggestions() > 0)
      {
        changeToTextFld.setText((String) suggestionListModel.getElementAt(0));
      }
    }

    // updateUI runs only after doubledWord has its final value for this error.
    this.updateUI();
  }

  private void endSpellCheckingSession()
  {
    if (_jText != null){
      _jText.setCaretVisibleWhenNotFocussed(false);

    }
    // Clearing _checkOnActivate after dispose stops a later activation from rescanning; the
    // message is skipped in testing mode.
    dispose();
    _checkOnActivate = false;    
    if(!UIUtils._testingMode)
      JOptionPane.showMessageDialog(getOwner(), Languages.getString(346),
                                    EditorCommandHandler.getProductName(), JOptionPane.INFORMATION_MESSAGE);
    fireSpellingFinishedEvent();    
  }

  private void selectRange(int start, int end)
  {
    _jText.setSelectionStart(start);
    _jText.setSelectionEnd(end);
    try{
      // Scrolls so that the end of the range is visible; a failure only logs and the selection
      // stays.
      Rectangle rect = _jText.modelToView(end);
      _jText.scrollRectToVisible(rect);
    }catch (BadLocationException e){
        log.warn("Failed to scroll to show found text.", e);
    }

    _jText.repaint();
  }

  public void undo()
  {
    // The editor's undo reverts the text, and the popped record names the component and offset to
    // rescan from; undoButton_actionPerformed runs the checker afterwards.
    _edCommand.genericTextAction(TextEvent.UNDO_ACTION);
    UndoRecord undoRec = (UndoRecord)undoStack.pop();
    setCurrentField(undoRec.componentPos);
    _currentOffsetInField = undoRec.offset;

    // remove change all entry from map
    _changeAllMap.remove(undoRec.origText);
  }
  
  protected void updateUI()
  {
    // update suggestion search depth
    if (!problemTextFld.getText().equals(suggestWord))
    {
      // A new problem word restarts the suggestion depth; repeated Suggest presses on the same
      // word keep deepening it.
      suggestSearchDepth = minSuggestDepth;
    }

    changeToTextFld.setEnabled(!doubledWord);
    addButton.setEnabled(!doubledWord);

    if (doubledWord)
    {
      suggestionListModel.clear();
    }

    ignoreButton.setEnabled(true);
    // Ignore All and Change All need the temporary lexicon and a word that is not doubled.
    ignoreAllButton.setEnabled(!doubledWord && getTempLex() != null);
    
    if (doubledWord)
    {
      changeButton.setText(Languages.getString(52));
    }
    else
    {
      changeButton.setText(Languages.getString(35));
    }

    changeButton.setEnabled(true);
    changeAllButton.setEnabled(!doubledWord && getTempLex() != null);

    // Starting at 10, each press searches and then adds 10, so presses run at depths 10 to 90 and
    // after the ninth the depth is 100 and Suggest is disabled.
    suggestButton.setEnabled(!doubledWord &&
                             (suggestSearchDepth < 100)
                             && problemTextFld.getText().length() > 0);
    cancelButton.setEnabled(true);
    // Undo is enabled only while records exist, so the button never reaches undo with an empty
    // stack.
    undoButton.setEnabled(!undoStack.empty());
  }

  void ignoreButton_actionPerformed(ActionEvent event)
  {
     // The error returned by ignore becomes current and still goes through the uneditable-content
     // check.
     _currentError = _currentError.ignore();
     findNextErrorOrIgnoreContentUneditable();
  }

  /**
   * Errors inside a non-editable part of an LorvoriaHTMLDocument are never shown. Scanning jumps past
   * the error's end offset and runs again.
   */
  private void findNextErrorOrIgnoreContentUneditable() {
    Object doc = _jText.getDocument();
    // A null error, or a document that is not a LorvoriaHTMLDocument, goes straight to
    // findNextError.
    if (notInUneditableSection(doc) ) {
      findNextError();
    } else {
      _currentOffsetInField = _currentError._endOffset;
      _currentError = _currentError.ignore();
      runChecker();
    }
  }

  /**
   * True when there is no error to test, the document is of another type, or the error's range is
   * editable.
   */
  private boolean notInUneditableSection(Object doc) {
    return _currentError == null || notLorvoriaHTMLDocument(doc) || notInContentUneditableSection(doc);
  }

  private boolean notInContentUneditableSection(Object doc) {
    // The cast is reached only when notLorvoriaHTMLDocument returned false, because || evaluates left
    // to right and stops at the first true.
    return ((LorvoriaHTMLDocument)doc).isContentEditable(_currentError._startOffset, _currentError._endOffset);
  }

  private boolean notLorvoriaHTMLDocument(Object doc) {
    return (!(doc instanceof LorvoriaHTMLDocument));
  }

  void ignoreAllButton_actionPerformed(ActionEvent event)
  {
    _currentError = _currentError.ignoreAll();
    // The background checker rechecks everything, then findNextError runs directly, so this path
    // skips the uneditable-content check that Ignore uses.
    _backgroundChecker.recheckAll();

    findNextError();
  }
  
  void changeButton_actionPerformed(ActionEvent event)
  {
    if (doubledWord)
    {
      deleteWord();
    }
    else
    {
      changeWord();
    }
  }

  void changeAllButton_actionPerformed(ActionEvent event)
  {
    // The map entry is added before the change, so later occurrences found by the rescan are
    // replaced in findNextError without user input.
    addChangeAllWordToMap();
    changeWord();
  }

  private void addChangeAllWordToMap() {
    // A word mapped to itself is never stored; findNextError would otherwise replace it with
    // itself and rescan from the same offset repeatedly.
    if (!problemTextFld.getText().equals(changeToTextFld.getText())) {
      String word = problemTextFld.getText();
      String changeToWord = changeToTextFld.getText();
      // strip possessives if the speller option is set
      if (speller.getOption(16384))
      {
        word = SpellingSession.stripPossessives(word);
        changeToWord = SpellingSession.stripPossessives(changeToWord);
      }
      // Keys are the problem text, with possessives stripped when session option 16384 is set.
      _changeAllMap.put(word, changeToWord);
    }
  }

  void suggestButton_actionPerformed(ActionEvent event)
  {
    // Remembering the word lets updateUI keep the deepened search for it instead of resetting.
    suggestWord = problemTextFld.getText(); 
    if (getSuggestions() > 0)
    {
      changeToTextFld.setText((String) suggestionListModel.getElementAt(0));
    }

    // The depth grows after the search, so the first press uses the depth the error set.
    suggestSearchDepth = suggestSearchDepth + 10;

    this.updateUI();      
  }

  void cancelButton_actionPerformed(ActionEvent event)
  {
    // Marks the session as canceled before closing; userCanceled then reports true.
    canceled = true;
    this.setVisible(false);
    this.dispose();
  }

  void undoButton_actionPerformed(ActionEvent event)
  {
    undo();
    // The rescan starts from the offset restored by undo, so the reverted word is shown again.
    runChecker();
  }

  void addButton_actionPerformed(ActionEvent event)
  {
    String word = problemTextFld.getText();
    // The word goes into the editor's custom dictionary and is then handled exactly like Ignore
    // All.
    _edCommand.addCustomDictionaryWord(word);
    ignoreAllButton_actionPerformed(event);
  }

  void checkStartDelayTimer_actionPerformed(ActionEvent event)
  {
    // First scan of the session; from now on each window activation rescans.
    runChecker();
    _checkOnActivate = true;
  }
  
  void suggestionList_valueChanged(ListSelectionEvent event)
  {
    // A cleared selection gives -1 and leaves the change-to field as it was.
    int newSel = suggestionList.getSelectedIndex();
    if (newSel >= 0)
    {
      changeToTextFld.setText((String) suggestionListModel.getElementAt(newSel));
    }
  }

  class SymAction implements java.awt.event.ActionListener
  {
    public void actionPerformed(ActionEvent event)
    {
      Object object = event.getSource();
      if (object == ignoreButton)
        ignoreButton_actionPerformed(event);
      else if (object == ignoreAllButton)
        ignoreAllButton_actionPerformed(event);
      else if (object == changeButton)
        changeButton_actionPerformed(event);
      else if (object == changeAllButton)
        changeAllButton_actionPerformed(event);
      else if (object == suggestButton)
        suggestButton_actionPerformed(event);
      else if (object == cancelButton)
        cancelButton_actionPerformed(event);
      else if (object == undoButton)
        undoButton_actionPerformed(event);
      else if (object == addButton)
        addButton_actionPerformed(event);
      // The timer is tested with its own if; it is never one of the buttons, so at most one
      // handler runs per event.
      if (object == checkStartDelayTimer)
        checkStartDelayTimer_actionPerformed(event);
    }
  }

  protected void processWindowEvent(WindowEvent e)
  {
    super.processWindowEvent(e);
    // The window's close box is treated the same as Cancel.
    if (e.getID() == WindowEvent.WINDOW_CLOSING)
    {
      canceled = true;
      this.setVisible(false);
      this.dispose();
    }
  }

  class SymListSelection implements javax.swing.event.ListSelectionListener
  {
    public void valueChanged(ListSelectionEvent event)
    {
      Object object = event.getSource();
      if (object == suggestionList)
        suggestionList_valueChanged(event);
    }
  }

  public void setJTextComponent(SpellChecker.SpellingTextComponent[] components)
  {
    // _jText is set to the first component before setCurrentField(0), so the caret toggle acts on
    // that component.
    _components = components;
    if (components.length > 0)
    {
      _jText = components[0];
    }
    setCurrentField(0);
  }

  public void windowActivated(WindowEvent e)
  {
    // Returning to the dialog after editing rescans from the current offset against the document's
    // fresh text.
    if (_checkOnActivate)
    {
      runChecker();
    }
  }

  public void windowClosed(WindowEvent e)
  {
    // dispose leads here, so ending the session or canceling also fires the finished event from
    // this callback.
    fireSpellingFinishedEvent();
  }

  public void windowClosing(WindowEvent e)
  {
    fireSpellingFinishedEvent();
  }

  /**
   * Notifies the editor through the command handler that spelling has finished.
   */
  private void fireSpellingFinishedEvent() {
    _edCommand.genericTextAction(TextEvent.SPELLING_FINISHED);
  }

  public void windowDeactivated(WindowEvent e)
  {
  }

  public void windowDeiconified(WindowEvent e)
  {
  }

  public void windowIconified(WindowEvent e)
  {
  }

  public void windowOpened(WindowEvent e)
  {
  }
}
