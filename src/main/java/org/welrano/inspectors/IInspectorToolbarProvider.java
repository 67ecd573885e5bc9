package org.welrano.inspectors;

import org.eclipse.jface.action.ToolBarManager;

public interface IInspectorToolbarProvider {
	
	
	/** create a toolbar 
	 * @return null if no toolbar required else instance of toolbarmanager
	 */
	public ToolBarManager getToolbar();

	/** Update toolbar buttons for obj 
	 * @param anObj the selected object
	 */ 
	public void updateToolbar(Object anObj);

	/**
	 * Called with the hosting inspector and the adapter being disposed.
	 */
	public void disposeInspectorAdapter(Inspector inspector, IInspectorAdapter<?> adapter);

}
