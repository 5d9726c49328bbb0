package net.sf.evvovia.xml.type;

/**
 * The place of an element in a document: the path of element names from
 * the root element down to it.
 */
public interface TypeContext
{
	/**
	 * The context of the enclosing element.
	 */
	public TypeContext getParent();
}
