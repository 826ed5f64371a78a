/*
 * Uploads each local file referenced by the editor's document and repoints the elements that use
 * it at the uploaded copy. Uploader builds the map from local file URL strings to the elements
 * referencing them, starts this runner and reads doRun's result back through getValue. For each
 * file that exists and gets a non-null upload response, a new link is taken from the response or
 * built from the HTTP local image root. The cached item at that link is expired, and then each
 * element is rewritten. OBJECT elements get their data attribute and encoded eljcontent changed;
 * other tags get the attribute named in the uploader's tag map.
 */
package com.lorvoria.editlive.java2.editor.upload;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.cache.ContentCache;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.URLUtils;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.ui.PleaseWaitRunner;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.FileUtils;
import com.lorvoria.editlive.util.StringUtils;

import java.awt.Component;
import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTML;

/**
 * Loops through a set of local images uploading each one.
 */
public class UploadRunner extends PleaseWaitRunner {

    private static final Log log = LogFactory.getLog(UploadRunner.class);
    private final Uploader _uploader;
    private final Map _localImages;

    private Map _tagsToUpload;

    private static final ContentCache CACHE = ContentCache.getInstance();

    /**
     * The dialog text starts as message 209 filled with the filename for a null file, and each
     * file later replaces it; _tagsToUpload is only set when an uploader is given.
     */
    public UploadRunner(final Component parent, final Uploader uploader, final Map localImages) {
        super(parent, Languages.getString(209,
                FileUtils.getFilenameForPleaseWait(null)));

        _uploader = uploader;
        _localImages = localImages;

        // Work out what attributes we'll eventually want to change here:
        if(_uploader != null) {
            _tagsToUpload = _uploader.getTagsToUpload();
        }
    }

    /**
     * Each key of _localImages is a URL string and each value a Collection of Elements. A missing
     * file is logged and skipped, and a null upload result is also skipped; either way, that
     * file's elements keep their old link. The returned Boolean is true if at least one file was
     * missing.
     */
    public Object doRun() throws Exception {
        boolean oneOrMoreFilesNotFound = false;
        for (Iterator urlIter = _localImages.keySet().iterator(); urlIter.hasNext();) {
            String url = (String) urlIter.next();

            File file = FileUtils.convertURLToFile(url);
            Collection elements = (Collection) _localImages.get(url);
            if (!file.exists()) {
                log.error("Local image not found during upload: " + file.getPath());
                oneOrMoreFilesNotFound = true;
                continue;
            }
            updatePleaseWaitWithFile(file);
            String result = _uploader.uploadFile(file);
            if (result != null) {
                String sNewLink = getNewLink(file, result);
                // The link is resolved against the document base URL and its cache entry is
                // expired before the elements switch to it, so a copy cached earlier under that
                // URL is not reused.
                expireURL(sNewLink);
                updateElements(url, elements, sNewLink);
            }
        }
        return new Boolean(oneOrMoreFilesNotFound);
    }

    private void expireURL(final String sNewLink) {
		URL sFullLink = URLUtils.combineURL(_uploader.getDocumentBaseURL(), sNewLink);
        CACHE.expireCachedItem(sFullLink);
	}

	private void updatePleaseWaitWithFile(File file) {
        String filename = FileUtils.getFilenameForPleaseWait(file);
        getPleaseWaitDialog().setPleaseWaitText(Languages.getString(209, filename));
    }

    /** Returns a url for the uploaded file, taken from the upload response or built from the HTTP local image root. */
    private String getNewLink(File file, String result) {
        String httpLocalImageRoot = _uploader.getHTTPLocalImageRoot();
        // Ensures exactly one joining slash, so a root of "/img" and a file "a.png" give
        // "/img/a.png".
        if (!httpLocalImageRoot.endsWith("/")) {
            httpLocalImageRoot = httpLocalImageRoot + "/";
        }

        String sNewLink = getLocalFileNameFrom(result, file, httpLocalImageRoot);
        if (log.isDebugEnabled()) {
            log.debug("Old image path=\"" + file + "\" - new URL=\"" + sNewLink + "\".");
        }
        return sNewLink;
    }

    /**
     * The trimmed response is split on whitespace. Exactly one token means the response itself is
     * the link, so " /img/a.png\n" gives "/img/a.png". A blank response or one with two or more
     * tokens falls back to a link built from the root and file name.
     */
    protected String getLocalFileNameFrom(final String response, final File file, final String localImageRoot) {
		StringTokenizer st = new StringTokenizer(response.trim());

		if(st.countTokens() == 1) {
			log.debug("Using upload script response for Image URL");
			return response.trim();
		}

		log.debug("Image upload response is not a URL, generating one from configuration settings");
		return generateNewImageLink(file, localImageRoot);
	}

	/**
	 * The joined string is returned as is when it parses as a URI. Otherwise the whole string is
	 * encoded; for example, "/img/my pic.png" fails to parse because of the space.
	 */
	String generateNewImageLink(final File file, final String localImageRoot) {
		String imageLoc = localImageRoot + file.getName();
		try {
			new URI(imageLoc);
			return imageLoc;
		} catch (URISyntaxException err) {
			return URLUtils.encode(imageLoc);
		}
	}


    /**
     * Builds one add set and one remove list per element and applies them in a single
     * setElementAttributes call. Tags that are neither OBJECT nor in the tag map are passed with
     * both empty.
     */
    void updateElements(String url, Collection elements, final String sNewLink) {
        LorvoriaHTMLDocument doc = _uploader.getDocument();
        for (Iterator elIter = elements.iterator(); elIter.hasNext();) {
            Element el = (Element) elIter.next();
            SimpleAttributeSet add = new SimpleAttributeSet();
            List remove = new ArrayList();

            HTML.Tag tagName = ElementUtils.getTag(el);
            // OBJECT is handled here without consulting _tagsToUpload, so its data attribute and
            // embedded content are rewritten whenever such an element is in the collection.
            if(tagName == HTML.Tag.OBJECT) {
                add.addAttribute(HTML.Attribute.DATA, sNewLink);
                remove.add(HTML.Attribute.DATA);
                String content = (String) el.getAttributes().getAttribute("eljcontent");
                // Decoding uses the uploader's charset, and on any exception retries without one;
                // re-encoding below follows the same fallback. Between the two steps, the old URL
                // inside the content is replaced by the new link.
                try {
                    content = URLUtils.decode(content, _uploader.getCharset());
                } catch (Exception e) {
                    log.debug("Failed to decode object content.", e);
                    content = URLUtils.decode(content); //Try to decode without specifying a character encoding.
                }
                content = replaceURLs(url, sNewLink, content);
                try {
                    content = URLUtils.encode(content, _uploader.getCharset());
                } catch (Exception e) {
                    log.debug("Failed to re-encode object content.", e);
                    content = URLUtils.encode(content);
                }
                remove.add("eljcontent");
                add.addAttribute("eljcontent", content);
            } else if (_tagsToUpload.containsKey(tagName)) {
                HTML.Attribute attribute = (HTML.Attribute) _tagsToUpload.get(tagName);
                add.addAttribute(attribute, sNewLink);
                remove.add(attribute);
            }

            doc.setElementAttributes(el, add, remove);
        }
    }

    static String replaceURLs(final String url, final String sNewLink, String content) {
        return StringUtils.replaceAll(ensureThreeSlashesOnFileURLs(url), sNewLink, ensureThreeSlashesOnFileURLs(content));
    }

    //Sometimes we get file urls with lots of forward slashes: file://///etc/...
    static String ensureThreeSlashesOnFileURLs(String input) {
        return input.replaceAll("file:/+", "file:///");
    }

}
