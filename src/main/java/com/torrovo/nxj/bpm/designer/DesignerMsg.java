package com.torrovo.nxj.bpm.designer;

import com.torrovo.i18n.MnemonicMessage;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts of the designer user interface and of its log messages.
 * <p>
 * The texts come from the bundle <code>com/torrovo/nxj/bpm/designer/DesignerMsg.properties</code>
 * (locale variants through {@link ResourceBundle}). A key that is not in the bundle gives
 * the key itself, so that callers can tell a missing text by its "_txt", "_title", "_tip"
 * or "_fmt" ending (see {@link ResourceLoader#getMessage(String)}).
 */
public class DesignerMsg {
	private static final String BUNDLE_NAME = "com.torrovo.nxj.bpm.designer.DesignerMsg";

	private static ResourceBundle bundle;

	static {
		try {
			bundle = ResourceBundle.getBundle(BUNDLE_NAME);
		} catch (MissingResourceException e) {
			System.err.println("Designer messages not found: " + BUNDLE_NAME);
			bundle = null;
		}
	}

	private DesignerMsg() {
	}

	/**
	 * @param key the key of the text
	 * @return the text for the key, or the key itself when the bundle has no such key
	 */
	public static String getMessage(String key) {
		if (bundle == null || key == null) {
			return key;
		}
		try {
			return bundle.getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}

	/**
	 * @param key the key of a text with the placeholders {0}, {1}...
	 * @param args the values of the placeholders
	 * @return the text for the key with the placeholders replaced by the arguments
	 */
	public static String getMessage(String key, Object[] args) {
		String pattern = getMessage(key);
		if (pattern == null || args == null) {
			return pattern;
		}
		return MessageFormat.format(pattern, args);
	}

	/**
	 * @param key the key of a label whose mnemonic character is marked with '&amp;'
	 * @return the label and its mnemonic; for a missing key, a message built from the key
	 */
	public static MnemonicMessage getMnemonicMessage(String key) {
		return new MnemonicMessage(getMessage(key));
	}
}
