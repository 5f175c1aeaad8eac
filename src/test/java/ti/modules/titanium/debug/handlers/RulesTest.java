/*
 * Unit checks of KeyComparator ordering and of how DebugMessage splits, unescapes, escapes and
 * frames parts.
 */
package ti.modules.titanium.debug.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import ti.modules.titanium.debug.DebugMessage;
import ti.modules.titanium.debug.MessagePart;

public class RulesTest
{
	@Test
	public void keysSortNumbersByValueAndTheRestAsText ()
	{
		final KeyComparator comparator = new KeyComparator();
		assertTrue(comparator.compare(2, 10) < 0);
		// Strings compare as text, so "10" sorts before "2". A number against a string does too.
		assertTrue(comparator.compare("10", "2") < 0);
		assertTrue(comparator.compare(10, "2") < 0);
		assertTrue(comparator.compare("b", "a") > 0);
	}

	@Test
	public void messagesEscapePartsAndListItems ()
	{
		// Parts split on *, list items on |. In each value #0, #1 and #2 turn into #, | and *. So
		// '#01#2' reads as '#1*'.
		final DebugMessage request = DebugMessage.parse("5*eval*12*a|b#1c*s == '#01#2'");
		assertEquals("12", request.getPart(0).getValue());
		assertEquals("b|c", ((MessagePart)request.getPart(1).children.get(1)).getValue());
		assertEquals("s == '#1*'", request.getPart(2).getValue());
		// The body "5*n|a#1b#2#0*plain#2" has 20 characters, hence the 20* prefix.
		assertEquals("20*5*n|a#1b#2#0*plain#2",
				request.replyWith(new MessagePart("n", "a|b*#"), new MessagePart("plain*")).encode());
	}
}
