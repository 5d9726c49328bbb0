/*
 * Gives the detected document type and the type refined for the current element context.
 */
package net.sf.evvovia.xml.type;

public interface TypeDetector {
  public Type getType();
  public Type getTypeForCurrentContext();
}
