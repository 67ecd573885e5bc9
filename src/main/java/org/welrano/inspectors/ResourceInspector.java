/*
 * Builds a read-only two-column panel of caption/value rows describing a workspace resource: name,
 * folder, size for non-folders, last modification, session properties qualified by Activator.ID,
 * and image dimensions for files. Attribute values come from one static ResourceAttributeAdapter.
 * createPartControl builds the panel from the input object. The static createContent(parent,
 * inspector) resolves the inspector's file first and adds a LayoutSwitcher when one is found.
 */
package org.welrano.inspectors;

import java.text.DateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

import org.welrano.caf.DefaultAttributesAdapter;
import org.welrano.io.WorkspaceResources;
import org.welrano.preview.ResourceAttributeAdapter;
import org.welrano.ui.LayoutSwitcher;
import org.welrano.ui.Managed;
import org.welrano.util.TextUtilities;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ResourceInspector extends AbstractInspector<IResource> {
   private static ResourceAttributeAdapter resourceAttributeAdapter = new ResourceAttributeAdapter();
   private Managed<Composite> content = new Managed<Composite>();

   @Override
   public void disposeInspectorAdapter() {
      if (!isDisposed()) {
         content.disposeManaged();
      }
   }
   
   @Override
   public boolean isDisposed() {
      return content.isDisposed();
   }

   @Override
   public void createPartControl(Inspector inspector, Composite parent, InspectorInput<IResource> input) {
      content.set(createContent(parent, input.getObject()));
   }

   /**
    * Returns the first resource mapped from the input's file, or null when there is no file or
    * nothing maps to it.
    */
   public static IResource getResource(Inspector inspector) {
   if (inspector.getInput().getFile() == null)
      return null;
      IResource[] resources = WorkspaceResources.toIResource(inspector.getInput().getFile(), true);
      return resources != null && resources.length > 0 ? resources[0] : null;
   }
   
   /**
    *
    * @param inspector 
    * @return the content showing the resource of the inspector's input.
    */

   public static Composite createContent(Composite parent, Inspector inspector) {
      IResource file = getResource(inspector);
      Composite comp = createContent(parent, file);

      if (file != null) {
         new LayoutSwitcher(comp, new GridData(0, 0), 300, 300, new GridData(GridData.FILL_HORIZONTAL));
      }
      return comp;
   }

   /**
    * Uses the default locale's date-time style; one static instance serves every panel.
    */
   public static final DateFormat dateFormat = DateFormat.getDateTimeInstance();

   /**
    * The file may be null; in that case the session-property rows are skipped and the modification
    * row shows an empty value when no date comes back.
    */
   private static Composite createContent(Composite parent, IResource file) {
      Composite comp = new Composite(parent, SWT.NONE);
      comp.setLayout(new GridLayout(2, false));
      comp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
      String label = file instanceof IContainer ? I18N.FOLDERNAME.value() : I18N.FILENAME.value();
      addARow(comp, file, label, DefaultAttributesAdapter.ATTRS[2], "");
      addARow(comp, file, I18N.PATH.value(), "Folder", "");
      if (!(file instanceof IContainer)) {
         addARow(comp, file, I18N.SIZE.value(), "Size", " bytes");
      }
      // The cast expects a Date; null becomes an empty value.
      Date modified = (Date) resourceAttributeAdapter.getAttributeValue(file, "Modified");
      addVRow(comp, file, I18N.LAST_MODIFIED.value(), modified == null ? "" : dateFormat.format(modified), "");
      // A CoreException from reading session properties is caught, so the panel is still returned
      // without those rows.
      try {
         // Without a resource there are no session properties.
         Map<QualifiedName, Object> sessionProperties = file == null ? Collections.emptyMap() : file.getSessionProperties();
         for (Object key : sessionProperties.keySet()) {
            if (key instanceof QualifiedName) {
               QualifiedName qName = (QualifiedName)key;
               // Only properties whose qualifier equals Activator.ID are shown, each captioned
               // with its local name.
               if (qName.getQualifier().equals(Activator.ID)) { 
               addVRow(comp, file, qName.getLocalName(), sessionProperties.get(key).toString(), "");
               }
            }
         }
      } catch (CoreException e) {
      }
      if (file instanceof IFile) {
         Object width = resourceAttributeAdapter.getAttributeValue(file, "width");
         Object height = resourceAttributeAdapter.getAttributeValue(file, "height");

         Object format = resourceAttributeAdapter.getAttributeValue(file, "format");
         Object planes = resourceAttributeAdapter.getAttributeValue(file, "bitsPerPixel"); // == planes in meta data
         Object coordSys = resourceAttributeAdapter.getAttributeValue(file, "coordSysLabel");
         // Example: width 640, height 480, planes 24 and format PNG give "640x480 pixels", then
         // the _READ_AS_ text, then "24bit PNG)". The coordinate system row appears only together
         // with the dimension row.
         if (width != null && height != null) {
            String dimension = width + "x" + height + " pixels";
            if (planes != null || format != null) {
               dimension += I18N._READ_AS_.value();
               if (planes != null)
                  dimension += planes + "bit";
               if (format != null)
                  dimension += planes != null ? (" " + format.toString()) : format.toString();
               dimension += ")";
            }
            addVRow(comp, file, I18N.DIMENSION.value(), dimension, "");
            if (coordSys != null)
               addVRow(comp, file, I18N.COORD_SYS.value(), coordSys.toString(), "");
         }
      }
      return comp;
   }

   /**
    * Reads the attribute for the given aspect and turns it into text through TextUtilities before
    * adding the row.
    */
   private static void addARow(Composite comp, IResource file, String row, String aspect, String unit) {
      String value = TextUtilities.toString("", ",", "", resourceAttributeAdapter.getAttributeValue(file, aspect), 2);
      addVRow(comp, file, row, value, unit);
   }

   /**
    * The caption keeps its natural size. The value goes into a read-only multi-line Text that
    * fills the cell and shows the value followed by its unit, for example "1024 bytes".
    */
   private static void addVRow(Composite comp, IResource file, String row, String value, String unit) {
      Label label = new Label(comp, SWT.NONE);
      label.setText(row);
      label.setLayoutData(new GridData(SWT.DEFAULT, SWT.DEFAULT));
      Text valueText = new Text(comp, SWT.READ_ONLY | SWT.MULTI);
      valueText.setText(value + unit);
      valueText.setLayoutData(new GridData(GridData.FILL_BOTH));
   }

   @Override
   public void setFocus() {
      if (!isDisposed())
         content.get().setFocus();
   }
}
