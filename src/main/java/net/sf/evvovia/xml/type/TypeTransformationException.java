/*
 * Checked exception wrapping the cause of a failure to create a transformation's filter, with or
 * without a message.
 */
package net.sf.evvovia.xml.type;

public class TypeTransformationException extends Exception {

  private static final long serialVersionUID = 1216786483972135501L;

  public TypeTransformationException(Throwable cause) {
    super(cause);
  }
  
  public TypeTransformationException(String message, Throwable cause) {
    super(message, cause);
  }

}
