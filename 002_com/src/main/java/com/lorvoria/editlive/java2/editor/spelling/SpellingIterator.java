package com.lorvoria.editlive.java2.editor.spelling;

import com.lorvoria.editlive.java2.editor.spelling.parser.StringParser;

/** Uses a com.lorvoria.editlive.java2.editor.spelling.parser.StringParser to iterate through words checking
  * their spelling.
  */
public class SpellingIterator implements SpellingIteratorInterface {

    protected SpellingDictionary _session;
    protected String _stringToCheck;
    /** The most recent misspelt word found. */
    private String _word;
    protected StringParser _parser;
    /** The Location (offset) of _word in the document where the parsing started */
    private int _offset;
    private int _checkResult=-1;

    String _wordWithoutRemoves;

    /** The suggested word to use for auto correct, set by next().
     * to use this use getAutoCorrectWord(), below.
     */
    private String _autoCorrect;

    boolean _detectDoubledWords;
    boolean _skipTags;

    /** The offset from which isOffsetInTag(int) starts searching the string.
     * To search the whole string again set back to 0.
    */
    int _lastTagEndOffset;

    /** Creates a SpellingIterator that starts iterating over the words in stringToCheck from startFrom.
      * Doubled words (eg. For the the dog has been fed.) are detected.
      * @param startFrom Cursor position.
      * @param stringToCheck
      * @param session The SpellingDictionary implementation to check each word against. Exposed for unit tests.
      * @param parser The string parser to parse the strings.  Exposed for unit tests.
      * @param codeView If this is true words inside tags are skipped.
      */
    public SpellingIterator(int startFrom, String stringToCheck, SpellingDictionary session, StringParser parser, boolean codeView){
        this(stringToCheck, session, parser);
        setOffset(startFrom);
        _detectDoubledWords=true;
        _skipTags = codeView;
    }
    /** Creates a SpellingIterator that starts iterating from the first word in stringToCheck.
      * @param stringToCheck
      * @param session The SpellingDictionary implementation to check each word against. Exposed for unit tests.
      * @param parser The string parser to parse the strings.  Exposed for unit tests.
      */
    public SpellingIterator(String stringToCheck, SpellingDictionary session, StringParser parser){
    	_stringToCheck=stringToCheck;
        _session = session;
        _parser=parser;
    }

    /** Get the misspelt word found by the last call to next().
      * @return An UNSIMPLIFIED word.  If no misspelt word was found
      * null will be returned.
      */
    public String getWord() {
        return _word;
    }

    /** Gets the result of the spell check of the next word.
      * @return The value of <code>_checkResult</code>.
      * @see SpellingDictionary.
     */
    public int getResult(){
        return _checkResult;
    }

    /** Performs a spell check on the next word that has bad spelling.
      * Signals whether another word to check exists
      * @return false if another word to check does not exist or else true
      */

    public boolean next() {
        _word=null;
        _autoCorrect=null;
        _offset=-1;
        // Result 0 means no error; it stays 0 when next() returns false.
        _checkResult=0;

        while (_parser.hasMoreElements()) {
            int offset=_parser.getCursor();
            String word = _parser.nextWord();
            // The offset is read before nextWord() advances the cursor, so it marks where the word
            // starts.
            if (!isOffsetInTag(offset)) {
                _wordWithoutRemoves = _parser.getWordWithoutRemoves();
                if (isCurrentWordMisspelt()) {
                    _offset = offset;
                    _word= word;
                    break;
                }
            } // else it's a tag, so ignore!
        }
        return (_word != null);
    }

    /** Check to see if the "current" word is misspelt.
      */
    private boolean isCurrentWordMisspelt() {
        // If it ended up empty, don't bother checking it
        if (_wordWithoutRemoves.equals(""))
            return false;
        else
            return isCurrentNonEmptyWordMisspelt();
    }

    private boolean isCurrentNonEmptyWordMisspelt() {
        if (wordIsMisspelt()) {
            _autoCorrect=_session.getAutoCorrectWord();
            _checkResult=_session.getResult();
            return true;
        }
        else if (doubleWord()) {
            _autoCorrect=null;
            _checkResult = 4;
            return true;
        }
        else if (lorvoriaLexerReturnNonLetterSingleCharacter()) {
            _autoCorrect=null;
            _checkResult = 16;
            return true;
        }
        else return false;
    }

    private boolean doubleWord() {
        String lastWordWithoutRemoves = _parser.lastWordWithoutRemoves();
        return (_detectDoubledWords && lastWordWithoutRemoves != null
                && lastWordWithoutRemoves.equalsIgnoreCase(_wordWithoutRemoves));
    }

    private boolean lorvoriaLexerReturnNonLetterSingleCharacter() {
        return (_wordWithoutRemoves.length()==1 && !Character.isLetterOrDigit(_wordWithoutRemoves.charAt(0)));
    }

    private boolean wordIsMisspelt() {
        return (!_session.check(_wordWithoutRemoves));
    }

    public int getOffset() {
        return _offset;
    }

    public void setOffset(int offset) {
       // At the very end of the string the cursor is moved back one and that last word consumed,
       // so next() does not report it again.
       if (offset != _stringToCheck.length()) {
          _parser.setCursor(offset);
       } else {
          _parser.setCursor(offset-1);
          if (_parser.hasMoreElements()) {
             _parser.nextWord();
          }
       }
       // Tag scanning restarts from the beginning after any cursor move.
       _lastTagEndOffset = 0;
    }

	public String getWordWithoutRemoves(){
		return _wordWithoutRemoves;
	}

    /** Return the suggested word to use for auto correct.
      * Will return null if there is no suggestion or the result
      * returned from the spell checker if there is one.
      */
    public String getAutoCorrectWord(){
        return _autoCorrect;
    }

    public void ignoreAll(String wordToIgnore){
        // The parser only keeps its own ignore list when it is the Lorvoria one.
        if (StringParserFactory.getUseLorvoriaParser()){
            _parser.ignoreAll(wordToIgnore);
        }
        _session.ignoreAll(wordToIgnore);
    }

    /** return true if the <code>offset</code> is in a tag, else false.
     * <b>NB.</b> To search the whole string again, _lastTagEndOffset
     * needs to be reset back to zero.
     * */
    boolean isOffsetInTag(int offset){

        if (!_skipTags)
            return false;

        boolean inTag = false;
        // Scans from the last tag end up to offset, so offsets must not decrease between calls
        // unless _lastTagEndOffset is reset. A character counts as in a tag from '<' until the one
        // after '>'.
        for (int i = _lastTagEndOffset; i <= offset; i++) {

            if (_stringToCheck.charAt(i) == '<') {
                inTag = true;
            }
            else if (i > 0 && _stringToCheck.charAt(i - 1) == '>') {
                inTag = false;
                _lastTagEndOffset = i;
            }
        }
        return inTag;
    }

}
