package org.welrano.inspectors;

import java.io.File;
import java.io.IOException;

import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public interface IInspectorAdapter<T> {
	
	
	/** 
	 * Creates inspectors content
	 * @param inspector inspector view hosting inspector, never {@code null}
	 * @param parent the parent composite, never {@code null}
	 */
	public void createPartControl(Inspector inspector, Composite parent) ;

	 /**
     * Disposes inspector
     * callback
     */
    public void disposeInspectorAdapter();

    /** propagate focus */
    public void setFocus();
    
    /**
     * @return a set of supported content types, may be empty, never {@code null}
     */
    public String[] getSupportedContentTypes();

    /**
     * Optional callback for creating compact files for the inspector
     * @param aFile file to load (filename is a sort of content specification)
     * @return a representation of the file as object 
     * @throws IOException 
     */
    public Object loadFrom(File aFile) throws IOException ;

	
	/**
	 * AbstractInspector returns the merit given to setup.
	 */
	public double getMerit() ;

	/**
	 * Takes name, category and merit in that order, matching AbstractInspector.setup.
	 */
	public void setup(String name, String category, double merit);

	public String getId() ;

	public void addToolbarItems(IToolBarManager toolbarManager);

	public void removeToolbarItems(IToolBarManager toolbarManager);

	public String getName();

	/**
	 * Creates a fresh adapter of the same class. AbstractInspector returns null when that fails.
	 */
	public IInspectorAdapter<T> newInstance();

	public boolean isInitiallyCollapsed();

	public boolean isDisposed();
	
	public int getVerticalMargin();

	/**
	 * If the header shall be used as dnd source: it is the control
	 * that will be returned as source, may be {@code null}
	 * return the control to be dragged 
	 */
	public Control getDragSource();

	/**
	 * AbstractInspector throws NullPointerException for null input and otherwise returns true.
	 */
	public boolean setInput(InspectorInput<T> input);

	public String getCategory();

	public boolean isVisible();
	
	

}
