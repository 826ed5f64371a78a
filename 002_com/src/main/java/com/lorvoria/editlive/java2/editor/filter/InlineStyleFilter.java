/*
 * Converts CSS rules into inline style attributes on HTML markup. filter hands the stylesheet text
 * to ECSSParser, whose events go to the inner Callback; Callback groups selectors with their
 * declarations into Rule objects. getRules then splits multi-selector rules into one rule per
 * selector and puts class-bearing selectors first, so class attributes are turned into style
 * attributes before plain tag rules prepend to those styles. The Callback is created once per
 * filter object, so rules from earlier filter calls stay in its list.
 */
package com.lorvoria.editlive.java2.editor.filter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.css.ECSSParser;

import java.io.StringReader;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InlineStyleFilter {

	private static final Log log = LogFactory.getLog("com.lorvoria.editlive.java2.editor.LorvoriaStyleSheet");

	private Callback _cb;
	/**
	 * When false, Rule.addSelector lowercases selectors.
	 */
	boolean _outputXHTML;
	
	public InlineStyleFilter(boolean outputXHTML){
		_outputXHTML = outputXHTML;
		_cb = new Callback();
	}
	Callback getCallback(){
		return _cb;
	}
	/**
	 * Returns html with every parsed rule applied in getRules order; if parsing or rewriting
	 * throws, the error is logged and the html as rewritten up to that point is returned.
	 */
	public String filter(String styles, String html){
		try {
			ECSSParser parser = new ECSSParser();
			parser.parse(new StringReader(styles), getCallback(), false);
			LinkedList rules = getCallback().getRules();
			Iterator ruleIterator = rules.iterator();
			while(ruleIterator.hasNext()){
				Rule rule = (Rule)ruleIterator.next();
				Iterator selectors = rule.getSelectors().iterator();
				while(selectors.hasNext()){
					String selector = (String)selectors.next();
					if (selector.startsWith("."))
					{
						// replace the class attribute with the inline style
						String sClass = selector.substring(1);
						Pattern p = Pattern.compile("class=\"" + sClass + "\"");
						Matcher m = p.matcher(html);
						if (m.find()){
							html = m.replaceAll("style=\"" + rule.getRule() + "\"");
						}
					}
					else if (selector.indexOf('.') > 0)
					{
						// tag.class selector: only replace the class on matching tags
						String sTag = selector.substring(0, selector.indexOf('.'));
						String sClass = selector.substring(selector.indexOf('.') + 1);
						StringBuffer sb = new StringBuffer();
						// The space after the tag name keeps longer tag names from matching, so
						// "p" does not match "<pre ...>".
						Pattern p = Pattern.compile("<" + sTag + " [^>]*class=\"" + sClass + "\"[^>]*>");
						Matcher m = p.matcher(html);
						Pattern p2 = Pattern.compile("class=\"" + sClass + "\"");
						String s;
						while (m.find())
						{
							// Only the class attribute inside the matched start tag is replaced,
							// leaving the other attributes of that tag as they were.
							Matcher m2 = p2.matcher(m.group());
							s = m2.replaceFirst("style=\"" + rule.getRule() + "\"");
							m.appendReplacement(sb, s);
						}
						m.appendTail(sb);
						html = sb.toString();
					}
					else
					{
						String sTag = selector;
						StringBuffer sb = new StringBuffer();
						Pattern p = Pattern.compile("<" + sTag + " [^>]*>");
						Matcher m = p.matcher(html);
						String s;
						while (m.find())
						{
							// A plain tag selector merges into any existing style, including one
							// written earlier by a class rule.
							if (m.group().indexOf("style=") > 0)
							{
								// prepend the rule to the existing style attribute
								s = m.group();
								int index = 0;
								index = s.indexOf("style=") + "style=".length();
								// Skipping the opening quote puts the rule inside it: with rule
								// "color: red; ", <p style="x"> becomes <p style="color: red; x">.
								if(s.charAt(index) == '"' || s.charAt(index) == '\'') index++;
								if(index > -1){
									s = s.substring(0, index) + rule.getRule() + s.substring(index);
									m.appendReplacement(sb, s);
								}
							}
							else
							{
								s = m.group();
								// Cuts at the first '>' and closes the tag again with the new
								// style attribute.
								s = s.substring(0, s.indexOf('>')) + " style=\"" + rule.getRule() + "\">";
								m.appendReplacement(sb, s);
							}
						}
						m.appendTail(sb);
						html = sb.toString();

						// tags without any attributes
						p = Pattern.compile("<" + sTag + ">");
						m = p.matcher(html);
						if (m.find()){
							html = m.replaceAll("<" + sTag + " style=\"" + rule.getRule() + "\">");
						}
					}
				}
			}
		} catch (Exception e) {
			log.error("Unable to parse styles for inline filtering.", e);
		}
		return html;
	}

	class Rule {
		private LinkedList _selectors;
		String _rule = "";

		Rule(){
			_selectors = new LinkedList();
		}

		Rule(String name){
			this();
			addSelector(name);
		}
		LinkedList getSelectors(){
			return _selectors;
		}
		String getRule(){
			return _rule;
		}
		void addSelector(String selector){
			if (!_outputXHTML)
				_selectors.add(selector.toLowerCase());
			else
				_selectors.add(selector);
		}
		void addRule(String rule){
			// Declarations accumulate: color then red, then margin then 0, gives "color: red;
			// margin: 0; ".
			_rule = _rule + rule + "; ";
		}
		void setRule(String rule){
			_rule = rule;
		}
		
	}

	class Callback implements ECSSParser.CSSParserCallback {

		LinkedList _rules;
		Rule _rule;

		Callback(){
			_rules = new LinkedList();
			_rule = new Rule();
		}
		public void handleImport(String importString) {
			//no-op
		}
		/**
		 * Selectors arriving before any declaration join the current rule, so "h1, h2 {...}"
		 * yields one rule with two selectors; once the current rule has declarations, the next
		 * selector starts a new rule.
		 */
		public void handleSelector(String selector) {
			
			// Keeps only the text before the first comma, dropping the list separator.
			if (selector.endsWith(","))
				selector = selector.substring(0,selector.indexOf(','));
			if (_rule.getRule() != ""){ // create new rule
				_rule = new Rule(selector);
				_rules.add(_rule);
			} else {
				if (_rules.isEmpty()) // create first rule
					_rules.add(_rule);
				_rule.addSelector(selector);
			}
		}
		public void startRule() {
			//no-op
		}
		String cssProp = "";
		/**
		 * Holds the property name until its value arrives in handleValue.
		 */
		public void handleProperty(String property) {
			cssProp = property;
		}
		public void handleValue(String value) {
			_rule.addRule(cssProp + ": " + value);
		}
		public void endRule() {
			//no-op
		}
		/**
		 * Builds a new list each call; addFirst reverses the order among dotted selectors, so
		 * rules .a, p, .b come back as .b, .a, p.
		 */
		public LinkedList getRules(){
			LinkedList returnList = new LinkedList();
			Iterator iRule = _rules.iterator();
			while(iRule.hasNext()){
				Rule parentRule = (Rule)iRule.next();
				if (parentRule.getSelectors().size() == 1){
					if (((String)parentRule.getSelectors().getFirst()).indexOf('.') > -1) // put this into the front
						returnList.addFirst(parentRule);
					else // put into the back
						returnList.addLast(parentRule);
				} else {
					//there are multiple selectors of the same rule
					Iterator iSelectors = parentRule.getSelectors().iterator();
					while(iSelectors.hasNext()){
						Rule rule = new Rule((String)iSelectors.next());
						// Each split-out rule shares the parent's declaration text.
						rule.setRule(parentRule.getRule());
						if (((String)rule.getSelectors().getFirst()).indexOf('.') > -1) // put this into the front
							returnList.addFirst(rule);
						else // put into the back
							returnList.addLast(rule);
					}
				}
			}
			return returnList;
		}
	}
}
