// Stand-in for Tigris GEF (org.tigris.gef): written from the project's callers only, not GEF code.
package org.tigris.gef.presentation;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.net.URL;

/**
 * An image drawn scaled into the bounds. Without explicit bounds the Fig takes the image's size
 * (as soon as it is known).
 */
public class FigImage extends Fig implements ImageObserver {
	protected Image _image;

	protected URL _url;

	public FigImage(int x, int y, Image img) {
		super(x, y, 0, 0);
		_image = img;
		takeImageSize();
	}

	public FigImage(int x, int y, URL url) {
		super(x, y, 0, 0);
		_url = url;
		if (url != null)
			_image = Toolkit.getDefaultToolkit().getImage(url);
		takeImageSize();
	}

	public FigImage(int x, int y, int w, int h, Image img) {
		super(x, y, w, h);
		_image = img;
	}

	public Image getImage() {
		return _image;
	}

	private void takeImageSize() {
		if (_image == null)
			return;
		int w = _image.getWidth(this);
		int h = _image.getHeight(this);
		if (w > 0)
			_w = w;
		if (h > 0)
			_h = h;
	}

	public void paint(Graphics g) {
		if (!_displayed || _image == null)
			return;
		g.drawImage(_image, _x, _y, _w, _h, this);
	}

	/** Takes the image size once it is known and repaints (also when called directly with no flags). */
	public boolean imageUpdate(Image img, int flags, int x, int y, int w, int h) {
		if ((flags & (WIDTH | HEIGHT)) != 0 && _w == 0 && _h == 0 && img == _image) {
			if ((flags & WIDTH) != 0)
				_w = w;
			if ((flags & HEIGHT) != 0)
				_h = h;
		}
		damage();
		return (flags & (ALLBITS | ABORT | ERROR)) == 0;
	}
}
