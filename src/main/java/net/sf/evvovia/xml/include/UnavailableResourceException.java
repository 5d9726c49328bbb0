/*
 * Checked XIncludeException subtype; a cause can be attached through the inherited setRootCause.
 */
package net.sf.evvovia.xml.include;

public class UnavailableResourceException extends XIncludeException {
	public UnavailableResourceException() {
		super();
	}

	public UnavailableResourceException( String message) {
		super( message);
	}
}
