package com.lorvoria.editlive.java2.editor.spelling.parser;

import com.lorvoria.editlive.java2.editor.operation.OperationManager;

import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <P>Tokenizes Strings into words.</p>
 * <p>
 * Filters out:
 * <ul>
 * <li>Isolated characters
 * <li>Email addresses
 * 	<ul>
 *   <li>Local Part:
 *	 		<ul>
 *			<li>Allowed punctuation is: '~', '|', '{', '}', '`', '_', '^', '?', '=', '/',
 *			 '-', '+', '*', ''', '&', '%', '$', '#', '!', '.'
 *	 		</ul>
 * 	</ul>
 * <li>Web addresses - following domains, with punctuation:
 * 		<ul>
 * 		<li>com,edu, gov, us, au, info, org, net
 * 		</ul>
 * </ul>
 * <p>Removes punctuation if found at the word end:
 * <ul>
 * <li>",", ".", "!", "?" and various combinations of these and other punctuation.
 * </ul>
 * 
 */
public class LorvoriaWordParser implements StringParser {

  /** A list of tokens that were set to be ignored. */
  static HashSet _ignoringWords = new HashSet();

  /** Characters of the string being parsed. */
  char[] _stringToParse;

  /** Current index into _stringToParse.  */
  int _currentParserOffset;

  /** Current index into _stringToParse at start of token. */
  int _startOfTokenOffset;

  /** first part of the email pattern */
  int _emailPatternStartOffset;

  /** The current returned token.  */
  StringBuffer _nextToken;

  /** True if the last character was skipped rather than added to the token. */
  boolean _lastCharacterIgnored = false;

  /**  Tells if the last token was retreived usually by nextWord().
   *   If the token is being re-lexed then _tokenRetrieved is false. */
  boolean _tokenRetrieved = true;

  /** Top level domain names. */
  static final String DOMAIN_SUFFIXES = "(com|COM|edu|EDU|gov|GOV|us|US|au|AU|info|INFO|org|ORG|net|NET)";

  /** Ascii characters that are always relivant to a email address */
  static final String ACCEPTABLE_LOCAL_PART_CHARACTERS = "[a-zA-Z0-9]|~|\\||\\{|\\}|`|_|\\^|\\?|=|/|-|\\+|\\*|'|&|%|\\$|#|!|\\.";

  /** Used to match domain in web addresses. */
  static final String ACCEPTABLE_DOMAIN_PART_CHARACTERS = "([a-zA-Z0-9]+\\.)+" + DOMAIN_SUFFIXES;

  /** Matches the forward slash with file details */
  static final String URL_FILE_PART = "(/[a-zA-Z0-9]*\\.[a-zA-Z0-9]*)*";

  /** Compiled pattern for a web page URL. */
  static Pattern urlDomainPattern =
       Pattern.compile("^" + ACCEPTABLE_DOMAIN_PART_CHARACTERS + URL_FILE_PART);

  /** Compiled pattern for an email address. */
  static Pattern emailPattern = Pattern
  .compile("^(" + ACCEPTABLE_LOCAL_PART_CHARACTERS + ")+@[a-zA-Z0-9]+(\\.[a-zA-Z0-9]+)+");

  /** The token that was previously sent. */
  String _lastWord;

  /** The word currently being returned.  */
  private String _wordWithoutRemoves;

  /** Used to house any removed content in the bodyhtml.  */
  private final OperationManager _operationManager;

  /** The offest of _stringToParse in the document being spell checked. */
  private int _offsetOfWordInDocument;


//---------------------------------------------------------------------
  /**
   * Creates a parser over the given string.
   */
  public LorvoriaWordParser(String stringToParser, OperationManager operationManager) {
    _operationManager = operationManager;
    _stringToParse = stringToParser.toCharArray();
    _nextToken = new StringBuffer();
    _currentParserOffset = 0;
  }

  /**
   * Offsets the cursor to the position within  the document of the word being checked.
   * @param startFrom index of word in  document
   */
  public void setOffsetOfWordInDocument(int startFrom) {
    _offsetOfWordInDocument = startFrom;
  }
//---------------------------------------------------------------------

  /**
   * Indicates whether another word is available.
   */
  public boolean hasMoreElements() {
    // hasMoreElements lexes the token ahead of time and caches it until nextWord is called, so
    // repeated calls do not advance. An empty token means the input is exhausted.
    if (_tokenRetrieved) {
      getNextToken();     // prepares _nextToken for next turn
      _tokenRetrieved = false;
    }
    return _nextToken.length() != 0;
  }

//---------------------------------------------------------------------

  /**
   * Advances the cursor to indicate the next word to be retrieved.
   * @return  next word
   */
  public String nextWord() {
    // Returns the token cached by hasMoreElements. If hasMoreElements was not called first, the
    // returned token is stale.
    _tokenRetrieved = true;
    String word = _nextToken.toString();
    return word;
  }
//---------------------------------------------------------------------

  /**
   * @return the current word with removed content excluded
   */
  public String getWordWithoutRemoves() {
    return _wordWithoutRemoves;
  }

  /**
   * @return last parsed word
   */
  public String lastWordWithoutRemoves() {
    return _lastWord;
  }

  /**
   * Moves cursor to a specific location.
   * @param position offset from beginning of word
   */
  public void setCursor(int position) {
    // The position is an index into the string, so the document offset is not added here.
    _currentParserOffset = position;
  }

  /**
   * Returns offset of where the word being parsed starts in the string.
   */
  public int getCursor() {
    return _startOfTokenOffset;
  }

  /** Ignores all later occurrences of this token (word). */
  public void ignoreAll(String wordToIgnore) {
    // The ignore set is static, so words ignored by one parser are ignored by every parser in the
    // process.
    _ignoringWords.add(wordToIgnore);
  }
//---------------------------------------------------------------------

  /**  Clears _nextToken so that the next word can be lexed. */
  private void reset() {
    _nextToken.setLength(0);
  }
//---------------------------------------------------------------------

  /**
   * Lexing occures in phases.
   */
  private void lexToken() {
    // Order matters: leading junk is skipped, the start is recorded, and the token is collected
    // before URL, email, ignore and removed checks see it.
    ignoreNonTokenizableCharacters();
    saveStartOfTokenOffset();
    collectCharactersForToken();
    // A removed span of zero length is not skipped, so that lexing ends at the end of the
    // selection instead of recursing.
    if (  currentWordIsUrl()
       || currentWordIsEmailAddress()
       || currentWordIsIgnored()
       || currentWordIsRemoved() && notTheEndOfSelection() ) {
      // URLs, email addresses, ignored words and non-empty removed words are
      // skipped by lexing the following token instead.
      getNextToken();
    }
    // Trailing punctuation is trimmed after the skip checks. Those checks therefore see the raw
    // token, except for the ignore check, which trims a copy.
    removeValidPunctuationFromToken();
    ignoreNonTokenizableCharacters();
    // Removed content is excluded using the token's start offset within the document.
    _wordWithoutRemoves = _operationManager.excludeRemovedWords(_offsetOfWordInDocument + _startOfTokenOffset,
      _nextToken.toString());
  }

  /**
   * Does the current word contain any marked removed words.
   * @return true if current word contains any removed words
   */
  private boolean currentWordIsRemoved() {
    // Both bounds are turned into document offsets so the removed ranges line up with the
    // document.
    return _operationManager.isRemoved(_offsetOfWordInDocument + _startOfTokenOffset,
      _offsetOfWordInDocument + _currentParserOffset);
  }


  /**
   * Checks if the current token covers any characters.
   * @return false if the token starts and ends at the same offset
   */
  private boolean notTheEndOfSelection() {
    int endOffset = _offsetOfWordInDocument + _currentParserOffset;
    int startOffset = _offsetOfWordInDocument + _startOfTokenOffset;
    // The start and end can only be equal when no characters were collected, which happens at the
    // end of the input.
    if (startOffset == endOffset) {
	  return false;
	}
	return true;
  }

  /**
   * Saves the offset of the the start of a token that's about to be saved.
   */
  private void saveStartOfTokenOffset() {
    _startOfTokenOffset = _currentParserOffset;
  }
//---------------------------------------------------------------------


  /**
   * @return true if word is being ignored in checking
   */
  private boolean currentWordIsIgnored() {
    return (_ignoringWords.contains(getCurrentTokenWithoutPunctuation()));
  }
  //---------------------------------------------------------------------


  /**
   * @return the current token with valid trailing punctuation removed
   */
  private String getCurrentTokenWithoutPunctuation() {
    StringBuffer withoutPunctuation = new StringBuffer(_nextToken.toString());
    removeValidPunctuationFromToken(withoutPunctuation);
    String tokenCandidateWithoutPunctuation = withoutPunctuation.toString();
    return tokenCandidateWithoutPunctuation;
  }
//---------------------------------------------------------------------

  /**
   * Advances the cursor to fine the next token.
   */
  private void getNextToken() {
    // The old token is saved as the last word before the buffer is cleared.
    _lastWord = _nextToken.toString();
    reset();
    lexToken();
  }
//---------------------------------------------------------------------

  /**
   * If we have a valid web address, then check the rest of the URL.
   * @return true if current word is a valid URL
   */
  private boolean currentWordIsUrl() {
    String word = _nextToken.toString();
    if (isUrl(word) ) {
      // On a URL match, URL characters such as '/', '?', '=' and '#' are taken into the same token
      // so the whole address is skipped.
      parseRestOfURL();
      return true;
    }
    return false;
  }

  /**
   * @return true if is a potential URL
   */
  private boolean isUrl(String word) {
    return wordIsWWWURL(word) || wordIsPrefixedWithURLProtocol(word) || wordIsSuffixedWithAURL(word);
  }
//---------------------------------------------------------------------

  /**
   * Assumes that parser is starting at the email address.
   * @return: true if current position an email address.
   */
  private boolean currentWordIsEmailAddress() {
    // The email pattern is matched from the token start through the end of the string, because '@'
    // is not part of a lexed token.
    String word =
       new String(_stringToParse, _emailPatternStartOffset,
         _stringToParse.length - _emailPatternStartOffset);
    Matcher matcher = emailPattern.matcher(word);
    return matcher.find();
  }

//---------------------------------------------------------------------
  /**
   * Parses phases:
   *   1. Has one of 3 prefixes:
   *        1.1 http:
   *        1.2 https:
   *        1.3 ftp:
   *   2. is follwed by "//"
   *   3. is at the end of the string or not followed by whitespace
   * @param word to check
   * @return true if the word is prefixed with a url
   */
  private boolean wordIsPrefixedWithURLProtocol(String word) {
    // The current offset is just after the token, so "//" and the next character are read directly
    // from the source array.
    return (word.startsWith("http:") || word.startsWith("https:") || word.startsWith("ftp:"))
                    && isDoubleForwardSlash()
                    && (prefixIsEndOfString() || noWhiteSpaceFollowingPrefix());
  }
//---------------------------------------------------------------------


  /**
   * Checks if this word starts with a web domain.
   * @param word being lexed
   * @return true if the word matches the URL domain pattern
   */
  private boolean wordIsSuffixedWithAURL(String word) {
    Matcher matcher = urlDomainPattern.matcher(word);
    return matcher.find();
  }


//---------------------------------------------------------------------

  /**
   * @return true if the character after the "//" is not whitespace
   */
  private boolean noWhiteSpaceFollowingPrefix() {
    // This is only reached when at least two characters follow the offset, because
    // isDoubleForwardSlash checked that first.
    return !isWhiteSpace(_stringToParse[_currentParserOffset + 2]);
  }
//---------------------------------------------------------------------


  /**
   * @return  true if the string ends with the "//"
   */
  private boolean prefixIsEndOfString() {
    return _currentParserOffset + 2 >= _stringToParse.length;
  }
//---------------------------------------------------------------------


  /**
   * Abort the lexer if the token is only www not a URL.
   * @param word being lexed
   * @return true if has a prefix of www.
   */
  private boolean wordIsWWWURL(String word) {
    return (word.startsWith("www.") && word.length() > 4);
  }
//---------------------------------------------------------------------



  /**
   * Looks for a prefix "//" after "http:".
   * @return  true if at proceeding "//".
   */
  private boolean isDoubleForwardSlash() {
    return _currentParserOffset + 1 < _stringToParse.length
           && _stringToParse[_currentParserOffset] == '/'
           && _stringToParse[_currentParserOffset + 1] == '/';
  }
//---------------------------------------------------------------------

  /**
   * Skips past non lexable characters.
   */
  private void ignoreNonTokenizableCharacters() {
    // Every skipped character marks the following character as having no preceding character,
    // which affects the isolation and start-of-token rules.
    while (hasMoreCharactersToLex() && shouldIgnoreCurrentCharacter() ) {
      _currentParserOffset++;
  	  _lastCharacterIgnored = true;
    }
  }

  /**
   * If the current character should be ignored in lexing and get character other
   * than white space
   * @return true if should be ignored
   */
  private boolean shouldIgnoreCurrentCharacter() {
    // A character is skipped when any of these is true. For example, the '(' in "(word" is skipped
    // only at the start of a token.
    return currentCharacterWhitespace()
        || currentCharacterIsolatedAndIgnorable()
        || currentCharacterIgnoredAtStartOfToken()
        || currentCharacterPunctuationFollowingParenthesis()
        || !currentCharacterIsLexable();
  }
//---------------------------------------------------------------------

  /**
   * Keeps moving forward  and adds lexable characters to _nextToken
   * until a non lexable character is reached.
   */
  private void collectCharactersForToken() {
    // The start is saved so the email check can scan from the beginning of this token.
    _emailPatternStartOffset = _currentParserOffset;
    while (hasMoreCharactersToLex() && currentCharacterIsLexable()) {
      moveOffsetForwardByOne();
    }
  }
//---------------------------------------------------------------------

  /**
   * Keeps moving forward  and adds URL characters to _nextToken
   * until a non URL character is reached.
   */
  private void parseRestOfURL() {
    _emailPatternStartOffset = _currentParserOffset;
    while (hasMoreCharactersToLex() && currentCharacterURLCharacter()) {
      moveOffsetForwardByOne();
    }
  }
//---------------------------------------------------------------------
  /**
   * Appends the current character to _nextToken and advances the offset.
   */
  private void moveOffsetForwardByOne() {
    // This is the only place characters enter a token. It also clears the ignored flag so the next
    // character counts as following one.
    _nextToken.append(_stringToParse[_currentParserOffset]);
    _currentParserOffset++;
    _lastCharacterIgnored = false;
  }
//---------------------------------------------------------------------

  /**
   * What remains but is a valid punctuation is removed.  Normal English
   * punctuation:
   * <ul>
   * <li>Periods
   * <li>Question marks
   * </ul>
   */
  private void removeValidPunctuationFromToken() {
    removeValidPunctuationFromToken(_nextToken);
  }

  /**
   * What remains but is a valid punctuation is removed.  Normal English
   * punctuation:
   * <ul>
   * <li>Periods
   * <li>Question marks
   * </ul>
   * @param token removing puncuation from buffer
   */
  private void removeValidPunctuationFromToken(StringBuffer token) {
    // Either one trailing mark is trimmed, as in "word," becoming "word", or a two-character pair
    // is trimmed followed by at most one more. For example, "end.\")" gives "end." and then "end".
    if(lastTokenCharacterIsValidPunctuation()) {
      // The punctuation checks always read _nextToken even when a different buffer is trimmed.
      // This is fine only when the buffer is a copy of _nextToken.
      removeLastCharacterInToken(token, 1);
    } else if (lastTwoTokenCharactersValidPunctuation()) {
      removeLastCharacterInToken(token, 2);
      removeAnyRemainingValidPuncuation();
    }
  }
//---------------------------------------------------------------------
  /**
   * @return true if the last character is punctuation.
   */
  private boolean lastTokenCharacterIsValidPunctuation() {
    if (nextTokenHasMoreThanTwoCharacters()) {
      // One mark is trimmed only when a letter comes before it. This keeps "..." and "a.b." style
      // tokens whole when the third-last character is punctuation.
      return (isLastTokenCharacterPunctuation() || isLastTokenCharacterAsterix())
      && isSecondLastTokenCharacterALetter()
      && !isCharacterAtIndexPunctionation((_nextToken.length() - 3));
    } else if (nextTokenHasMoreThanOneCharacter()) {
      return (isLastTokenCharacterPunctuation() || isLastTokenCharacterAsterix())
      && isSecondLastTokenCharacterALetter();
    }
    return false;
  }
//---------------------------------------------------------------------
  /**
   * Checks for 2 valid trailing punctuation characters such as ." or ).
   * @return true if the last 2 characters form a valid punctuation combination
   */
  private boolean lastTwoTokenCharactersValidPunctuation() {
    // Pairs are only considered on tokens longer than two characters, so at least one character is
    // left after trimming.
    if (nextTokenHasMoreThanTwoCharacters()) {
      char lastCharacter = _nextToken.charAt(_nextToken.length() - 1);
      char penultimateCharacter = _nextToken.charAt(_nextToken.length() - 2);
      return isValidPunctuationFollowedByDoubleQuote(lastCharacter, penultimateCharacter)
          || isValidPunctuationFollowedByASingleQuote(lastCharacter, penultimateCharacter)
          || isDoubleQuoteFollwedByValidPunctuation(lastCharacter, penultimateCharacter)
          || isParenthesisFollowedByValidPunctuation(lastCharacter, penultimateCharacter);
    }
    return false;
  }
//---------------------------------------------------------------------

  private boolean nextTokenHasMoreThanOneCharacter() {
    return _nextToken.length() > 1;
  }

  private boolean nextTokenHasMoreThanTwoCharacters() {
    return _nextToken.length() > 2;
  }
//---------------------------------------------------------------------

  /**
   * Deals with single quotes after punctuation.
   * @param lastCharacter the last character of the token
   * @param penultimateCharacter the character before the last one
   * @return true if penultimateCharacter is punctuation, '*' or '%' and lastCharacter is a single quote
   */
  private boolean isValidPunctuationFollowedByASingleQuote(char lastCharacter,
                                                           char penultimateCharacter) {
    return lastCharacter == '\''
      && (isPunctuation(penultimateCharacter) || penultimateCharacter == '*' || penultimateCharacter == '%')
      && penultimateCharacter != '\'';
  }
//---------------------------------------------------------------------

  /**
   * double quotes after punctuation.
   * @param lastCharacter the last character of the token
   * @param penultimateCharacter the character before the last one
   * @return true if penultimateCharacter is punctuation, '*', '%' or a single quote and lastCharacter is a double quote
   */
  private boolean isValidPunctuationFollowedByDoubleQuote(char lastCharacter, char penultimateCharacter) {
    return (lastCharacter == '"')
        && (isPunctuation(penultimateCharacter) || penultimateCharacter == '*' || penultimateCharacter == '%' || penultimateCharacter == '\'')
        && penultimateCharacter != '"';
  }
//---------------------------------------------------------------------


  /**
   * @return true if a closing parenthesis is followed by punctuation, a quote or one of '*', '%', '^', '$'
   */
  private boolean isParenthesisFollowedByValidPunctuation(char lastCharacter,
                                                          char penultimateCharacter) {
    return penultimateCharacter == ')'
      && (isPunctuation(lastCharacter) || lastCharacter == '*' || lastCharacter == '%' || lastCharacter == '\'' || lastCharacter == '"' || lastCharacter == '^'  || lastCharacter == '$' );
  }
//---------------------------------------------------------------------
  private boolean isDoubleQuoteFollwedByValidPunctuation(char lastCharacter, char penultimateCharacter) {
    return isPunctuation(lastCharacter) && penultimateCharacter == '"' && lastCharacter != '"';
  }
//---------------------------------------------------------------------

  private void removeAnyRemainingValidPuncuation() {
   if (lastTokenCharacterIsValidPunctuation()) {
     removeLastCharacterInToken(_nextToken, 1);
   }
  }
//---------------------------------------------------------------------

  private void removeLastCharacterInToken(StringBuffer token, int numberToRemove) {
    // Assumes the buffer holds at least numberToRemove characters. The callers guarantee this
    // through their length checks.
    for (int i = 0; i < numberToRemove; i++) {
      int lastCharacter = token.length() - 1;
      token.deleteCharAt(lastCharacter);
    }
  }
//---------------------------------------------------------------------

  private boolean isSecondLastTokenCharacterALetter() {
    int lastCharacter = _nextToken.length() - 2;
    return Character.isLetter(_nextToken.charAt(lastCharacter));
  }
//---------------------------------------------------------------------


  /**
   * Checks for a quote, "~" or parenthesis at the start of a token.  These should be ignored if they are the first letter of a token.
   * Characters include <li>"~", "'", "("</li> as applicable.  "'" can be apostrophy.
   */
  private boolean currentCharacterIgnoredAtStartOfToken() {
    // Symbols and double quotes are dropped only as the first character of a token. Isolated ones
    // are handled by the isolation rule.
    if (hasNoProceedingCharacter() && !currentCharacterIsolated() && isCurrentCharacterIgnoredAtStartOfToken()) {
      return true;
    }
    return false;
  }
//---------------------------------------------------------------------

  /**
   * @return true if the current character is valid punctuation immediately after a closing parenthesis
   */
  private boolean currentCharacterPunctuationFollowingParenthesis() {
    if (notAtStartOfStringToParse()) {
      return isParenthesisFollowedByValidPunctuation(
        _stringToParse[_currentParserOffset],
        _stringToParse[_currentParserOffset - 1]);
    }
    return false;
  }
//---------------------------------------------------------------------

  /**
   * @return true if the current offset is greater than one.
   */
  private boolean notAtStartOfStringToParse() {
    // This is false at offsets 0 and 1, so a ')' at index 0 never causes the character after it to
    // be skipped.
    return (_currentParserOffset - 1) > 0;
  }
//---------------------------------------------------------------------
  /**
   * Checks if character is to be ignored and is isolated surrounded by whitespace.
   * This method does not check if the current position is within the token it checks only
   * if the character should be ignored as an isolate.
   *
   */
  private boolean currentCharacterIsolatedAndIgnorable() {
    if (currentCharacterIgnorableWhenIsolated() ) { // Chars include ~, @, #, $, ^, &, _, +, |, %
    	return currentCharacterIsolated();
    } else {
      return false;
    }
  }
//---------------------------------------------------------------------

  private boolean currentCharacterIsolated() {
    // A character is isolated if whitespace or the end of the string follows it, given nothing
    // precedes it. Any character with a preceding character also returns true.
    if (hasNoProceedingCharacter() && atLeastOneMoreFollowingCharacterToLex()) {
      return isWhiteSpace(_stringToParse[_currentParserOffset + 1]);
    }
    return true;
  }
//---------------------------------------------------------------------

  private boolean hasNoProceedingCharacter() {
    return _lastCharacterIgnored || _currentParserOffset == 0;
  }
//---------------------------------------------------------------------

  private boolean atLeastOneMoreFollowingCharacterToLex() {
    return _currentParserOffset < _stringToParse.length - 1;
  }
//---------------------------------------------------------------------

  /**
   * @return true if the last character in the token string buffer is punctuation
   */
  private boolean isLastTokenCharacterPunctuation() {
    int lastCharacterIndex = _nextToken.length() - 1;
    return isCharacterAtIndexPunctionation(lastCharacterIndex);
  }
//---------------------------------------------------------------------

  private boolean isLastTokenCharacterAsterix() {
    return _nextToken.charAt(_nextToken.length() - 1) == '*';
  }
//---------------------------------------------------------------------

  private boolean isCharacterAtIndexPunctionation(int index) {
    char character = _nextToken.charAt(index);
    return isPunctuation(character);
  }
//---------------------------------------------------------------------

  private boolean currentCharacterIsLexable() {
    // Callers must first check that the offset is within the string.
    char character = _stringToParse[_currentParserOffset];
    return Character.isLetterOrDigit(character)
      || isPunctuation(character)
      || isLexableSymbol(character)
      || character == '*' || character == '%'; // * is for asterix.  % is for percentage.
  }
//---------------------------------------------------------------------


  /**
   * Periods are in this set of characters because this method is a helper method for
   * urlDomainPattern and emailPattern in URL and email address spell checking.
   */
  private boolean currentCharacterURLCharacter() {
    char character = _stringToParse[_currentParserOffset];
    return Character.isLetterOrDigit(character)
      || character == '.'
      || character == '/' || character == '?'
      || character == '#' || '&' == character
      || character == '=' || character == '%'
      ;
  }
//---------------------------------------------------------------------

  private boolean isCurrentCharacterIgnoredAtStartOfToken() {
    char character = _stringToParse[_currentParserOffset];
    return (isLexableSymbol(character) || isDoubleQuote(character));
  }
//---------------------------------------------------------------------

  private boolean currentCharacterIgnorableWhenIsolated() {
    char character = _stringToParse[_currentParserOffset];
    // The apostrophe and '(' are never dropped as isolated characters, which keeps them for the
    // start-of-token rule.
    return (!specialCaseNotIgnoredWhenIsolated(character) && (isLexableSymbol(character) || character == '%'));
  }
//---------------------------------------------------------------------

  private boolean currentCharacterWhitespace() {
    char character = _stringToParse[_currentParserOffset];
    return isWhiteSpace(character);
  }

  private boolean specialCaseNotIgnoredWhenIsolated(char character) {
    return (character == '\'') || (character == '(');
  }
//---------------------------------------------------------------------

  private boolean isLexableSymbol(char character) {
    return ((character == '~') || (character == '\'') || (character == '(')
          || (character == '@') || (character == '#') || (character == '$')
          || (character == '^') || (character == '&') || (character == '_')
          || (character == '+') || (character == '|'));
  }
//---------------------------------------------------------------------

  private boolean isPunctuation(char character) {
    return (character == ',') || (character == '.') || (character == '?')
         || (character == '!') || (character == ':') || (character == ';') || isDoubleQuote(character);
  }
//---------------------------------------------------------------------

  private boolean isWhiteSpace(char c) {
    return (c == ' ') || (c == '\t') || (c == '\n') || (c == '\r') || (c == '\f');
  }
  //---------------------------------------------------------------------

  private boolean isDoubleQuote(char character) {
    return (character == '"');
  }
//---------------------------------------------------------------------
  private boolean hasMoreCharactersToLex() {
    return (_currentParserOffset < _stringToParse.length);
  }
//---------------------------------------------------------------------

}
