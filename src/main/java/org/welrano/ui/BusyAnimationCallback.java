/*
 * Draws busy-animation frames on a tab: each frame copies the tab's image (or a blank 16x16 one),
 * draws a turning arc over it, and sets it on the tab and on tool items tied to that tab. Only the
 * current frame image is kept, and it is disposed when replaced; restore puts back the image held
 * before the first frame.
 */
package org.welrano.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Shows a busy animation on a tab's image, and on the tool items that show that tab: a turning
 * arc drawn over the tab's own image.
 */
public class BusyAnimationCallback implements IBusyAnimationCallback {

	private final CTabItem item;
	private Image original;
	private Image frameImage;

	public BusyAnimationCallback(CTabItem anItem) {
		item = anItem;
	}

	@Override
	public void showFrame(int aFrame) {
		if (item.isDisposed()) {
			return;
		}
		// Capture the tab's own image only before the first frame; afterwards the tab shows a
		// frame image.
		if (frameImage == null) {
			original = item.getImage();
		}
		Rectangle size = original == null ? new Rectangle(0, 0, 16, 16) : original.getBounds();
		Image image = new Image(item.getDisplay(), size.width, size.height);
		GC gc = new GC(image);
		if (original != null) {
			gc.drawImage(original, 0, 0);
		}
		gc.setLineWidth(2);
		gc.setForeground(item.getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION));
		// The arc starts at -45 degrees per frame and spans 90, so eight frames make a full turn;
		// frame 2 starts at -90.
		int side = Math.min(size.width, size.height) - 4;
		gc.drawArc(2, 2, side, side, -45 * aFrame, 90);
		gc.dispose();
		show(image);
	}

	@Override
	public void restore() {
		if (frameImage != null && !item.isDisposed()) {
			show(original);
		}
	}

	private void show(Image anImage) {
		Image previous = frameImage;
		item.setImage(anImage);
		// Tool items sit in tool bars beside the tab folder and name their tab through the
		// "CTabItem" data key.
		for (Control sibling : item.getParent().getParent().getChildren()) {
			if (sibling instanceof ToolBar) {
				for (ToolItem toolItem : ((ToolBar)sibling).getItems()) {
					if (toolItem.getData("CTabItem") == item) {
						toolItem.setImage(anImage);
					}
				}
			}
		}
		// Null marks that the original is showing, so restore does nothing and the next frame
		// captures the image again.
		frameImage = anImage == original ? null : anImage;
		if (previous != null) {
			previous.dispose();
		}
	}
}
