package com.zalvorio.ClientServer.Utilities;

import java.text.ParseException;

import javax.swing.text.MaskFormatter;

public class WildcardMaskFormatter extends MaskFormatter {
	private String origmask;
	
	public WildcardMaskFormatter(String mask) throws java.text.ParseException {
		origmask = mask;
		// The formatter lets any character through at each position, and the real class checks are
		// done by edit against the original mask, so a '?' typed by the user can stand in for any
		// class.
		String openmask = 
			origmask.replace('U', '*').replace('L', '*').replace('A', '*').replace('?', '*').replace('#','*');
		setMask(openmask);
	}
	
	public String valueToString(Object value) throws java.text.ParseException {
		return super.valueToString(value);
	}

	public Object stringToValue(String value) throws java.text.ParseException {
		if (!edit(value))
			throw new java.text.ParseException("Invalid against mask", 0);
		
		return super.stringToValue(value);
	}

	private boolean edit(String masked) {
		if (origmask == null)
			return false;
		
		for (int i=0; i<origmask.length(); i++) {
			// A value shorter than the mask fails; characters past the mask length are not
			// checked.
			if (i >= masked.length())
				return false;
			
			char c = masked.charAt(i);   // character of the edited value at current position
			char m = origmask.charAt(i);  // mask character at current position
			
			// if the edited character is a wildcard and the mask at that position is a wildcard then it is valid
			if (c == '?' && (m == 'U' || m == 'L' || m == 'A' || m == '?' || m == '#' || m == '*'))
				continue;
			
			// perform edit checks against the original mask
			
			if (m == '#' && !Character.isDigit(c))
				return false;

			// Case is checked by comparing with the uppercased text, so a letter with no case
			// counts as uppercase and so never as lowercase.
			if (m == 'U' && !isUpperCase(c))
				return false;

			if (m == 'L' && !isLowerCase(c))
				return false;
			
			if (m == 'A' && !Character.isLetter(c) && !Character.isDigit(c))
				return false;
			
			if (m == '?' && !Character.isLetter(c))
				return false;
			
		}
		
		return true;
	}
	
	private boolean isUpperCase(char c) {
		if (!Character.isLetter(c))
			return false;

		char[] cc = {c};
		return new String(cc).equals(new String(cc).toUpperCase());
	}
	
	private boolean isLowerCase(char c) {
		if (!Character.isLetter(c))
			return false;

		return !isUpperCase(c);
	}

}
