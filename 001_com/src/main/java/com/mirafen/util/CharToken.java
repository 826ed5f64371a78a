package com.mirafen.util;

//
// A character that carries with it a weighted value
// This is used to represent a token 
// with a value that can be compared against 
// an input stream which is also being weighted.
//
// The weight used here is the format
// parse weight, this charcter 
// weighting characters according to 
// the context of format parsing.
// What this means primarily is that 
// the difference between mm and MM
// is eliminated.
//
public final class CharToken {
	public final char m_ch;
	public final short m_nWeight;
	
	public CharToken(final ThreadLocale threadLocale, final char c){
		this (CollationWeightTable.getWeightTable(threadLocale), c);
	}
	public CharToken(final ThreadLocale threadLocale, final int locale, final char c){
		this (CollationWeightTable.getWeightTable(threadLocale, locale), c);
	}
	
	public CharToken(final CollationWeightTable collationWeight, final char c){
		m_ch = c;
		// The weight is computed once here and then kept for the token's lifetime, so a later
		// change to the weight table has no effect on tokens that already exist.
		m_nWeight = collationWeight.getParseWeight(c);
	}
	public CharToken(final CollationWeightTable collationWeight, final String s, int i){
		this (collationWeight, s.charAt(i));
	}
	/**
	 * Equality compares only the parse weight, never the raw character, so any two characters with
	 * the same weight, such as 'm' and 'M', are equal. Passing an object that is not a CharToken
	 * throws ClassCastException.
	 */
	@Override
	public boolean equals(final Object o_){
		return m_nWeight == ((CharToken) o_).m_nWeight;
	}
	public boolean equals(final CharToken ct_){
		return m_nWeight == ct_.m_nWeight;
	}
}
