/*
 * A Swing HTML document for an editor, extending HTMLDocument with its own parsing, element
 * lookups and formatting operations. getReader gives HTMLEditorKit an EditorHTMLReader whose tag
 * actions turn anchors, b, i, s, span, li, object, param and the tags of a custom XML grammar into
 * blocks, special leaves or character attributes. Spans, anchors and custom inline tags are
 * numbered from the document-wide embeddedTagsCount. The range formatters split the leaves with
 * buffer.change, edit each run's attributes in place under the write lock, and then fire a change
 * event and an undoable edit. Position lookups start from the leaf at an offset and climb through
 * parents, matching standard tag names by identity, while removal reads static HTMLEditor state to
 * move a range off comment, script and unknown-tag leaves or to delete selected table cells and
 * rows instead.
 */
package obnotia.administration.editors;

import java.awt.Color;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.event.DocumentEvent;
import javax.swing.event.UndoableEditEvent;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.Segment;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;
import javax.swing.tree.TreeNode;

public class EditorHTMLDocument extends javax.swing.text.html.HTMLDocument {

	/**
	 * Each of these is a fresh Object that equals only itself, so as an attribute key it cannot
	 * clash with any string or HTML.Attribute key.
	 */
	public static final Object realClassName = new Object();
	public static final Object realIDName = new Object();
	
 	/**
 	 * Starts from gap content with an initial capacity of 4096 and an empty style sheet. The
 	 * delegated constructor has already dropped the image cache, so removing the key a second time
 	 * changes nothing.
 	 */
 	public EditorHTMLDocument() {
		this(new EditorGapContent(4096), new StyleSheet());
		disableImageCache();
	}

	public EditorHTMLDocument(AbstractDocument.Content c, StyleSheet styles) {
		super(c, styles);
		disableImageCache();
	}

	public EditorHTMLDocument(StyleSheet styles) {
		this(new EditorGapContent(4096), styles);
		disableImageCache();
	}
	
	/**
	 * Removes the imageCache document property, the URL-keyed image table that Swing's HTML image
	 * views consult. The getDocumentProperties override below never returns null and adds an empty
	 * title, so the null branch is not reached here and the title entry is written back too.
	 * setDocumentProperties is needed because that override may return a fresh Hashtable that is
	 * not yet stored.
	 */
	public void disableImageCache() {
		// turn off the imageCache.
		Dictionary properties = getDocumentProperties();
		if (properties == null) {
			properties = new Hashtable();
		}
		properties.remove("imageCache");
		setDocumentProperties(properties);
	}	
	
	/**
	 * Stores Boolean false under i18n, the document property AbstractDocument reads to decide
	 * whether its text needs bidirectional handling. It follows the same put-then-set pattern as
	 * disableImageCache, so the change holds even when getDocumentProperties returns a new table.
	 */
	void initI18Entry() {
		Dictionary properties = getDocumentProperties();
		if (properties == null) {
			properties = new Hashtable();
		}
		properties.put("i18n", new Boolean(false));
		setDocumentProperties(properties);	
	}
		
	
	protected javax.swing.text.Element createBranchElement(javax.swing.text.Element parent,
                                                                    javax.swing.text.AttributeSet a) {
            return super.createBranchElement(parent,a);
    }
	
	 /**
	  * Makes DefaultStyledDocument's protected insert of prebuilt ElementSpecs public, so editor
	  * code can splice element structure in at an offset; the behaviour is entirely the
	  * superclass's.
	  */
	 public void insert(
            int offset,
            javax.swing.text.DefaultStyledDocument.ElementSpec[] data
    ) throws BadLocationException {
		super.insert(offset, data);
	 }	 
	 
	 /**
	  * The superclass constructor registers Swing's standard tag actions. Each constructor here
	  * then re-registers A, B, I, S, SPAN, PARAM, OBJECT and LI with the actions below and ends by
	  * adding the custom grammar tags. Because registerTag replaces any earlier action for the
	  * same tag, these later registrations win.
	  */
	 public static class EditorHTMLReader extends javax.swing.text.html.HTMLDocument.HTMLReader {
		
		private final EditorHTMLDocument document;
		
		public EditorHTMLReader(EditorHTMLDocument document, int offset) {
			// HTMLReader is an inner class of HTMLDocument, so its constructor needs the document
			// as its enclosing instance. Zero pops, zero pushes and no insert tag read the stream
			// at offset without closing or reopening the elements around it.
			document.super(offset, 0, 0, null);
			this.document = document;
			registerTag(HTML.Tag.A, new AAction(this));			
			registerTag(HTML.Tag.B, new BoldAction(this));
			registerTag(HTML.Tag.I, new ItalicAction(this));
			registerTag(HTML.Tag.S, new StrikethroughAction(this));
			registerTag(HTML.Tag.SPAN, new SpanAction(this));
			registerTag(HTML.Tag.PARAM, new SpecialAction());
			registerTag(HTML.Tag.OBJECT, new CustomObjectAction(this));
			registerTag(HTML.Tag.LI, new InlineElementAction(this));
			buildGrammar();					
		}
		
		/**
		 * Used when HTML is inserted into existing structure: popDepth and pushDepth close and
		 * reopen elements around the offset, and insertTag is handed to HTMLReader's insert mode.
		 * Its registrations must stay identical to those of the first constructor.
		 */
		public EditorHTMLReader(EditorHTMLDocument document, int offset, int popDepth,
				  int pushDepth, HTML.Tag insertTag) {
			document.super(offset, popDepth, pushDepth, insertTag);
			this.document = document;
			registerTag(HTML.Tag.A, new AAction(this));			
			registerTag(HTML.Tag.B, new BoldAction(this));
			registerTag(HTML.Tag.I, new ItalicAction(this));
			registerTag(HTML.Tag.S, new StrikethroughAction(this));
			registerTag(HTML.Tag.SPAN, new SpanAction(this));
			registerTag(HTML.Tag.PARAM, new SpecialAction());
			registerTag(HTML.Tag.OBJECT, new CustomObjectAction(this));
			registerTag(HTML.Tag.LI, new InlineElementAction(this));
			buildGrammar();	
		}
		
		
		/**
		 * Opens an li as a real block unless its style displays it inline. In that case it is
		 * written as start and end markers with inline content. A stack of start kinds pairs each end
		 * with the matching kind of start.
		 */
		static class InlineElementAction extends TagAction {
			/**
			 * TagAction is an inner class of HTMLReader, hence reader.super(). The reader is also
			 * kept in a field because its charAttr, parseBuffer and style stack are used directly.
			 */
			InlineElementAction(EditorHTMLReader reader) {
				reader.super();
				this.reader = reader;
			}

			public void start(HTML.Tag t, MutableAttributeSet attr) {
				// A start whose attributes carry ENDTAG acts as a closing marker. It restores the
				// character style saved by pushCharacterStyle, drops this tag's key and emits no
				// element.
				if (attr.getAttribute(HTML.Attribute.ENDTAG) != null) {
					reader.popCharacterStyle();
                    reader.charAttr.removeAttribute(t);
					return;
				} 
				
				// Inline markers are named with a fresh UnknownTag("li") rather than HTML.Tag.LI.
				// matchNameAttribute compares by identity, so lookups such as
				// getOrderedListItemElement do not stop at these markers.
				SimpleAttributeSet attr_copy = new SimpleAttributeSet();
				attr_copy.addAttribute(StyleConstants.NameAttribute, new HTML.UnknownTag("li"));
				attr_copy.addAttributes(attr);
				
				// The style check runs on a copy that carries the tag as its name, so style-sheet
				// rules can match by tag, while attr itself, which blockOpen may receive, is left
				// unchanged.
				MutableAttributeSet test_attr = (MutableAttributeSet)attr.copyAttributes();
				test_attr.addAttribute(StyleConstants.NameAttribute, t);				
				if (!ObnotiaUtilities.isDisplayLikeInlineView(test_attr, reader.document.getStyleSheet())) {
					reader.blockOpen(t, attr);
					// TRUE tells the matching end() to close a real block.
					blockKinds.addElement(Boolean.TRUE);
				} else {
					// FALSE means no block is opened: a start marker spec goes straight into
					// parseBuffer, and end() will queue the matching end marker.
					blockKinds.addElement(Boolean.FALSE);
					DefaultStyledDocument.ElementSpec es =
						new DefaultStyledDocument.ElementSpec(attr_copy, DefaultStyledDocument.ElementSpec.ContentType);
					reader.parseBuffer.addElement(es);
				}				
                
                MutableAttributeSet ch = (MutableAttributeSet)attr.copyAttributes(); 
                ch.addAttribute("fictional", "true");
				
			}

			/**
			 * Pops the kind pushed by the matching start, so nesting pairs up correctly. For an
			 * inline li holding a block li the stack is [FALSE, TRUE]: the inner end pops TRUE and
			 * closes the block, and the outer end pops FALSE and writes the end marker. An empty
			 * stack also falls to the marker branch, and the space added after the marker clears
			 * emptyAnchor.
			 */
			public void end(HTML.Tag t) {
				if (!blockKinds.isEmpty() && ((Boolean)blockKinds.remove(blockKinds.size() - 1)).booleanValue()) {
					reader.blockClose(t);
				} else {
					MutableAttributeSet attr = new SimpleAttributeSet();			
					attr.addAttribute(StyleConstants.NameAttribute, new HTML.UnknownTag("li"));
					attr.addAttribute(HTML.Attribute.ENDTAG, "true");
					DefaultStyledDocument.ElementSpec es =
							new DefaultStyledDocument.ElementSpec(attr.copyAttributes(), DefaultStyledDocument.ElementSpec.ContentType);
					reader.parseBuffer.addElement(es);
					reader.addEmptySpaceAsContent();
				}
			}

			private final EditorHTMLReader reader;	
			/**
			 * Stack of start kinds for the open li elements. One action instance serves the whole
			 * parse, so the stack spans every li this reader sees.
			 */
			final Vector blockKinds = new Vector();
		}	
		
		
		/**
		 * Registers each tag of the custom grammar, whose table maps a tag name to a Boolean leaf
		 * flag; names must be Strings and values Booleans, or the casts fail. Leaf tags become
		 * special elements. Other tags become blocks or inline runs according to the global block
		 * flag or the rendering-mode table. A mode other than BLOCK_TAG or INLINE_TAG gets no
		 * action from this method.
		 */
		void buildGrammar() {
			Hashtable tagTable = CustomXMLTagsGrammarSpecification.getGrammarSpecification();
			Enumeration tagsEnum = tagTable.keys();
			for (;tagsEnum.hasMoreElements();) {
				String tagName = (String)tagsEnum.nextElement();
				boolean isLeaf = ((Boolean)(tagTable.get(tagName))).booleanValue();
				// tbody is never registered here, whatever the table says.
				if (tagName.equalsIgnoreCase("tbody")) {
					continue;
				}
				if (isLeaf) {
					// Each registration uses a new CustomTag. UnknownTag's equals and hashCode go
					// by name, so the parser's tag object for the same name finds this entry.
					registerTag(new CustomTag(this, tagName, false, false), new SpecialAction());
				} else {
					Hashtable renderingMappingTable = CustomXMLTagsGrammarSpecification.getRenderingModesSpecification();
					String renderingMode = (String)renderingMappingTable.get(tagName);					
					// The global flag overrides the per-tag mode: while it is set, every non-leaf
					// tag is a block.
					if (CustomXMLTagsGrammarSpecification.isTreatAllBlockTagsAsBlocks()) {
						registerTag(new CustomTag(this, tagName, false, false), new CustomTagBlockAction(this));
					}
					else if (renderingMode == null) {
						registerTag(new CustomTag(this, tagName, false, false), new CustomTagInlineAction(this));
					} else if (renderingMode.equals("BLOCK_TAG")) {
						registerTag(new CustomTag(this, tagName, false, false), new CustomTagBlockAction(this));
					} else if (renderingMode.equals("INLINE_TAG")) {
						registerTag(new CustomTag(this, tagName, false, false), new CustomTagInlineAction(this));
					}					
				}							  				
			}							
		}	

		

		/**
		 * A tag object used as a registration key. Only the id reaches the superclass, so it
		 * behaves like any UnknownTag of that name.
		 */
		public static class CustomTag extends HTML.UnknownTag {
			public CustomTag(EditorHTMLReader reader, String id, boolean causesBreak, boolean isBlock) {
				super(id);
				this.reader = reader;
			}
			
			private final EditorHTMLReader reader;		
		}		
		
		
		/**
		 * Start and end each add a leaf element, and PARAM has its own special-element action. An
		 * object therefore becomes a start leaf, one leaf per param and an end leaf carrying
		 * ENDTAG.
		 */
		public static class CustomObjectAction 
				extends TagAction {

			/**
			 * Always false, so end() always adds the closing leaf.
			 */
			boolean isEmpty(HTML.Tag t) {
				return false;
			}

			public CustomObjectAction(EditorHTMLReader reader) {
				reader.super();
				this.reader = reader;
			}
	
			public void start(HTML.Tag t, MutableAttributeSet attr) {
				// Object's are treated as leaf nodes with content of a single
				// space.
				reader.addSpecialElement(t, attr);
			}
	
			public void end(HTML.Tag t) {
				if (! isEmpty(t) ) {
					MutableAttributeSet attr = new SimpleAttributeSet();
					attr.addAttribute(HTML.Attribute.ENDTAG, "true");
					reader.addSpecialElement(t, attr);
				}
			}
	
			private final EditorHTMLReader reader;
		}	


		/**
		 * A start opens a block and a start carrying ENDTAG closes it. end() is empty, so a block
		 * opened here closes only through such a start.
		 */
		public static class CustomTagBlockAction extends BlockAction {
			public CustomTagBlockAction(EditorHTMLReader reader) {
				reader.super();
				this.reader = reader;
			}

			public void start(HTML.Tag t, MutableAttributeSet attr) {
				if (attr.getAttribute(HTML.Attribute.ENDTAG) != null) {
					reader.blockClose(t);
				} else {
					reader.blockOpen(t, attr);
				}
			}

			public void end(HTML.Tag t) {
			}

			private final EditorHTMLReader reader;
		}	
		
		
		
		/**
		 * Custom inline tags become character attributes: the tag is a key in charAttr for all
		 * text read until the style is popped.
		 */
		public static class CustomTagInlineAction extends TagAction {
			public CustomTagInlineAction(EditorHTMLReader reader) {
				reader.super();
				this.reader = reader;
			}

			/**
			 * Each custom tag start gets the next value of the document's counter under
			 * obnotiaInternalEmbeddedTagsCount. End tags are counted too.
			 */
			public void start(HTML.Tag t, MutableAttributeSet attr) {	
				reader.document.embeddedTagsCount++;
				attr.addAttribute(obnotiaInternalEmbeddedTagsCount, new Integer(reader.document.embeddedTagsCount));
				
				
				if (attr.getAttribute(HTML.Attribute.ENDTAG) != null) {
					// The key is removed from the current set just before the pop replaces that
					// set with the one saved at the matching push.
					reader.charAttr.removeAttribute(t);
					reader.popCharacterStyle();	
	                return;				
				} 
				// pushCharacterStyle saves a copy of charAttr for the matching pop. The tag key
				// then maps to a copy of attr that already holds the counter added above.
				reader.pushCharacterStyle();
                reader.charAttr.addAttribute(t, attr.copyAttributes());				
			}
			
			/**
			 * Every end() adds a single space run styled with whatever charAttr holds at that
			 * moment.
			 */
			public void end(HTML.Tag t) {
				// add one space of content
                char[] one = {' '};
                reader.addContent(one, 0, 1);
			}

			private final EditorHTMLReader reader;
		}	
		
		
        /**
         * Any text clears emptyAnchor, which tells AAction.end whether the anchor produced
         * content. The three-argument addContent also reaches this override.
         */
        protected void addContent(char[] data, int offs, int length,
                                  boolean generateImpliedPIfNecessary) {
			emptyAnchor = false;
			super.addContent(data, offs, length, generateImpliedPIfNecessary);
		}
		
		
		/**
		 * Special elements such as images count as anchor content too.
		 */
		protected void addSpecialElement(HTML.Tag t, MutableAttributeSet a) {
			emptyAnchor = false;
			super.addSpecialElement(t, a);
		}
			
        /**
         * Set by AAction.start, cleared by any content or special element, and read by
         * AAction.end. There is one flag for the whole reader, not one per anchor.
         */
        boolean emptyAnchor;
		
		/**
		 * Adds one space through addContent, so it also clears emptyAnchor and may open an implied
		 * paragraph.
		 */
		void addEmptySpaceAsContent() {
            char[] one = {' '};
            addContent(one, 0, 1);
		}		

		/**
		 * Inline anchors become an A key in charAttr. Anchors whose style displays as a block also
		 * open a block element.
		 */
		static class AAction extends TagAction {
			AAction(EditorHTMLReader reader) {
				reader.super();
				this.reader = reader;
				blockView = false;
			}

			public void start(HTML.Tag t, MutableAttributeSet attr) {
				// Counted like spans and custom inline tags, end markers included, from the
				// document-wide counter.
				reader.document.embeddedTagsCount++;
				attr.addAttribute(obnotiaInternalEmbeddedTagsCount, new Integer(reader.document.embeddedTagsCount));
				// Set before the ENDTAG check, so a closing marker also resets it.
				reader.emptyAnchor = true;				
				if (attr.getAttribute(HTML.Attribute.ENDTAG) != null) {
					reader.popCharacterStyle();
					return;
				} 
				reader.pushCharacterStyle();
				
				MutableAttributeSet test_attr = (MutableAttributeSet)attr.copyAttributes();
				test_attr.addAttribute(StyleConstants.NameAttribute, t);
				// The test copy carries the tag name so that style rules for a can apply; attr
				// itself is what blockOpen receives.
				if (ObnotiaUtilities.isDisplayLikeBlockView(test_attr, reader.document.getStyleSheet())) {
					reader.blockOpen(t, attr);
					blockView = true;
					// In block mode the character key holds a copy with an extra fictional=true
					// entry, which the inline branch does not add.
					MutableAttributeSet ch = (MutableAttributeSet)attr.copyAttributes(); 
                    ch.addAttribute("fictional", "true");
					reader.charAttr.addAttribute(t, ch);
				} else {
					// Inline anchors are stored under HTML.Tag.A, the key that
					// removeAnchorAttribute strips.
					reader.charAttr.addAttribute(HTML.Tag.A, attr.copyAttributes());
				}				
			}

			public void end(HTML.Tag t) {
				// If no text or special element arrived since start, a space is added before the
				// pop so it still carries the anchor's attributes. An empty anchor such as a
				// name-only one thus yields a one-character run.
				if (reader.emptyAnchor) {
					reader.addEmptySpaceAsContent();
				}
				reader.popCharacterStyle();
				if (blockView) {
					reader.blockClose(t);
					blockView = false;
				}
			}

			private final EditorHTMLReader reader;			
			/**
			 * One flag per action instance, set by a block-mode start and cleared by the next end.
			 */
			boolean blockView;
		}		
		
		/**
		 * Registered only for I. IMPLIED is removed before the copy so the stored attributes do
		 * not keep the parser's implied marker.
		 */
		static class ItalicAction extends TagAction {
			ItalicAction(EditorHTMLReader reader) {
				reader.super();
				this.reader = reader;
			}

			public void start(HTML.Tag t, MutableAttributeSet attr) {
				if (attr.getAttribute(HTML.Attribute.ENDTAG) != null) {
					reader.popCharacterStyle();
					return;
				} 
				
				reader.pushCharacterStyle();
				if (attr.isDefined(HTMLEditorKit.ParserCallback.IMPLIED)){
					attr.removeAttribute(HTMLEditorKit.ParserCallback.IMPLIED);
				}
				reader.charAttr.addAttribute(t, attr.copyAttributes());
				if (t == HTML.Tag.I) {
					reader.document.getStyleSheet().addCSSAttribute(reader.charAttr, CSS.Attribute.FONT_STYLE, "italic");
				}				
			}

			public void end(HTML.Tag t) {
				reader.popCharacterStyle();
			}

			private final EditorHTMLReader reader;
		}	
		
		
		static class BoldAction extends TagAction {
			BoldAction(EditorHTMLReader reader) {
				reader.super();
				this.reader = reader;
			}

			public void start(HTML.Tag t, MutableAttributeSet attr) {
				if (attr.getAttribute(HTML.Attribute.ENDTAG) != null) {
					reader.popCharacterStyle();
					return;
				} 
				
				reader.pushCharacterStyle();
				if (attr.isDefined(HTMLEditorKit.ParserCallback.IMPLIED)) {
					attr.removeAttribute(HTMLEditorKit.ParserCallback.IMPLIED);
				}
				reader.charAttr.addAttribute(t, attr.copyAttributes());
				if (t == HTML.Tag.B) {
					// Adds font-weight bold through the style sheet, so the run carries both the B
					// key and the CSS weight.
					reader.document.getStyleSheet().addCSSAttribute(reader.charAttr, CSS.Attribute.FONT_WEIGHT, "bold");
				}
			}

			public void end(HTML.Tag t) {
				reader.popCharacterStyle();
			}

			private final EditorHTMLReader reader;
		}		
		
		static class StrikethroughAction extends TagAction {
			StrikethroughAction(EditorHTMLReader reader) {
				reader.super();
				this.reader = reader;
			}

			public void start(HTML.Tag t, MutableAttributeSet attr) {
				if (attr.getAttribute(HTML.Attribute.ENDTAG) != null) {
					reader.popCharacterStyle();
					return;
				} 
				
				reader.pushCharacterStyle();
				
				if (attr.isDefined(HTMLEditorKit.ParserCallback.IMPLIED)){
					attr.removeAttribute(HTMLEditorKit.ParserCallback.IMPLIED);
				}
				// The key is STRIKE even for an S tag; S additionally gets text-decoration
				// line-through.
				reader.charAttr.addAttribute(HTML.Tag.STRIKE, attr.copyAttributes());
				
				if (t == HTML.Tag.S) {
					reader.document.getStyleSheet().addCSSAttribute(reader.charAttr, CSS.Attribute.TEXT_DECORATION, "line-through");
				}				
			}

			public void end(HTML.Tag t) {
				reader.popCharacterStyle();
			}

			private final EditorHTMLReader reader;
		}	
		
		/**
		 * Spans become a SPAN key in charAttr holding a copy of their attributes, numbered from
		 * the document counter.
		 */
		static class SpanAction extends TagAction {
			SpanAction(EditorHTMLReader reader) {
				reader.super();
				this.reader = reader;
			}

			public void start(HTML.Tag t, MutableAttributeSet attr) {
				reader.document.embeddedTagsCount++;
				attr.addAttribute(obnotiaInternalEmbeddedTagsCount, new Integer(reader.document.embeddedTagsCount));
				if (attr.getAttribute(HTML.Attribute.ENDTAG) != null) {
					reader.popCharacterStyle();
					return;
				} 
				
				reader.pushCharacterStyle();
				reader.charAttr.addAttribute(HTML.Tag.SPAN, attr.copyAttributes());
				
			}

			public void end(HTML.Tag t) {
				// Pops the character style only when HTMLEditor.jvm_version starts with neither
				// 1.4 nor 1.3. On those versions the style pushed by start stays on the stack.
				if ((!HTMLEditor.jvm_version.startsWith("1.4")) && (!HTMLEditor.jvm_version.startsWith("1.3"))){
					reader.popCharacterStyle();
				}
			}

			private final EditorHTMLReader reader;
		}			
	}	
	
	
	/**
	 * HTMLEditorKit.read asks the document for its reader, so this override routes whole-document
	 * parsing through EditorHTMLReader. When the stream description property is a URL it becomes
	 * the base, so relative references resolve against it.
	 */
	public javax.swing.text.html.HTMLEditorKit.ParserCallback getReader(int pos) {
		Object desc = getProperty(Document.StreamDescriptionProperty);
        if (desc instanceof URL) {
            setBase((URL)desc);
        }
        return new EditorHTMLReader(this,pos);
    }	
	
	/**
	 * Variant used when HTML is inserted into existing structure; the depths and insertTag go
	 * straight to the reader.
	 */
	public javax.swing.text.html.HTMLEditorKit.ParserCallback getReader(int pos, int popDepth, int pushDepth,
                                 HTML.Tag insertTag) {
		Object desc = getProperty(Document.StreamDescriptionProperty);
        if (desc instanceof URL) {
            setBase((URL)desc);
        }
        return new EditorHTMLReader(this,pos, popDepth, pushDepth, insertTag);
    }
	 
	 /**
	  * Builds an insert event spanning elem without firing it. For example, an element from 10 to
	  * 15 gives offset 10 and length 5. Callers add edits, end the event and fire it with the
	  * public fire methods below.
	  */
	 public DefaultDocumentEvent getDefautInsertEvent(Element elem) {
		int offset = elem.getStartOffset();
		int end = elem.getEndOffset();
		int length = end - offset;
		return new DefaultDocumentEvent(offset, length, DocumentEvent.EventType.INSERT);
	 }
	 	 
	 /**
	  * Same span as the insert variant, typed REMOVE.
	  */
	 public DefaultDocumentEvent getDefautRemoveEvent(Element elem) {
		int offset = elem.getStartOffset();
		int end = elem.getEndOffset();
		int length = end - offset;
		return new DefaultDocumentEvent(offset, length, DocumentEvent.EventType.REMOVE);
	 }	 
	
	
	/**
	 * These are public pass-throughs of AbstractDocument's protected notification methods, so
	 * editor code can fire events it has built with the getDefaut helpers.
	 */
	public void fireInsertUpdate(DefaultDocumentEvent dde) {
		super.fireInsertUpdate(dde);
	}	
	
	public void fireRemoveUpdate(DefaultDocumentEvent dde) {
		super.fireRemoveUpdate(dde);
	}
	
	public void postRemoveUpdate(DefaultDocumentEvent dde) {
		super.postRemoveUpdate(dde);
	}	
	
	/**
	 * CHANGE-typed counterpart. elem's offsets are read once, so later edits do not move the
	 * event.
	 */
	public DefaultDocumentEvent getDefautEvent(Element elem) {
		int offset = elem.getStartOffset();
		int end = elem.getEndOffset();
		int length = end - offset;
		return new DefaultDocumentEvent(offset, length, DocumentEvent.EventType.CHANGE);
	 }	
	 
	 public void fireUndoableEditUpdate(UndoableEditEvent e) {
		super.fireUndoableEditUpdate(e);
	 }
	 
	 public void fireChangedUpdate(DefaultDocumentEvent changes) {
		super.fireChangedUpdate(changes);
	}
	
	/**
	 * Scans only the direct children of the first root element, matching BODY by identity; returns
	 * null when there is none.
	 */
	public Element getBodyElement() {
		Element root = getRootElements()[0];
		if (root == null) {
			return null;
		}
		for (int i = 0; i < root.getElementCount(); i++) {
			Element e = root.getElement(i);
			if (matchNameAttribute(e, HTML.Tag.BODY)) {
				return e;
			}
		}
		return null;
	}
	
	public Element getHeadElement() {
		Element root = getRootElements()[0];
		if (root == null) {
			return null;
		}
		for (int i = 0; i < root.getElementCount(); i++) {
			Element e = root.getElement(i);
			if (matchNameAttribute(e, HTML.Tag.HEAD)) {
				return e;
			}
		}
		return null;
	}
	
	/**
	 * Looks only in the head's first child, which holds head content such as meta and title.
	 * getElement returns null for a head with no children, hence the check. Returns the first META
	 * whose http-equiv is Content-Type, matched in any case.
	 */
	public Element getCharsetElement() {
		Element head = getHeadElement();
		if (head == null) {
			return null;
		}
		Element impliedParagraph = head.getElement(0);
		if (impliedParagraph == null) {
			return null;
		}
		for (int i = 0; i < impliedParagraph.getElementCount(); i++) {
			Element e = impliedParagraph.getElement(i);
			if (matchNameAttribute(e, HTML.Tag.META)) {
				AttributeSet attribs = e.getAttributes();
				String httpequiv = (String)attribs.getAttribute(HTML.Attribute.HTTPEQUIV);
				if (httpequiv != null && httpequiv.equalsIgnoreCase("Content-Type")) {
					String content = (String)attribs.getAttribute(HTML.Attribute.CONTENT);
					return e;
				}
			}
		}
		return null;			
	}
	
	/**
	 * Collects TITLE children of the head's first child into a two-slot array. With one title the
	 * result is [title, null]; with none it is null.
	 */
	public Element [] getTitleElement() {
		Element head = getHeadElement();
		Element titleElement [] = new Element[2];
		int k =0;
		if (head == null) {
			return null;
		}
		Element impliedParagraph = head.getElement(0);
		if (impliedParagraph == null) {
			return null;
		}
		for (int i = 0; i < impliedParagraph.getElementCount(); i++) {
			Element e = impliedParagraph.getElement(i);
			if (matchNameAttribute(e, HTML.Tag.TITLE)) {
				titleElement[k] = e;
				k++;
			}
		}
		if (k>0) {
			return titleElement;
		}			
		return null;			
	}

	/**
	 * Makes the protected getContent public; getDocumentContent does the same.
	 */
	public Content getDocContent() {
			return super.getContent();
	}
	 
	 
	 /**
	  * Sets elem's attributes under the write lock and notifies listeners. The undo edit gets a
	  * copy of s taken first, so later changes to s do not alter it. With replace true every
	  * existing attribute is removed; s is then added into the element's own set, which must be
	  * mutable for the cast to succeed. The event spans the element's range and is fired both as a
	  * change and as an undoable edit.
	  */
	 public void setElementAttributes(Element elem, AttributeSet s, boolean replace) {
	 	DefaultDocumentEvent changes = null;
		AttributeSet sCopy = null;
		boolean hasRuns = false;
		MutableAttributeSet attr = null;
		try {
			lock();
			int offset = elem.getStartOffset();
			int end = elem.getEndOffset();
			int length = end - offset;		
			changes = new DefaultDocumentEvent(offset, length, DocumentEvent.EventType.INSERT);
			sCopy = s.copyAttributes();
			attr = (MutableAttributeSet)elem.getAttributes();

			changes.addEdit(new HeavyAttributeUndoableEdit(elem, sCopy, replace));
			if (replace) {
				// Removing a set's own attributes from itself empties it.
				attr.removeAttributes(attr);
			}
			attr.addAttributes(s);
			((AbstractElement)elem).addAttributes(attr);
			changes.end();
			fireChangedUpdate(changes);
			fireUndoableEditUpdate(new UndoableEditEvent(this, changes));
		} finally {
			unlock();
		}
	}
	
	/**
	 *	Adds character attributes needed for fixed font family to a given segment of text.
	*/
	public void addFixedFontFamilyAttribute(int offset, int length, String fontFamily){
		Element run;
		try{
			lock();
			DefaultDocumentEvent changes = new DefaultDocumentEvent(offset, length,DocumentEvent.EventType.CHANGE);
			// buffer.change splits the leaves at offset and at offset+length. Every run visited
			// below therefore lies inside the range, and editing it in place cannot reach text
			// outside it.
			buffer.change(offset, length, changes);
			int lastEnd = Integer.MAX_VALUE;
			// Walks the runs by jumping to each run's end. For offset 5 and length 7, with runs
			// [5,8) and [8,12) after the split, pos goes 5, 8, 12 and stops. A run that ends at
			// pos means no progress, so the loop breaks instead of spinning. The same walk recurs
			// in every range method below.
			for (int pos = offset; pos < (offset+length); pos = lastEnd) {
				run = getCharacterElement(pos);
				lastEnd = run.getEndOffset();
				if (pos == lastEnd) {
					break;
				}				
				// Leaf attributes are edited in place; AbstractDocument's elements are themselves
				// mutable attribute sets.
				MutableAttributeSet attr = (MutableAttributeSet) run.getAttributes();
				boolean older = false;
				try {
					String ver = System.getProperty("java.version");
					// Only on Java versions starting with 1.3 are the attributes nested under a
					// FONT key lifted onto the run itself, minus the font's name entry, before the
					// family is set.
					if (ver != null && ver.startsWith("1.3")) {
						older = true;
					}
				} catch (Throwable thorw) { } 
				if (older) {
					MutableAttributeSet fontAttr = (MutableAttributeSet) attr.getAttribute(HTML.Tag.FONT);
					if (fontAttr != null) {
						MutableAttributeSet copy = (MutableAttributeSet) fontAttr.copyAttributes();
						attr.removeAttribute(HTML.Tag.FONT);
						copy.removeAttribute(StyleConstants.NameAttribute);
						attr.addAttributes(copy);
					}
				}				
				StyleConstants.setFontFamily(attr, fontFamily);
			}
			// The event is ended and fired only after every run has changed; the finally block
			// releases the lock even when a step throws.
			changes.end();
			fireChangedUpdate(changes);
			fireUndoableEditUpdate(new UndoableEditEvent(this, changes));	
		}
		finally{
			unlock();
		}				
	}	
	
	/**
	 *	Adds character attributes needed for fixed font size to a given segment of text.
	*/
	public void addFixedFontStyleSizeAttribute(int offset, int length, int fontSize){
		Element run;
		try{
			lock();
			DefaultDocumentEvent changes = new DefaultDocumentEvent(offset, length,DocumentEvent.EventType.CHANGE);
			buffer.change(offset, length, changes);
			int lastEnd = Integer.MAX_VALUE;
			for (int pos = offset; pos < (offset+length); pos = lastEnd) {
				run = getCharacterElement(pos);
				lastEnd = run.getEndOffset();
				if (pos == lastEnd) {
					break;
				}	
				MutableAttributeSet attr = (MutableAttributeSet) run.getAttributes();
				boolean older = false;
				try {
					String ver = System.getProperty("java.version");
					if (ver != null && ver.startsWith("1.3")) {
						older = true;
					}
				} catch (Throwable thorw) { } 
				
				// Here the nested FONT attributes are lifted onto the run on every Java version.
				MutableAttributeSet fontAttr = (MutableAttributeSet) attr.getAttribute(HTML.Tag.FONT);
				if (fontAttr != null) {
					MutableAttributeSet copy = (MutableAttributeSet) fontAttr.copyAttributes();
					attr.removeAttribute(HTML.Tag.FONT);
					copy.removeAttribute(StyleConstants.NameAttribute);
					attr.addAttributes(copy);
				}
				
				// The CSS set starts from the run's STYLE attribute, which must then be a mutable
				// attribute set, or otherwise from an empty set.
				MutableAttributeSet sas = (MutableAttributeSet)attr.getAttribute(HTML.Attribute.STYLE);
				if (sas == null) {
					sas = new SimpleAttributeSet();
				}
				// A size of 12 becomes font-size 12pt.
				getStyleSheet().addCSSAttribute(sas, CSS.Attribute.FONT_SIZE, new StringBuffer().append(fontSize).append("pt").toString());
				AttributeSet spanAttr = (AttributeSet)attr.getAttribute(HTML.Tag.SPAN);
				// Existing SPAN attributes are copied and the size is added over them, so other
				// span styling survives; the result replaces the SPAN entry.
				if (spanAttr != null) {
					SimpleAttributeSet merged = new SimpleAttributeSet(spanAttr);
					merged.addAttributes(sas);
					sas = merged;
				}
				// Each run's new span set is recorded as an undo edit before it is stored.
				changes.addEdit(new DefaultStyledDocument.AttributeUndoableEdit(run, sas, false));	
				attr.addAttribute(HTML.Tag.SPAN, sas);
				System.out.println(printAttributeSet(attr));
			}
			changes.end();
			fireChangedUpdate(changes);
			fireUndoableEditUpdate(new UndoableEditEvent(this, changes));	
		}
		catch (Throwable thr){
			thr.printStackTrace();
		}
		finally{
			unlock();
		}
	}
	
	/**
	 * Sets StyleConstants.FontSize directly on each run in the range. FONT attributes are lifted
	 * onto the run only on Java 1.3.
	 */
	public void addFixedFontSizeAttribute(int offset, int length, int fontSize){
		Element run;
		try{
			lock();
			DefaultDocumentEvent changes = new DefaultDocumentEvent(offset, length,DocumentEvent.EventType.CHANGE);
			buffer.change(offset, length, changes);
			int lastEnd = Integer.MAX_VALUE;
			for (int pos = offset; pos < (offset+length); pos = lastEnd) {
				run = getCharacterElement(pos);
				lastEnd = run.getEndOffset();
				if (pos == lastEnd) {
					break;
				}	
				MutableAttributeSet attr = (MutableAttributeSet) run.getAttributes();
				boolean older = false;
				try {
					String ver = System.getProperty("java.version");
					if (ver != null && ver.startsWith("1.3")) {
						older = true;
					}
				} catch (Throwable thorw) { } 
				if (older) {
					MutableAttributeSet fontAttr = (MutableAttributeSet) attr.getAttribute(HTML.Tag.FONT);
					if (fontAttr != null) {
						MutableAttributeSet copy = (MutableAttributeSet) fontAttr.copyAttributes();
						attr.removeAttribute(HTML.Tag.FONT);
						copy.removeAttribute(StyleConstants.NameAttribute);
						attr.addAttributes(copy);
					}
				}
				StyleConstants.setFontSize(attr, fontSize);
			}
			changes.end();
			fireChangedUpdate(changes);
			fireUndoableEditUpdate(new UndoableEditEvent(this, changes));	
		}
		finally{
			unlock();
		}
	}
	
	public String printAttributeSet(MutableAttributeSet as){
		String s = "";
		Enumeration names = as.getAttributeNames();
		for (;names.hasMoreElements();){
			Object key = names.nextElement();
			Object value = as.getAttribute(key);
			if (value instanceof AttributeSet){
				s+=key+"=**AttributeSet** ";
				s+="\n==Inner Set==>"+printAttributeSet((MutableAttributeSet)value);
			} else {
				s+=key+"="+value+" ";
			}
		}
		return s;
	}
	
	/**
	 *	Maps a point size to an HTML font size index from 1 to 7.
	 */
	public int getIndexForFontSize(int fontSize){
		// Each boundary belongs to the higher index: 9 gives 1, 10 gives 2, 16 gives 4, 24 gives
		// 6, and 36 or more gives 7. Zero and negative sizes fall into the first branch.
		int index = 3;
		if (fontSize< 10){
			index = 1;
		}else 
			if (10<=fontSize&&fontSize<12) {
				index = 2;
			}else 
				if (12<=fontSize&&fontSize<14) {
					index = 3;
				}else 
					if (14<=fontSize&&fontSize<18) {
						index = 4;
					}else 
						if (18<=fontSize&&fontSize<24) {
							index = 5;
						}else 
							if (24<=fontSize&&fontSize<36) {
								index = 6;
							}else 
								if (36<=fontSize) {
									index = 7;
								} 
		return index;
	}
	
	/**
	 *	Adds character attributes needed for fixed foreground color to a given segment of text.
	*/
	public void addFixedColorAttribute(int offset, int length, Object attribute, Object value){
		Element run;
		try{
			lock();
			DefaultDocumentEvent changes = new DefaultDocumentEvent(offset, length,DocumentEvent.EventType.CHANGE);
			buffer.change(offset, length, changes);
			int lastEnd = Integer.MAX_VALUE;
			for (int pos = offset; pos < (offset+length); pos = lastEnd) {
				run = getCharacterElement(pos);
				lastEnd = run.getEndOffset();
				if (pos == lastEnd) {
					break;
				}	
				MutableAttributeSet attr = (MutableAttributeSet) run.getAttributes();
				// FONT attributes are lifted onto the run on every Java version, and the font's
				// class is re-added under the plain string key class.
				MutableAttributeSet fontAttr = (MutableAttributeSet) attr.getAttribute(HTML.Tag.FONT);
				if (fontAttr != null) {
					MutableAttributeSet copy = (MutableAttributeSet) fontAttr.copyAttributes();
					attr.removeAttribute(HTML.Tag.FONT);
					copy.removeAttribute(StyleConstants.NameAttribute);
					attr.addAttributes(copy);
					if (fontAttr.getAttribute(HTML.Attribute.CLASS) != null) {
						SimpleAttributeSet attribs_ = new SimpleAttributeSet();
						attribs_.addAttribute("class", fontAttr.getAttribute(HTML.Attribute.CLASS));
						attr.addAttributes(attribs_);
					}
				}
				SimpleAttributeSet sas = new SimpleAttributeSet();
				// value must be a Color or the cast throws.
				StyleConstants.setForeground(sas, (Color)value);
				// The undo edit holds only the new foreground and is recorded before the colour is
				// applied.
				changes.addEdit(new DefaultStyledDocument.AttributeUndoableEdit(run, sas, false));	
				attr.addAttributes(sas);
			}
			changes.end();
			fireChangedUpdate(changes);
			fireUndoableEditUpdate(new UndoableEditEvent(this, changes));	
		}
		finally{
			unlock();
		}
	}
	
	/**
	 * The background goes on as a CSS background-color hex string such as #ff0000. It is placed
	 * both inside a new SPAN set, which replaces any span attributes the run had, and directly on
	 * the run.
	 */
	public void addFixedBackgroundColorAttribute(int offset, int length, Object attribute, Object value){
		Element run;
		try{
			lock();
			DefaultDocumentEvent changes = new DefaultDocumentEvent(offset, length,DocumentEvent.EventType.CHANGE);
			buffer.change(offset, length, changes);
			int lastEnd = Integer.MAX_VALUE;
			for (int pos = offset; pos < (offset+length); pos = lastEnd) {
				run = getCharacterElement(pos);
				lastEnd = run.getEndOffset();
				if (pos == lastEnd) {
					break;
				}	
				MutableAttributeSet attr = (MutableAttributeSet) run.getAttributes();
				MutableAttributeSet fontAttr = (MutableAttributeSet) attr.getAttribute(HTML.Tag.FONT);
				if (fontAttr != null) {
					MutableAttributeSet copy = (MutableAttributeSet) fontAttr.copyAttributes();
					attr.removeAttribute(HTML.Tag.FONT);
					copy.removeAttribute(StyleConstants.NameAttribute);
					attr.addAttributes(copy);
					if (fontAttr.getAttribute(HTML.Attribute.CLASS) != null) {
						SimpleAttributeSet attribs_ = new SimpleAttributeSet();
						attribs_.addAttribute("class", fontAttr.getAttribute(HTML.Attribute.CLASS));
						attr.addAttributes(attribs_);
					}
				}
				SimpleAttributeSet sas = new SimpleAttributeSet();
				sas.addAttribute(CSS.Attribute.BACKGROUND_COLOR, colorToString((Color)value));
				changes.addEdit(new DefaultStyledDocument.AttributeUndoableEdit(run, sas, false));	
				attr.addAttribute(HTML.Tag.SPAN, sas);
				
				attr.addAttribute(CSS.Attribute.BACKGROUND_COLOR, colorToString((Color)value));
			}
			changes.end();
			fireChangedUpdate(changes);
			fireUndoableEditUpdate(new UndoableEditEvent(this, changes));	
		}
		finally{
			unlock();
		}
	}
	
	/**
	 * getRGB packs alpha into the top byte, so opaque red 0xffff0000 prints as ffff0000 and
	 * becomes #ff0000. Integer.toHexString drops leading zeros: fully transparent red prints as
	 * ff0000 and is kept whole. An alpha from 0x01 to 0x0f gives seven digits, which are also
	 * kept.
	 */
	String colorToString(Color color){
		String colorString = Integer.toHexString(color.getRGB());
		//removing alpha channel info
		if (colorString.length()==8)
			colorString = colorString.substring(2);
		colorString = "#"+colorString;
		return colorString;
	}
	
	/**
	 * Sets the StyleConstants underline flag on each run of the range. This method and the strike,
	 * superscript, subscript and italic setters record no per-run undo edit.
	 */
	public void addFixedUnderlineAttribute(int offset, int length, boolean value){
		Element run;
		try{
			lock();
			DefaultDocumentEvent changes = new DefaultDocumentEvent(offset, length,DocumentEvent.EventType.CHANGE);
			buffer.change(offset, length, changes);
			int lastEnd = Integer.MAX_VALUE;
			for (int pos = offset; pos < (offset+length); pos = lastEnd) {
				run = getCharacterElement(pos);
				lastEnd = run.getEndOffset();
				if (pos == lastEnd) {
					break;
				}	
				MutableAttributeSet attr = (MutableAttributeSet) run.getAttributes();
				StyleConstants.setUnderline(attr, value);
			}
			changes.end();
			fireChangedUpdate(changes);
			fireUndoableEditUpdate(new UndoableEditEvent(this, changes));	
		}
		finally{
			unlock();
		}
	}
	
	/**
	 * Uses StyleConstants' strike-through key, not the STRIKE tag key that StrikethroughAction
	 * stores while parsing.
	 */
	public void addFixedStrikethroughAttribute(int offset, int length, boolean value){
		Element run;
		try{
			lock();
			DefaultDocumentEvent changes = new DefaultDocumentEvent(offset, length,DocumentEvent.EventType.CHANGE);
			buffer.change(offset, length, changes);
			int lastEnd = Integer.MAX_VALUE;
			for (int pos = offset; pos < (offset+length); pos = lastEnd) {
				run = getCharacterElement(pos);
				lastEnd = run.getEndOffset();
				if (pos == lastEnd) {
					break;
				}	
				MutableAttributeSet attr = (MutableAttributeSet) run.getAttributes();
				StyleConstants.setStrikeThrough(attr, value);
			}
			changes.end();
			fireChangedUpdate(changes);
			fireUndoableEditUpdate(new UndoableEditEvent(this, changes));	
		}
		finally{
			unlock();
		}
	}
	
	/**
	 * Sets the StyleConstants superscript flag per run; addFixedSubscriptAttribute does the same
	 * with the subscript flag.
	 */
	public void addFixedSuperscriptAttribute(int offset, int length, boolean value){
		Element run;
		try{
			lock();
			DefaultDocumentEvent changes = new DefaultDocumentEvent(offset, length,DocumentEvent.EventType.CHANGE);
			buffer.change(offset, length, changes);
			int lastEnd = Integer.MAX_VALUE;
			for (int pos = offset; pos < (offset+length); pos = lastEnd) {
				run = getCharacterElement(pos);
				lastEnd = run.getEndOffset();
				if (pos == lastEnd) {
					break;
				}	
				MutableAttributeSet attr = (MutableAttributeSet) run.getAttributes();
				StyleConstants.setSuperscript(attr, value);
			}
			changes.end();
			fireChangedUpdate(changes);
			fireUndoableEditUpdate(new UndoableEditEvent(this, changes));	
		}
		finally{
			unlock();
		}
	}
	
	public void addFixedSubscriptAttribute(int offset, int length, boolean value){
		Element run;
		try{
			lock();
			DefaultDocumentEvent changes = new DefaultDocumentEvent(offset, length,DocumentEvent.EventType.CHANGE);
			buffer.change(offset, length, changes);
			int lastEnd = Integer.MAX_VALUE;
			for (int pos = offset; pos < (offset+length); pos = lastEnd) {
				run = getCharacterElement(pos);
				lastEnd = run.getEndOffset();
				if (pos == lastEnd) {
					break;
				}	
				MutableAttributeSet attr = (MutableAttributeSet) run.getAttributes();
				StyleConstants.setSubscript(attr, value);
			}
			changes.end();
			fireChangedUpdate(changes);
			fireUndoableEditUpdate(new UndoableEditEvent(this, changes));	
		}
		finally{
			unlock();
		}
	}
	
	/**
	 * Clears both forms of font size a run can carry directly: the StyleConstants key written by
	 * addFixedFontSizeAttribute and the CSS font-size attribute. A size inside a SPAN set, as
	 * written by addFixedFontStyleSizeAttribute, is left in place.
	 */
	public void removeFontSizeAttribute(int offset, int length){
		Element run;
		try{
			lock();
			DefaultDocumentEvent changes = new DefaultDocumentEvent(offset, length,DocumentEvent.EventType.CHANGE);
			buffer.change(offset, length, changes);
			int lastEnd = Integer.MAX_VALUE;
			for (int pos = offset; pos < (offset+length); pos = lastEnd) {
				run = getCharacterElement(pos);
				lastEnd = run.getEndOffset();
				if (pos == lastEnd) {
					break;
				}	
				MutableAttributeSet attr = (MutableAttributeSet) run.getAttributes();
				attr.removeAttribute(StyleConstants.FontSize);
				attr.removeAttribute(CSS.Attribute.FONT_SIZE);
			}
			changes.end();
			fireChangedUpdate(changes);
			fireUndoableEditUpdate(new UndoableEditEvent(this, changes));	
		}
		finally{
			unlock();
		}
	}

	/**
	 * Clears both the StyleConstants and the CSS font-family keys from each run in the range.
	 */
	public void removeFontAttribute(int offset, int length){
		Element run;
		try{
			lock();
			DefaultDocumentEvent changes = new DefaultDocumentEvent(offset, length,DocumentEvent.EventType.CHANGE);
			buffer.change(offset, length, changes);
			int lastEnd = Integer.MAX_VALUE;
			for (int pos = offset; pos < (offset+length); pos = lastEnd) {
				run = getCharacterElement(pos);
				lastEnd = run.getEndOffset();
				if (pos == lastEnd) {
					break;
				}	
				MutableAttributeSet attr = (MutableAttributeSet) run.getAttributes();
				attr.removeAttribute(StyleConstants.FontFamily);
				attr.removeAttribute(CSS.Attribute.FONT_FAMILY);
			}
			changes.end();
			fireChangedUpdate(changes);
			fireUndoableEditUpdate(new UndoableEditEvent(this, changes));	
		}
		finally{
			unlock();
		}
	}
	
	/**
	 * Removes the A key from each run, which drops the link but keeps the text. Block anchors'
	 * elements are not touched.
	 */
	public void removeAnchorAttribute(int offset, int length){
		Element run;
		try{
			lock();
			DefaultDocumentEvent changes = new DefaultDocumentEvent(offset, length,DocumentEvent.EventType.CHANGE);
			buffer.change(offset, length, changes);
			int lastEnd = Integer.MAX_VALUE;
			for (int pos = offset; pos < (offset+length); pos = lastEnd) {
				run = getCharacterElement(pos);
				lastEnd = run.getEndOffset();
				if (pos == lastEnd) {
					break;
				}	
				MutableAttributeSet attr = (MutableAttributeSet) run.getAttributes();
				attr.removeAttribute(HTML.Tag.A);
			}
			changes.end();
			fireChangedUpdate(changes);
			fireUndoableEditUpdate(new UndoableEditEvent(this, changes));	
		}
		finally{
			unlock();
		}
	}
	
	/**
	 *	Adds character attributes needed to indicate fixed bold text to a given segment of text.
	*/
	public void addFixedBoldAttribute(int offset, int length, boolean value){
		Element run;
		try{
			lock();
			DefaultDocumentEvent changes = new DefaultDocumentEvent(offset, length,DocumentEvent.EventType.CHANGE);
			buffer.change(offset, length, changes);
			int lastEnd = Integer.MAX_VALUE;
			for (int pos = offset; pos < (offset+length); pos = lastEnd) {
				run = getCharacterElement(pos);
				lastEnd = run.getEndOffset();
				if (pos == lastEnd) {
					break;
				}	
				MutableAttributeSet attr = (MutableAttributeSet) run.getAttributes();
				// Records an undo edit holding just the bold flag before setting that flag on the
				// run.
				SimpleAttributeSet sas = new SimpleAttributeSet();
				StyleConstants.setBold(sas, value);
				changes.addEdit(new DefaultStyledDocument.AttributeUndoableEdit(run, sas, false));
				StyleConstants.setBold(attr, value);
			}
			changes.end();
			fireChangedUpdate(changes);
			fireUndoableEditUpdate(new UndoableEditEvent(this, changes));	
		}
		finally{
			unlock();
		}
	}
	
	/**
	 *	Adds character attributes needed to indicate fixed italic text to a given segment of text.
	*/
	public void addFixedItalicAttribute(int offset, int length, boolean value){
		Element run;
		try{
			lock();
			DefaultDocumentEvent changes = new DefaultDocumentEvent(offset, length,DocumentEvent.EventType.CHANGE);
			buffer.change(offset, length, changes);
			int lastEnd = Integer.MAX_VALUE;
			for (int pos = offset; pos < (offset+length); pos = lastEnd) {
				run = getCharacterElement(pos);
				lastEnd = run.getEndOffset();
				if (pos == lastEnd) {
					break;
				}	
				MutableAttributeSet attr = (MutableAttributeSet) run.getAttributes();
				StyleConstants.setItalic(attr, value);
			}
			changes.end();
			fireChangedUpdate(changes);
			fireUndoableEditUpdate(new UndoableEditEvent(this, changes));	
		}
		finally{
			unlock();
		}
	}

	/**
	 * Never returns null and always has a title entry, empty when none was set. When the
	 * superclass has no table, the new Hashtable is not stored, so callers that change it must
	 * pass it to setDocumentProperties.
	 */
	public Dictionary getDocumentProperties() {
		Dictionary documentProperties = super.getDocumentProperties();
		if (documentProperties == null) {
			documentProperties = new Hashtable(2);
		}
		if (documentProperties.get("title") == null) {
			documentProperties.put("title", "");
		}
		return documentProperties;	
	}

	/**
	 * Walks up from the leaf at pos to the first element whose readonly value equals readonly and
	 * returns it, or null past the root. matchReadOnlyAttribute returns false for null, so testing
	 * it before e != null cannot throw.
	 */
	public Element verifyReadonlySectionElement(int pos, String readonly) {
		Element e = getCharacterElement(pos);
		for (; !matchReadOnlyAttribute(e, readonly) && e != null; e = e.getParentElement()) {}
		return e;
	}	
	
	/**
	 * Looks up readonly, then READONLY, then readonly inside the element's SPAN set. The first
	 * value found must equal value exactly, case included; for example, span readonly="true"
	 * against "true" matches. A non-string value under these keys fails the cast.
	 */
	public boolean matchReadOnlyAttribute(Element elem, String value) {
		if (elem == null) {
			return false;
		}
		AttributeSet attr = elem.getAttributes();
		String stringValue = (String)attr.getAttribute("readonly");
		if (stringValue == null) {
			stringValue = (String)attr.getAttribute("READONLY");
		} 
		if (stringValue == null) {
			AttributeSet spanAttr = (AttributeSet)attr.getAttribute(HTML.Tag.SPAN);
			if (spanAttr != null) {
				stringValue = (String)spanAttr.getAttribute("readonly");
				if (stringValue == null) {
					stringValue = (String)spanAttr.getAttribute("readonly");
				}
			}	
		}
		if (stringValue == null) {
			return false;
		}
		if (stringValue.equals(value)) {
			return true;
		}
		return false;	
	}	
	
	/**
	 * Returns the cell of tableElement that encloses pos, passing over the cells of nested tables.
	 * From a cell of an inner table, the walk climbs to the row and then to the inner table, whose
	 * own table is itself, and reaches the outer cell, whose table matches. The result is null
	 * when no ancestor's table is tableElement.
	 */
	public Element getTableCellElementForTable(Element tableElement, int pos) {
		if (tableElement == null) {
			return null;
		}
		Element e = getTableCellElement(pos);
		for (; e != null && getTableForElement(e) != tableElement; e = e.getParentElement()) {}
		return e;
	}	
	
	/**
	 * Includes element itself, so a TABLE element is its own table.
	 */
	public Element getTableForElement(Element element) {
		Element e = element;
		for (; !matchNameAttribute(e, HTML.Tag.TABLE) && e != null; e = e.getParentElement()) {}
		return e;
	}	
	
	/**
	 * Returns the nearest TD or TH at or above the leaf at pos.
	 */
	public Element getTableCellElement(int pos) {
		Element e = getCharacterElement(pos);
		for (; !matchNameAttribute(e, HTML.Tag.TD) && !matchNameAttribute(e, HTML.Tag.TH) && e != null; e = e.getParentElement()) {}
		return e;
	}	
	
	/**
	 * Like the other walkers, it starts at the leaf itself, so a leaf named by the tag is returned
	 * as is; the result is null if no ancestor matches.
	 */
	public Element getTableRowElement(int pos) {
		Element e = getCharacterElement(pos);
		for (; !matchNameAttribute(e, HTML.Tag.TR) && e != null; e = e.getParentElement()) {}
		return e;
	}	
	
	public Element getDivElement(int pos) {
		Element e = getCharacterElement(pos);
		for (; !matchNameAttribute(e, HTML.Tag.DIV) && e != null; e = e.getParentElement()) {}
		return e;
	}	
	
	public Element getTableElement(int pos) {
		Element e = getCharacterElement(pos);
		for (; !matchNameAttribute(e, HTML.Tag.TABLE) && e != null; e = e.getParentElement()) {}
		return e;
	}	
	
	/**
	 * Checks only the leaf at pos, without climbing, since images are leaves.
	 */
	public Element getImageElement(int pos) {
		Element e = getCharacterElement(pos);
		if (matchNameAttribute(e, HTML.Tag.IMG)) {
			return e;
		}
		return null;
	}	
	
	/**
	 * Returns an OBJECT or APPLET leaf at pos, without climbing.
	 */
	public Element getObjectElement(int pos) {
		Element e = getCharacterElement(pos);
		if (matchNameAttribute(e, HTML.Tag.OBJECT)) {
			return e;
		}
		if (matchNameAttribute(e, HTML.Tag.APPLET)) {
			return e;
		}
		return null;
	}	
	
	public Element getPreElement(int pos) {
		Element e = getCharacterElement(pos);
		for (; !matchNameAttribute(e, HTML.Tag.PRE) && e != null; e = e.getParentElement()) {}
		return e;
	}	
	
	public Element getFormElement(int pos) {
		Element e = getCharacterElement(pos);
		for (; !matchNameAttribute(e, HTML.Tag.FORM) && e != null; e = e.getParentElement()) {}
		return e;
	}	
	
	/**
	 * When both searches find an element, the one that starts later is returned, with ties going
	 * to the unordered result. Otherwise it returns whichever is non-null, or null.
	 */
	public Element getTopListItemElement(int pos) {
		Element e1 = getUnorderedListItemElement(pos);
		Element e2 = getOrderedListItemElement(pos);
		if (e1 != null && e2 != null) { 
			if (e1.getStartOffset() < e2.getStartOffset()) {
				return e2;
			} else {
				return e1;
			}
		}
		if (e1 != null) {
			return e1;
		} else {
			return e2;
		}
	}	
	
	/**
	 * For example, with a ul from 10 holding an ol from 14, both are found and 10 < 14, so the ol
	 * is returned.
	 */
	public Element getTopListElement(int pos) {
		Element e1 = getUnorderedListElement(pos);
		Element e2 = getOrderedListElement(pos);
		if (e1 != null && e2 != null) { 
			if (e1.getStartOffset() < e2.getStartOffset()) {
				return e2;
			} else {
				return e1;
			}
		}
		if (e1 != null) {
			return e1;
		} else {
			return e2;
		}
	}	

	public Element getUnorderedListElement(int pos) {
		Element e = getCharacterElement(pos);
		for (; !matchNameAttribute(e, HTML.Tag.UL) && e != null; e = e.getParentElement()) {}
		return e;
	}		
	
	public Element getOrderedListElement(int pos) {
		Element e = getCharacterElement(pos);
		for (; !matchNameAttribute(e, HTML.Tag.OL) && e != null; e = e.getParentElement()) {}
		return e;
	}	
	
	public Element getOrderedListItemElement(int pos) {
		Element e = getCharacterElement(pos);
		for (; !matchNameAttribute(e, HTML.Tag.LI) && e != null; e = e.getParentElement()) {}
		return e;
	}	
	
	public Element getUnorderedListItemElement(int pos) {
		Element e = getCharacterElement(pos);
		for (; !matchNameAttribute(e, HTML.Tag.LI) && e != null; e = e.getParentElement()) {}
		return e;
	}
	
	
	/**
	 * Compares the NameAttribute by identity with a standard HTML.Tag constant, so UnknownTag
	 * names such as custom tags or the inline li markers never match. A null element gives false,
	 * which the walkers depend on.
	 */
	public boolean matchNameAttribute(Element elem, HTML.Tag tag) {
		if (elem == null) {
			return false;
		}
		AttributeSet attr = elem.getAttributes();
		Object o = attr.getAttribute(StyleConstants.NameAttribute);
		if(o instanceof HTML.Tag) {
			HTML.Tag name = (HTML.Tag) o;
			if (name == tag) {
				return true;
			} 
		}
		return false;
	}			
	
	public Element createLeafElement(Element parent, AttributeSet a, int startOffset, int endOffset) {
		return super.createLeafElement(parent, a, startOffset, endOffset);
	}
		
    /**
     * Parses html with Swing's own HTMLReader, not EditorHTMLReader, so the custom tag actions and
     * the counter do not apply; flush hands the buffered element specs to the document. A null
     * string, or a document without a parser, does nothing.
     */
    public void insertHTMLAtPosition(String html, int offset) throws BadLocationException, IOException {
		if (html != null) {			
			HTMLEditorKit.Parser parser = getParser();
			if (parser != null) {
				HTMLReader reader = new HTMLReader(offset);
				parser.parse(new StringReader(html), reader, true);
				reader.flush();
			}
        }					
	}
	
	/**
	 * Inserts html at offset so that the result nests under parent. The reader closes elements
	 * from the leaf before offset up to their common ancestor and then opens the path down toward
	 * parent.
	 */
	public void insertHTMLInternally(Element parent, int offset, String html, boolean wantsTrailingNewline) throws BadLocationException, IOException {
		if (parent == null || html == null) {
			return;
		}
		HTMLEditorKit.Parser parser = getParser();
		if (parser != null) {
		  // The leaf just before offset, or the leaf at 0 when offset is 0, anchors the
		  // calculation.
		  int lastOffset = Math.max(0, offset - 1);
		  Element charElement = getCharacterElement(lastOffset);
		  Element commonParent = parent;
		  int pop = 0;
		  int push = 0;
		  // Worked case: parent is a paragraph starting at 20 and offset is 20. lastOffset 19 lies
		  // in the previous paragraph, so the climb reaches body, which starts earlier, with push
		  // 1. Counting up from the leaf at 19 through its paragraph to body gives pop 2, and the
		  // reader receives pop - 1 = 1.
		  if (parent.getStartOffset() > lastOffset) {
		    // find the highest child of the parent that contains
		    // charElement as a leaf.
		    while ((commonParent != null) &&
			   (commonParent.getStartOffset() > lastOffset)) {
			  commonParent = commonParent.getParentElement();
			  push++;
		    }
		    if (commonParent == null) {
			  // couldn't find a common root
			  throw new BadLocationException("No common parent",
							 offset);
		    }
		  }
		  // how many pops we will need in the reader to generate
		  // end tags for elements that need closing.
		  for (; (charElement != null) && (charElement != commonParent); 
				   charElement = charElement.getParentElement()) {
		    pop++;
		  }
		  // charElement is non-null here only when the climb from the leaf reached commonParent;
		  // otherwise nothing is parsed.
		  if (charElement != null) {
				// This again uses the plain HTMLReader, not EditorHTMLReader.
				HTMLReader reader = new HTMLReader(offset, (pop - 1), push, null);
				// Clear the reader's private insertAfterImplied flag.
				try {
					// If the field is missing, or cannot be opened on the running JDK, the
					// exception is printed and parsing goes ahead with the reader as constructed.
					Field f = reader.getClass().getDeclaredField("insertAfterImplied");
					f.setAccessible(true);
					f.set(reader, new Boolean(false));
				} catch (Exception exc) {
						exc.printStackTrace();
				}
				parser.parse(new StringReader(html), reader, true);
				reader.flush();
		  }
		}	
	}
	
	public Content getDocumentContent() {
		return getContent();
	}
	
	/**
	 * Calls AbstractDocument's removal directly, skipping the comment, script and table
	 * adjustments of remove below.
	 */
	void internalremove(int offset, int length) throws BadLocationException {
		 super.remove(offset, length);
	}
	
	/**
	 * Attribute key for the sequence numbers stored by the span, anchor and custom inline actions.
	 * Being an Object, it matches no string key.
	 */
	public static final Object obnotiaInternalEmbeddedTagsCount = new Object();

	/**
	 * Shared by every EditorHTMLReader of this document and never reset here, so numbering
	 * continues across successive parses.
	 */
	int embeddedTagsCount = 0;		
	/**
	*	Overrides <code>AbstractDocument.remove()</code>. The <code>offset</code> and
	*	<code>length</code> are adjusted for comments, scripts, unknown tags and
	*	selected table cells.
	*/	
	public void remove(int offset, int length) throws BadLocationException {
		AbstractElement currElement = null;
		try {
			// With preserveComments on, a removal that starts in a comment, script or unknown-tag
			// leaf is moved off that leaf. With delKeyUsed it moves to the leaf's end, otherwise
			// to its start, one position further when already there, and is retried with the same
			// length. For a comment leaf from 10 to 11 and remove(10, 1), the start equals offset,
			// so remove(9, 1) runs. Out-of-range requests and any Throwable end the call with
			// nothing removed.
			if (HTMLEditor.preserveComments) {
				try {
					currElement = (AbstractElement)getCharacterElement(offset);
					if (offset == -1) {
						return;
					}
					if (offset > getLength() || offset + length > getLength()) {
						return;
					}					
					if (matchNameAttribute(currElement, HTML.Tag.COMMENT) || 
								matchNameAttribute(currElement, HTML.Tag.SCRIPT) ||
									(currElement.getAttributes().getAttribute(StyleConstants.NameAttribute) instanceof HTML.UnknownTag)) {
						int newOffset = offset;
						if (HTMLEditor.delKeyUsed) {
							newOffset = currElement.getEndOffset();
							if (newOffset == offset) {
								newOffset++;
							}
						} else {
							newOffset = currElement.getStartOffset();
							if (newOffset == offset) {
								newOffset--;
							}
						}
						remove(newOffset, length);				
						return;
					}
				} catch (Throwable thr) {
					return;
				}		
			}
			
			// While cells are being merged, the range is ignored and the selected cells are
			// removed instead.
			if (HTMLEditor.mergingCells) {
				removeSelectedTableCells();
				return;
			}
			// With cells selected, a range touching no table is removed normally, and a range
			// whose end alone lies in a table is ignored.
			if (!HTMLEditor.selectedCells.isEmpty()) {
				BranchElement allTableElement = (BranchElement)getTableElement(offset);
				if (allTableElement == null && (BranchElement)getTableElement(offset + length) == null) {
					super.remove(offset, length);
					return;
				} else if (allTableElement == null && (BranchElement)getTableElement(offset + length) != null) {	
					return;
				}
				// The row span grows to cover the rows of every selected cell. getIndex gives -1
				// for a row that is not a direct child of the table, and a -1 index is replaced by
				// the next selected cell's row.
				Element startRowElement = getTableRowElement(offset);
				Element endRowElement = getTableRowElement(offset + length);
				int lowestIndex = allTableElement.getIndex((TreeNode)startRowElement);
				int highestIndex = allTableElement.getIndex((TreeNode)endRowElement);
				for (int i = HTMLEditor.selectedCells.size() - 1; i >= 0; i--) {
					Element currentRowElement = ((Element)HTMLEditor.selectedCells.elementAt(i)).getParentElement();
					int currentRowIndex = allTableElement.getIndex((TreeNode)currentRowElement);
					if (currentRowIndex < lowestIndex || lowestIndex == -1) {
						lowestIndex = currentRowIndex;
						startRowElement = currentRowElement;
					} 
					if (currentRowIndex > highestIndex || highestIndex == -1) {
						highestIndex = currentRowIndex;
						endRowElement = currentRowElement;
					}
				}
				// Within one row, the whole row is removed only when every cell in it is selected.
				// A three-cell row with three cells selected loses the row; with two selected,
				// nothing is removed.
				if (startRowElement == endRowElement && startRowElement != null) {
					try {
						int newOffset = startRowElement.getStartOffset();
						int endOffset = startRowElement.getEndOffset();
						int newLenght = endOffset - newOffset;
						int selCellsNum = HTMLEditor.selectedCells.size();
						if (selCellsNum == ((BranchElement)startRowElement).getElementCount()) {
							super.remove(newOffset, newLenght);
							return;
						}
						return;
					} catch (Exception exc) {
						exc.printStackTrace();
						return;
					}
				} else if (startRowElement != endRowElement && startRowElement != null && endRowElement != null) {
					try {
						BranchElement tableElement = (BranchElement)getTableElement(offset);
						int startRowIndex = tableElement.getIndex((TreeNode)startRowElement);
						int endRowIndex = tableElement.getIndex((TreeNode)endRowElement);
						int allCellsForRows = 0;
						for (int i = startRowIndex; i <= endRowIndex; i++) {
							BranchElement currentRowElement = (BranchElement)tableElement.getElement(i);
							allCellsForRows += currentRowElement.getElementCount();
						}
						int selCellsNum = HTMLEditor.selectedCells.size();
						// Across rows, the rows from start to end are removed together only when
						// the selection count equals the number of cells they hold; otherwise this
						// branch removes nothing.
						if (allCellsForRows == selCellsNum) {
							int newOffset = startRowElement.getStartOffset();
							int newLenght = endRowElement.getEndOffset() - newOffset;
							super.remove(newOffset, newLenght);
							return;
						}
						boolean sameColumn = true;
						int firstCellIndex = -1;
						for (int i = selCellsNum - 1; i >= 0; i--) {
							Element currentCell = ((Element)HTMLEditor.selectedCells.elementAt(i));
							BranchElement currentRowElement = (BranchElement)currentCell.getParentElement();
							int currCellIndex = currentRowElement.getIndex((TreeNode)currentCell);
							if (firstCellIndex == -1) {
								firstCellIndex = currCellIndex;
							} else if (firstCellIndex != currCellIndex){
								sameColumn = false;
								return;
							}
						}	
						return;
					} catch (Exception exc) {
						return;
					}
				}
				
			}
			// With no cells selected, a removal ending exactly at a cell's start or end offset is
			// not carried out. An image at offset is replaced by a non-breaking space; otherwise a
			// space is inserted after offset, unless the first character in the range is a
			// newline. For example, with a cell from 30 to 36, remove(35, 1) ends at 36, so a
			// space goes in at 36 instead.
			AbstractElement cellElement = (AbstractElement)getTableCellElement(offset);
			if (cellElement != null) {
				int cellElementEndOffset = cellElement.getEndOffset();
				int cellElementStartOffset = cellElement.getStartOffset();
				int endRemovePosition = offset + length;
				if (cellElementEndOffset == endRemovePosition || cellElementStartOffset == endRemovePosition) {
					Element currentElement = getCharacterElement(offset);
					if (matchNameAttribute(currentElement, HTML.Tag.IMG)) {
						try {
							setOuterHTML(currentElement, "&nbsp;");
						} catch (Exception exc) {
							exc.printStackTrace();
						}
					} else {
						try {
							if (getContent().getString(offset, length).charAt(0) != '\n')
								insertString(offset + 1, " ", null);
						} catch (Throwable exc) {
							exc.printStackTrace();
						}
					}
					return;
				} 
			}
		} catch (Throwable thr) {
		
		}
		// Reached when no branch returned, including after any Throwable in the adjustments above.
		super.remove(offset, length);		
	}
	
	/**
	*	Removes the cells in <code>HTMLEditor.selectedCells</code> from their rows,
	*	dropping rows that become empty and the whole table when all its rows go.
	*/	
	public void removeSelectedTableCells() {
		// Holds the write lock through the element removals; every exit releases it and empties
		// selectedCells.
		lock();		
		Hashtable rowsToCells = new Hashtable();
		Vector rowsToBeRemoved = new Vector();
		int selCellsNum = HTMLEditor.selectedCells.size();
		BranchElement currentRowElement;
		int removedChildCount = 0;
		BranchElement tableElement = null;
		Element currentCell;
		// Counts the selected cells in each row. The table is taken from the first cell's row, so
		// all selected cells are expected to be in one table.
		for (int i = selCellsNum - 1; i >= 0; i--) {
			currentCell = ((Element)HTMLEditor.selectedCells.elementAt(i));
			currentRowElement = (BranchElement)currentCell.getParentElement();
			if (tableElement == null) {
				tableElement = (BranchElement)currentRowElement.getParentElement();
			}
			Integer cellNum = (Integer)rowsToCells.get(currentRowElement);
			if (cellNum == null) {
				cellNum = new Integer(1);
			}
			else {
				cellNum = new Integer(cellNum.intValue() + 1);
			} 
			rowsToCells.put(currentRowElement, cellNum);
			int offset = currentCell.getStartOffset();
			int changeLength = currentCell.getEndOffset() - currentCell.getStartOffset();
		}
		for (Enumeration rowsEnum = rowsToCells.keys(); rowsEnum.hasMoreElements();) {
			currentRowElement = ((BranchElement)rowsEnum.nextElement());
			removedChildCount = ((Integer)rowsToCells.get(currentRowElement)).intValue();
			int oldChildCount = currentRowElement.getElementCount();
			int newChildrenArrayLength = oldChildCount - removedChildCount;
			// A row that keeps at least one cell loses only its selected cells, scanned from the
			// last index down so that removals do not shift the cells still to visit. A row losing
			// all its cells is queued whole.
			if (newChildrenArrayLength > 0) {
				// removeElement takes each cell's text out with it and fires the event that the
				// views and undo follow.
				for (int i = oldChildCount - 1; i >= 0; i--) {
					Element currentChild = currentRowElement.getElement(i);
					if (HTMLEditor.selectedCells.contains(currentChild)) {
						removeElement(currentChild);
					}
				}
			} else {
				rowsToBeRemoved.addElement(currentRowElement);
			}			
		}
		// When every row is queued, the table is removed as one range after the lock is released.
		// If that throws, the table is replaced by an empty paragraph holding a non-breaking
		// space.
		if (tableElement != null && rowsToBeRemoved.size() == tableElement.getChildCount()) {
			try {
				unlock();
				super.remove(tableElement.getStartOffset(), tableElement.getEndOffset() - tableElement.getStartOffset());
				HTMLEditor.selectedCells.removeAllElements();
				return;
			} catch (Throwable exc) {
				HTMLEditor.selectedCells.removeAllElements();
				try {
					setOuterHTML(tableElement,"<p>&nbsp;</p>"); 
				} catch (Exception except) {}
				unlock();
				return;
			}
		}
		// Queued rows are removed from the highest index down, for the same reason as the cells.
		if (rowsToBeRemoved.size() > 0) {
			int oldTableChildCount = tableElement.getElementCount();
			for (int i = oldTableChildCount - 1; i >= 0; i--) {
				Element currentRowChild = tableElement.getElement(i);
				if (rowsToBeRemoved.contains(currentRowChild)) {
					removeElement(currentRowChild);
				}	
			}
		}
		HTMLEditor.selectedCells.removeAllElements();
		unlock();
	}
	
	/**
	 * These lock wrappers swallow any exception from the underlying call, such as
	 * AbstractDocument's IllegalStateException when a write is attempted during change
	 * notification. Callers therefore cannot tell whether the lock was taken, and lock and unlock
	 * must still be paired.
	 */
	public void read_lock() {
		try {
			readLock();
		} catch (Exception exc) {
		}
	}
	
	public void read_unlock() {
		try {
			readUnlock();
		} catch (Exception exc) {
		}
	}	
	
	public void lock() {
		try {
			writeLock();
		} catch (Exception exc) {
		}
	}
	
	public void unlock() {
		try {
			writeUnlock();
		} catch (Exception exc) {

		}
	}
	
	/**
	*	Overrides <code>AbstractDocument.getText()</code> to ignore negative
	*	<code>length</code> values and to swallow any errors.
	*/		
	public void getText(int offset, int length, Segment txt) {
		try {
			// On a negative length or any error, txt keeps whatever it held before the call.
			if (length < 0) {
				return;
			}
			super.getText(offset, length, txt);
		} catch (Throwable thrown) {
		}	
	}	
	 
	 
}
