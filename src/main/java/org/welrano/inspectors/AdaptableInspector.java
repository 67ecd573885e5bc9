/*
 * Inspector for IAdaptableObject. For one object, or for a MultiAdaptableObjectProxy merging
 * several, it builds input fields through ObjectAdapterFactory; an object with no fields only gets
 * its input stored and no content. As IControlCallback, configure attaches existence markers to
 * path text fields, and disposal releases the proxy before the superclass.
 */
package org.welrano.inspectors;

import org.welrano.adapters.IControlCallback;
import org.welrano.adapters.ObjectAdapterFactory;
import org.welrano.caf.FileExistsMarker;
import org.welrano.caf.Flags;
import org.welrano.caf.IAdaptableObject;
import org.welrano.caf.IPathResolver;
import org.welrano.threads.Exec;
import org.welrano.threads.ExecDomain;
import org.welrano.ui.GuardedRunnable;
import org.welrano.ui.Managed;
import org.welrano.ui.pshelf.PShelf;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

public class AdaptableInspector  extends MultiEditInspector<IAdaptableObject> implements IControlCallback{

	private MultiAdaptableObjectProxy proxy;


@Override
	public void createPartControl(Inspector tv, Composite parent, InspectorInput<IAdaptableObject> input) {
	
		if (input.isSingleObject()) {
			
				if (input.getObject().getFieldInfos().length > 0) {
					createContent(parent);
					createInputFields(getContent().get(), input.getObject(), this);
					pack(getContent().get());
					// After packing, it asynchronously tells each direct PShelf child of the
					// content that its items changed, guarded by the content's Managed handle.
					ExecDomain.SWT.schedule(new GuardedRunnable(new Managed[]{getContent()}) {
						@Override
						protected void runGuarded() throws Throwable {
							for (Control child : getContent().get().getChildren()) {
								if (child instanceof PShelf) {
									((PShelf) child).itemsChanged();
								}
							}
						}
					}, Exec.ASYNC);
				} else {
					// No fields to show, so only the input is stored and no controls are created.
					setInput(input);
				}

		} else {
			// Kept in a field so disposeInspectorAdapter can release it later.
			proxy = new MultiAdaptableObjectProxy(input);
			if (proxy.getFieldInfos().length > 0) {
				createContent(parent);
				createInputFields(getContent().get(), proxy, this);
				pack(getContent().get());
			} else {
				setInput(input);
			}
		}		
	}
	
	@Override
	public void disposeInspectorAdapter() {

		if (proxy != null) {
			proxy.dispose();
		}

		super.disposeInspectorAdapter();
	}
	
	/**
	 * Called for each text field created. A field flagged WS_FILE or WS_DIRECTORY on an
	 * IPathResolver gets a FileExistsMarker as verify listener, and it is removed again when the
	 * text is disposed. A field with both flags receives two markers.
	 */
	public void configure(final IAdaptableObject obj,String aField, final Text textUI) {

		if (obj.getFieldInfo(aField).contains(Flags.Flag.WS_FILE) && obj instanceof IPathResolver) {
				
				final FileExistsMarker marker = new FileExistsMarker((IPathResolver) obj);
				textUI.addVerifyListener(marker);
				marker.init(textUI);
				
				textUI.addDisposeListener(new DisposeListener() {
					public void widgetDisposed(DisposeEvent e) {
						textUI.removeVerifyListener(marker);
					
					}
				});
					
			
		}
		
		
		
		if (obj.getFieldInfo(aField).contains(Flags.Flag.WS_DIRECTORY) && obj instanceof IPathResolver) {
				
				final FileExistsMarker marker = new FileExistsMarker((IPathResolver) obj);
				textUI.addVerifyListener(marker);
				marker.init(textUI);
				
				textUI.addDisposeListener(new DisposeListener() {
					public void widgetDisposed(DisposeEvent e) {
						textUI.removeVerifyListener(marker);
					
					}
				});
					
			
		}
		
		
		
	}
	
	protected void createInputFields(Composite parent, IAdaptableObject obj, IControlCallback callback) {
		 ObjectAdapterFactory.createInputFields(parent,obj,callback,false,false);
			
	}
}
