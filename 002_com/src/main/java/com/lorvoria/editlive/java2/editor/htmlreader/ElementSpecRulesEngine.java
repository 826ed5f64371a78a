package com.lorvoria.editlive.java2.editor.htmlreader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.parser.ETag;
import com.lorvoria.editlive.util.StringUtils;

import java.awt.font.TextAttribute;
import java.text.Bidi;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.StyleSheet;

public class ElementSpecRulesEngine{
	private final static Log log = LogFactory.getLog(ElementSpecRulesEngine.class);
	
	private static final char[] SPACE = new char[]{' '};
	
	/** This is used in several places, it's used to force block level tags onto a line.*/
	final static char[] NEWLINE = new char[] {'\n'};
	
	private static final List PARAGRAPH_TAGS = Arrays.asList(new HTML.Tag[] { 
		HTML.Tag.IMPLIED, 
		HTML.Tag.P, 
		HTML.Tag.H1, 
		HTML.Tag.H2, 
		HTML.Tag.H3, 
		HTML.Tag.H4, 
		HTML.Tag.H5, 
		HTML.Tag.H6, 
		HTML.Tag.ADDRESS
	});
	
    /**Whether we're currently parsing inside a paragraph*/
	private boolean _inParagraph;

	/*Internal flag to decide whether we need to append a "\n" to each block of content*/
	private boolean _lastWasNewLine = false;

	private List _elements;

	/**Used to get access to the style-sheet*/
    private LorvoriaHTMLDocument _document;

	private Stack _characterAttributeStack;

	private MutableAttributeSet _characterAttributes = new SimpleAttributeSet();

	private int _popDepth;

	private int _pushDepth;

	public ElementSpecRulesEngine(){
		_elements = new ArrayList();
		_characterAttributeStack = new Stack();
	}
	
    public ElementSpecRulesEngine(LorvoriaHTMLDocument htmlDocument, int curDepth, int push) {
        this();
        if (log.isTraceEnabled()) {
            log.trace("Created ElementSpecRulesEngine. Pop depth: " + curDepth + " Push depth: " + push);
        }
        setDocument(htmlDocument);
        setPopDepth(curDepth);
        setPushDepth(push);
    }

    public void setPushDepth(int i) {
        _pushDepth = i;
    }

    public void setPopDepth(int i) {
        _popDepth = i;
    }

    public List getElementSpecs() {
        return _elements;
    }
	
	/**
	 * The "vanilla" add tag method, not associated with a start or end tag, just a single tag.
	 * @param tag
	 * @param attrs
	 */
	public void addSimpleTag(HTML.Tag tag, MutableAttributeSet attrs){
        if (log.isTraceEnabled()) {
            log.trace("Handle simple tag: " + tag);
        }
	    //If it's an HR, no content before it should be included in its paragraph.
	    if(tag == HTML.Tag.HR){
	        closeParagraphIfOpen(null);
	    }
	    ensureInParagraph();
	    //An ISINDEX gets an additional empty implied start tag
	    if(tag == HTML.Tag.ISINDEX){
		    SimpleAttributeSet simpleAttributeSet = new SimpleAttributeSet();
		    simpleAttributeSet.addAttribute(AttributeSet.NameAttribute, HTML.Tag.IMPLIED);
		    addStartTagSpec(simpleAttributeSet, DefaultStyledDocument.ElementSpec.OriginateDirection);
	    }
        // The inline character attributes currently in force are merged into the tag's own
        // attributes before the style is parsed.
        attrs.addAttributes(_characterAttributes);
        parseInlineStyles(attrs);
	    appendContentSpec(tag, new SimpleAttributeSet(attrs), SPACE);
	    // After an HR no extra newline is needed before the next block. ensureLastWasNewline may
	    // still insert one inside table cells.
	    if(tag == HTML.Tag.HR){
	        _lastWasNewLine = true;
	    }
	}

	/**
	 * Open a new tag. If we're currently in a paragraph, and the new tag is not a MAP tag, it will be closed.
	 * @param tag
	 * @param attrs
	 */
	public void openTag(HTML.Tag tag, MutableAttributeSet attrs){
	    // Opening any block other than MAP implicitly ends the current paragraph.
	    if(_inParagraph && (tag != HTML.Tag.MAP)){
	        closeTag(HTML.Tag.IMPLIED);
	    }
	    // The caller's set is copied, so the name and parsed style are never written back into it.
	    attrs = new SimpleAttributeSet(attrs);
	    attrs.addAttribute(AttributeSet.NameAttribute, tag);
        parseInlineStyles(attrs);
		addStartTagSpec(attrs, DefaultStyledDocument.ElementSpec.OriginateDirection);
		if(isParagraphTag(tag)){
		    _inParagraph = true;
		}
		_lastWasNewLine = false;
	}

    private boolean isParagraphTag(HTML.Tag tag) {
        return PARAGRAPH_TAGS.contains(tag);
    }

	/**
	 * Close a tag. If it's a paragraph tag, then make sure we append in the end of last spec.
	 * @param tag
	 */
	public void closeTag(HTML.Tag tag){
	    //If we're closing a P, but we aren't in a paragraph, then don't bother.
	    if(tag == HTML.Tag.P && !_inParagraph){
	        return;
	    }
		// The newline is added before the paragraph is closed, so it falls inside the paragraph
		// that is being ended.
		ensureLastWasNewline(tag);
	    closeParagraphIfOpen(tag);
        addEndTagSpec();
	}
	
	/** 
	 * Close a paragraph if we are currently in one 
	 * @param currentEndingTag the tag that is being closed currently. If it is itself a paragraph tag, no extra
	 * end tag is added here.
	 */
	private void closeParagraphIfOpen(HTML.Tag currentEndingTag) {
		// A null tag is not in the paragraph list, so calls made with null always close an open
		// paragraph.
		if(_inParagraph && !isParagraphTag(currentEndingTag)){
		    ensureLastWasNewline();
            addEndTagSpec();
		}
		_inParagraph = false;
	}
	
	/**
	 * Make sure the last string appended was a newline.
	 */
	public void ensureLastWasNewline(){
	    ensureLastWasNewline(null);
	}
	
	/**
	 * Make sure the last string appended was a newline.
	 */
	private void ensureLastWasNewline(HTML.Tag currentEndingTag){
		//If the current tag is a table cell and the last thing was an HR, close the paragraph.
		boolean closeParagraphIfOpen = ElementUtils.isATableCell(currentEndingTag) && lastIsHR();
		if(closeParagraphIfOpen){
			closeParagraphIfOpen(null);
			//An HR is just like a (Close all open P tags) followed by a newline, so we set lastWasNewline to FALSE
			//so we add a NEW LINE below and add a new paragraph.
			_lastWasNewLine = false;
		}
		if (!_lastWasNewLine) {
            ensureInParagraph();
		    appendContentSpec(NEWLINE);
		}
	}
	
	
	/**
	 * Is the last item in the list of elements specs an HTML.Tag.HR?
	 * @return
	 */
    private boolean lastIsHR() {
        int elementSpecCount = getElementSpecCount();
        if (elementSpecCount > 0) {
            DefaultStyledDocument.ElementSpec last = (DefaultStyledDocument.ElementSpec)getElementSpecs().get(elementSpecCount - 1);
            return ElementUtils.getTag(last.getAttributes()) == HTML.Tag.HR;
        }
        return false;
    }
	
	/**
	 * The easiest monster to slay - just add some content to the document.
	 * @param data
	 */
	public void insertText(char[] data){
	    insertText(data, 0, data.length, false);
	}
	
    public void insertText(char[] data, int dataOffset, int dataLength, boolean preformatted) {
        insertText(_characterAttributes, data, dataOffset, dataLength, preformatted);
    }

    public void insertText(MutableAttributeSet attrs, char[] data, int dataOffset, int dataLength, boolean preformatted) {
        updateInternationalizationProperty(data);
        SimpleAttributeSet textAttrs = new SimpleAttributeSet();
        if (preformatted) {
            textAttrs.addAttribute(CSS.Attribute.WHITE_SPACE, "pre");
        }
        ensureInParagraph(textAttrs);
        appendContentSpec(HTML.Tag.CONTENT, attrs, data, dataOffset, dataLength, DefaultStyledDocument.ElementSpec.OriginateDirection);
    }

    private void updateInternationalizationProperty(char[] data) {
        // Once the i18n property has been set, it is never checked or cleared again.
        if(_document.getProperty("i18n") != Boolean.TRUE){
            Object defaultRunDirection = _document.getProperty(TextAttribute.RUN_DIRECTION);
            if(TextAttribute.RUN_DIRECTION_RTL.equals(defaultRunDirection)){
                _document.putProperty("i18n", Boolean.TRUE);
            }else{
                // Run the string through a BIDI to determine if it is RTL.
                if(Bidi.requiresBidi(data, 0, data.length) || hasComplexCharacters(data)){
                    _document.putProperty("i18n", Boolean.TRUE);
                }
            }
        }
    }

    /**
     * Checks for characters in the Indic (U+0900 to U+0D7F) and Thai (U+0E00 to U+0E7F) ranges.
     * @param cs
     * @return Whether any characters are complex, and need to be broken out.
     */
    private boolean hasComplexCharacters(char[] cs) {
        for (int i = 0; i < cs.length; i++) {
            char c = cs[i];
            if ((0x0900 <= c && c <= 0x0D7F) ||
                    (0x0E00 <= c && c <= 0x0E7F)) {
               return true;
            }
        }
        return false;
    }
	
	public void insertComment(char[] commentText){
        ensureInParagraph();
	    SimpleAttributeSet commentAttrs = new SimpleAttributeSet();
		commentAttrs.addAttribute(HTML.Attribute.COMMENT, new String(commentText));
	    appendContentSpec(HTML.Tag.COMMENT, commentAttrs, SPACE);
		//We now have a newline.
		_lastWasNewLine = true;
	}

    public void addCSS(String css) {
	    _document.getStyleSheet().addRule(css);
	}
	
	public void putDocumentProperty(Object name, Object value){
	    _document.putProperty(name, value);
	}
	
	/**
	 * Used when inserting an entire HTML document into another HTML document.
	 * 
	 * At this point, we should already know that when pushing all HTML tags that we are trying to insert, 
	 * the last tag that will remain open is the HTML tag.
	 */
	public void setupForInsertingEntireDocumentIntoExistingDoc(int pos){
		// A newline is added first only when the character before pos is not already one, or when
		// pos is 0.
		if(isNewlineRequired(_document, pos)){
			appendContentSpec(NEWLINE);
		}
		
		//Now add the END.
		Element paragraphElement = _document.getParagraphElement(pos - 1);
		int numberOfEndSpecsRequired = 0;
		while(notBodyOrHtml(paragraphElement)){
			numberOfEndSpecsRequired++;
			paragraphElement = paragraphElement.getParentElement();
		}
	    for(int i = 0; i < numberOfEndSpecsRequired; i++){
	    	addEndTagSpec();
	    }
		// When the walk stopped at HTML instead of BODY, a join-next start spec re-enters the
		// existing body.
		if(ElementUtils.getTag(paragraphElement) == HTML.Tag.HTML){
		    addStartTagSpec(null, DefaultStyledDocument.ElementSpec.JoinNextDirection);
		}
	}

	private boolean notBodyOrHtml(Element element) {
		return ElementUtils.getTag(element) != HTML.Tag.BODY && ElementUtils.getTag(element) != HTML.Tag.HTML;
	}
	
	/**
	 * @param pos
	 */
	public void generateSpecsForPopAndPush(int pos) {
		if (_popDepth != 0) {
            if (isNewlineRequired(_document, pos)) {
            	// The separating newline joins the previous element and carries no attributes.
            	appendContentSpec(null, null, NEWLINE, DefaultStyledDocument.ElementSpec.JoinPreviousDirection);
            }
			//Add the pops
			for(int i = 0; i < _popDepth; i++){
				addEndTagSpec();
			}
		}
		for(int i = 0; i < _pushDepth; i++){
			addStartTagSpec(null, DefaultStyledDocument.ElementSpec.JoinNextDirection);
		}
	}

    public void openInlineTag(HTML.Tag tag, MutableAttributeSet htmlAttributes, MutableAttributeSet cssAttributes) {
        saveInlineAttributes();
        parseInlineStyles(htmlAttributes, cssAttributes);
        mergeHtmlAttributes(tag, htmlAttributes);
        _characterAttributes.addAttributes(cssAttributes);
    }

    /**
     * When we close an inline tag, we restore the attributes saved when it was opened.
     * @param tag
     */
    public void closeInlineTag(HTML.Tag tag) {
        restoreInlineAttributes();
    }
	
	private void saveInlineAttributes() {
        // A copy is pushed, so later changes to the live set do not affect the saved state.
        _characterAttributeStack.push(new SimpleAttributeSet(_characterAttributes));   
    }
	
	private void restoreInlineAttributes() {
        // Open and close calls must be balanced. An unmatched close makes the stack throw, and the
        // cast assumes the saved sets are SimpleAttributeSets.
        _characterAttributes = (SimpleAttributeSet)_characterAttributeStack.pop();
    }

    private void mergeHtmlAttributes(HTML.Tag tag, MutableAttributeSet htmlAttributes) {
        //We look to see if we have previously had this tag in our HTML attributes.
        //If we have, merge these HTML atts with the current ones.
        CombiningAttributeSet inlineAtts = new CombiningAttributeSet();
        AttributeSet appliedInlineAtts = (AttributeSet) _characterAttributes.getAttribute(tag);
        if(appliedInlineAtts != null){
            inlineAtts.addAttributes(appliedInlineAtts);
        }
        // The tag's earlier attributes are kept and the new ones are nested on top, so nested uses
        // of the same tag add up.
        inlineAtts.addNestedAttributes(htmlAttributes);
        _characterAttributes.addAttribute(tag, inlineAtts);
    }
    
    public StyleSheet getStyleSheet(){
        return _document.getStyleSheet();
    }

	/**
	 * Insert the collected element specs into the document.
	 * @param pos
	 * @param joinNewContentWithPreceedingElements
	 * @param checkForJoinOfTablesAtEnd
	 * @param wantsTrailingNewline Whether we want the inserted content to keep a trailing newline
	 * @throws BadLocationException
	 */
	public void flush(int pos, boolean joinNewContentWithPreceedingElements, boolean checkForJoinOfTablesAtEnd, boolean wantsTrailingNewline) throws BadLocationException {
	    //Special case for when we are inserting into an empty document - there's no point in trying to join anything.
	    if(_document.getLength() == 0){
	        // An empty document is built with create rather than insert, so no join or end-spec
	        // trimming is attempted.
	        DefaultStyledDocument.ElementSpec[] specs = (DefaultStyledDocument.ElementSpec[]) getElementSpecs().toArray(new DefaultStyledDocument.ElementSpec[getElementSpecs().size()]);
	        traceElementSpecs(specs);
	        _document.create(specs);
			if (joinNewContentWithPreceedingElements) {
				_document.fixEndOfDocument();
			}
		}else{
    		// Trailing end specs are stripped before the join is worked out, because the join
    		// logic scans the spec list for the last unnested start tag.
    		removeExtraEndSpecsIfRequired(wantsTrailingNewline);
            Element tableThatWillBeMerged = null;
            if(joinNewContentWithPreceedingElements){
                tableThatWillBeMerged = joinWithExistingEmptyElement(pos, checkForJoinOfTablesAtEnd);
            }
    		DefaultStyledDocument.ElementSpec[] specs = (DefaultStyledDocument.ElementSpec[]) getElementSpecs().toArray(new DefaultStyledDocument.ElementSpec[getElementSpecs().size()]);
            // This must run on the same array that is passed to insert, because it edits the last
            // content spec's character data in place.
            removeNBSPIfRequired(pos, specs);
            traceElementSpecs(specs);
            
            // The length is captured before insert so the shift of the merged element's offsets
            // can be computed afterwards.
            int originalDocumentLength = _document.getLength();
    		_document.insert(pos, specs);
    		//Clean up after the element that was merged with.
            if(tableThatWillBeMerged != null){
                // The merged element's offsets are read as they were before the insert, so each
                // one is moved by the growth in document length.
                int lengthDelta = _document.getLength() - originalDocumentLength;
                // A merged element holding exactly one character, its closing newline, is removed
                // whole rather than trimmed.
                if(tableThatWillBeMerged.getEndOffset() - tableThatWillBeMerged.getStartOffset() == 1){
                    _document.removeElementAtEndOfDocument(tableThatWillBeMerged);
                }else if(tableThatWillBeMerged.getEndOffset() + lengthDelta < _document.getLength()){
                    _document.remove(tableThatWillBeMerged.getEndOffset() + lengthDelta - 1, 1);
                    //Remove the "extra" newline from the inserted element specs.
                    _document.removedNewLineFromInsertedSpecs();
                }else{
                    //Otherwise remove the last paragraph (or its parent if implied) at the end of the document.
                    Element lastParagraphElement = _document.getParagraphElement(_document.getLength());
                    // The paragraph at the document's end may be implied, so its parent is removed
                    // instead; removing only the implied child could leave an empty container
                    // behind.
                    if(ElementUtils.getTag(lastParagraphElement) == HTML.Tag.IMPLIED){
                        lastParagraphElement = lastParagraphElement.getParentElement();
                    }
                    _document.removeElementAtEndOfDocument(lastParagraphElement);
                }
            }
		}
	}

    /**
     * If we have just inserted some content, then is followed by a character, make sure that character is not a nbsp.
     * 
     * If we didn't do this, then we get this ugliness: [innserted  text&nbsp;]originalText when it should just be 'inserted text original'
     * @param pos
     * @param specs
     * @throws BadLocationException
     */
    private void removeNBSPIfRequired(int pos, DefaultStyledDocument.ElementSpec[] specs) throws BadLocationException {
        //Just navigate to the next 'real' element. You can insert in the middle of a track changes
        //stream, so we need to discount those elements
        int searchOffset = pos;
        // Track-changes markers are skipped so the check is made against the first real character
        // after the insert point.
        while(searchOffset < _document.getLength() && getCharacterTagAtOffset(searchOffset) == ETag.TRACK_CHANGES_MARKER){
            searchOffset++;
        }
        // The check stops one character before the end of the document, so the final character is
        // never treated as following text.
        if(searchOffset < _document.getLength() - 1 && getCharacterTagAtOffset(searchOffset) == HTML.Tag.CONTENT ){
            //If the following text is already a space, there is nothing to do.
            String textThatWeMightNeedToReplaceSpaceWith = _document.getText(searchOffset, 1);
            if(" ".equals(textThatWeMightNeedToReplaceSpaceWith)){
                return;
            }
            
            //Walking it the reverse direction has an interesting advantage. The final character will be 
            //the one we are most likely to change. That is, if we have non breaking spaces on either side, we really
            //need to only replace the one at the end, not the one at the start. So we walk in the reverse direction.
            for(int i = specs.length - 1; i >= 0; i--){
                DefaultStyledDocument.ElementSpec spec = specs[i];
                if(spec.getType() == DefaultStyledDocument.ElementSpec.EndTagType){
                    //Ignore end tags.
                    continue;
                }else if(spec.getType() == DefaultStyledDocument.ElementSpec.StartTagType){
                    //If we find an open tag before any content tags, then we don't need to do anything.
                    return;
                }else if(spec.getType() == DefaultStyledDocument.ElementSpec.ContentType){
                    //We have a content. Does it end in a non-breaking space?
                    char[] data = spec.getArray();
                    // Content of a single character is passed over, because the check needs the
                    // character before the last one.
                    if(data.length > 1){
                        char lastChar = data[data.length - 1];
                        //We look at the penultimate char as well so we know if we really need to replace the &nbsp; (data[data.length - 1]) with 
                        //a regular ' '. This is because in the case "Hi &nbsp; The cat" we don't want to change anything.
                        char beforeLastChar = data[data.length - 2];
                        // A trailing non-breaking space turns into a normal space only when the
                        // character before it is not whitespace. "a&nbsp;" changes, but "a &nbsp;"
                        // does not.
                        if(lastChar == 0x00A0 && !StringUtils.isWhitespace(beforeLastChar)){
                            data[data.length - 1] = ' ';
                        }
                        // Only the last content spec of length two or more is examined. Any spec
                        // before it is left alone.
                        return;
                    }
                }
            }
        }
    }

    /**
     * Get the tag for the character at that offset. We return null if there's an Array Index out of bounds
     * exception.
     * @param searchOffset
     * @return
     */
    private HTML.Tag getCharacterTagAtOffset(int searchOffset) {
        HTML.Tag contentTag;
        try{
            contentTag = ElementUtils.getTag(_document.getCharacterElement(searchOffset));
        }catch (ArrayIndexOutOfBoundsException e) {
            log.debug("Exception looking for content tag.  This is normal when deleting the contents of a table cell, use trace level for details");
            if(log.isTraceEnabled()){
                log.trace("Search offset was " +searchOffset, e);
            }
            contentTag = null;
        }
        return contentTag;
    }

    private void traceElementSpecs( DefaultStyledDocument.ElementSpec[] elementSpecs) {
        if(log.isTraceEnabled()){
			log.trace("---- Element Specs ----");
			for (int i = 0; i < elementSpecs.length; i++) {
				log.trace(i + ": " + getElementDetails(elementSpecs[i]));
			}
			log.trace("-- End Element Specs --");
		}
    }

    private String getElementDetails(DefaultStyledDocument.ElementSpec item) {
        String data = "";
        if (item.getArray() != null) {
            data = new String(item.getArray());	   
            if (data.equals("\n")) {
                data = "\\n";
            }
            data = " data=:" + data + ":";
        }
        return item + " " + item.getAttributes() + data;
    }

    /**
     * Get the element before the offset, and if it's an element of the same type as the node that 
     * we're inserting, then join to it. We get the last unnested start tag, and pass that to
     * #getElementEndingAt.
     * @param posToInsertAt
     * @param allowJoiningOfTables
     * @return The element that would be merged with.
     */
    private Element joinWithExistingEmptyElement(int posToInsertAt, boolean allowJoiningOfTables) {
        int lastUnnestedStartSpecIndex = getLastUnnestedStartSpec();
        if(lastUnnestedStartSpecIndex >= 0){
            DefaultStyledDocument.ElementSpec lastUnnestedStart = getElementSpec(lastUnnestedStartSpecIndex);
            HTML.Tag requiredTagToMerge = (HTML.Tag)lastUnnestedStart.getAttributes().getAttribute(AttributeSet.NameAttribute);
            //It's in the document, that one element that we are merging with.
            Element elementToMergeWith = getElementEndingAt(posToInsertAt, requiredTagToMerge, allowJoiningOfTables);
            if(log.isDebugEnabled()){
                log.debug("Required to merge: " + requiredTagToMerge);
                log.debug("Element to merge with: " + elementToMergeWith);
            }
            //We want to convert this element spec to a join. So we aren't allowed to merge with it if the elements aren't at the same depth.
            if(elementToMergeWith != null && elementsAtSameDepth(posToInsertAt, elementToMergeWith)) {
				// Inserting at the very end of the document returns the element without changing
				// any spec direction. Flush then removes or trims it after the insert.
				if(_document.getLength() == posToInsertAt){
					log.debug("Length is offset");
					return elementToMergeWith;
				}
				// Join-fracture is used only when the insert lands inside the element and the
				// attributes match exactly. The following start spec, if any, is fractured as well
				// so its child splits along with it.
				if(posToInsertAt != elementToMergeWith.getStartOffset() && lastUnnestedStart.getAttributes().equals(elementToMergeWith.getAttributes())){
					lastUnnestedStart.setDirection(DefaultStyledDocument.ElementSpec.JoinFractureDirection);
					if(lastUnnestedStartSpecIndex + 1 < getElementSpecs().size()){
		                DefaultStyledDocument.ElementSpec secondLastUnnestedStartSpec = getElementSpec(lastUnnestedStartSpecIndex + 1);
						if(secondLastUnnestedStartSpec.getType() == DefaultStyledDocument.ElementSpec.StartTagType){
	                        secondLastUnnestedStartSpec.setDirection(DefaultStyledDocument.ElementSpec.JoinFractureDirection);
						}
					}
				}else{
					// If the first spec already joins the previous element, the start spec keeps
					// its direction and the element is returned for cleanup.
					if(getElementSpec(0).getDirection() == DefaultStyledDocument.ElementSpec.JoinPreviousDirection){
						log.debug("Join previous direction");
						return elementToMergeWith;
					}
					// Otherwise the start spec joins the next element.
					lastUnnestedStart.setDirection(DefaultStyledDocument.ElementSpec.JoinNextDirection);
				}
			}
        }
		return null;
    }

	/**
	 * @param posToInsertAt
	 * @param elementToMergeWith
	 */
	boolean elementsAtSameDepth(int posToInsertAt, Element elementToMergeWith) {
		Element startElement = _document.getParagraphElement(posToInsertAt - 1);
		log.debug("Start element: " + startElement);
		int currentSpec = 0;
		if(isNewlineContentSpecAtStart()){
		    currentSpec++;
		}
		// The walk first follows the leading end specs up the tree, then follows the join-next
		// start specs down at the insert position. This mirrors how insert will place the content.
		while(isElementSpecEndTag(startElement, currentSpec)){
			startElement = startElement.getParentElement();	
			log.debug("Pop to: " + startElement);
			currentSpec++;
		}
		while(isElementJoinNextStartTag(startElement, currentSpec)){
			// Each push descends into the child that contains the insert position.
			startElement = startElement.getElement(startElement.getElementIndex(posToInsertAt));
			log.debug("Push to: " + startElement);
			currentSpec++;
		}
		log.debug("Inserting into element: " +startElement +"  " + elementToMergeWith.getParentElement());
		// The merge is allowed only when the element reached by the walk is the parent of the
		// merge target. The log message here describes the other case.
		if(startElement == elementToMergeWith.getParentElement()){
			log.debug("Not allowed to merge because elements are not on the same level");
			return true;
		}
		return false;
	}

    private boolean isNewlineContentSpecAtStart() {
        DefaultStyledDocument.ElementSpec firstElementSpec = null;
        if(getElementSpecCount() > 0){
            firstElementSpec = getElementSpec(0);
        }
        // The first spec must be content of length 1 whose character at its own offset is a
        // newline.
        return getElementSpecCount() > 0 && firstElementSpec.getType() == DefaultStyledDocument.ElementSpec.ContentType && firstElementSpec.getLength() == 1 && firstElementSpec.getArray()[firstElementSpec.getOffset()] == '\n';
    }

    private boolean isElementSpecEndTag(Element startElement, int currentSpec) {
        return currentSpec < getElementSpecCount() && (getElementSpec(currentSpec).getType() == DefaultStyledDocument.ElementSpec.EndTagType && startElement != null);
    }
    
    private boolean isElementJoinNextStartTag(Element startElement, int currentSpec) {
        return currentSpec < getElementSpecCount() && (getElementSpec(currentSpec).getType() == DefaultStyledDocument.ElementSpec.StartTagType && getElementSpec(currentSpec).getDirection() == DefaultStyledDocument.ElementSpec.JoinNextDirection && startElement != null);
    }
	
	/**
	 * Get the last element spec that is not followed by a matching end tag.
	 * @return the index of the last unnested opening element in the list - or -1 if there is none.
	 */
	int getLastUnnestedStartSpec(){
		int nestingLevel = 0;
		int lastUnnestedStartTagSpecIndex = -1;
		for (int i = 0; i < getElementSpecs().size(); i++) {
			DefaultStyledDocument.ElementSpec elementSpec = getElementSpec(i);
			// Only start tags that originate are counted. Join-next pushes do not open a new
			// nesting level here.
			if (isJoinableStartTag(elementSpec)) {
				if (nestingLevel == 0) {
					lastUnnestedStartTagSpecIndex = i;
				}
				nestingLevel++;
			} else if (elementSpec.getType() == DefaultStyledDocument.ElementSpec.EndTagType) {
				// The nesting level is clamped at zero, so end tags that close elements opened
				// before this spec list, such as pops, do not push it negative.
				nestingLevel = Math.max(0, nestingLevel - 1);
			}
		}
		return lastUnnestedStartTagSpecIndex;
	}

	/**
	 * Return the page element ending at pos, if that element is of type requiredTag. For example if I'm inserting a <code>P</code>
	 * at position p and there is an element ending in p already, then we don't need to create another.
	 * @param pos The position going backwards to which the element should end.
	 * @param requiredTag Should be a P or a table cell
	 * @param allowJoiningOfTables
	 * @return The element ending at that point.
	 */
	Element getElementEndingAt(int pos, HTML.Tag requiredTag, boolean allowJoiningOfTables) {
	    //We don't want to join '\n' elements.
	    if(requiredTag == HTML.Tag.IMPLIED){
	        return null;
	    }
	    /*We use getParagraphElement() instead of getCharacterElement so whenever we are adding a paragraph, we join that 
	    with the existing paragraph.
	    */
		Element el = _document.getParagraphElement(pos);
		if (ElementUtils.getTag(el) == HTML.Tag.IMPLIED) {
		    el = el.getParentElement();
			// An insert at the very start of the implied element's parent has nothing before it to
			// join with.
			if(el != null && pos == el.getStartOffset()){
				return null;
			}
		}
		if (requiredTag != null && !canJoin(requiredTag, ElementUtils.getTag(el))) {
			return null;
		}
		// Unless table joining is allowed, the position must be the element's last offset, which
		// is the place before its closing newline.
		if(el != null && (allowJoiningOfTables || (pos >= el.getStartOffset() && pos == el.getEndOffset() - 1))){
			return el;		
		}
		return null;
	}

	/**
	 * @param requiredTag
	 * @param lastOpenedTag
	 */
	boolean canJoin(HTML.Tag requiredTag, HTML.Tag lastOpenedTag) {
		// Identical tags always join. Otherwise both tags must be paragraph-level, so, for
		// example, H1 content can join an existing P.
		if(requiredTag == lastOpenedTag) return true;
		return PARAGRAPH_TAGS.contains(requiredTag) && PARAGRAPH_TAGS.contains(lastOpenedTag);
	}

	private boolean isJoinableStartTag(DefaultStyledDocument.ElementSpec elementSpec) {
		return elementSpec.getType() == DefaultStyledDocument.ElementSpec.StartTagType && elementSpec.getDirection() == DefaultStyledDocument.ElementSpec.OriginateDirection;
	}

	private void removeExtraEndSpecsIfRequired(boolean skipNewlineCheck){
	    if(getElementSpecs().size() > 0){
    		//Only strip the trailing end specs when the first spec after the pops and pushes is content
    		//other than a single newline.
    		int firstIndex = _popDepth + _pushDepth;
    		// If the specs hold only pops and pushes, nothing is stripped.
    		if(firstIndex >= getElementSpecs().size()) return;
    		DefaultStyledDocument.ElementSpec firstSpec = getElementSpec(firstIndex);
    		if(firstSpec.getType() == DefaultStyledDocument.ElementSpec.ContentType){
    			char[] data = firstSpec.getArray();
    			// A first spec that is a single newline keeps its trailing end specs.
    			if(data.length != 1 || data[0] != '\n'){
    			    removeExtraEndSpecs(skipNewlineCheck);
    			}
    		}
	    }
    }

    /**
     * Walk backwards and remove all end spec items until we find a content item
     */
    private void removeExtraEndSpecs(boolean skipNewlineCheck) {
        int index;
        for(index = getElementSpecs().size() - 1; index >= 0; index--){
            if(getElementSpec(index).getType() != DefaultStyledDocument.ElementSpec.EndTagType){
                break;
            }
            getElementSpecs().remove(index);
        }
        // When skipNewlineCheck is false, a single-newline content spec left at the tail is also
        // dropped, so the insert adds no extra line break.
        if(!skipNewlineCheck && index >= 0 && getElementSpec(index).getType() == DefaultStyledDocument.ElementSpec.ContentType){
            DefaultStyledDocument.ElementSpec spec = getElementSpec(index);
            if(spec.getLength() == 1 && spec.getArray()[0] == '\n'){
                getElementSpecs().remove(index);
            }
        }
    }
    
    /**
     * @param index
     * @return the element spec at the given index.
     */
    DefaultStyledDocument.ElementSpec getElementSpec(int index){
        return (DefaultStyledDocument.ElementSpec) getElementSpecs().get(index);
    }

    private void parseInlineStyles(MutableAttributeSet attrs) {
        parseInlineStyles(attrs, attrs);
    }
    
    private void parseInlineStyles(MutableAttributeSet sourceAttributes, MutableAttributeSet resultAttributes) {
        String styleAttribute = (String)sourceAttributes.getAttribute(HTML.Attribute.STYLE);
        if(styleAttribute != null){
            AttributeSet parsedStyle = _document.getStyleSheet().getDeclaration(styleAttribute);
            resultAttributes.addAttributes(parsedStyle);
            // When the source and result sets differ, both get the parsed declaration.
            if(sourceAttributes != resultAttributes) sourceAttributes.addAttributes(parsedStyle);
        }
        //The style has been parsed out, so drop the raw attribute.
        sourceAttributes.removeAttribute(HTML.Attribute.STYLE);
    }
    
    private void ensureInParagraph(){
        ensureInParagraph(new SimpleAttributeSet());
    }
    
    private void ensureInParagraph(MutableAttributeSet attrs){
        if(!_inParagraph){
    	    openTag(HTML.Tag.IMPLIED, attrs);
    	}
    }

	protected boolean isNewlineRequired(LorvoriaHTMLDocument doc, int pos) {
		try {
			// A position of 0 always needs a newline. An invalid position becomes an unchecked
			// exception.
			return pos == 0 || !doc.getText(pos - 1, 1).equals("\n");
		} catch (BadLocationException e) {
			log.error("Inserting at invalid location.", e);
			throw new RuntimeException(e);
		}
	}

    private void addEndTagSpec() {
        _elements.add(new DefaultStyledDocument.ElementSpec(null, DefaultStyledDocument.ElementSpec.EndTagType));
    }

    private void addStartTagSpec(MutableAttributeSet attrs, short joinDirection) {
        DefaultStyledDocument.ElementSpec spec = new DefaultStyledDocument.ElementSpec(attrs, DefaultStyledDocument.ElementSpec.StartTagType);
        spec.setDirection(joinDirection);
        _elements.add(spec);
    }
    
    private void appendContentSpec(char[] data) {
        appendContentSpec(HTML.Tag.CONTENT, new SimpleAttributeSet(), data, DefaultStyledDocument.ElementSpec.OriginateDirection);
    }
    
    private void appendContentSpec(HTML.Tag tag, SimpleAttributeSet attrs, char[] data) {
    	appendContentSpec(tag, attrs, data, DefaultStyledDocument.ElementSpec.OriginateDirection);
    }
    
    private void appendContentSpec(HTML.Tag tag, MutableAttributeSet attrs, char[] data, short direction) {
        appendContentSpec(tag, attrs, data, 0, data.length, direction);
    }

    private void appendContentSpec(HTML.Tag tag, MutableAttributeSet attrs, char[] data, int dataOffset, int dataLength, short direction) {
        // Content that follows an HR starts in a fresh implied paragraph, so it does not share the
        // HR's paragraph.
        if(lastIsHR()){
            closeParagraphIfOpen(null);
            ensureInParagraph();
        }
        // A null attribute set, as used by the join-previous newline, is kept as null and gets no
        // name attribute.
        if(attrs != null){
        	attrs.addAttribute(AttributeSet.NameAttribute, tag);
        	// The name is set on the caller's set first, then the spec gets its own copy, so later
        	// changes to that set do not reach the spec.
        	attrs = new SimpleAttributeSet(attrs);
        }
        // The newline flag is read from the last character of the slice actually used, not from
        // the end of the whole array. An empty array leaves the flag false. A non-empty array with
        // a zero-length slice would index one place before the slice.
        _lastWasNewLine = data.length > 0 && data[dataOffset+dataLength-1] == '\n';
        DefaultStyledDocument.ElementSpec elementSpec = new DefaultStyledDocument.ElementSpec(attrs, DefaultStyledDocument.ElementSpec.ContentType, data, dataOffset, dataLength);
        elementSpec.setDirection(direction);
		_elements.add(elementSpec);
    }

    public void setInParagraph() {
        _inParagraph = true;
    }

    public LorvoriaHTMLDocument getDocument() {
        return _document;
    }

    public void setDocument(LorvoriaHTMLDocument document) {
        this._document = document;
    }

    public int getPopDepth() {
        return _popDepth;
    }

    public int getPushDepth() {
        return _pushDepth;
    }

    public int getElementSpecCount() {
        return _elements.size();
    }
}
