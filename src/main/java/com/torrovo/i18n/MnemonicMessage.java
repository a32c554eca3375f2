package com.torrovo.i18n;

/**
 * A user interface label with an optional mnemonic.
 * <p>
 * In the label the mnemonic character is preceded by '&amp;' ("&amp;File" gives the
 * text "File" with mnemonic 'F'); "&amp;&amp;" stands for a literal '&amp;'. Only the
 * first marked character is the mnemonic. A label without marker has no mnemonic ('\0').
 */
public class MnemonicMessage
{
	private String label;
	private String text;
	private char mnemonic = '\0';

	/**
	 * @param label the label with its mnemonic marker
	 */
	public MnemonicMessage(String label)
	{
		this.label = label;
		if (label == null)
		{
			text = null;
			return;
		}
		StringBuffer buf = new StringBuffer(label.length());
		for (int i = 0; i < label.length(); i++)
		{
			char c = label.charAt(i);
			if (c == '&' && i + 1 < label.length())
			{
				c = label.charAt(++i);
				if (c != '&' && mnemonic == '\0')
					mnemonic = c;
			}
			buf.append(c);
		}
		text = buf.toString();
	}

	/**
	 * @return the label text without the mnemonic marker
	 */
	public String getText()
	{
		return text;
	}

	/**
	 * @return the mnemonic character, '\0' when there is none
	 */
	public char getMnemonic()
	{
		return mnemonic;
	}

	/**
	 * A message equals another message built from the same label, and the label
	 * string itself (so that a message looked up for a missing key, which is built
	 * from the key, equals that key).
	 */
	public boolean equals(Object o)
	{
		if (o instanceof MnemonicMessage)
			o = ((MnemonicMessage) o).label;
		return label != null && label.equals(o);
	}

	public int hashCode()
	{
		return label == null ? 0 : label.hashCode();
	}

	public String toString()
	{
		return text;
	}
}
