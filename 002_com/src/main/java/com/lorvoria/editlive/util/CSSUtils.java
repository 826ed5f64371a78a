package com.lorvoria.editlive.util;

import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLWriter;
import com.lorvoria.editlive.java2.editor.LorvoriaStyleSheet;

import java.net.MalformedURLException;
import java.net.URL;

/** CSS url(...) values and @import targets, and the document's style sheet as text. */
public final class CSSUtils {

    private CSSUtils() {
    }

    /** The address inside url(...), without quotes, or null when the value is no url(...). */
    public static String extractURLValue(String value) {
        if (value == null) {
            return null;
        }
        String v = value.trim();
        if (!v.toLowerCase().startsWith("url(") || !v.endsWith(")")) {
            return null;
        }
        return unquote(v.substring(4, v.length() - 1).trim());
    }

    private static String unquote(String s) {
        if (s.length() >= 2 && (s.charAt(0) == '"' || s.charAt(0) == '\'') && s.charAt(s.length() - 1) == s.charAt(0)) {
            return s.substring(1, s.length() - 1);
        }
        return s;
    }

    /** The address written as a CSS url(...) value. */
    public static String renderURLValue(String url) {
        return "url(" + url + ")";
    }

    /** The address, resolved against base, or null when it cannot be made a URL. */
    public static URL getURL(URL base, String address) {
        if (address == null) {
            return null;
        }
        try {
            return base == null ? new URL(address) : new URL(base, address);
        } catch (MalformedURLException e) {
            return null;
        }
    }

    /**
     * The target of an @import: url(...) or a quoted string, resolved against base; null when it
     * is neither or cannot be made a URL.
     */
    public static URL getImportURL(URL base, String importString) {
        String s = importString.trim();
        String address = extractURLValue(s);
        if (address == null && s.length() >= 2 && (s.charAt(0) == '"' || s.charAt(0) == '\'')) {
            address = unquote(s);
        }
        return address == null ? null : getURL(base, address);
    }

    /** A url(...) value with its address made absolute against base; other values unchanged. */
    public static String updateURLValue(URL base, String value) {
        String address = extractURLValue(value);
        URL url = getURL(base, address);
        return url == null ? value : renderURLValue(url.toExternalForm());
    }

    /** All the rules of the document's style sheet as CSS text. */
    public static String getCompleteStyles(LorvoriaHTMLDocument document) {
        StringBuffer buf = new StringBuffer();
        LorvoriaHTMLWriter.writeStyles((LorvoriaStyleSheet) document.getStyleSheet(), buf, "\n", false, false, false);
        return buf.toString();
    }
}
