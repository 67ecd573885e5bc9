package org.welrano.rcp;

import org.welrano.caf.ITypeLabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Gives an object's label and its image in one of several sizes.
 */
public interface IMultiSizeLabelProvider {

	public String getText(Object anObject);

	public Image getImage(Object anObject, ITypeLabelProvider.ImageSize aSize);
}
