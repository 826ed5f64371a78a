/*
 * Rewrites a VML imagedata opening tag at the read position into an img tag. The tag name becomes
 * "<img ", attributes before an o:title attribute are copied, and o:title with its value is
 * skipped. The read position is then left after it, so the calling loop copies the rest of the tag
 * unchanged.
 */
package com.lorvoria.editlive.java2.editor.wordimport.wordhtmlfilter;

public class ConvertVmlImages
{
    public boolean Replace( ReadBuffer in, WriteBuffer out )
    {
        if (!matchTag( in, ConvertVmlImages.IMAGE_DATA_START))
            return false;

        int end = in.getCursor();
        int afterEndOfOpeningTag = in.getPos() + IMAGE_DATA_START.length;
        in.setCursor( afterEndOfOpeningTag );
        in.setPos( afterEndOfOpeningTag );
        char[] imgTag = "<img ".toCharArray();
        out.append( imgTag, 0, imgTag.length);
        char[] title = "o:title=\"".toCharArray();
        // Without o:title nothing more is copied here; the position already sits after the tag
        // name, so the caller copies all the attributes as plain text.
        if (!in.find( title, end )) return true;
        out.append( in.getBuf(), afterEndOfOpeningTag, in.getCursor()-afterEndOfOpeningTag );
        in.setCursor( in.getCursor() + title.length );
        if (!in.find( '\"', end )) return true;
        in.setCursor( in.getCursor() + 1 );
        in.setPos( in.getCursor() );
        return true;
    }

    /**
     * On success the cursor rests on the tag's closing '>', which Replace uses as the limit for
     * its searches.
     */
    private boolean matchTag( ReadBuffer in, char[] imageDataStart )
    {
        if (!in.match( imageDataStart )) return false;
        if (!in.find( '>' )) return false;
        return true;
    }

    private final static char[] IMAGE_DATA_START = "<v:imagedata ".toCharArray();
}
