/*
 * Second pass that keeps styles but filters them: charMap marks '<', 'l', 's' and the namespace
 * letters o, v, w, x and p. Each letter goes to one attribute rule, while '<' tries namespaced
 * Word tags, then style element changes, then Word link removal.
 */
package com.lorvoria.editlive.java2.editor.wordimport.wordhtmlfilter;

/** 
 * Removing w: words, using CSS.
 * 
 */
public class StepTwoFilterStyles implements ReplacementRuleSet {
	static RemoveWordNamespaceTag ruleRemoveWordNamespaceTags = new RemoveWordNamespaceTag();
	static ModifyStyleElement ruleModifyStyleElement = new ModifyStyleElement();
	/**
	 * false keeps "stylesheet" links, so only the Word data links are dropped.
	 */
	static RemoveLink ruleRemoveLink = new RemoveLink(false);
	static RemoveBadNamespaceAttribute ruleRemoveBadNamespaceAttribute = new RemoveBadNamespaceAttribute();
	static ModifyStyleAttribute ruleModifyStyleAttribute = new ModifyStyleAttribute();
	static RemoveAttributeByName ruleRemoveLang = new RemoveAttributeByName("lang");

	/**
	 * o, v, w, x and p are the same prefixes that RemoveWordNamespaceTag accepts.
	 */
	private static final CharMap ACTIVE_CHARS = new CharMap("<lsovwxp");

	public boolean TryAllRules(ReadBuffer in, WriteBuffer out, char firstChar) {
		switch (firstChar) {
			case 'o':
			case 'v':
			case 'w':
			case 'x':
			case 'p':
				// Remove invalid namespace (word)  'o:xxx=' attributes
				return ruleRemoveBadNamespaceAttribute.Replace(in, out);
			case 's':
				return ruleModifyStyleAttribute.Replace(in, out);
			case 'l':
				return ruleRemoveLang.Replace(in, out);
			case '<':
				// remove <xx:yyy></xx:yyy>
				if (ruleRemoveWordNamespaceTags.Replace(in, out)) return true;
				in.cursor = in.curPos;
				// Replace <style> ..
				if (ruleModifyStyleElement.Replace(in, out)) return true;
				in.cursor = in.curPos;
				// Remove links to xml stuff
				if (ruleRemoveLink.Replace(in, out)) return true;
				// After the last reset, control falls out of the switch and returns false.
				in.cursor = in.curPos;
		}
		return false;
	}

	public boolean[] charMap() {
		return ACTIVE_CHARS.map;
	}
}
