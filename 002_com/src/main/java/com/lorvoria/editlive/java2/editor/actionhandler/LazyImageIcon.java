/*
 * Acts as an ImageIcon whose image is fetched only when first needed. Each accessor calls
 * checkDelegate, which downloads the URL once and wraps the result in a plain ImageIcon that this
 * and all later calls forward to. If the download gives no image, a blank 16x16 image is used
 * instead. With a null URL the width and height answer 16 without any download.
 */
package com.lorvoria.editlive.java2.editor.actionhandler;

import com.lorvoria.editlive.java2.http.HttpManagerImpl;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.net.URL;

import javax.accessibility.AccessibleContext;
import javax.swing.ImageIcon;

/**
 * Like an ImageIcon - only it downloads the URL on demand.
 */
public class LazyImageIcon extends ImageIcon {
    /**
     * The delegate stays null until the first accessor call and is then kept for the life of the
     * icon.
     */
    private URL _url;
    ImageIcon _delegate;

    public LazyImageIcon(URL url) {
        this._url = url;
    }
    
	public AccessibleContext getAccessibleContext() {
		checkDelegate();
        return _delegate.getAccessibleContext();
	}

	public String getDescription() {
        checkDelegate();
		return _delegate.getDescription();
	}

	public Image getImage() {
        checkDelegate();
		return _delegate.getImage();
	}

	public int getImageLoadStatus() {
        checkDelegate();
		return _delegate.getImageLoadStatus();
	}

	public ImageObserver getImageObserver() {
        checkDelegate();
		return _delegate.getImageObserver();
	}

	public void setDescription(String description) {
        checkDelegate();
        _delegate.setDescription(description);
	}

	public void setImage(Image image) {
        checkDelegate();
		_delegate.setImage(image);
	}

	public void setImageObserver(ImageObserver observer) {
        checkDelegate();
		_delegate.setImageObserver(observer);
	}

    /**
     * Asking for the size of an icon with a URL triggers the download, since the real size is only
     * known from the loaded image.
     */
    public int getIconHeight() {
        if (_url == null) return 16;
        checkDelegate();
        return _delegate.getIconHeight();
    }

    void checkDelegate() {
        if (_delegate == null) {
            Image downloadedImage = new HttpManagerImpl().getImage(_url);
            if (downloadedImage != null) {
                _delegate = new ImageIcon(downloadedImage);
            } else {
                // Because the blank image still fills the delegate, a failed download is not
                // retried on later calls.
                _delegate = new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB));
            }
        }
    }

    public int getIconWidth() {
        if (_url == null) return 16;
        checkDelegate();
        return _delegate.getIconWidth();
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        checkDelegate();
        _delegate.paintIcon(c, g, x, y);
    }
}
