/*
 * Accepts a name only if the whole name matches the regular expression, because Pattern.matches
 * anchors both ends, so "cache.*" requires a leading "cache".
 */
package com.lorvoria.cache;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

final class RegexFilenameFilter implements FilenameFilter {
    private final String _string;

    public RegexFilenameFilter(String string) {
        _string = string;
    }

    public boolean accept(File dir, String name) {
        return Pattern.matches(_string, name);
    }
}
