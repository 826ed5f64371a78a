package com.lorvoria.editlive.util;

/** Escapes text for the places the editor writes it into: HTML, JavaScript and AppleScript strings. */
public final class EscapeUtils {

    private EscapeUtils() {
    }

    /** Appends the text with &amp;, &lt;, &gt; and &quot; escaped. */
    public static void escapeForHTML(String text, StringBuffer out) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
            case '&': out.append("&amp;"); break;
            case '<': out.append("&lt;"); break;
            case '>': out.append("&gt;"); break;
            case '"': out.append("&quot;"); break;
            default: out.append(c);
            }
        }
    }

    /**
     * Appends the text for a JavaScript string literal in either quotes: backslashes, quotes and
     * line ends are escaped, and other control characters and characters outside ASCII become
     * unicode escapes.
     */
    public static void escapeForJavaScript(String text, StringBuffer out) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
            case '\\': out.append("\\\\"); break;
            case '\'': out.append("\\'"); break;
            case '"': out.append("\\\""); break;
            case '\n': out.append("\\n"); break;
            case '\r': out.append("\\r"); break;
            case '\t': out.append("\\t"); break;
            default:
                if (c < 0x20 || c > 0x7e) {
                    String hex = Integer.toHexString(c);
                    out.append("\\u");
                    for (int pad = hex.length(); pad < 4; pad++) {
                        out.append('0');
                    }
                    out.append(hex);
                } else {
                    out.append(c);
                }
            }
        }
    }

    /** Appends the text for an AppleScript string literal: backslashes and double quotes are escaped. */
    public static void escapeForAppleScript(String text, StringBuffer out) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' || c == '"') {
                out.append('\\');
            }
            out.append(c);
        }
    }
}
