package net.sf.evvovia.xml.type;

/**
 * Checked wrapper that always carries the causing exception.
 */
public class TypeTransformationException extends Exception {
  public TypeTransformationException(Throwable cause) {
    super(cause);
  }
  public TypeTransformationException(String message, Throwable cause) {
    super(message, cause);
  }
}
