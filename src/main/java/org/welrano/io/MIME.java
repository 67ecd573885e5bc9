package org.welrano.io;

import java.net.URLConnection;

/**
 * MIME types of files, by their name's extension.
 */
public class MIME {

	/** @return the MIME type such as text/plain or image/png, or null if unknown */
	public static String getContentTypeFor(String aFileName) {
		return URLConnection.getFileNameMap().getContentTypeFor(aFileName);
	}
}
