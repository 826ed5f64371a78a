package obnotia.administration.editors;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ObnotiaUtilitiesTest {

    @Test
    public void startTagsOfLongerNamesWithTheSamePrefixAreKept() {
        assertEquals("<strong>x</b><br><strong>y</b>",
                ObnotiaUtilities.replaceAllStartTagOccurances("<b>x</b><br><b class=\"c\">y</b>", "b", "<strong>"));
    }
}
