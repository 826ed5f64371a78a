package com.lorvoria.editlive.java2.editor.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.ErrorReporter;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.wordimport.WordImportFunction;
import com.lorvoria.editlive.util.XMLParsingUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.util.Map;

import org.junit.Test;

/**
 * The editor's filtering of the content it is given, the way EPane runs it: setHtmlPaneSource
 * stores the document pieces (storeCustomTags) and cleans the source for the design view
 * (filterHTMLStringOnly, which puts custom tags into the handler's map behind placeholder images);
 * getting the content back runs filterHTMLUserSettings, which restores them.
 */
public class FilterTest {

    private static final String CONFIG_START =
        "<editLiveForJava><document><html><head></head><body></body></html></document>";

    private EditorCommandHandler _edCommand;

    private Filter createFilter(String htmlFilterSettings) throws Exception {
        XMLConfig config = new XMLConfig(XMLParsingUtils.parseXML(
            CONFIG_START + "<htmlFilter " + htmlFilterSettings + "/></editLiveForJava>"));
        _edCommand = new EditorCommandHandler(new ErrorReporter(), config, new URL("http://localhost/page.html"), null);
        return new Filter(_edCommand);
    }

    @Test
    public void contentComesBackCleanedWithCommentAndAspBlockUnchanged() throws Exception {
        Filter filter = createFilter("");
        String source = "<html><head><title>Budget</title></head><body>"
            + "<P>Plan <b>2026</b><p><!-- keep me --> total: <% =total %></body></html>";

        String design = filter.filterHTMLStringOnly(filter.storeCustomTags(source),
            new PrintWriter(new StringWriter()), false);

        Map customTags = _edCommand.getCustomTagController().getCustomTags();
        assertEquals(2, customTags.size());
        assertTrue(customTags.containsValue("!-- keep me --"));
        assertTrue(customTags.containsValue("% =total %"));
        assertFalse(design.contains("keep me"));
        assertFalse(design.contains("=total"));
        assertTrue(design.contains("iseljcustomtag=\"true\""));

        String result = filter.filterHTMLUserSettings(design);

        assertTrue(result, result.contains("<title>Budget</title>"));
        assertTrue(result, result.contains("<p>Plan <b>2026</b></p>"));
        assertTrue(result, result.contains("<p><!-- keep me --> total: <% =total %></p>"));
        assertFalse(result, result.contains("iseljcustomtag"));
    }

    @Test
    public void unknownTagIsKeptWhenAllowedAndRefusedWhenNot() throws Exception {
        String source = "<html><body><p>Plan <budgetline>2026</budgetline></p></body></html>";

        String allowed = createFilter("").filterHTMLStringOnly(source);
        assertTrue(allowed, allowed.contains("<p>Plan <budgetline>2026</budgetline></p>"));

        StringWriter errors = new StringWriter();
        String refused = createFilter("allowUnknownTags=\"false\"")
            .filterHTMLStringOnly(source, new PrintWriter(errors), false);
        assertEquals("", refused);
        assertTrue(errors.toString(), errors.toString().contains("Error: <budgetline> is not recognized!"));
    }

    @Test
    public void contentPastedFromWordKeepsListTextAndTags() throws Exception {
        String item = "<p class=MsoNormal style='mso-list:%s level1 lfo1'>%s</p>\n";
        // Word's list markers: the bullet, number or letter in a span of its own
        String marker = "<span style='mso-list:Ignore'>", gap = "<span style='font:7.0pt'>&nbsp; </span></span>";
        String word = "<html><body>"
            + String.format(item, "l0", "1.&nbsp;Copy C:\\plans\\") + String.format(item, "l0", "2.&nbsp;Rent")
            + String.format(item, "l1", "<span style='font-family:Symbol'>" + marker + "\u00b7" + gap + "</span>Cost $500")
            + "<blockquote><p><i>Plan<img src=\"http://localhost/a.png\"></i><b></blockquote>\n"
            + String.format(item, "l2", marker + "a)" + gap + "one") + String.format(item, "l2", marker + "b)" + gap + "two")
            + "<h1>Rent</h1>\n"
            + String.format(item, "l3", marker + "i)" + gap + "one") + String.format(item, "l3", marker + "ii)" + gap + "two")
            + "</body></html>";

        String result = new WordImportFunction(word, true, false).getCleanedHTML();

        assertTrue(result, result.contains("<li>Copy C:\\plans\\</li>"));
        assertTrue(result, result.contains("<li>Cost $500</li>"));
        assertTrue(result, result.contains("<i>Plan<img src=\"http://localhost/a.png\"></i><b></blockquote>"));
        assertTrue(result, result.contains("<ol type='i'><li>one</li><li>two</li></ol>"));
    }
}
