package com.lorvoria.editlive.java2.editor.filter;

import com.lorvoria.tidy.Tidy;

public class FilterUtils {

  public static void setCommonSettingsLorvoriaPasteFilterAndFilter(Tidy tidy, String lorvoriaCommentWst) {
	  // A wrap length of 0 turns off line wrapping, which keeps lines in the output as they are.
	  tidy.setWraplen(0);
	  tidy.setTidyMark(lorvoriaCommentWst);
	  tidy.setWrapAsp(true);
	  tidy.setWrapAttVals(false);
	  tidy.setWrapScriptlets(false);
	  tidy.setWrapJste(true);
	  tidy.setWrapPhp(true);

	  // Options
	  tidy.setTabsize(4);
	  tidy.setSpaces(2);
	  tidy.setIndentAttributes(false);
	  tidy.setXmlTags(false);
	  tidy.setXmlPi(false);
	  tidy.setXmlPIs(false);
	  tidy.setBreakBeforeBR(false);
	  // Word 2000 cleanup is on here, while font-tag dropping, indenting and clean mode are off by
	  // default.
	  tidy.setWord2000(true);  //NOTE WE ARE DEFAULTING TO TRUE
	  tidy.setLogicalEmphasis(false);
	  tidy.setDropFontTags(false); //NOTE WE ARE DEFAULTING TO FALSE
	  tidy.setFixComments(true);
	  tidy.setXmlSpace(false);

	  // Output
	  tidy.setIndentContent(false);  //NOTE WE ARE DEFAULTING TO FALSE
	  tidy.setHideEndTags(false);
	  tidy.setDropEmptyParas(false);
	  tidy.setXHTML(false);
	  tidy.setXmlOut(false);
	  tidy.setUpperCaseTags(false);
	  tidy.setUpperCaseAttrs(false);
	  tidy.setMakeClean(false); //NOTE WE ARE DEFAULTING TO FALSE

	  // Encoding
	  tidy.setQuiet(false);
	  tidy.setShowWarnings(true);
	  // Writes entities as numbers instead of names, and leaves bare ampersands unquoted.
	  tidy.setNumEntities(true);
	  tidy.setQuoteAmpersand(false);

	  // Misc
	  tidy.setRemoveSmartTags(true);
  }
}
