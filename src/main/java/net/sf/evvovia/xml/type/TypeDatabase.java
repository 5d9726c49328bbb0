package net.sf.evvovia.xml.type;

import java.util.Iterator;

/**
 * Knows the types, how to detect them, and the transformations between
 * them. A database may have a parent that is asked for what it lacks.
 */
public interface TypeDatabase
{
	public TypeDatabase getParent();

	public void setParent(TypeDatabase td);

	/**
	 * Returns the transformation (or the cheapest chain of transformations)
	 * from source to target for the variant, or null if there is none.
	 */
	public TypeTransformation getTransformation(Type source, Type target, Variant variant);

	public Type getTypeForRootElement(String ns, String localName);

	public Type getTypeForDoctype(String name, String dtPublic, String dtSystem);

	/**
	 * @param identification as <code>typeType:identification</code>
	 */
	public Type getType(String identification);

	/**
	 * Iterates through all types.
	 */
	public Iterator getTypesIterator();
}
