package obnotia.administration.editors;

import javax.swing.text.GapContent;

/**
 * The character storage of an EditorHTMLDocument.
 */
public class EditorGapContent extends GapContent {

    public EditorGapContent(int initialLength) {
        super(initialLength);
    }
}
