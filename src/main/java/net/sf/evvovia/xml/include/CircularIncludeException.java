/*
 * Checked XIncludeException subtype with an optional message, inheriting the root-cause field
 * unchanged.
 */
package net.sf.evvovia.xml.include;

public class CircularIncludeException extends XIncludeException {
	public CircularIncludeException() {
		super();
	}

	public CircularIncludeException( String message) {
		super( message);
	}
}
