/*
 * First pass over Word HTML: charMap marks '<', 'x', '\n' and '\r', and TryAllRules picks rules by
 * that first char. For '<' it tries VML conversion, then downlevel and uplevel conditionals, then
 * Word meta tags, and stops at the first that succeeds.
 */
package com.lorvoria.editlive.java2.editor.wordimport.wordhtmlfilter;

/**
 * <ul>
 * <li>Remove downlevel conditionals.</li>
 * <li>Remove uplevel conditionals.</li>
 * <li>Remove meta fields referencing Word</li>
 * <li>Remove xmlns declarations</li>
 * <li>Convert VML to images</li>
 * <li>Remove empty lines.</li>
 * </ul>
 *  
 */
public class StepOne implements ReplacementRuleSet
{
    static RemoveDownlevel			RuleDownlevel = new RemoveDownlevel();
    static RemoveUplevel			RuleUplevel = new RemoveUplevel();
    static RemoveMeta				RuleMeta = new RemoveMeta();
    static RemoveNamespace			RuleNamespaces = new RemoveNamespace();
    static RemoveEmptyLine			RuleEmptyLine = new RemoveEmptyLine();
    static ConvertVmlImages			ConvertVmlImages = new ConvertVmlImages();

    private static final CharMap ACTIVE_CHARS =
        new CharMap("<x\n\r");

    public boolean TryAllRules(ReadBuffer in, WriteBuffer out, char firstChar)
    {
        switch (firstChar)
        {
            case 'x':
                // An 'x' can start an xmlns attribute, which the rule removes only inside an
                // <html> tag.
                return RuleNamespaces.Replace(in, out);
            case '<':
            	if (ConvertVmlImages.Replace(in, out)) return true;
            	// Reset the cursor that a failed rule may have moved, so the next rule starts at
            	// curPos.
            	in.cursor = in.curPos;
            	if (RuleDownlevel.Replace(in, out)) return true;
            	in.cursor = in.curPos;
            	if (RuleUplevel.Replace(in, out)) return true;
            	in.cursor = in.curPos;
            	return RuleMeta.Replace(in, out);
            case '\n':
            case '\r':
                return RuleEmptyLine.Replace(in, out);
        }
        return false;
    }

    public boolean[] charMap()
    {
        return ACTIVE_CHARS.map;
    }
}
