package net.sf.evvovia.xml.include;

/**
 * Keeps its own root cause field, apart from Throwable's cause; it stays null until setRootCause
 * is called.
 */
public class XIncludeException extends Exception {
	private Throwable rootCause = null;

	public XIncludeException() {
		super();
	}

	public XIncludeException( String message) {
		super( message);
	}

	/**
	 * Set the root cause of the <code>XIncludeException</code>.
	 * 
	 * @param nestedException
	 */
	public void setRootCause( Throwable nestedException) {
		rootCause = nestedException;
	}

	/**
	 * Get the root cause of the <code>XIncludeException</code>.
	 * 
	 * @return Throwable.
	 */
	public Throwable getRootCause() {
		return rootCause;
	}
}
