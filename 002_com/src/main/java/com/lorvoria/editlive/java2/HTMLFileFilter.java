/*
 * Accepts a file extension only when it equals one of five web-page extensions; the description
 * shown to users is Languages string 332.
 */
package com.lorvoria.editlive.java2;

import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.guiutils.CrossPlatformFileFilter;

public class HTMLFileFilter extends CrossPlatformFileFilter
{
    private static final String[] SUPPORTED = new String[] {"html", "htm", "php", "asp", "jsp"};

    public HTMLFileFilter()
    {
        super(Languages.getString(332));
    }

    /**
     * Matching uses equals, so it is case-sensitive.
     */
    protected boolean acceptExtension(String extension)
    {
        for (int i = 0; i < SUPPORTED.length; i++)
        {
            final String aSUPPORTED = SUPPORTED[i];
            if (extension.equals(aSUPPORTED))
                return true;
        }
        return false;
    }
}
