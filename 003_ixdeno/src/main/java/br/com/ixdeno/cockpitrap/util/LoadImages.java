/*
 * Static helpers that create SWT images on the default display: loading from "icons/" on the
 * classpath, and scaling to half or double size.
 */
package br.com.ixdeno.cockpitrap.util;

import java.io.InputStream;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public class LoadImages {

	private static String PATH_RESOURCE ;

	/**
	 * Returns a new Image and leaves the original unchanged, so the caller must dispose both. The
	 * cast truncates, so 15x9 becomes 7x4.
	 */
	public static Image resizeImage(Image origImage) {
		double zoom = 0.5;
		int width = origImage.getBounds().width;
		int height = origImage.getBounds().height;
		Image scaledImage = new Image(Display.getDefault(),
				origImage
						.getImageData()
						.scaledTo((int) (width * zoom), (int) (height * zoom)));
		return scaledImage;
	}
	
	public static Image resizeImageDouble(Image origImage) {
		double zoom = 2;
		int width = origImage.getBounds().width;
		int height = origImage.getBounds().height;
		Image scaledImage = new Image(Display.getDefault(),
				origImage
						.getImageData()
						.scaledTo((int) (width * zoom), (int) (height * zoom)));
		return scaledImage;
	}

	/**
	 * The relative name resolves against this class's package,
	 * br/com/ixdeno/cockpitrap/util/icons.
	 */
	public static Image loadImage(String name) {
		InputStream is = null;
		try {
			is = LoadImages.class.getResourceAsStream("icons/" + name);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Image image = new Image(Display.getDefault(), is);
		try {
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return image;
	}
}
