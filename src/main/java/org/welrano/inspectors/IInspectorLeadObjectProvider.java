package org.welrano.inspectors;

/**
 * Lets a selected object name a different object for the inspector to show.
 */
public interface IInspectorLeadObjectProvider {
	
	/**
	 * @return the lead object the inspector shall inspect
	 */
	public Object getLeadObject();

}
