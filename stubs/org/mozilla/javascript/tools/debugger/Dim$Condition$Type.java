// Stand-in for the app runtime's patched Rhino debugger: when a breakpoint's condition holds.
package org.mozilla.javascript.tools.debugger;

public enum Dim$Condition$Type
{
	OnTrue, OnValueChange
}
