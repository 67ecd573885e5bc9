/*
 * Answers attribute lookups by switching on the aspect name, taking file-based values from the
 * resource's local file. It keeps one decoded image, so repeated image lookups on the same
 * unchanged file load it only once. Because these cache fields are shared, image reads are
 * synchronized.
 */
package org.welrano.preview;

import java.io.File;
import java.util.Date;

import org.welrano.caf.DefaultAttributesAdapter;
import org.welrano.io.MIME;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;

/**
 * Reads attributes of workspace resources by name: the default ones (name, folder, size,
 * modified) and, for image files, width, height, format and bitsPerPixel read from the image.
 * An attribute the resource does not have, or any attribute of no resource, is null.
 */
public class ResourceAttributeAdapter {

	/**
	 * The cache key is the file and its modification time when image was loaded; image stays null
	 * after a failed load.
	 */
	private File imageFile;
	private long imageStamp;
	private ImageData image;

	public Object getAttributeValue(IResource aResource, String anAspect) {
		if (aResource == null) {
			return null;
		}
		File file = aResource.getLocation() == null ? null : aResource.getLocation().toFile();
		switch (anAspect) {
		case "Folder":
			return aResource.getParent() == null ? null : aResource.getParent().getFullPath().toString();
		case "Size":
			return aResource instanceof IContainer || file == null ? null : file.length();
		case "Modified":
			long stamp = aResource.getLocalTimeStamp();
			// The resource's local timestamp is used unless it is NULL_STAMP and a local file
			// exists; in that case the file's lastModified is used.
			return new Date(stamp != IResource.NULL_STAMP || file == null ? stamp : file.lastModified());
		case "width":
		case "height":
		case "format":
		case "bitsPerPixel":
			return aResource instanceof IFile ? getImageAttribute(file, anAspect) : null;
		default:
			// Only the name attribute (ATTRS[2]) is answered here; any other name gives null.
			return DefaultAttributesAdapter.ATTRS[2].equals(anAspect) ? aResource.getName() : null;
		}
	}

	private synchronized Object getImageAttribute(File aFile, String anAspect) {
		String type = aFile == null ? null : MIME.getContentTypeFor(aFile.getName());
		// The type is judged by the file name's extension alone, so a file without an image
		// extension is never decoded.
		if (type == null || !type.startsWith("image/")) {
			return null;
		}
		// Reload when another file is asked for or the file changed since loading; otherwise the
		// cached data, or a cached failure, is reused.
		if (!aFile.equals(imageFile) || aFile.lastModified() != imageStamp) {
			imageFile = aFile;
			imageStamp = aFile.lastModified();
			try {
				// Only the first image in the file is read.
				image = new ImageLoader().load(aFile.getAbsolutePath())[0];
			} catch (SWTException e) {
				image = null;
			}
		}
		if (image == null) {
			return null;
		}
		switch (anAspect) {
		case "width":
			return image.width;
		case "height":
			return image.height;
		case "bitsPerPixel":
			return image.depth;
		default:
			// Only "format" reaches here, since the caller passes just the four image aspects.
			return formatName(image.type);
		}
	}

	private static String formatName(int aType) {
		switch (aType) {
		case SWT.IMAGE_PNG:
			return "PNG";
		case SWT.IMAGE_JPEG:
			return "JPEG";
		case SWT.IMAGE_GIF:
			return "GIF";
		case SWT.IMAGE_BMP:
		case SWT.IMAGE_BMP_RLE:
		case SWT.IMAGE_OS2_BMP:
			return "BMP";
		case SWT.IMAGE_ICO:
			return "ICO";
		case SWT.IMAGE_TIFF:
			return "TIFF";
		default:
			return null;
		}
	}
}
