/*
 * Runs one of two image insertion flows as soon as it is constructed. With "local", a file chooser
 * picks a file and an IMG tag pointing at the file's URI is inserted. With "server", a server
 * image dialog opens, and its save listener inserts the tag the dialog builds. Both flows
 * broadcast the tag, URL-encoded in the handler's charset, as an insert-HTML custom action instead
 * of editing the document directly, and any other action string does nothing.
 */
package com.lorvoria.editlive.java2.editor.image;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.URLUtils;
import com.lorvoria.editlive.java2.editor.HTMLPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JOptionPane;
import javax.swing.text.html.HTMLDocument;

/*
 * Class to call the image insertion dialogs
 * <p>
 */
public class InsertImageAction {
	private static final Log log = LogFactory.getLog("com.lorvoria.editlive.java2.editor.image.InsertImageAction");
	private HTMLPane htmlPane;
	private HTMLDocument htmlDoc;
	private EditorCommandHandler edCommand;

public InsertImageAction(final HTMLPane hPane, final HTMLDocument hDoc, String action, final EditorCommandHandler edComm) {
	htmlPane= hPane;
	htmlDoc = hDoc;
	edCommand = edComm;
	if(action.equals("local")){
		InsertLocalImageAction localImageInsert = new InsertLocalImageAction(htmlPane);
		File file = localImageInsert.callDialog();
		if(file != null){
			// Clears the selection first so the new image replaces whatever was selected.
			htmlPane.replaceSelection("");
			try {
				String sImageURL = file.toURI().toString();
				String imgStr = new String("<IMG src=\"" + sImageURL);

				imgStr = imgStr + "\">";

				edCommand.broadcastEditorEvent(
					new TextEvent(this, TextEvent.CUSTOM_ACTION, URLUtils.encode(imgStr, edComm.getCharset()), TextEvent.CustomAction.INSERT_HTML_ACTION)
				);
			} catch (Exception exp) {
				// Failures are only logged, so the editor keeps running without the image.
				log.error("Exception while trying to insert an image.", exp);
			}
		}
	}
	if (action.equals("server")){
		// The document base is passed to the dialog as its external form when it is set, or as an
		// empty string otherwise.
		String sBase = new String();
		if(htmlDoc.getBase() != null){
			sBase = htmlDoc.getBase().toExternalForm();
		}
		final InsertServerImageAction serverImageAction = new InsertServerImageAction(JOptionPane.getFrameForComponent(hPane), edCommand, sBase);
		serverImageAction.addDialogSaveListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				String imgStr = serverImageAction.getImageTag();
				// An empty tag means the dialog produced nothing to insert, so no event is
				// broadcast.
				if(!imgStr.equals(""))
				{
					edCommand.broadcastEditorEvent(
						new TextEvent(this, TextEvent.CUSTOM_ACTION, URLUtils.encode(imgStr, edComm.getCharset()), TextEvent.CustomAction.INSERT_HTML_ACTION)
					);
				}
			}
		});
		serverImageAction.setVisible(true);
	}
}

} // End class InsertImageAction
