package com.lorvoria.editlive.util.guiutils;

import com.lorvoria.editlive.languages.Languages;

import java.awt.Component;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

/**
 * This class is used to create alignment combo boxes.
 * It uses the AlignmentRenderer below.
 */

public class AlignmentComboBox extends JComboBox{

	/**
	 * Constructor.
     * @param forImageDialog To indicate that an image related model is required, pass in true.
	 */
	public AlignmentComboBox( boolean forImageDialog ) {
        if( forImageDialog ) {
            // The image model offers vertical alignments as well and has no "center". The leading
            // null entry stands for no alignment.
            ComboBoxModel model = new javax.swing.DefaultComboBoxModel( new String[]{
                    null,
                    "left",
                    "right",
                    "top",
                    "middle",
                    "bottom"
            } );
            setModel( model );
        } else {
            setModel( createAlignmentComboBoxModel() );
        }

		setRenderer( new AlignmentRenderer() );
	}

	/**
	 * Constructor.
	 *
	 * @param aModel The model for the combo box.
	 */
	public AlignmentComboBox(ComboBoxModel aModel) {
		super(aModel);
		setRenderer( new AlignmentRenderer() );
	}

    public static DefaultComboBoxModel createAlignmentComboBoxModel() {
        // A new model is built on every call, so combo boxes never share a selection.
        return new javax.swing.DefaultComboBoxModel(new String[]{
            null,
            "left",
            "center",
            "right",
        } );
    }

	/**
	 * This class is the custom combo box renderer that displays
	 * the alignment values with their localised names.
	 */
	protected static class AlignmentRenderer extends DefaultListCellRenderer {

		/**
		 * Shows localised text for each known alignment value. Any other value keeps the toString
		 * text set by super.
		 */
		public Component getListCellRendererComponent(
			JList list,
			Object value,
			int index,
			boolean isSelected,
			boolean cellHasFocus) {

			// super must run first so that the selection colours and the default text are set, and
			// then overridden below.
			super.getListCellRendererComponent(
				list,
				value,
				index,
				isSelected,
				cellHasFocus);

			// The null entry is the "no alignment" choice, so it needs its own label because it
			// has no text of its own.
			if (value == null) {
				setText(Languages.getString(51));
			} else if (value.equals("left")) {
				setText(Languages.getString(97));
			} else if (value.equals("center")) {
				setText(Languages.getString(34));
			} else if (value.equals("right")) {
				setText(Languages.getString(214));
            } else if (value.equals("top")) {
				setText(Languages.getString(249));
            } else if (value.equals("middle")) {
				setText(Languages.getString(111));
            } else if (value.equals("bottom")) {
				setText(Languages.getString(27));
			}

			return this;
		}
	}
}
