/*
 * Rewrites Word-exported HTML so that runs of paragraphs carrying an "mso-list" style (but not
 * "mso-list:none") become HTML ordered lists. transform moves through the buffer one list
 * paragraph at a time. For each one it reads the marker to choose type "i", "a" or none, stores
 * the text as an <li>, then looks ahead to the next list paragraph. Paragraphs separated only by
 * "</p>" and whitespace stay in one list, and an empty &nbsp; paragraph between them is deleted
 * first. Otherwise the collected items replace the original paragraphs as one <ol>, with nested
 * <ol> tags following the digit after "level". All progress lives in instance fields that
 * initialize resets, so calls on one instance must not run concurrently.
 */
package com.lorvoria.editlive.java2.editor.wordimport;

import com.lorvoria.editlive.util.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *
 * Transforms Word exported lists (a)...(z), a., b., a., i. to Ordered Lists.
 * Lists with custom numbering such as 1.1. are left in place.
 */

public class OrderedAlphaListTransformer {

    /**
     * Index of the '<' opening the first paragraph of the list being collected; -1 between lists,
     * which tells getCurrentListItem to record the next start.
     */
    private int _startOfListIndex = -1;
    private String _listType;
    private StringBuffer _buffer;
    /**
     * Resume point for lookForNextListItem; after a replacement it points just past the inserted
     * <ol>, so generated markup is not scanned again.
     */
    private int _searchFromIndex;
    /**
     * Index of the '<' of the "</p>" ending the current item, or the buffer length if there is
     * none; adding 4 gives the index just past that tag.
     */
    private int _endOfListItem;
    private int _listItemStartIndex;
    /**
     * Index of the accepted "mso-list" text, or -1 when no further list paragraph exists; this
     * drives the main loop.
     */
    private int _listIndex;
    private StringBuffer _listItems;
    /**
     * Nesting depth of the list being built, starting at 1; each level above 1 is an <ol> opened
     * inside _listItems and not yet closed.
     */
    private int _currentLevel;
    private String _firstType = null;

    public String transform(String content) {
        initialize(content);
        return transform();
    }

    private String transform() {

        // Each pass appends one item, peeks at the following list paragraph, decides whether the
        // list ends there, then searches again from _searchFromIndex, which finds the same peeked
        // paragraph when the list continues.
        while (listItemFound()) {
            addListItem();
            locateNextListItemToTranslate();
            handleListItemFound();
            lookForNextListItem();
        }

        closeAnyOpenOLTags();

        return translatedContent();
    }

    /**
     * Appends one "</ol>" to the end of the document for each nesting level still open above the
     * first.
     */
    private void closeAnyOpenOLTags() {
        while (_currentLevel > 1) {
            _buffer.append("</ol>");
            _currentLevel--;
        }
    }

    private void initialize(String content) {
        _buffer = new StringBuffer(content);
        _listItems = new StringBuffer();
        _currentLevel = 1;
        _searchFromIndex = 0;
        _replaceList = true;
        // Primes _listIndex so the loop in transform knows whether the content has any list
        // paragraph at all.
        lookForNextListItem();
    }

    private boolean listItemFound() {
        return _listIndex > -1;
    }

    private void addListItem() {
        appendCurrentListItemToList(getCurrentListItem());
    }

    private void appendCurrentListItemToList(String listContent) {
        _listItems.append("<li>");
        _listItems.append(listContent);
        _listItems.append("</li>");
    }

    private void handleListItemFound() {
        if (listItemFound())
            processNextListItem();
        else
            finalizeLastList();
    }

    private void lookForNextListItem() {
        searchForListItemFromIndex(_searchFromIndex);

        // only accept "mso-list" occurrences that belong to a paragraph tag
        while (_listIndex > -1) {
            // Walks back to the nearest '<' to find the tag holding the style; for `<p
            // style='mso-list:l0 level1'>` the character after '<' is 'p'.
            int tagIndex = _listIndex - 1;
            while (tagIndex > -1 && _buffer.charAt(tagIndex) != '<')
                tagIndex--;
            if (tagIndex > -1) {
                char c = _buffer.charAt(tagIndex + 1);
                if (c == 'p')
                    break;
            }
            // Skips past the rejected occurrence by the length of "mso-list", which is 8.
            searchForListItemFromIndex(_listIndex + 8);
        }
    }

    /**
     * Peeks at the first "mso-list" after the current item's end, without the paragraph-tag check.
     */
    private void locateNextListItemToTranslate() {
        searchForListItemFromIndex(_endOfListItem);
    }

    private void searchForListItemFromIndex(int fromIndex) {
        int msoListIndex, msoListNoneIndex;

        msoListIndex = _buffer.indexOf("mso-list", fromIndex);
        msoListNoneIndex = _buffer.indexOf("mso-list:none", fromIndex);

        // If the first "mso-list" found is the start of "mso-list:none", the search start moves
        // ahead 13 characters and retries; from 0 with that text at 100 it retries at 13, 26, and
        // so on, and from 104 finds the next occurrence.
        if (foundAndEqual(msoListIndex, msoListNoneIndex))
            searchForListItemFromIndex(fromIndex + "mso-list:none".length());
        else
            _listIndex = msoListIndex;
    }

    private boolean foundAndEqual(int msoListIndex, int msoListNoneIndex) {
        return msoListIndex != -1 && msoListIndex == msoListNoneIndex;
    }

    private String translatedContent() {
        return _buffer.toString();
    }

    /**
     * Runs while the next list paragraph is already located; the empty paragraph between the two
     * is removed first so they can still form one list.
     */
    private void processNextListItem() {
        removeEmptyParagraphBetweenListItemsIfPresent();
        if (endOfCurrentList(findListItemsStartIndexInBuffer())) {
            // When the list is replaced, the replacement step overwrites this value with its own
            // resume point.
            updateSearchFromIndex();
            translateFoundListInBuffer();
            resetGeneratedListBuffer();
        } else
            updateSearchFromIndex();
    }

    private void resetGeneratedListBuffer() {
        _listItems.setLength(0);
    }


    /**
     * Matches a gap consisting of "</p>" and then only an empty "<p>&nbsp;</p>" paragraph, with
     * optional whitespace.
     */
    Pattern _nbspPattern = Pattern.compile("^\\s*</p>\\s*<p>&nbsp;</p>\\s*$");
    private int _replacementLength;

    private void removeEmptyParagraphBetweenListItemsIfPresent() {
        int startIndexOfNextListItem = findListItemsStartIndexInBuffer();

        String textBetweenListItems = _buffer.substring(_endOfListItem, startIndexOfNextListItem);
        Matcher matcher = _nbspPattern.matcher(textBetweenListItems);
        // Keeps the item's own "</p>" (4 characters) and deletes the rest, so the gap then passes
        // endOfCurrentList's continuation test.
        if (matcher.find())
            _buffer.delete(_endOfListItem + 4, startIndexOfNextListItem);
    }

    /**
     * Reached when no further list paragraph exists, so the items collected so far form the last
     * list.
     */
    private void finalizeLastList() {
        replaceListInBufferWithNewList();
    }

    private void translateFoundListInBuffer() {
        replaceListInBufferWithNewList();
        // Sets the flag again for the next list, since a custom-numbered item clears it only for
        // the list it belongs to.
        _replaceList = true;
    }


    /**
     * When a list held a custom-numbered item, the original paragraphs stay and the search resumes
     * at the last item's end.
     */
    private void replaceListInBufferWithNewList() {
        if (_replaceList) {
            replace_MSO_List_With_HTML_List();
            resetSearchFromIndexToEndOfReplacedText();
        } else {
            resetSearchFromIndexToEndOfLastListNotReplaced();
        }
        resetStartOfListIndex();
    }

    private void resetStartOfListIndex() {
        _startOfListIndex = -1;
        _firstType = null;
    }

    private void resetSearchFromIndexToEndOfLastListNotReplaced() {
        _searchFromIndex = _endOfListItem;
    }

    private void resetSearchFromIndexToEndOfReplacedText() {
        _searchFromIndex = _startOfListIndex + _replacementLength;
    }

    /**
     * Replaces everything from the first paragraph's '<' through the last item's "</p>" (hence +4)
     * with the generated list, and records its length for the resume point.
     */
    private void replace_MSO_List_With_HTML_List() {
        String list = getList();
        _buffer.replace(_startOfListIndex, _endOfListItem + 4, list);
        _replacementLength = list.length();
    }


    /**
     * Closes nested levels so the markup balances, then wraps the items in an outer <ol> typed by
     * the first item; items "a." then a level-2 "i." yield <ol type='a'><li>x</li><ol
     * type='i'><li>y</li></ol></ol>.
     */
    private String getList() {
        while (_currentLevel > 1)
            downOneLevel();
        String list = new StringBuffer()
                .append("<ol type='")
                .append(_firstType)
                .append("'>")
                .append(_listItems)
                .append("</ol>")
                .toString();

        _listItems.setLength(0);

        return list;
    }

    private void updateSearchFromIndex() {
        _searchFromIndex = _endOfListItem + 4;
    }

    /**
     * Matches a gap of only "</p>" plus whitespace between one item and the next list paragraph,
     * meaning the paragraphs are adjacent.
     */
    Pattern _endOfListParagraphTagPattern = Pattern.compile("^</p>\\s*$");
    /**
     * Cleared when any item of the current list has custom numbering.
     */
    private boolean _replaceList = true;

    /**
     * True when anything other than "</p>" and whitespace separates the two items, such as an
     * ordinary paragraph.
     */
    private boolean endOfCurrentList(int startOfNextListItem) {
        String possibleEndOfParagraphTag = _buffer.substring(_endOfListItem, startOfNextListItem);
        Matcher matcher = _endOfListParagraphTagPattern.matcher(possibleEndOfParagraphTag);
        return !matcher.find();
    }


    /**
     * Records the paragraph start, classifies the marker, updates nesting and returns the text
     * after the marker up to "</p>".
     */
    private String getCurrentListItem() {
        _listItemStartIndex = findListItemsStartIndexInBuffer();

        if (_startOfListIndex == -1)
            _startOfListIndex = _listItemStartIndex;

        // setListType runs before checkLevelOfList because a newly opened nested <ol> takes its
        // type from _listType.
        int indexOfListType = setListType();
        if (isACustomListType(indexOfListType)) {
            _replaceList = false;
        } else {
            checkLevelOfList();
        }

        return getListItem(indexOfListType);
    }

    /**
     * Reads the single character after the first "level" following the paragraph start, so only
     * levels 1 to 9 work; "mso-list:l0 level2 lfo1" gives 2, and a non-digit there makes
     * Integer.parseInt throw.
     */
    private void checkLevelOfList() {
        int levelIndex = _buffer.indexOf("level", _listItemStartIndex);
        String levelString = _buffer.substring(levelIndex + 5, levelIndex + 6);

        int level = Integer.parseInt(levelString);

        if (level != _currentLevel)
            adjustLevelTo(level);
    }

    /**
     * Going deeper opens only one level per item even if the number jumps further; going shallower
     * closes as many levels as needed.
     */
    private void adjustLevelTo(int level) {
        if (level > _currentLevel) {
            upOneLevel();
        } else if (level < _currentLevel) {
            while (level != _currentLevel)
                downOneLevel();
        }
    }

    private void downOneLevel() {
        _listItems.append("</ol>");
        _currentLevel--;
    }

    /**
     * The type attribute is left out when the marker was neither a Roman numeral nor a letter.
     */
    private void upOneLevel() {
        _listItems.append("<ol");
        if (_listType != "")
            _listItems.append(new StringBuffer().append(" type='").append(_listType).append("'").toString());
        _listItems.append(">");
        _currentLevel++;
    }

    /**
     * indexOfListType is at the letter of a lettered marker, or at the delimiter after a Roman
     * numeral, so +1 is the next character.
     */
    private String getListItem(int indexOfListType) {
        int startOfListItem = getStartOfListItemIndex(indexOfListType + 1);
        _endOfListItem = getEndOfListItemIndex(startOfListItem);
        String listContent = _buffer.substring(startOfListItem, _endOfListItem);

        return listContent;
    }

    /**
     * Skips an opening '(' and the numeral; "(b) text" returns the index of 'b', and "ii) text"
     * the index of ')'.
     */
    private int setListType() {
        int indexOfListType = findIndexOfListType();

        char characterAfterListType = _buffer.charAt(indexOfListType);
        if (characterAfterListType == '(')
            indexOfListType++;

        indexOfListType = setListTypeFromList(indexOfListType);
        return modifyStartIfFoundEndOfListTypeNumerator(indexOfListType, characterAfterListType);
    }

    /**
     * Takes the run of digits and dots at the marker; "1.1." matches and marks the list custom,
     * while "1." does not.
     */
    private boolean isACustomListType(int indexOfListType) {
        return Pattern.compile("[0-9].[0-9].").matcher(getListItemIndexString(indexOfListType)).find();
    }

    private String getListItemIndexString(int indexOfListType) {
        int startIndex = indexOfListType;
        while (_buffer.charAt(indexOfListType) == '.' || Character.isDigit(_buffer.charAt(indexOfListType)))
            indexOfListType++;
        String listItemIndex = _buffer.substring(startIndex, indexOfListType);
        return listItemIndex;
    }

    /**
     * Roman numerals are tested before letters, so markers such as "i." or "v." get type "i".
     */
    private int setListTypeFromList(int indexOfListType) {
        _listType = null;
        int lengthOfRomanNumeral = typeIsLowerCaseRomanNumerals(indexOfListType);

        if (lengthOfRomanNumeral > 0) {
            _listType = "i";
            indexOfListType += lengthOfRomanNumeral;
        } else if (typeIsLowerCaseLetters(indexOfListType)) {
            _listType = "a";
        } else {
            _listType = "";
        }

        // The outer <ol> uses the type of the list's first item; it is reset when each list ends.
        if (_firstType == null)
            _firstType = _listType;

        return indexOfListType;
    }

    private boolean typeIsLowerCaseLetters(int indexOfListType) {
        return Character.isLowerCase(_buffer.charAt(indexOfListType));
    }

    Pattern _lowerCaseRomanNumeralPattern = Pattern.compile("\\Am{0,4}cm|cd|d?c{0,3}xc|xl|l?x{0,3}ix|iv|v?i{0,3}\\Z");

    /**
     * Returns the length of a non-empty numeral match in the text up to the nearer ')' or '.',
     * else -1; "ii" gives 2, while "a" yields only an empty match at its end and so -1.
     */
    private int typeIsLowerCaseRomanNumerals(int indexOfListType) {
        int endOfPossibleNumeral = getPossibleEndOfNumeral(indexOfListType);

        if (endOfPossibleNumeral > 0) {
            String romanNumeral = _buffer.substring(indexOfListType, endOfPossibleNumeral);
            if (!StringUtils.contains(romanNumeral, "&nbsp;")) {
                Matcher matcher = _lowerCaseRomanNumeralPattern.matcher(romanNumeral);
                if (matcher.find()) {
                    if (matcher.start() != matcher.end())
                        return matcher.end() - matcher.start();
                }
            }
        }
        return -1;
    }

    /**
     * Returns -1 when neither ')' nor '.' follows, which makes the Roman test fail.
     */
    private int getPossibleEndOfNumeral(int indexOfListType) {
        int indexOfclosingBracket = _buffer.indexOf(")", indexOfListType);
        int indexOfFullStop = _buffer.indexOf(".", indexOfListType);

        // The nearer of ')' and '.' ends the candidate numeral.
        if (indexOfclosingBracket > 0 && (indexOfFullStop < 0 || indexOfclosingBracket < indexOfFullStop))
            return indexOfclosingBracket;
        else
            return indexOfFullStop;
    }


    /**
     * Returns the exclusive end of the item text at the '<' of a case-insensitive "</p>" or at the
     * buffer end; other inline tags stay in the text.
     */
    private int getEndOfListItemIndex(int startOfListItem) {
        int endOfListItem = startOfListItem;
        boolean endOfListFound = false;
        int pointer = startOfListItem;
        while (!endOfListFound) {
            if (indexIsInListItem(pointer)) {
                endOfListItem = ++pointer;
            } else {
                endOfListFound = true;
            }
        }
        return endOfListItem;
    }

    private boolean indexIsInListItem(int pointer) {
        return pointer < _buffer.length() &&
                (_buffer.charAt(pointer) != '<' || notTheEndOfParagraph(pointer));
    }


    private boolean notTheEndOfParagraph(int pointer) {
        if (pointer + 3 < _buffer.length()) {
            String candidate = _buffer.substring(pointer + 1, pointer + 4);
            if (candidate.equalsIgnoreCase("/p>"))
                return false;
        }
        return true;
    }

    /**
     * Skips one ')' or '.' right after the marker, then leading spaces, entities and span tags.
     */
    private int getStartOfListItemIndex(int startOfListItem) {
        startOfListItem = modifyStartIfFoundEndOfListTypeNumerator(startOfListItem, _buffer.charAt(startOfListItem));
        return findStartOfListItemText(startOfListItem);
    }

    /**
     * Set once an entity such as &nbsp; is skipped; from then on an opening <span counts as item
     * text, while closing </span tags are still skipped.
     */
    boolean _entityRemoved = false;

    private int findStartOfListItemText(int startOfListItem) {
        boolean foundStartOfListItem = false;
        while (!foundStartOfListItem) {
            if (isStartOfNBSP(startOfListItem)) {
                startOfListItem = getIndexAfterHTMLEntity(startOfListItem);
                _entityRemoved = true;
            } else if (isASpanTagToBeRemoved(startOfListItem)) {
                startOfListItem = getIndexAfterHTMLTag(startOfListItem);
            } else if (isWhitespace(startOfListItem)) {
                startOfListItem++;
            } else {
                foundStartOfListItem = true;
            }
        }
        // Cleared so the next item starts with opening spans skippable again.
        _entityRemoved = false;
        return startOfListItem;
    }

    private int modifyStartIfFoundEndOfListTypeNumerator(int startOfListItem, char characterAfterListType) {
        if (characterAfterListType == ')' || characterAfterListType == '.')
            startOfListItem++;
        return startOfListItem;
    }

    /**
     * Only newline and space count, so a tab or carriage return stops the skipping.
     */
    private boolean isWhitespace(int startOfListItem) {
        char mightBeWhiteSpace = _buffer.charAt(startOfListItem);
        return mightBeWhiteSpace == '\n' || mightBeWhiteSpace == ' ';
    }

    private boolean isASpanTagToBeRemoved(int startOfListItem) {
        return (!_entityRemoved && isStartSpanTag(startOfListItem)) || isEndSpanTag(startOfListItem);
    }

    private boolean isStartSpanTag(int startOfListItem) {
        return _buffer.substring(startOfListItem, startOfListItem+5).equalsIgnoreCase("<span");
    }

    private boolean isEndSpanTag(int startOfListItem) {
        return startOfListItem + 5 < _buffer.length() &&
                _buffer.substring(startOfListItem, startOfListItem + 6).equalsIgnoreCase("</span");
    }

    /**
     * Returns the index just after the next '>'.
     */
    private int getIndexAfterHTMLTag(int startOfTag) {
        while (_buffer.charAt(startOfTag) != '>')
            startOfTag++;
        ++startOfTag;
        return startOfTag;
    }


    /**
     * Returns the index just after the next ';', for example past "&nbsp;".
     */
    private int getIndexAfterHTMLEntity(int startOfListItem) {
        while (_buffer.charAt(startOfListItem) != ';')
            startOfListItem++;
        ++startOfListItem;
        return startOfListItem;
    }

    /**
     * Starting at the paragraph's '<', skips tags, entities and spaces to reach the first visible
     * marker character.
     */
    private int findIndexOfListType() {
        int indexOfListType = _listItemStartIndex;

        while (true) {
            if (isStartTag(indexOfListType)) {
                indexOfListType = getIndexAfterHTMLTag(indexOfListType);
            } else if (isStartOfNBSP(indexOfListType)) {
                indexOfListType = getIndexAfterHTMLEntity(indexOfListType);
            } else if (isWhitespace(indexOfListType)) {
                indexOfListType++;
            } else {
                return indexOfListType;
            }
        }
    }


    private boolean isStartTag(int indexOfListType) {
        return _buffer.charAt(indexOfListType) == '<';
    }

    private boolean isStartOfNBSP(int indexOfListType) {
        return _buffer.charAt(indexOfListType) == '&';
    }


    /**
     * Walks back from the "mso-list" match to the '<' of the tag that holds it.
     */
    private int findListItemsStartIndexInBuffer() {
        int result = _listIndex;
        while (_buffer.charAt(result) != '<') {
            result--;
        }
        return result;
    }

}
