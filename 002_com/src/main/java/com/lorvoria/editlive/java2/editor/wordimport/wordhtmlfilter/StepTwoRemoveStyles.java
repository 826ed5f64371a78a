/*
 * Second pass that strips styles. Compared with StepTwoFilterStyles, it removes whole <style>
 * elements, removes stylesheet links, uses the must-keep-list style attribute rule, and adds 'c'
 * to charMap for the class attribute rule. The other letters and '<' are dispatched the same way.
 */
package com.lorvoria.editlive.java2.editor.wordimport.wordhtmlfilter;

/**
 * Removing w: words, removing styles.
 */
public class StepTwoRemoveStyles implements ReplacementRuleSet {
	static RemoveWordNamespaceTag ruleRemoveWordNamespaceTags = new RemoveWordNamespaceTag();
	static RemoveStyleElement ruleRemoveStyleElements = new RemoveStyleElement();
	/**
	 * true puts "stylesheet" in the list of removed rel values as well.
	 */
	static RemoveLink ruleRemoveLink = new RemoveLink(true);
	static RemoveBadNamespaceAttribute ruleRemoveBadNamespaceAttribute = new RemoveBadNamespaceAttribute();
	/**
	 * Declared with the base type, so the switch calls it the same way as in StepTwoFilterStyles.
	 */
	static ModifyStyleAttribute ruleModifyStyleAttribute = new ModifyStyleAttributeOnlyUsingMustKeepList();
	static RemoveAttributeByName ruleRemoveClassAttribute = new RemoveAttributeByName("class");
	static RemoveAttributeByName ruleRemoveLang = new RemoveAttributeByName("lang");

	private static final CharMap ACTIVE_CHARS = new CharMap("<lscovwxp");

	public boolean TryAllRules(ReadBuffer in, WriteBuffer out, char firstChar) {
		switch (firstChar) {
			case 'o':
			case 'v':
			case 'w':
			case 'x':
			case 'p':
				// Remove invalid namespace (word) 'o:xxx=' attributes
				return ruleRemoveBadNamespaceAttribute.Replace(in, out);
			case 'l':
				return ruleRemoveLang.Replace(in, out);
			case 's':
				return ruleModifyStyleAttribute.Replace(in, out);
			case '<':
				// remove <xx:yyy></xx:yyy>,
				if (ruleRemoveWordNamespaceTags.Replace(in, out)) return true;
				in.cursor = in.curPos;
				if (ruleRemoveStyleElements.Replace(in, out)) return true;
				// Reset for the next rule, since a failed rule may have moved the cursor.
				in.cursor = in.curPos;
				// Remove links to xml stuff
				if (ruleRemoveLink.Replace(in, out)) return true;
				in.cursor = in.curPos;
				return false;
			case 'c':
				return ruleRemoveClassAttribute.Replace(in, out);
		}
		return false;
	}

	public boolean[] charMap() {
		return ACTIVE_CHARS.map;
	}
}
