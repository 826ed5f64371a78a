package com.lorvoria.editlive.java2.editor.image;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.caret.ECaret;
import com.lorvoria.editlive.util.MapUtils;
import com.lorvoria.editlive.util.StringUtils;
import com.lorvoria.editlive.util.VersionUtils;
import com.lorvoria.editlive.util.guiutils.UIUtils;

import java.awt.Component;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTML;

public class ImageUtils {
	private static final Log log = LogFactory.getLog(ImageUtils.class);

	private ImageUtils() {
	}

	/**
	 * @return true if this element starts with any of the special opening
	 *         comments that we wrap custom code with
	 */
	public static boolean isCustomTag(Element el) {
		// Var declarations.
		AttributeSet attributes;		// Attribute set for the element.
		Object idObj;					// Attributes ID object.

		// Get the id.
		attributes = el.getAttributes();
		idObj = attributes.getAttribute(HTML.Attribute.ID);

		// Check if they're custom tags.
		if(idObj != null) {
			// Lower-cased first so the prefix test ignores case, e.g. "ELCustomTag1" matches. Only
			// the start of the id is checked, so "elbookmark_top" also counts.
			final String id = idObj.toString().toLowerCase();
			if(	(id.startsWith("elcustomtag")) || 
				(id.startsWith("eljavascripttag")) || 
				(id.startsWith("elbookmark"))) {
				return true;
			}
		}

		// If we get to here they're not, so return false;
		return false;
	}
	/**
	 * This method is a internal method that is used by to work out what
	 * image element is selected. The method returns null if there is no
	 * selection, or if what is selected isn't an image.
	 */
	public static Element getImageElement(JTextPane htmlPane) {
		int selStart = htmlPane.getSelectionStart();
		int selEnd = htmlPane.getSelectionEnd();

		// nothing is selected
		if (selEnd == selStart)
			return null;

		// Assumes the pane's caret is an ECaret; any other caret type throws ClassCastException
		// here.
		ECaret caret = (ECaret) htmlPane.getCaret();
		Element imgElement = caret.getDotElement();
		AttributeSet attSet = imgElement.getAttributes();

		// now we need to check that what is selected is a image tag
		if (attSet.getAttribute(AttributeSet.NameAttribute) == HTML.Tag.IMG) {
			int imgStart = imgElement.getStartOffset();
			int imgEnd = imgElement.getEndOffset();

			// now we check that all of the image is selected
			// otherwise we return null
			if ((selStart == imgStart || selStart == imgEnd)
			    && (selEnd == imgStart || selEnd == imgEnd)) {
				return imgElement;
			}
		}

		return null;
	}

	/**
	 * A common method for apply properties that is called by both the ImageAction
	 * and by PropertyAction classes
	 *
	 * @param imgEl Element representing the img on which to apply properties
	 * @param newSettings Map containing properties to set
	 * @param documentModifier Reference to the DocumentModifier
	 */
	public static void applyImageProperties(Element imgEl, Map newSettings, DocumentModifier documentModifier){
		// width and height are always removed, along with every key being set
		List remove = new ArrayList(newSettings.size() + 2);
		remove.add(HTML.Attribute.WIDTH);
		remove.add(HTML.Attribute.HEIGHT);

		SimpleAttributeSet newAttrs = new SimpleAttributeSet();

		Object key;
		Object val;

		Iterator i = newSettings.keySet().iterator();
		while(i.hasNext()) {
			key = i.next();
			val = newSettings.get(key);

			// a value of "blank" clears the attribute: it is only removed,
			// not added back
			if (!"blank".equals(val)) {
				newAttrs.addAttribute(key, val);
			}
			remove.add(key);
		}

		// now we set the changes
		documentModifier.setElementAttributes(imgEl, newAttrs, remove);
	}

	public static BufferedImage createNewImage(Component component, int w, int h, int transparency){
		GraphicsConfiguration graphicsConfiguration;
		// With no component, or in testing mode, the default screen's configuration is used
		// instead of the component's.
		if(UIUtils._testingMode || component == null){
			GraphicsEnvironment graphicsEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment();
			GraphicsDevice graphicsDevice = graphicsEnvironment.getDefaultScreenDevice();
			graphicsConfiguration = graphicsDevice.getDefaultConfiguration();
		}
		else{
			graphicsConfiguration = component.getGraphicsConfiguration();
		}

		return graphicsConfiguration.createCompatibleImage(w, h, transparency);
	}
	/**
	 * @return true if the given extension is supported. Handily assumes the
	 * extension is for an image.
	 */
	public static boolean isSupportedImageExtension(String extension){
		if(extension != null){
			extension = extension.toLowerCase();
			return extension.equals("gif") || extension.equals("jpeg") || extension.equals("jpg")
					|| extension.equals("tiff") ||  extension.equals("png")
					|| (VersionUtils.isJava6OrAbove() && extension.equals("bmp"));
		}
		
		return false;

	}
	
	/**
	 * Creates a random image name.
	 *
	 */
	public static String createRandomizedImageName(){
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < 8; i++) {
			// Math.random() is below 1, so r runs from 0 to 25 and every character falls between
			// 'a' and 'z'. Names are not checked for uniqueness.
			int r = ((int) (Math.random() * 26));
			sb.append((char) ('a' + r));
		}
		return sb.toString();
	}
	/**
	 * Result maps each "file:" URL to the elements that use it. tagsToUpload maps a tag to the
	 * attribute holding its source, e.g. IMG to SRC.
	 */
	public static Map getImagesWithAttributes(LorvoriaHTMLDocument htmlDoc, Map tagsToUpload){
		Map imageList = new HashMap();
		ElementIterator docIterator = new ElementIterator(htmlDoc);
		String sFile = "";
		HTML.Tag tagName;
		AttributeSet elAttributes;
		Element element = docIterator.next();
			while(element != null){
				elAttributes = element.getAttributes();
				tagName = ElementUtils.getTag(elAttributes);
				if(tagsToUpload.containsKey(tagName)){
					sFile = getImageFromAttribute(elAttributes, (HTML.Attribute)tagsToUpload.get(tagName));
					if(sFile != null){
						MapUtils.addToMapSet(sFile, element, imageList);
					}
				}
				element = docIterator.next();
			}
		return imageList;
	}
	private static String getImageFromAttribute(AttributeSet elAttributes, HTML.Attribute imageAttribute)
	{
		String sFile;
		if(elAttributes.isDefined(imageAttribute)){
			sFile = (String)elAttributes.getAttribute(imageAttribute);
			// Only local "file:" URLs are returned, matched case-insensitively; remote or relative
			// sources give null and are skipped.
			if(sFile != null && sFile.toLowerCase().startsWith("file:")){
				return sFile;
			}
		}
		return null;
	}
	public static MediaTracker waitForImageToLoad(Image img)
	{
		MediaTracker tracker = null;
		if(img != null){
			// MediaTracker needs a component, so an empty anonymous one serves as the owner.
			Component component =new Component(){};
              tracker = new MediaTracker(component);

			int id = 0;
			tracker.addImage(img, id);
			try {
				// Blocks until the image finishes loading or fails. If interrupted, the error is
				// only logged and the tracker is still returned. Returns null when img is null.
				tracker.waitForID(id);
			} catch (InterruptedException e) {
				log.error("Error while waiting for image to load", e);
			}
		}
		return tracker;
	}

	/**
	 *
	 * @param ext Extension to check
	 * @return the appropriate java setting for extension
	 */
	public static int getTransparencySettingForExtension(String ext){
		// An empty extension is treated as opaque, as are "jpg" and "jpeg"; anything else is
		// translucent.
		if(StringUtils.isEmpty(ext) || (isOpaque(ext))){
			return Transparency.OPAQUE;
		}
		else{
			return Transparency.TRANSLUCENT;
		}
	}

	/**
	 * @param ext Extension to check
	 * @return true if the extension can be opaque.
	 */
	private static boolean isOpaque(String ext){
		// Trimmed first so " jpg " still matches.
		ext = ext.trim();
		return "jpg".equalsIgnoreCase(ext) || "jpeg".equalsIgnoreCase(ext);
	}

	/**
	 * Checks that we can paste the given image in HMTL with the given extension.
	 */
	public static boolean isPastableBufferedImage(Image img, String requiredFormat){

		if(!(img instanceof BufferedImage)){
			return false;
		}
		if(StringUtils.isEmpty(requiredFormat)){
			return true;
		}
		
		BufferedImage requiredImage = (BufferedImage) img;
		int imageTransparency = requiredImage.getColorModel().getTransparency();
		// Rejects an image with transparency when the target format can only be opaque, e.g. a
		// translucent PNG pasted as "jpg". An empty format accepts any BufferedImage.
		if(imageTransparency != Transparency.OPAQUE && getTransparencySettingForExtension(requiredFormat) == Transparency.OPAQUE){
			return false;
		}

		return true;

	}
}
