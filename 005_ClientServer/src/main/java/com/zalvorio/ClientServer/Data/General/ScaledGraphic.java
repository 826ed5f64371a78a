package com.zalvorio.ClientServer.Data.General;

import com.zalvorio.ClientServer.Interfaces.XMLConvert;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.ClientServer.Utilities.PwdEncryption.Base64Coder;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.awt.Graphics2D;
import java.awt.MediaTracker;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.Serializable;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

/**
 * <p>
 * Data holder for an ImageIcon to be scalable in design
 * Internal is stored as bytes, can get ImageIcon go get the actual image
 * </p>
 */
public class ScaledGraphic
		implements Serializable, XMLConvert, Converter {

	private static final long	serialVersionUID	= 0x0000c350;
	/**
	 * Transient, so after Java deserialization this is null; every getter rebuilds it from bytes
	 * on first use.
	 */
	private transient ImageIcon imageIcon;
	private byte[] bytes;
	private float scale					= 100;

	/**
	 * Construct from bytes
	 * @param xbytes
	 */
	public ScaledGraphic(byte[] xbytes) {
		// The array is kept as passed, not copied; changes made by the caller show through
		// getBytes().
		bytes = xbytes;
		// Decoding happens eagerly here; bytes that fail to decode leave an empty ImageIcon, not
		// null.
		imageIcon = imageFromBytes();
	}

	/**
	 * Construct from image Icon
	 * @param xImageIcon
	 */
	public ScaledGraphic(ImageIcon xImageIcon) {
		imageIcon = xImageIcon;
		if (imageIcon == null) {
			imageIcon = new ImageIcon();
		}
		// Bytes come from the argument, not the replacement icon, so a null icon gives null bytes.
		bytes = imageToBytes(xImageIcon);
	}

	/**
	 * Default constructor with all objects instantiated to minimize null checking
	 */
	public ScaledGraphic() {
		bytes = new byte[0];
		imageIcon = new ImageIcon();
	}

	/**
	 * Create ImageIcon from bytes
	 * @return
	 */
	private ImageIcon imageFromBytes() {
		// Null or empty input yields an empty icon, so callers never get null back.
		if (bytes == null || bytes.length == 0) {
			return new ImageIcon();
		}
		try {
			ImageIcon ximageIcon = new ImageIcon(bytes);
			// A partly loaded or errored image is treated the same as no image.
			if (ximageIcon.getImageLoadStatus() != MediaTracker.COMPLETE) {
				ximageIcon = new ImageIcon();
			}
			if (ximageIcon != null) {
				return ximageIcon;
			} else {
				//if it fails, return new ImageIcon
				return new ImageIcon();
			}
		}
		catch (Exception ex) {
			//for excpetion return new ImageIcon
			return new ImageIcon();
		}

	}

	/**
	 * Get bytes from this.imageIcon
	 * Just in case private imageIcon not populated, use instead:
	 * use static method: imageToBytes(ImageIcon)
	 * @deprecated
	 * @return
	 */
	@Deprecated
	public byte[] imageToBytes() {
		if (imageIcon == null) {
			imageIcon = imageFromBytes();
		}
		byte[] b = imageToBytes(imageIcon);
		if (b == null) {
			b = new byte[0];
		}
		return b;
	}

	/**
	 * Static method to read Image icon into format readable by ImageIcon for repainting
	 * This is a static util method, so will not return memasure bytes if ImageIcon is not populated
	 * @param ximageIcon
	 * @return
	 */
	public static byte[] imageToBytes(ImageIcon ximageIcon) {
		//If the image is not valid, return no bytest
		if (ximageIcon == null || ximageIcon.getIconWidth() <= 0 || ximageIcon.getIconHeight() <= 0) {
			// Null here (not an empty array) signals an icon with no usable size; the instance
			// method turns it into an empty array.
			return null;
		}
		try {
			// Drawn into an RGB buffer so any Image type, including toolkit images, can be handed
			// to the JPEG writer.
			BufferedImage bi = new BufferedImage(ximageIcon.getIconWidth(), ximageIcon.getIconHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics2D g2 = bi.createGraphics();
			g2.drawImage(ximageIcon.getImage(), 0, 0, null);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Written as JPEG, so re-encoding loses quality and alpha each round trip through this
			// method.
			ImageIO.write(bi, "jpeg", baos);
			return baos.toByteArray();
		}
		catch (Exception ioe) {
			return null;
		}
	}

	public ImageIcon getImageIcon() {
		if (imageIcon == null) {
			imageIcon = imageFromBytes();
		}
		return imageIcon;
	}

	public byte[] getBytes() {
		return bytes;
	}

	public float getScale() {
		return scale;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	public ImageIcon getScaleImageIcon() {
		if (imageIcon == null) {
			imageIcon = imageFromBytes();
		}
		return CommonUtilities.scaleIcon(imageIcon, scale);
	}
//@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@
	//@@@@@@@@@   XML  @@@@@@@@@@@@@@@
	//@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@

	@Override
	public String toXML() {
		return "";
	}

	@Override
	public boolean fromXML(String xml) {
		return false;
	}

	public void marshal(Object o, HierarchicalStreamWriter writer,
	                    MarshallingContext marshallingContext) {
		// The converter instance is stateless; the object to write arrives as the argument.
		ScaledGraphic sc = (ScaledGraphic) o;
		write("scale", String.valueOf(sc.getScale()), writer);
		// Bytes are Base64 text so the image fits inside an XML text node.
		write("bytes", new String(Base64Coder.encode(sc.getBytes())), writer);
	}

	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext unmarshallingContext) {
		String node;
		String val;
		// Defaults apply when a child node is absent, giving scale 100 and an empty image.
		float xscale = 100;
		byte[] xbytes = new byte[0];
		while (reader.hasMoreChildren()) {
			reader.moveDown();
			node = reader.getNodeName();
			val = reader.getValue();
			if (node.equals("scale")) {
				// A scale node that is not a number throws NumberFormatException out of unmarshal.
				xscale = Float.valueOf(val);
			}
			if (node.equals("bytes")) {
				xbytes = Base64Coder.decode(val);
			}
			// Every moveDown must be paired with moveUp or the reader loses its place for later
			// children.
			reader.moveUp();
		}
		// Built through the byte constructor so the icon is decoded at once from the stored bytes.
		ScaledGraphic sc = new ScaledGraphic(xbytes);
		sc.setScale(xscale);
		return sc;
	}

	@Override
	public boolean canConvert(Class type) {
		//exact class match only, subclasses are not handled by this converter
		if (type.getName().equals(ScaledGraphic.class.getName())) {
			return true;
		} else {
			return false;
		}
	}

	private void write(String fieldName, String value, HierarchicalStreamWriter writer) {
		writer.startNode(fieldName);
		writer.setValue(value);
		writer.endNode();
	}
//@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@
	//@@@@@@@@@ END XML @@@@@@@@@@@@@
	//@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@
}//END SCALED ICON
