/*
 * Presents several adaptable objects of one exact class, taken from an inspector input, as a
 * single adaptable object for multi-editing. When objects arrive, it builds mutable field infos
 * for the fields every object has, each with a multi proxy adapter created with this class as its
 * access proxy. updateAll caches each field's common value, or null where the objects differ.
 * setValue writes a value into every object and records one undoable change. Because it is
 * registered as a global set callback, any adapter set schedules a refresh on the SWT thread,
 * unless shieldUpdate is raised.
 */
package org.welrano.inspectors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeSet;

import org.welrano.caf.AbstractAdapter;
import org.welrano.caf.FieldInfo;
import org.welrano.caf.Flags;
import org.welrano.caf.IAccessProxy;
import org.welrano.caf.IAdaptableObject;
import org.welrano.caf.IPathResolver;
import org.welrano.caf.ISetCallback;
import org.welrano.caf.MutableFieldInfo;
import org.welrano.io.WorkspaceResources;
import org.welrano.operations.OperationManager;
import org.welrano.operations.Operations;
import org.welrano.rcp.IDisposable;
import org.welrano.ui.SWTAsyncExecOnce;
import org.welrano.util.TextUtilities;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;

public class MultiAdaptableObjectProxy implements IAdaptableObject, 
   IMultiObjectListener<IAdaptableObject>, IDisposable, IAccessProxy, IPathResolver, ISetCallback {
   
   /**
    * Static counter shared by all instances. While it is above zero, set() schedules no refresh.
    * The updater raises it around updateAll so that adapter sets triggered by the refresh itself
    * do not queue yet another refresh.
    */
   static int shieldUpdate = 0;
   
   private static final boolean DBG = false;
   
   private Map<String, FieldInfo> fieldinfos = new HashMap<>();
   protected InspectorInput<IAdaptableObject> input; 
   private Map<String, Object> values = new HashMap<>();
   private String labelField;
   private Map<String, Collection<String>> proposals = new HashMap<>();
   
   /**
    * Above zero only while updateAll runs. setValue calls made during a refresh are then dropped
    * rather than written back into the objects.
    */
   private int setValueBlock = 0;
   
   /**
    * Fallback label, used when no field carries the LABEL flag. It is the input type's getName()
    * with "Proxy" appended, or an empty string when the input has no type.
    */
   private AbstractAdapter<String> labelAdapter = new AbstractAdapter<String>() {

      @Override
      protected String getFromModel() {
         return input.getType() == null ? "" : input.getType().getName()+"Proxy";
      }

      @Override
      public int compareTo(AbstractAdapter<String> o) {
         return get().compareTo(o.get());
      }

      
      @Override
      public AbstractAdapter<String> createMultiProxy(String label, IAccessProxy proxy) {
         // there is no multi proxy for a multi proxy!
         return this;
      }
      
      
   };
   
   /**
    * Refreshes all field infos on the SWT thread, unless one of the
    * selected objects has already been disposed.
    */
   
   private SWTAsyncExecOnce updater = new SWTAsyncExecOnce() {

      @Override
      public void runOnSWTThread() {
         // fieldInfoArray is null after dispose or once the input is empty; there is nothing to
         // refresh then.
         if (fieldInfoArray != null) {
            // If any selected object is already disposed, the whole refresh is abandoned, not just
            // that object.
            if (input.getObject() != null ) {
               for (IAdaptableObject object : input.getObjects(null)) {
                  if (object instanceof IDisposable) {
                     if (((IDisposable) object).isDisposed())
                        return;
                  }
               }
            }
            MultiAdaptableObjectProxy.shieldUpdate++;
            try {
               updateAll();
            } finally {
               MultiAdaptableObjectProxy.shieldUpdate--;
            }
         }
      }
      
   };
   
   /**
    * Registers as a multi-object listener and as a global set callback. dispose() is the
    * counterpart that removes both registrations.
    */
   public MultiAdaptableObjectProxy(InspectorInput<IAdaptableObject> input) {
      this.input = input;
      // default scope
      input.addMultiObjectListener(this, Collections.emptyList());
      AbstractAdapter.addSetCallback(this, false);
      
   }
   
   @Override
   public void dispose() {
      input.removeMultiObjectListener(this);
      AbstractAdapter.removeSetCallback(this);
      // A null fieldInfoArray turns any refresh still queued into a no-op. A null input marks the
      // proxy as disposed; most other methods dereference input and must not be called afterwards.
      fieldInfoArray = null;
      input = null;
   }

   @Override
   public boolean isDisposed() {
      if (input == null) return true;
      return false;
   }

   @Override
   public String getLabel() {
      return getLabelAdapter().get();
   }

   @Override
   public AbstractAdapter<String> getLabelAdapter() {
      // With a label field, the label comes from that field's proxy adapter, so it reflects the
      // selection's common value.
      return labelField == null ? labelAdapter : getFieldInfo(labelField).getAdapter();
   }

   /**
    * For each field, starts from the lead object's value and compares it with every object using
    * deepEquals, so arrays compare by content. The first mismatch yields null. For example, names
    * "A","A","B" cache null, while "A","A","A" cache "A". An empty input caches null for every
    * field. Requires field infos to exist.
    */
   public void updateAll() {
      try {
         // Raised before any info.update, so updates that feed back into setValue are ignored; the
         // finally block keeps the counter balanced if a getter throws.
         setValueBlock++;
         for (FieldInfo info : getFieldInfos()) {
            Object value = null;
            String field = info.getField();
            if (!input.isEmpty()) {
               value = input.getObject().getFieldInfo(field).get();
               for (IAdaptableObject object : input.getObjects(null)) {
                  if (!Objects.deepEquals(value, object.getFieldInfo(field).get())) {
                     value = null;
                     break;
                  }
               }
            }
            values.put(field, value);
            // Fields carrying a TOOLTIP flag get its text passed along with the update.
            if (info.get(Flags.Flag.TOOLTIP) != null) {
               info.update(info.get(Flags.Flag.TOOLTIP).toString());
            } else
               info.update();
         }
      } finally {
         setValueBlock--;
      }
   }
   
   /**
    * Compares exact classes, so a subclass of the input type is rejected as well.
    */
   protected void checkType(IAdaptableObject object) {
      if (object.getClass() != input.getType()) {
         throw new IllegalArgumentException("objects must be all of the same type " + input.getType().getName() 
                + ", got " + object.getClass().getName());
      }
      
   }

   /**
    * Every added object is type-checked before any state changes, so a bad object leaves the field
    * infos untouched. Field infos are built only while none exist; later additions reuse that
    * field set.
    */
   @Override
   public void objectsAdded(InspectorInput<IAdaptableObject> input, Collection<? extends IAdaptableObject> lastAdded) {
      for (IAdaptableObject object : lastAdded) {
         checkType(object);
      }
      if (fieldInfoArray == null && !input.isEmpty()) {
         createFieldInfos(input);
      }
      assert fieldInfoArray != null;
      updateAll();
      // Name tooltip is cleared first and set again only for more than one object. A null proxy
      // value means the names differ, any other value means they are equal; a single object gets
      // no tooltip.
      FieldInfo nameInfo = getFieldInfo("Name");
      if (nameInfo != null) {
         nameInfo.getFlags().set(Flags.Flag.TOOLTIP, null);
         if (input.getObjects(null).length > 1) {
            if (nameInfo.getAdapter().get() == null) {
               nameInfo.getFlags().set(Flags.Flag.TOOLTIP, MultiEditInspector.TOOLTIP_DIFFERENT_VALUES);
            } else {
               nameInfo.getFlags().set(Flags.Flag.TOOLTIP, MultiEditInspector.TOOLTIP_EQUAL_VALUES);
            }
         }
      } 
   }
   
   /**
    * Null before the first objects arrive, after every object is removed, and after dispose.
    */
   FieldInfo[] fieldInfoArray;
   
   /**
    * Keeps only fields for which every selected object returns a non-null field info, in the lead
    * object's order. Each kept field is wrapped with a multi proxy adapter and gets its own Flags
    * built from the original's. If several fields carry LABEL, the last one becomes the label
    * field.
    */
   private void createFieldInfos(InspectorInput<IAdaptableObject> input) {
      FieldInfo[] infos = input.getObject().getFieldInfos();
      List<FieldInfo> result = new ArrayList<>(infos.length);
      for (FieldInfo info : infos) {
         final String field = info.getField();
         // all objects must contain this field!
         if (Arrays.stream(input.getObjects(null)).
               allMatch(obj -> obj.getFieldInfo(field) != null)) {
            MutableFieldInfo mutInfo = new MutableFieldInfo(null, info, info.getAdapter().createMultiProxy(info.getField(), this));
            mutInfo.getAdapter().setProxy();
            Flags flags = info.getFlags();
            if (flags.contains(Flags.Flag.LABEL))
               labelField = field;
            mutInfo.setFlags(new Flags(flags));
            result.add(mutInfo);
            fieldinfos.put(field, mutInfo);
         }
         
      } 
      fieldInfoArray = result.toArray(new FieldInfo[0]);
      
   }

   @Override
   public void objectsRemoved(InspectorInput<IAdaptableObject> input, Collection<? extends IAdaptableObject> lastRemoved) {
      // Clearing everything when the input becomes empty makes the next objectsAdded rebuild the
      // field infos from the new objects.
      if (input.isEmpty()) {
         // no objects left: drop all field infos
         fieldInfoArray = null;
         fieldinfos.clear();
         labelField = null;
      } else {
         updateAll();
      }
      
   }

   /**
    * Value refreshes are driven by set() instead.
    */
   @Override
   public void objectsChanged(InspectorInput<IAdaptableObject> input) {
   }

   /**
    * Returns the value cached by the last updateAll: null for differing values and for unknown
    * fields.
    */
   @Override
   public Object getValue(String field) {
      return values.get(field);
   }
   
   /**
    * Proposal sets are kept per field and only ever added to, so values from earlier selections
    * stay in them. Values are trimmed, blanks are skipped, and entries are sorted and
    * de-duplicated; for example " b ", "a", "" gives [a, b].
    */
   @Override
   public Collection<String> getValues(String field) {
      Collection<String> coll = proposals.get(field);
      if (coll == null) {
         coll = new TreeSet<>();
         proposals.put(field, coll);
      }
      for (IAdaptableObject object : input.getObjects(null)) {
         String value = Objects.toString(object.getFieldInfo(field).get(), "").trim();
         if (value.length() > 0)
            coll.add(value);
      }
      return coll;
   }

   /**
    * Returns early during updateAll. Otherwise it caches the value, saves each object's old value,
    * applies trySet to each, and records one COMMIT change holding all objects and their old
    * values so it undoes as one step.
    */
   @Override
   public void setValue(String field, Object value) {
      if (setValueBlock != 0)
         return;
      values.put(field, value);
      try {
         OperationManager.incOpLevel();
         // Works on a cloned array so that the objects stay paired index by index with oldValues.
         IAdaptableObject[] objects = input.getObjects(null).clone();
         Object[] oldValues = new Object[objects.length];
         for (int i=0; i < objects.length; i++) {
            oldValues[i] = objects[i].getFieldInfo(field).get();
            objects[i].getFieldInfo(field).trySet(value);
         }
         Operations.changeValue(OperationManager.OP.COMMIT, OperationManager.getUndoContext(objects), field, objects, oldValues, value);
      } finally {
         // In finally, so the operation level stays balanced when a trySet throws.
         OperationManager.decOpLevel();
      }
   }

   /**
    * Path handling delegates to the lead object when it is an IPathResolver, otherwise to
    * workspace-wide defaults; resolve and toString below follow the same rule.
    */
   @Override
   public IContainer defaultContainer() {
      if (input.getObject() instanceof IPathResolver) {
         return ((IPathResolver)input.getObject()).defaultContainer();
      } else return WorkspaceResources.getWorkspaceRoot();
   }

   @Override
   public IResource resolve(String path) {
      if (input.getObject() instanceof IPathResolver) {
         return ((IPathResolver)input.getObject()).resolve(path);
      } else return WorkspaceResources.toIFile(path, false);
   }

   @Override
   public String toString(IResource res) {
      if (input.getObject() instanceof IPathResolver) {
         return ((IPathResolver)input.getObject()).toString(res);
      } else return TextUtilities.toString(res.getFullPath());
   }
   
   @Override
   public FieldInfo getFieldInfo(String field) {
      FieldInfo info = fieldinfos.get(field);
      // Field names ending in the __@THIS@__ suffix are not proxied; they fall back to the lead
      // object's own field info.
      if (info == null && field.endsWith("__@THIS@__"))
         info = input.getObject().getFieldInfo(field);
      return info;
   }

   @Override
   public FieldInfo[] getFieldInfos() {
      return fieldInfoArray;
   }
   
   /**
    * Called for adapter sets anywhere, not only on this proxy's fields, because the callback is
    * registered globally.
    */
   @Override
   public void set(AbstractAdapter<?> adapter, Object oldValue, Object newValue) {
      if (shieldUpdate == 0) {
         updater.asyncExec();
      }
   }

   @Override
   public IAdaptableObject getLeadObject() {
      return input.getLeadOrFirstElement(null);
   }

}
