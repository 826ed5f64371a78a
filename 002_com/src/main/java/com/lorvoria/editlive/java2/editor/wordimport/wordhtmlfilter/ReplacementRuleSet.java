package com.lorvoria.editlive.java2.editor.wordimport.wordhtmlfilter;

/**
 * Interface to a collection of replacement rules.
 * 
 */
public interface ReplacementRuleSet
{
	/**
	 * Entries that are true mark the characters that may start a rule. TryAllRules is called only
	 * for those characters.
	 */
	public boolean[] charMap();
	
	public boolean TryAllRules(ReadBuffer in, WriteBuffer out, char firstChar);
}
