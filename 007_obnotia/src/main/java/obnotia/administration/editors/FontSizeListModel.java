/*
 * List model for the font size list: a Default entry, then seven HTML sizes with their point
 * values, in the index order fontSizeListValueChanged expects.
 */
package obnotia.administration.editors;

import javax.swing.AbstractListModel;

class FontSizeListModel extends AbstractListModel {
	private final ExtendedFontChooser owner;

    String strings[];

    FontSizeListModel(ExtendedFontChooser owner) {
		this.owner = owner;
        strings=new String[]{"Default", "1 (8 pt)", "2 (10 pt)", "3 (12 pt)", "4 (14 pt)", "5 (18 pt)", "6 (24 pt)", "7 (36 pt)"};
    }

    public int getSize() {
        return strings.length;
    }

    public Object getElementAt(int i) {
        return strings[i];
    }
}
