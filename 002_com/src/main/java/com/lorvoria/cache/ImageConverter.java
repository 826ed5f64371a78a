package com.lorvoria.cache;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.http.HttpUtils;
import com.lorvoria.editlive.util.StringUtils;
import com.lorvoria.editlive.util.VersionUtils;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.stream.ImageInputStream;

/**
 * This content converter will take an input stream and read it as an image,
 * returning a java.awt.Image object.
 */
public class ImageConverter implements ContentConverter {
	static final long serialVersionUID = 1128684166;

    private static final transient Log log = LogFactory.getLog(ImageConverter.class);

    /**
     * Converts the given stream to an image.
     *
     * @param data The input stream to convert to an object. It does NOT have
     * to be closed by this implementation.
     */
    public Object convert(InputStream data) throws IOException {
        return readImage(data);
    }

    Image readImage(InputStream in) {
        log.debug("Converting image from stream");
        Image img = null;

        if (in != null) {
            try {
                // Content recognised as an HTML error page is not decoded; the result is null.
                if (!HttpUtils.isHtmlErrorPage(in)) {
                    byte[] bytes = HttpUtils.getBytesFromInputStream(new BufferedInputStream(in));
                    try {
                        img = readImage(bytes);
                    } catch (OutOfMemoryError e) {
                        // Trigger the release of any drawn objects
                        //  and then simply try again:
                        System.gc();
                        System.gc();
                        img = readImage(bytes);
                    }
                }
            }
            catch (Exception e) {
                log.error("Failed to create image from stream", e);
            }
        }
        return img;
    }

    private Image readImage(byte[] bytes) throws Exception {
      if (VersionUtils.isJava6OrAbove())
      {
	// only bother trying this on Java 6
        ByteArrayInputStream input = new ByteArrayInputStream(bytes);
        ImageInputStream inputStream = ImageIO.createImageInputStream(input);
        // ImageIO is used only when one of the available readers is a BMP reader; every other
        // format goes to the Toolkit.
        Iterator imageReaders = ImageIO.getImageReaders(inputStream);
        while (imageReaders.hasNext()){
            Object reader = imageReaders.next();
            if(isBMPReader(reader)){
                log.debug("Loading BMP image on Java 6 or above, using ImageIO to read");
                return ImageIO.read(inputStream);
            }
        }
        // ImageIO.read closes the stream itself; close it here when it was not used.
        inputStream.close();
      }

// If we fail to handle it then fall through to the old way.
// If the old way fails we cannot display the image anyway so we just let that Exception propagate to the callers.
      return Toolkit.getDefaultToolkit().createImage(bytes);
    }

    private boolean isBMPReader(Object reader) {
        // A reader is matched by its class name containing "bmp", in any case.
        String classname = reader.getClass().getName().toLowerCase();
        return StringUtils.contains(classname, "bmp");
    }

    public void setCharset(String characterSet) {
        //Images have no charset.
    }
}
