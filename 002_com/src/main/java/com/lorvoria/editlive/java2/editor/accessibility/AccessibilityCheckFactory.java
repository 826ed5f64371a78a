/*
 * Builds the fixed set of accessibility rules that an AccessibilityChecker runs over a document.
 */
package com.lorvoria.editlive.java2.editor.accessibility;

import com.lorvoria.editlive.java2.editor.accessibility.checks.AltTagsCheck;
import com.lorvoria.editlive.java2.editor.accessibility.checks.ColorCheck;
import com.lorvoria.editlive.java2.editor.accessibility.checks.DeprecatedTagsCheck;
import com.lorvoria.editlive.java2.editor.accessibility.checks.FormChecks;
import com.lorvoria.editlive.java2.editor.accessibility.checks.HeadingChecker;
import com.lorvoria.editlive.java2.editor.accessibility.checks.ImageMapCheck;
import com.lorvoria.editlive.java2.editor.accessibility.checks.LogicalEmphasisCheck;
import com.lorvoria.editlive.java2.editor.accessibility.checks.ManualChecks;
import com.lorvoria.editlive.java2.editor.accessibility.checks.MetaDataCheck;
import com.lorvoria.editlive.java2.editor.accessibility.checks.MultimediaCaptionCheck;
import com.lorvoria.editlive.java2.editor.accessibility.checks.NewWindowCheck;
import com.lorvoria.editlive.java2.editor.accessibility.checks.RelativeSizeCheck;
import com.lorvoria.editlive.java2.editor.accessibility.checks.RepeatedLinksCheck;
import com.lorvoria.editlive.java2.editor.accessibility.checks.ScriptCheck;
import com.lorvoria.editlive.java2.editor.accessibility.checks.StylesheetCheck;
import com.lorvoria.editlive.java2.editor.accessibility.checks.TableCheck;
import com.lorvoria.editlive.java2.editor.accessibility.checks.TimeSensitiveChangesCheck;

public class AccessibilityCheckFactory {
	/**
	 * Each call returns a new array of new check instances, so every checker gets its own rule
	 * objects and no state a check keeps between checkElement and endDocument is shared between
	 * checkers. The array order is the order in which the checker calls the rules on each element
	 * and again at document end, and so the order in which their problems are first appended to
	 * the error list.
	 */
	public AccessibilityCheck[] getChecks() {
		return new AccessibilityCheck[] {
				new AltTagsCheck()
				, new MultimediaCaptionCheck()
				, new ColorCheck()
				, new ScriptCheck()
				, new StylesheetCheck()
				, new TableCheck()
				, new ImageMapCheck()
				, new RelativeSizeCheck()
				, new LogicalEmphasisCheck()
				, new HeadingChecker()
				, new TimeSensitiveChangesCheck()
				, new NewWindowCheck()
				, new DeprecatedTagsCheck()
				, new RepeatedLinksCheck()
				, new FormChecks()
				, new MetaDataCheck()
				, new ManualChecks()
		};
	}
}
