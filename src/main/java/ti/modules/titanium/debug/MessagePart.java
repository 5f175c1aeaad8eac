/*
 * A message part is either a leaf with one value or a list of child parts written joined by "|".
 * setValue decodes the escapes "#1", "#2" and "#0" into "|", "*" and "#", and appendTo encodes
 * them again. This lets values contain the separator characters.
 */
package ti.modules.titanium.debug;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class MessagePart
{
	private String value;
	public List children = new ArrayList();

	public MessagePart ()
	{
	}

	public MessagePart (final String value)
	{
		setValue(value);
	}

	public final String getValue ()
	{
		return value;
	}

	public final void setValue (String value)
	{
		// "#0" is decoded last, so the encoded text "#01" correctly becomes "#1" instead of
		// turning into "|".
		value = value.replace("#1", "|");
		value = value.replace("#2", "*");
		value = value.replace("#0", "#");
		this.value = value;
	}
	
	/**
	 * Java prefers the single-String constructor for one argument, so new MessagePart("x") is a
	 * leaf, and only calls with two or more strings build a list part.
	 */
	public MessagePart (final String... children) {
		for (String child : children) {
			this.children.add(new MessagePart(child));
		}
	}

	public final void appendTo (final StringBuilder buffer)
	{
		if (children.size() > 0) {
			// Write nested parts, separated by "|"
			for (Iterator it = children.iterator(); it.hasNext(); ) {
				final MessagePart child = (MessagePart)it.next();
				child.appendTo(buffer);
				if (it.hasNext()) {
					buffer.append("|");
				}
			}
		} else {
			// Escape special characters
			buffer.append(value.replace("#", "#0").replace("|", "#1").replace("*", "#2"));
		}
	}
}
