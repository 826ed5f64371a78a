/*
 * Runs Word HTML through a fixed sequence of rule sets, with each pass reading one buffer and
 * writing the other. Every step but the last runs exactly once, and the last step repeats until a
 * pass makes no change. Within a pass, plain text is copied in runs, and the rule set gets control
 * only at characters its map marks as active. A rule that matches writes its replacement and moves
 * the read position past the input it consumed.
 */
package com.lorvoria.editlive.java2.editor.wordimport.wordhtmlfilter;

public class HtmlProcessor
{
    static
    {
        stepsFilterStyles = new ReplacementRuleSet[]
        {
            // 1. clean up office-specific HTML
            new StepOne(),
            // 2. remove / modify style elements and attributes
            new StepTwoFilterStyles(),
            // 3. cleanup again, after the changes made before.
            new StepThree(),
            // 4. clean up and format
            new StepLast()
        };

        stepsRemoveStyles = new ReplacementRuleSet[]
        {
            // 1. clean up office-specific HTML
            new StepOne(),
            // 2. remove / modify style elements and attributes
            new StepTwoRemoveStyles(),
            // 3. clean up and format
            new StepLast()
        };
    };

    public static String processHtml( String src, int options )
    {
        ReadBuffer in = new ReadBuffer( src );
        WriteBuffer out = new WriteBuffer( src.length() );
        final ReplacementRuleSet[] steps;
        // Any option other than CONV_REMOVE_STYLES selects the filter-styles sequence.
        if (options == CONV_REMOVE_STYLES)
            steps = stepsRemoveStyles;
        else
            steps = stepsFilterStyles;
        int lastStep = steps.length - 1;
        for (int s = 0; s < lastStep; s++)
        {
            ProcessHtmlOnce( in, out, steps[s] );
            swapBuffers( in, out );
        }
        // The loop ends on a pass that changed nothing, so out holds that pass's text; if the last
        // step changes something twice, it runs three times.
        while( ProcessHtmlOnce( in, out, steps[lastStep] ) )
        {
            swapBuffers( in, out );
        }
        return out.toString();
    }

    /**
     * The written text becomes the next input, and the old input array is handed back as the next
     * output buffer, so the two arrays alternate roles.
     */
    private static void swapBuffers(ReadBuffer in, WriteBuffer out)
    {
        char[] freeBuf = in.getBuf();
        in.setBuffer( out.buf, out.pos );
        out.setBuffer( freeBuf );
    }

    private static boolean ProcessHtmlOnce( ReadBuffer in, WriteBuffer out, ReplacementRuleSet rules )
    {
        boolean changed = false;
        int pos = 0;
        int next = 0;
        int size = in.getSize();
        char[] buf = in.getBuf();
        in.setPos( 0 );
        char c = ' ';
        boolean[] activeChars = rules.charMap();
        while (pos < size)
        {
            // Only characters below 256 can be active; all others are copied as plain text.
            for (; next < size; next++)
            {
                c = buf[next];
                if (c < 256)
                    if (activeChars[c])
                        break;
            }
            if (next >= size)
            {
                out.append( buf, pos, size-pos );
                break;
            }
            // a line break is copied together with the text before it
            if (c == '\n' || c == '\r')
                next++;

            if(next != pos)
                out.append( buf, pos, next-pos );
            if (next == size)
                break;
            // The rule gets the active character c, while both positions point at it, or just
            // after it for a line break, so line-start rules see the following line.
            in.curPos = next;
            in.cursor = next;
            if (rules.TryAllRules( in, out, c ))
            {
                changed = true;
                int curPos = in.curPos;
                in.cursor = curPos;
                // A matching rule has written its output and set curPos past the consumed input,
                // so scanning resumes there with nothing pending.
                pos = next = curPos;
            }
            else
            {
                // An unmatched active character stays pending and is copied with the next run.
                pos = next;
                if (c == '\n' || c == '\r')
                    continue; // this time we've already increased the next.
                next++;
            }
        }
        return changed;
    }

    public static int CONV_FILTER_STYLES = 0;
    public static int CONV_REMOVE_STYLES = 1;

    static ReplacementRuleSet[] stepsFilterStyles;
    static ReplacementRuleSet[] stepsRemoveStyles;
}
