package com.lorvoria.editlive.java2.editor.filter;

import com.lorvoria.editlive.common.DocumentInfo;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.parser.ETag;
import com.lorvoria.editlive.java2.editor.styles.TagStyleTypes;
import org.w3c.tidy.Dict;
import org.w3c.tidy.Node;
import com.lorvoria.tidy.NodeUtils;
import org.w3c.tidy.ParserImpl;
import com.lorvoria.tidy.TagTable;
import com.lorvoria.tidy.Tidy;

import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.text.html.HTML;

public class InsertHTMLFilter {

	private DocumentInfo _info;
	String _firstTagName;
	private String _parentRequired;
	private String _filteredContent;
	Tidy _tidy;
	private XMLConfig _config;
	
	public InsertHTMLFilter(DocumentInfo info, XMLConfig config){
		_info = info;
		_config = config;
		
		_tidy = new Tidy();
		new Filter().setDefaultFilterProperties(_tidy, _info, _config, null);
		_tidy.setWrapCustomTagsInP(true);
		_tidy.setFilteringHtmlFragment(true);
	}
	
	public void parse(String html, Collection parentTags){
		// Wrapping in body lets Tidy treat the fragment as body content, so the first real node
		// sits below body.
		html = "<body>" + html + "</body>";
		
		Node node = parseContent(html);
		Node ourContent = NodeUtils.findFirstRealNode(node);
		
		// If the first node's parent has a following sibling, the content is split over several
		// nodes, so the parent is taken to hold all of it.
		if (ourContent != null && NodeUtils.hasNext(NodeUtils.getParent(ourContent)))
			ourContent = NodeUtils.getParent(ourContent); // don't grab any hanging p-implied nodes
		
		// Nothing parsed, so a paragraph is required and the unwrapped body-tagged input is
		// returned as the filtered content.
		if (ourContent == null){
			_parentRequired = "p";
			_firstTagName = null;
			_filteredContent = html;
			return;
		}
		
		Node parent = NodeUtils.getParent(ourContent);
		String parentTag = NodeUtils.getTagName(parent);
		
		//1. Go UP tree until the parent has no parent or its tag is inside of parentTags collection
		while(!parentTags.contains(parentTag) && NodeUtils.getParent(parent) != null){
			//and walk UP if not contained
			if (parentTag.equals("p")){
				//check to see if we have a matching p tag
				String paragraphParent = findMatchingParagraphParentTag(parentTags);
				if (paragraphParent != null){
					parentTag = paragraphParent;
					break;
				}
			}
			// get more information for what is needed
			ourContent = parent;
			
			//  and go up one
			parent = NodeUtils.getParent(parent);
			parentTag = NodeUtils.getTagName(parent);
		}
		
		
		_firstTagName = NodeUtils.getTagName(ourContent);
		
		// if the parent tag is "body" and the content is a list that can
		// be inserted, use the list as the parent and extract out whatever
		// is inside. Otherwise use the first block tag of the parent tags.
		if (parentTag.equals("body")){
			// A top-level list the caller allows becomes the parent itself, and its first child,
			// normally li, becomes the first tag.
			if ((_firstTagName != null) && ((_firstTagName.equals("ol") || _firstTagName.equals("ul")) && parentTags.contains(_firstTagName))){
				parentTag = _firstTagName;
				
				// strip out the first tag
				ourContent = NodeUtils.getFirstChild(ourContent);
				_firstTagName = NodeUtils.getTagName(ourContent);

			} else {
				// Otherwise the first allowed tag that Tidy parses as a block is used; if none is
				// found the parent stays body.
				Iterator i = parentTags.iterator();
				for ( ; i.hasNext() ;){
					String name = (String)i.next();
					Dict tagDef = TagTable.getDefaultTagTable().lookup(name);
					if (tagDef != null && tagDef.getParser() == ParserImpl.BLOCK){
						parentTag = tagDef.getName();
						break;
					}
				}
			}
		}
		
		_parentRequired = parentTag;

		// check to see if we are inserting into a paragraph ---- and any
		// additional checking if the first tag is a custom e-tag
		if (!insertingIntoParagraph() && needsParagraph()){
			// find what we need (if needed)
			String paragraphParent = findMatchingParagraphParentTag(parentTags);
			if (paragraphParent != null)
				_parentRequired = paragraphParent;
		}
	}
	
	private boolean insertingIntoParagraph(){
		HTML.Tag parentET = ETag.getDeclaredETag(_parentRequired);
		// Element type 0 from TagStyleTypes is what marks the parent as a paragraph-type element.
		return TagStyleTypes.getElementType(parentET) == 0;
	}
	
	boolean needsParagraph(){
		// With no first tag name, the content is treated as text that needs a paragraph.
		if (_firstTagName == null)
			return true;

		HTML.Tag firstTag = ETag.getDeclaredETag(_firstTagName);

		return eTagNeedsParagraph(firstTag) || isInlineTag(firstTag);
	}
	
	/**
	 * Reports if the tag is an inline tag that needs to be included
	 * in a paragraph.
	 */
	private boolean isInlineTag(HTML.Tag firstTag) {
		return (!firstTag.isBlock() &&
				(firstTag != HTML.Tag.HR) &&
				(firstTag != HTML.Tag.FORM) &&
				(firstTag != HTML.Tag.ADDRESS));      
	}

	/**
	 * Reports if the tag is a non-block e-tag, which needs to be
	 * inside a paragraph.
	 */
	boolean eTagNeedsParagraph(HTML.Tag tag){
		boolean etagNeedsParagraph = tag != null &&
          tag instanceof ETag &&
          !((ETag)tag).isBlock();
    
    return etagNeedsParagraph;
	}

	private String findMatchingParagraphParentTag(Collection parentTags) {
		// each array item is a possibility for paragraphs
		String[] paragraphTags = { "p", "p-implied", "h1", "h2", "h3", "h4", "h5", "h6" };

		for (int i=0; i< paragraphTags.length; i++){
			if (parentTags.contains(paragraphTags[i])){
				return paragraphTags[i];
			}
		}
		return null;
	}

	private Node parseContent(String html){
		Reader in = new StringReader(html);
		StringWriter out = new StringWriter(html.length());
		Node node = _tidy.parse(in, out, _info.getCustomTagController().getCustomTags());
		// Tidy's printed output is kept as the filtered content, while the returned tree is used
		// only to decide the parent and first tag.
		_filteredContent = out.toString();
		return node;
	}
	public String getFirstTagName() {
		return _firstTagName;
	}
	public String getParentRequired() {
		return _parentRequired;
	}
	public String getFilteredContent() {
		return _filteredContent;
	}
}
