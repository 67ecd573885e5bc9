/*
 * Renders a CTabFolder with no visible tabs or chrome. Trim equals the given area, every part
 * measures 0x0, and nothing is drawn, so only the folder's content shows.
 */
package org.welrano.inspectors;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabFolderRenderer;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

public class NoTabFolderRenderer extends CTabFolderRenderer {

   public NoTabFolderRenderer(CTabFolder parent) {
      super(parent);
   }

   @Override
   protected Rectangle computeTrim(
           int index, int part, int x, int y, int width, int height) {
      return new Rectangle(x, y, width, height);
   }

   @Override
   protected Point computeSize(
           int index, int part, GC gc, int wHint, int hHint) {
      return new Point(0, 0);
   }

   @Override
   protected void draw(int index, int part, Rectangle bounds, GC gc) {
      // DO NOTHING
   }
}
