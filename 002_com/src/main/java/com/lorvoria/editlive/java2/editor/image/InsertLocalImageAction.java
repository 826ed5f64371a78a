/*
 * Lets the user choose a local image file, then passes it through the image size constraint step.
 * Returns the resulting file, or null if nothing was chosen.
 */
package com.lorvoria.editlive.java2.editor.image;

import com.lorvoria.editlive.common.ImageFilter;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.image.editing.ImageEditorWrapper;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.guiutils.FileChooser;

import java.io.File;

public class InsertLocalImageAction {
	private HTMLPane _htmlPane;
	public InsertLocalImageAction(HTMLPane htmlPane) {
		_htmlPane = htmlPane;
	}
	public File callDialog(){
		// Uses a window title looked up from the language strings.
		return callDialog(Languages.getString(90));
	}
	public File callDialog(String windowTitle){

		File localImageFile = getFileFromFileChooser(windowTitle);

		if(localImageFile != null){
			// if we get a file, check it size, and if the user wants to constrain it then do so
			localImageFile = constrainImageBounds(localImageFile);
		}

		return localImageFile;
	}
	/**
	 * Protected, like the chooser step, so subclasses can replace it; the file it returns replaces
	 * the chosen one.
	 */
	protected File constrainImageBounds(File localImageFile){
		return ImageEditorWrapper.constrainImageSize(localImageFile, _htmlPane);
	}
	protected File getFileFromFileChooser(String windowTitle){
		return FileChooser.showFileChooser(_htmlPane, windowTitle, new ImageFilter(), "insert");
	}

}
