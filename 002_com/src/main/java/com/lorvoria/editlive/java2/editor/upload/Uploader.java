/*
 * Finds local resources in the stored editor's HTML document and uploads them, choosing among a
 * custom FileUploader, an http post to an acceptor URL and a WebDAV put. The tag map pairs each
 * tag with the attribute that carries its link: src for IMG, background for TABLE, TR, TD and TH,
 * and data for OBJECT unless configuration disables it. uploadLocalResources checks that some
 * upload route exists, collects the matching elements, runs an UploadRunner over them and shows an
 * error if any file was missing. The protected getters supply that runner with the base URL, image
 * root, charset, document and tag map.
 */
package com.lorvoria.editlive.java2.editor.upload;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.custom.FileUploader;
import com.lorvoria.editlive.java2.URLUtils;
import com.lorvoria.editlive.java2.editor.EPane;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.image.ImageUtils;
import com.lorvoria.editlive.java2.http.HttpManagerImpl;
import com.lorvoria.editlive.java2.webdav.Repository;
import com.lorvoria.editlive.java2.webdav.WebDavRepositoryLoader;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.guiutils.UIUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.text.html.HTML;

/**
 * Uploads local files through a custom file uploader, a WebDAV location or an http post to an upload handler on the server.
 */
public class Uploader {
    private static final Log log = LogFactory.getLog(Uploader.class);
    protected EditorCommandHandler _edCommand;

    private Map _tagsToUpload = new HashMap();

    private String _httpLocalImageRoot;

    public Uploader(EditorCommandHandler edCommand) {
        _edCommand = edCommand;
        if (edCommand != null) {
            // The image root is read once here and stays null when no command handler is given.
            _httpLocalImageRoot = edCommand.getHTTPLocalImageRoot();
        }
        _tagsToUpload.put(HTML.Tag.IMG, HTML.Attribute.SRC);
        // background attributes:
        _tagsToUpload.put(HTML.Tag.TABLE, HTML.Attribute.BACKGROUND);
        _tagsToUpload.put(HTML.Tag.TR, HTML.Attribute.BACKGROUND);
        _tagsToUpload.put(HTML.Tag.TD, HTML.Attribute.BACKGROUND);
        _tagsToUpload.put(HTML.Tag.TH, HTML.Attribute.BACKGROUND);

        if(uploadObjects()) {
            _tagsToUpload.put(HTML.Tag.OBJECT, HTML.Attribute.DATA);
        }
    }

	/**
	 * Object upload stays on unless the config item is exactly "false"; a missing item or any
	 * other value enables it, but a null handler or config disables it.
	 */
	protected boolean uploadObjects() {
		return _edCommand != null &&
			_edCommand.getConfig() != null &&
			!"false".equals(_edCommand.getConfig().getItem("mediaSettings.httpUpload.allowObjectUpload"));
	}

	public void uploadLocalResources() {
		// The fallback routes are checked only when the post acceptor URL is null or empty. With
		// neither a WebDAV location nor a FileUploader, nothing is uploaded.
		if(_edCommand.getHTTPImagePostAcceptorURL() == null || _edCommand.getHTTPImagePostAcceptorURL().equals("")) {
			Repository imageUploadDAVLocation = getImageUploadDAVLocation();
			if(imageUploadDAVLocation == null && _edCommand.getFileUploader() == null) {
				log.debug("No upload handler found, so not going to upload local " + "resources");
				return;
			}
		}
		log.debug("About to start uploading local resources");

        try {
			EPane storedEditor = _edCommand.getStoredEditor();
			Map localImages = getLocalImageElements();

			if (localImages.size() == 0) {
				return;
			}

			UploadRunner runner = new UploadRunner(storedEditor, this, localImages);
			runner.start();

			storedEditor.updateTextViewIfRequired();

			// The Boolean here is doRun's missing-file flag.
			boolean oneOrMoreFilesNotFound = ((Boolean)runner.getValue()).booleanValue();
			if (oneOrMoreFilesNotFound) {
				UIUtils.showError(storedEditor, Languages.getString(1575));
			}
		} catch (Exception e) {
			log.debug("Error uploading local images", e);
		}
	}

    public String uploadFile(File file) {
    	// In testing mode nothing is sent; the file's own URI comes back as a single token and
    	// becomes the element's new link.
    	if(UIUtils._testingMode)
			return file.toURI().toString();
    	Repository webDavUpload = getImageUploadDAVLocation();
		FileUploader fileUploader = _edCommand.getFileUploader();
		// A FileUploader takes priority even when a WebDAV location is configured.
		if (fileUploader != null) {
			return fileUploader.uploadFile(file);
		} else if (webDavUpload == null) {
			try {
				// The acceptor URL is resolved against the page URL. A malformed result gives
				// null, which leaves that file's elements unchanged.
				URL fullURL = new URL(URLUtils.combineURL(_edCommand.getPageURL().toString(), _edCommand.getHTTPImagePostAcceptorURL()));
				return new HttpManagerImpl().uploadFile(_edCommand, fullURL, file);
			} catch (MalformedURLException e) {
				log.error("Invalid post acceptor URL.", e);
				return null;
			}
		} else {
			try {
				return new HttpManagerImpl().putFile(_edCommand, webDavUpload.getDefaultURL(),  file);
			} catch (MalformedURLException e) {
				log.error("Invalid WebDAV URL.", e);
				return null;
			}
		}
	}


	private Repository getImageUploadDAVLocation() {
	    return WebDavRepositoryLoader.getImageUploadDAVLocation(_edCommand.getConfig(), _edCommand.getPageURL());
	}


    /** returns a map of uri -> els */
    protected Map getLocalImageElements() {
		_edCommand.applyResamplingToImages();
		LorvoriaHTMLDocument htmlDoc = _edCommand.getStoredEditor().getHTMLDocument();
        // Gives the URL-string-to-elements map that UploadRunner.doRun iterates.
        return ImageUtils.getImagesWithAttributes(htmlDoc, _tagsToUpload);
    }

    protected URL getDocumentBaseURL() {
		return _edCommand.getDocumentBaseURL();
	}

    protected String getHTTPLocalImageRoot() {
        return _httpLocalImageRoot;
    }

	protected String getCharset() {
		return _edCommand.getCharset();
	}

	protected LorvoriaHTMLDocument getDocument() {
		return (LorvoriaHTMLDocument)_edCommand.getStoredEditor().getHTMLPane().getDocument();
	}

	protected Map getTagsToUpload() {
		return _tagsToUpload;
	}
}
