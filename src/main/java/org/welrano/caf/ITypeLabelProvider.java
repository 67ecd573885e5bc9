package org.welrano.caf;

import org.eclipse.swt.graphics.Image;

/**
 * An object that gives the label, image and sort key of its type.
 */
public interface ITypeLabelProvider {

	enum ImageSize { SMALL_16x16, WIDE_42x32 }

	float getTypeSortKey();

	String getTypeLabel();

	Image getTypeImage(ImageSize size);
}
