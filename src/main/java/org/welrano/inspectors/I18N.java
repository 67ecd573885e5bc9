package org.welrano.inspectors;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

import org.welrano.caf.I18Ncaf;

/**
 * The enumeration {@code I18N} is used for reoccuring texts. <br>
 * <br>
 * If you want to localize an text you'll have to add your complete file name to the resources bundle first 
 * and then add the enum once. Afterwards you can use static call {@code I18N.<DATA_UNIT>.value()}
 * <br>
 * You may use substitution note at {@link MessageFormat}
 */
public enum I18N {

	PATH,
	FILENAME,
	FOLDERNAME,
	SIZE,
	LAST_MODIFIED,
	DIMENSION,
	COORD_SYS,
	INSPECTOR,
	_READ_AS_,
	VALUES_DIFFER_ACROSS_SELECTION,
	EQUAL_VALUES_ACROSS_SELECTION,
	LOADING_currentFile_getName_,
	COULD_NOT_LOAD_currentFile_getName,
	PREVIEW,
	NO_PREVIEW_AVAILABLE;

	
	/**
	 * Loaded once. If the lookup fails this is null, and every value falls back to flagText.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = getBundle();  
	
	
	static ResourceBundle getBundle() {
		
		try {
			// The bundle name gets a path prefix, so locale de looks up "/OSGI-INF/l10n/I18N_de".
			return  ResourceBundle.getBundle("I18N", Locale.getDefault(), new ResourceBundle.Control() {
				@Override
				public String toBundleName(String baseName, Locale locale) {
					String name = super.toBundleName(baseName, locale);
					return "/OSGI-INF/l10n/" + name;
				}
			});
		} catch (Throwable e) {

			e.printStackTrace();
		}
		
		return null;
	}
  
	/** @return expanded enum value */
	public String value() {
		
		if (RESOURCE_BUNDLE != null && RESOURCE_BUNDLE.containsKey(this.toString())) {			
			return RESOURCE_BUNDLE.getString(this.toString());
		} else {
		return I18Ncaf.flagText(this.toString());
		}
	}

	
	/** @return expanded i18n string */
	public String value(Object... aMessage) {
        
		
		// The fallback ignores the arguments, so placeholders are never substituted.
		if (RESOURCE_BUNDLE != null && RESOURCE_BUNDLE.containsKey(this.toString())) {

			
			
		  return MessageFormat.format(RESOURCE_BUNDLE.getString(this.toString()), aMessage);

		} else {
		 	return I18Ncaf.flagText(this.toString());
	    }
	}

	

	

}
