/*
 * Base for inspectors that edit several selected objects at once. It owns a managed content
 * composite that is created once, fixes a three-column parent layout, and derives a plural label
 * for the selection from the input's lead object. It also provides the tooltip texts used for the
 * Name field and forwards mouse-wheel scrolling from child widgets to a scrolled composite.
 */
package org.welrano.inspectors;

import java.util.Locale;

import org.welrano.caf.IMultiTypeLabelProvider;
import org.welrano.caf.ITypeLabelProvider;
import org.welrano.ui.Managed;
import org.welrano.ui.SWTUtilities;
import org.welrano.ui.pshelf.PShelf;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Widget;

/**
 * Base class for all editors that work in multi edit mode
 */

public abstract class MultiEditInspector<T> extends AbstractInspector<T> implements IMultiEditInspectorAdapter<T> {
   /**
    * Set by MultiAdaptableObjectProxy on the Name field when more than one object is selected,
    * depending on whether the names match.
    */
   public static final String TOOLTIP_DIFFERENT_VALUES = "Values differ across selection";
   public static final String TOOLTIP_EQUAL_VALUES = "Equal values across selection";
   
   private Managed<Composite> content = new Managed<Composite>();
   
   private String multiLabel;
   
   /** create the actual composite (and any children) once */
   protected final void createContent(final Composite parent) {
      // Later calls keep the existing composite and ignore the given parent.
      if (content.get() == null) {
         content.set(createComposite(parent));
      }
   }
   
   /**
    * This formats the layout of the actual parent
    * composite created in createContent. This should
    * remain fixed for all editors.
    */
   @Override
   protected Layout createLayout() {
      // Three columns of unequal width, no margins or vertical gaps, and 10 pixels between
      // columns.
      GridLayout parentLayout = new GridLayout(3, false);
      parentLayout.marginHeight = 0;
      parentLayout.marginWidth = 0;
      parentLayout.marginTop =0;
      parentLayout.marginLeft=0;
      parentLayout.marginRight=0;
      parentLayout.marginBottom=0;
      parentLayout.verticalSpacing=0;
      parentLayout.horizontalSpacing = 10;
      return parentLayout;
   }
   
   @Override
   public void disposeInspectorAdapter() {
      content.disposeManaged();
   }
   
   @Override
   public boolean isDisposed() {
      return content.isDisposed();
   }
   
   
   @Override
   public void setFocus() {
      if (!isDisposed())
         content.get().setFocus();
   }

   /**
    * Computed once and cached, so later input changes do not alter it. Objects with their own
    * multi-type label use that label. Otherwise the base name gets an "s" only when the default
    * locale's language is English, for example "Image Layer" becomes "Image Layers".
    */
   @Override
   public String getMultiLabel() {
      if (multiLabel == null) {
         Object object = getInput().getObject();
         if (object instanceof IMultiTypeLabelProvider)
            multiLabel = ((IMultiTypeLabelProvider)object).getMultiTypeLabel();
         else {
            String label = getBaseName(object);
            multiLabel = Locale.getDefault().getLanguage().equals("en") ? label+"s" : label;
         }
      }
      return multiLabel;
   }
   
   /**
    * Type label providers supply their own text. Otherwise the input object's class name loses its
    * package and outer-class prefix, and a space goes before each later capital, so
    * "a.b.Outer$ImageLayer" becomes "Image Layer".
    */
   private String getBaseName(Object object) {
      if (object instanceof ITypeLabelProvider) 
         return Inspector.LABEL_PROVIDER.getText(object);
      String name = getInput().getObject().getClass().getName();
      name = name.substring(name.lastIndexOf('.')+1, name.length());
      // inner classes
      name = name.substring(name.lastIndexOf('$')+1, name.length());
      // split classname 
      StringBuilder buf = new StringBuilder();
      buf.append(name.charAt(0));
      for (int i = 1; i < name.length(); i++) {
         char c = name.charAt(i);
         if (Character.isUpperCase(c))
            buf.append(' ');
         buf.append(c);
      }
      return buf.toString();
   }

   public Managed<Composite> getContent() {
      return content;
   }

   
   public void layout() {
      if (getContent().isDisposed())
         return;
      PShelf shelf = SWTUtilities.findParent(getContent().get(), PShelf.class);
   }

   @Override
   public boolean isInitiallyCollapsed() {
      return false;
   }
   
   /**
    * Each wheel event on the child moves sc's origin by count times the vertical increment; for
    * example, count 3 with increment 5 lowers origin.y by 15. Setting doit to false keeps the
    * child from also handling the event. The listener is returned so the caller can remove it.
    */
   public Listener propagateScrollEvent(Widget child, final ScrolledComposite sc) {
      Listener wheelListener = new Listener(){
         @Override
         public void handleEvent(Event event) {
            if (sc != null && sc.getContent() != null) {
               if (sc.getVerticalBar() != null) {
                  Point origin = sc.getOrigin();
                  ScrollBar vsb = sc.getVerticalBar();
                  origin.y -= event.count * vsb.getIncrement();
                  sc.setOrigin(origin);
                  event.doit = false;
               }
            }
         }
      };
      child.addListener(SWT.MouseWheel,wheelListener);
      return wheelListener;
   }


}
