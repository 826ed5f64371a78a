package obnotia.administration.search;

import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Utilities;

/**
 * Dialog for searching text in a text component.
 *
 */
public class SearchDialog extends JDialog {

    /** the actual text component to search into */
    JTextComponent textComponent;
    
    /** Creates a new instance of SearchDialog */
    public SearchDialog(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        
    }
    
    public SearchDialog(Dialog parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }
    
    private void initComponents(){
        searchDirectionRadioButtonGroup = new ButtonGroup();
        searchedWordTextField = new JTextField();
        findWhatLabel = new JLabel();
        searchOptionsTitle = new JLabel();
        jSeparator1 = new JSeparator();
        cancelButton = new JButton();
        findButton = new JButton();
        upRadioButton = new JRadioButton();
        downRadioButton = new JRadioButton();
        searchOptionsLabel = new JLabel();
        searchDirectionLabel = new JLabel();
        matchCaseCheckBox = new JCheckBox();
        wholeWordsCheckBox = new JCheckBox();

        // Absolute positioning: every control below is placed by setBounds in pixels, and
        // setVisible fixes the dialog at 500x175 to fit them.
        getContentPane().setLayout(null);

        setTitle("Find");
        setResizable(false);
        // Closing the window hides and disposes the dialog, while Cancel only hides it, so the
        // search text and pos survive a Cancel.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                closeDialog(evt);
            }
        });

        searchedWordTextField.setFont(new Font("Dialog", Font.PLAIN, 11));
        // Pressing Enter in the field acts like the Find button: it resets pos and searches again
        // from the caret.
        searchedWordTextField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                searchedWordTextFieldActionPerformed(evt);
            }
        });

        getContentPane().add(searchedWordTextField);
        // The Find and Cancel buttons start at x 390 and are 90 wide, so they end at 480 inside
        // the 500-pixel width set in setVisible.
        searchedWordTextField.setBounds(80, 20, 280, 20);

        findWhatLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
        findWhatLabel.setText("Find what:");
        getContentPane().add(findWhatLabel);
        findWhatLabel.setBounds(10, 20, 70, 15);

        searchOptionsTitle.setFont(new Font("Dialog", Font.PLAIN, 11));
        searchOptionsTitle.setText("Search options:");
        getContentPane().add(searchOptionsTitle);
        searchOptionsTitle.setBounds(10, 50, 100, 15);

        getContentPane().add(jSeparator1);
        jSeparator1.setBounds(110, 60, 250, 2);

        cancelButton.setFont(new Font("Dialog", Font.PLAIN, 11));
        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        getContentPane().add(cancelButton);
        cancelButton.setBounds(390, 50, 90, 26);

        findButton.setFont(new Font("Dialog", Font.PLAIN, 11));
        findButton.setText("Find");
        findButton.setToolTipText("Find");
        findButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                findButtonActionPerformed(evt);
            }
        });

        getContentPane().add(findButton);
        findButton.setBounds(390, 20, 90, 25);

        upRadioButton.setFont(new Font("Dialog", Font.PLAIN, 11));
        upRadioButton.setText("Up");
        // The group keeps Up and Down exclusive; findNext only checks Up, so any state other than
        // Up searches forward.
        searchDirectionRadioButtonGroup.add(upRadioButton);
        upRadioButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                upRadioButtonActionPerformed(evt);
            }
        });
        upRadioButton.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                upRadioButtonStateChanged(evt);
            }
        });

        getContentPane().add(upRadioButton);
        upRadioButton.setBounds(170, 90, 80, 23);

        downRadioButton.setFont(new Font("Dialog", Font.PLAIN, 11));
        // Down is selected at start, so a fresh dialog searches forward.
        downRadioButton.setSelected(true);
        downRadioButton.setText("Down");
        searchDirectionRadioButtonGroup.add(downRadioButton);
        downRadioButton.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                downRadioButtonStateChanged(evt);
            }
        });

        getContentPane().add(downRadioButton);
        downRadioButton.setBounds(170, 110, 80, 24);

        searchOptionsLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
        searchOptionsLabel.setText("Options:");
        getContentPane().add(searchOptionsLabel);
        searchOptionsLabel.setBounds(250, 70, 100, 15);

        searchDirectionLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
        searchDirectionLabel.setText("Direction:");
        getContentPane().add(searchDirectionLabel);
        searchDirectionLabel.setBounds(150, 70, 80, 15);

        matchCaseCheckBox.setFont(new Font("Dialog", Font.PLAIN, 11));
        matchCaseCheckBox.setText("Match case");
        matchCaseCheckBox.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                matchCaseCheckBoxStateChanged(evt);
            }
        });

        getContentPane().add(matchCaseCheckBox);
        matchCaseCheckBox.setBounds(260, 90, 190, 23);

        wholeWordsCheckBox.setFont(new Font("Dialog", Font.PLAIN, 11));
        wholeWordsCheckBox.setText("Whole words only");
        wholeWordsCheckBox.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                wholeWordsCheckBoxStateChanged(evt);
            }
        });

        getContentPane().add(wholeWordsCheckBox);
        wholeWordsCheckBox.setBounds(260, 110, 230, 23);

        pack();

    }
    
    private void searchedWordTextFieldActionPerformed(ActionEvent evt) {//GEN-FIRST:event_searchedWordTextFieldActionPerformed
        // Resetting pos to -1 makes the occurrence searches start again at the caret or selection
        // rather than where the last search stopped.
        pos = -1;
        findNext();
    }//GEN-LAST:event_searchedWordTextFieldActionPerformed
    
    /**
     * Direction and option states are read straight from the controls when findNext runs, so these
     * change and action handlers have nothing to store.
     */
    private void downRadioButtonStateChanged(ChangeEvent evt) {
    }
    
    private void upRadioButtonStateChanged(ChangeEvent evt) {
    }
    
    private void wholeWordsCheckBoxStateChanged(ChangeEvent evt) {
    }
    
    private void matchCaseCheckBoxStateChanged(ChangeEvent evt) {
    }
    
    private void upRadioButtonActionPerformed(ActionEvent evt) {
    }
    
    private void cancelButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed
        // The dialog is only hidden, not disposed, so it can be shown again with the same search
        // text.
        setVisible(false);
    }//GEN-LAST:event_cancelButtonActionPerformed
    
    private void findButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_findButtonActionPerformed
        pos = -1;
        findNext();
    }//GEN-LAST:event_findButtonActionPerformed
    
    /** Closes the dialog */
    final void closeDialog(WindowEvent evt) {
        // The dialog is hidden first and then disposed; closeDialog is final, so subclasses cannot
        // change this close path.
        setVisible(false);
        dispose();
    }
    
    /**
     * Shows or hides the dialog; when shown it is centered over its parent
     */
    public void setVisible(boolean visible){
        if (visible){
            // The size must be set before the location, because the centering below reads this
            // dialog's width and height from getBounds. For example, a parent at x 100 with width
            // 800 gives x = 100 + 400 - 250 = 250.
            setSize(500, 175);
            setLocation(
                    (int) (getParent().getBounds().getX()+ getParent().getBounds().getWidth()/2.0-getBounds().getWidth()/2.0),
                    (int) (getParent().getBounds().getY()+ getParent().getBounds().getHeight()/2.0-getBounds().getHeight()/2.0)
                    );
        }
        // The dialog is made visible before the focus request, since focus can only go to a
        // displayed component.
        super.setVisible(visible);
        if (visible == true){
            searchedWordTextField.requestFocus();
        }
    }
    
    /**
     * Sets the target text component that shall be searched for
     * the word provided over dialog's text field.
     */
    public void setTargetTextComponent(JTextComponent textComponent){
        // The target may be null. findNext skips grabFocus in that case, but the search methods
        // read it directly, so it must be set before a search runs.
        this.textComponent = textComponent;
    }
    
    /** 
     * Calls the appropriate find function for the selected direction and
     * the options made by the user
     */
    public void findNext(){
        
        if (textComponent != null){
            // the text component gets focus while its contents are being searched
            textComponent.grabFocus();
        }
        
        // Whole words with Up, whole words with Down, any occurrence with Up and any occurrence
        // with Down each map to one of the four search methods.
        if (wholeWordsCheckBox.isSelected()){
            // seach for occurances of the full word in the text
            if (upRadioButton.isSelected()){
                // if searching backwards
                findNextWordBackward(); 
            }else{
                // if searching forwards
                findNextWord();
            }
        }else{
            // seach for any occurances of the searched word in the text
            if (upRadioButton.isSelected()){
                // if searching backwards
                findNextOccuranceBackward();
            }else{
                // if searching forwards
                findNextOccurance();
            }
        }
    }
    /*
     * A variable that holds the position where the search is up to or -1 if
     * it should start at the caret
     */
    int pos = -1;


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JLabel searchDirectionLabel;
    private JLabel searchOptionsLabel;
    private JButton findButton;
    private JLabel searchOptionsTitle;
    private JRadioButton upRadioButton;
    private JRadioButton downRadioButton;
    private JButton cancelButton;
    private ButtonGroup searchDirectionRadioButtonGroup;
    private JSeparator jSeparator1;
    private JLabel findWhatLabel;
    private JCheckBox wholeWordsCheckBox;
    private JTextField searchedWordTextField;
    private JCheckBox matchCaseCheckBox;
    // End of variables declaration//GEN-END:variables

    /**
     * Searches for the Text in the text component by scanning each
     * single paragraph of the document.
     */
    public void findNextOccurance(){
        // index stays -1 until a match is found, and every other way out of the loop is a return.
        // For example, with a paragraph starting at 100 and pos 105, the paragraph text is
        // searched from index 5. A match at index 7 selects from 107, and pos moves to the end of
        // that match so the next findNext continues after it. An empty search term matches at once
        // at pos with an empty selection.
        int index = -1;
        
        // Any exception is printed and the search simply ends with no message. This includes a
        // BadLocationException from getText, or a null target.
        try{
            
            // while a match is not found for the word in searchedWordTextField
            while (index == -1){

                // if this is the beginning of the search
                if (pos == -1){
                    // set the pos to the current carret position
                    pos = textComponent.getCaretPosition();
                }else{
                    // The document's end position is one beyond its last character, so for a
                    // 10-character document the search stops once pos reaches 11.
                    if (pos >= textComponent.getDocument().getEndPosition().getOffset()){
                        // reached the end of the text
                        JOptionPane.showMessageDialog(null, "Search reached the end of the document", "Search", JOptionPane.INFORMATION_MESSAGE);
                        // pos is left past the end, so calling findNext again without a reset
                        // shows the same message.
                        return;
                    }
                }

                // get the current paragraph element
                Element paragraph = Utilities.getParagraphElement(textComponent, pos);

                // get the starting position of the paragraph
                int start = paragraph.getStartOffset();

                // get the ending position of the paragraph
                int end = paragraph.getEndOffset();

                // get the text in the paragraph
                String text = textComponent.getText(start, end - start);


                // if the search should be matchCaseSensitive
                if (matchCaseCheckBox.isSelected()) {

                    // seach starting from pos position in the current paragraph
                    // relative to the beginning of it
                    index = text.indexOf(searchedWordTextField.getText(), pos - start);

                } else {

                    // seach starting from pos position in the current paragraph
                    // relative to the beginning of it, but search for the 
                    // searched seach text as lowercase. The text must be converted
                    // to lowercase too
                    index = text.toLowerCase().indexOf(searchedWordTextField.getText().toLowerCase(), pos - start);
                }

                // if no match found in the paragraph
                if (index == -1) {
                    // advance the position by one character
                    pos++;
                } else {
                    // if a match was found
                    // select the match.
                    textComponent.select(start + index, start + index + searchedWordTextField.getText().length());
                    // set the position where the search is up to
                    pos = start + index + searchedWordTextField.getText().length();
                }
            }
        }catch(Exception exc){
            exc.printStackTrace();
        }
    }

    
    /**
     * Backward search through the text before pos. After a match, pos is set to the match start
     * minus the term length, so a 4-character match at 50 leaves pos at 46.
     */
    public void findNextOccuranceBackward(){
        int index = -1;
        
        
        try{
            // while a match is not found for the word in searchedWordTextField
            while (index == -1){

                // if this is the beginning of the search
                if (pos == -1){
                    // set the pos to the selection start
                    pos = textComponent.getSelectionStart();
                    // With a one-character term, the search starts one character before the
                    // selection start. The slice read below includes the character at pos, and a
                    // one-character match there would be the one already selected.
                    if (searchedWordTextField.getText().length() == 1){
                        pos--;
                    }
                }else{
                    // The start position offset is the first offset of the document, so pos 0 or
                    // less ends the search.
                    if (pos <= textComponent.getDocument().getStartPosition().getOffset()){
                        // reached the beginning of the text
                        JOptionPane.showMessageDialog(null, "Search reached the beginning of the document", "Search", JOptionPane.INFORMATION_MESSAGE);
                        return;
                    }
                }

                // get the current paragraph element
                Element paragraph = Utilities.getParagraphElement(textComponent, pos);

                // get the starting position of the paragraph
                int start = paragraph.getStartOffset();

                // get the ending position of the paragraph
                int end = paragraph.getEndOffset();

                // The slice runs from the paragraph start through pos inclusive, so start 100 and
                // pos 104 reads 5 characters, and lastIndexOf picks the rightmost match in it. If
                // that length would be zero or less, the search stops here.
                if (pos - start + 1 <= textComponent.getDocument().getStartPosition().getOffset()){
                    // reached the beginning
                    JOptionPane.showMessageDialog(null, "Search reached the beginning of the document", "Search", JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
                
                // get the text in the paragraph
                String text = textComponent.getText(start, pos - start + 1);
                // if the search should be matchCaseSensitive
                if (matchCaseCheckBox.isSelected()){
                    // search for the index of the searched word in the text 
                    index = text.lastIndexOf(searchedWordTextField.getText());
                }else{
                    // search for the index of the searched word in the text 
                    // the text must be traslated to lowercase 
                    index = text.toLowerCase().lastIndexOf(searchedWordTextField.getText().toLowerCase());
                }

                // if no match found in the paragraph
                if ( index == -1 ) {
                    // move the position back by one character
                    pos--;
                    // After stepping back one character, the beginning of the document ends the
                    // search.
                    if (pos <= textComponent.getDocument().getStartPosition().getOffset()){
                        // reached the beginning of the text
                        JOptionPane.showMessageDialog(null, "Search reached the beginning of the document", "Search", JOptionPane.INFORMATION_MESSAGE);
                        return;
                    }
                } else {
                    // if a match was found
                    // select the match.
                    textComponent.select(start + index , start + index + searchedWordTextField.getText().length());
                    // set the position where the search is up to
                    pos = start + index -  searchedWordTextField.getText().length();
                }
            }
        }catch(Exception exc){
            exc.printStackTrace();
        }
    }
    
    /**
     * Searches for the full searchedWordTextField.getText() as a whole word only
    */
    public void findNextWord(){
        // index turns to 1 on a match; the loop otherwise only ends through a return.
        int index = -1;
        // This local pos shadows the field, so every whole-word search starts at the caret. After
        // a match, select leaves the caret at the match end, which makes the next call continue
        // after it.
        int pos = -1;
        int start, end;
        
        try{
            // while a match is not found for the word in searchedWordTextField
            while (index == -1){

                // if this is the beginning of the search
                if (pos == -1){
                    // set the pos to the current carret position
                    pos = textComponent.getCaretPosition();
                }
                
                // if reached the end of the text
                if (pos >= textComponent.getDocument().getEndPosition().getOffset()){
                    // inform user
                    JOptionPane.showMessageDialog(null, "Search reached the end of the document", "Search", JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
                
                // get the beginning of the word at the position pos
                start = Utilities.getWordStart(textComponent, pos);
                // get the end of the current word 
                end = Utilities.getWordEnd(textComponent, pos);

                // the current selected word
                String selectedText = textComponent.getText(start, end - start);
                
                // If no text could be read, the search ends without a message.
                if (selectedText == null ){
                    return;
                }
                // if end is the same as the end of the document, and the 
                // selected text is empty
                if (end == textComponent.getDocument().getLength() && selectedText.trim().equals("")){
                    // end of document
                    JOptionPane.showMessageDialog(null, "Search reached the end of the document", "Search", JOptionPane.INFORMATION_MESSAGE);
                    // A blank word segment that ends at the document length means only whitespace
                    // remains.
                    return;
                }

                // if the start position equals the end of doc
                if (start == textComponent.getDocument().getLength()) {
                    // end of doc
                    JOptionPane.showMessageDialog(null, "Search reached the end of the document", "Search", JOptionPane.INFORMATION_MESSAGE);
                    // A word start equal to the document length means there is no further word to
                    // test.
                    return;
                }

                // if the caret is within the document
                if (textComponent.getDocument().getLength() >= textComponent.getCaretPosition()){

                    // if the current word is only whitespace, skip over it
                    if (selectedText.trim().equals("")){
                        // A blank segment is skipped to its end, and the next loop step
                        // reads the word after it.
                        pos = end;
                        // if end of document
                        if (pos >= textComponent.getDocument().getEndPosition().getOffset()){
                            // inform user
                            JOptionPane.showMessageDialog(null, "Search reached the end of the document", "Search", JOptionPane.INFORMATION_MESSAGE);
                            return;
                        }
                    }else{
                        // if the current word is not blank
                        if ( matchCaseCheckBox.isSelected()){
                            // if the search is matchCaseSense 
                            if (!selectedText.equals(searchedWordTextField.getText())){
                                // if the exact searched word if not the current true word 
                                // then the pos must be increased to the next word
                                pos = end;
                                // if end of document
                                if (pos >= textComponent.getDocument().getEndPosition().getOffset()){
                                    // inform user
                                    JOptionPane.showMessageDialog(null, "Search reached the end of the document", "Search", JOptionPane.INFORMATION_MESSAGE);
                                    return;
                                }
                            }else{
                                // a match was found
                                // select the whole word
                                textComponent.select( Math.min(start, end), Math.max(start, end));
                                // increase pos to the next word
                                pos += selectedText.length();
                                // set index to not -1 value
                                index = 1;
                                // if end of document
                                if (pos >= textComponent.getDocument().getEndPosition().getOffset()){
                                    // inform user
                                    JOptionPane.showMessageDialog(null, "Search reached the end of the document", "Search", JOptionPane.INFORMATION_MESSAGE);
                                    // At the end of the document the match stays selected and the
                                    // end message is also shown.
                                    return;
                                }
                            }
                        }else{ 
                            // if the search should be case insensitive 
                            if (!selectedText.equalsIgnoreCase(searchedWordTextField.getText())){
                                // if the exact searched word if not the current true word 
                                // then the pos must be increased to the next word
                                pos = end;
                                // if end of document
                                if (pos >= textComponent.getDocument().getEndPosition().getOffset()){
                                    // inform user
                                    JOptionPane.showMessageDialog(null, "Search reached the end of the document", "Search", JOptionPane.INFORMATION_MESSAGE);
                                    return;
                                }
                            }else{
                                // a match was found
                                // select the whole word
                                textComponent.select( Math.min(start, end), Math.max(start, end));
                                // increase pos to the next word
                                pos += selectedText.length() ;
                                // set index to not -1 value ends the loop
                                index = 1;
                                // if end of document
                                if (pos >= textComponent.getDocument().getEndPosition().getOffset()){
                                    // inform user
                                    JOptionPane.showMessageDialog(null, "Search reached the end of the document", "Search", JOptionPane.INFORMATION_MESSAGE);
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        }catch(Exception exc){
            exc.printStackTrace();
        }
    }
    
    
    
    /**
     * Searches backwards for the full searchedWordTextField.getText() as a whole word only
     */
    public void findNextWordBackward(){
        int index = -1;
        // This local pos shadows the field. The search starts one character before the selection
        // start, so the word already selected is not matched again.
        int pos = -1;
        int start, end;
        
        try{
            // while a match is not found for the word in searchedWordTextField
            while (index == -1){

                // if this is the beginning of the search
                if (pos == -1){
                    // set the pos to the character before the selection start
                    pos = textComponent.getSelectionStart() - 1;
                }

                // if reached the beginning of the text
                if (pos <= textComponent.getDocument().getStartPosition().getOffset()){
                    // inform user
                    JOptionPane.showMessageDialog(null, "Search reached the beginning of the document", "Search", JOptionPane.INFORMATION_MESSAGE);
                    // pos 0 or less ends the search before any word is read.
                    return;
                }

                // get the beginning of the word at the position pos
                start = Utilities.getWordStart(textComponent, pos);
                // get the end of the current word 
                end = Utilities.getWordEnd(textComponent, pos);

                // the current selected word
                String selectedText = textComponent.getText(start, end - start);

                // if no text could be read then return 
                if (selectedText == null ){
                    // If no text could be read, the search ends without a message.
                    return;
                }
                
                // if the caret is within the document
                if (textComponent.getDocument().getLength() >= textComponent.getCaretPosition()){

                    // if the current word is only whitespace, skip back over it
                    if (selectedText.trim().equals("")){
                        // decrease position
                        pos -= selectedText.length() ;
                    }else{
                        // if the current word is not blank
                        if ( matchCaseCheckBox.isSelected()){
                            // if the search is matchCaseSense 
                            if (!selectedText.equals(searchedWordTextField.getText())){
                                // if the exact searched word if not the current true word 
                                // then the pos must be moved back to the previous word
                                pos = start - 1;
                                // The step back goes to the character before the word start. For
                                // example, a word starting at 9 gives 8.
                                if (pos <= textComponent.getDocument().getStartPosition().getOffset()){
                                    // inform user
                                    JOptionPane.showMessageDialog(null, "Search reached the beginning of the document", "Search", JOptionPane.INFORMATION_MESSAGE);
                                    return;
                                }
                            }else{
                                // a match was found

                                // select the whole word
                                textComponent.select( Math.min(start, end), Math.max(start, end));
                                // move pos back past the word
                                pos = pos - selectedText.length() - 1;
                                // set index to not -1 value
                                index = 1;
                            }
                        }else{ 
                            // if the search should be case insensitive 
                            if (!selectedText.equalsIgnoreCase(searchedWordTextField.getText())){
                                // if the exact searched word if not the current true word 
                                // then the pos must be moved back to the previous word
                                pos = start - 1;
                                // The same beginning-of-document check applies in case-insensitive
                                // mode.
                                if (pos <= textComponent.getDocument().getStartPosition().getOffset()){
                                    // inform user
                                    JOptionPane.showMessageDialog(null, "Search reached the beginning of the document", "Search", JOptionPane.INFORMATION_MESSAGE);
                                    return;
                                }
                            }else{
                                // a match was found

                                // select the whole word
                                textComponent.select( Math.min(start, end), Math.max(start, end));
                                // move pos back past the word
                                pos = pos - selectedText.length() - 1;
                                // set index to not -1 value
                                index = 1;
                            }	
                        }
                    }
                }
            }
        }catch(Exception exc){
            // Any exception is printed and the backward word search ends with no message.
            exc.printStackTrace();
        }
    }
    
    
    
    /**
     * Shows the dialog over a new frame
     */
    public static void main(String[] args){
        // This starts a modal dialog over a new frame with no target component set. show() goes
        // through Dialog's own display path, so the sizing and centering in the overridden
        // setVisible do not run here.
        new SearchDialog(new JFrame(), true).show();
    }
    
}
