package org.welrano.rcp;

import org.welrano.caf.ITypeLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * ITypeLabelProvider objects give their own type label and image; any other object is labelled
 * by the workbench's label provider, with a generic shared image where that has none.
 */
public class MultiSizeLabelProvider implements IMultiSizeLabelProvider {

	private WorkbenchLabelProvider workbenchLabels;

	@Override
	public String getText(Object anObject) {
		if (anObject instanceof ITypeLabelProvider) {
			return ((ITypeLabelProvider)anObject).getTypeLabel();
		}
		String text = getWorkbenchLabels().getText(anObject);
		return text == null || text.isEmpty() ? String.valueOf(anObject) : text;
	}

	@Override
	public Image getImage(Object anObject, ITypeLabelProvider.ImageSize aSize) {
		Image image = anObject instanceof ITypeLabelProvider ? ((ITypeLabelProvider)anObject).getTypeImage(aSize)
			: PlatformUI.isWorkbenchRunning() ? getWorkbenchLabels().getImage(anObject) : null;
		if (image == null) {
			// outside a workbench the display's information icon stands in
			image = PlatformUI.isWorkbenchRunning() ? PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_ELEMENT)
				: Display.getCurrent().getSystemImage(SWT.ICON_INFORMATION);
		}
		return image;
	}

	private WorkbenchLabelProvider getWorkbenchLabels() {
		if (workbenchLabels == null) {
			workbenchLabels = new WorkbenchLabelProvider();
		}
		return workbenchLabels;
	}
}
