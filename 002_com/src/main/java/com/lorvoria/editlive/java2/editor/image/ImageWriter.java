/*
 * Writes an image to a new temporary file with ImageIO and returns that file; when no format is
 * given it picks jpg for opaque images and png otherwise.
 */
package com.lorvoria.editlive.java2.editor.image;

import com.lorvoria.editlive.util.StringUtils;

import java.awt.Transparency;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

public class ImageWriter {
	public static File writeImageToDisk(RenderedImage renderedImage, String format, String name) throws IOException, FileNotFoundException{
		File tmpFile;

		if(StringUtils.isEmpty(format)){
			if (renderedImage.getColorModel().getTransparency() == Transparency.OPAQUE ){
				format = "jpg";
			}
			else{
				format = "png";
			}
		}

		// File.createTempFile needs a name of at least three characters, or it throws
		// IllegalArgumentException.
		tmpFile = File.createTempFile(name, "."+format);

		FileOutputStream out = new FileOutputStream(tmpFile);
		try {
			ImageIO.write(renderedImage, format, out);
		} finally {
			// Closing in finally releases the stream even when ImageIO.write throws.
			out.close();
		}

		return tmpFile;
	}
}
