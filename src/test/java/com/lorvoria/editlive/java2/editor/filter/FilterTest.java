package com.lorvoria.editlive.java2.editor.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.ErrorReporter;
import com.lorvoria.editlive.java2.config.XMLConfig;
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
}
