package net.sf.evvovia.xml.type;

import java.util.Iterator;

/**
 * A type as described in {@link net.sf.evvovia.xml.type}.
 */
public interface Type
{
	/**
	 * Returns the identification of this type.
	 * Identifications are unique within all types and thus can be used
	 * to identify one type.
	 * @return the identification of this type.
	 */
	public String getIdentification();
	
	/**
	 * Returns the type of this type.
	 * The type of a type is exactly of type {@link java.lang.String}.
	 * @return The type of this type.
	 */
	public String getTypeType();
	
	/**
	 * Adds a parent to this Type.
	 * A parent is a type that is more general than this type.
	 * @param parent The parent to be added.
	 */
	public void addParent(Type parent);
	
	/**
	 * Returns an iterator to iterate through all parents of this
	 * type.
	 * @return An iterator to iterate through all parents of this
	 * type.
	 */
	public Iterator parentIterator();
	
	/**
	 * Same as parentIterator, but recursive.
	 * @return An iterator to iterate through all ancestors of this type.
	 */
	public Iterator ancestorIterator();

	/**
	 * Returns true, if this type is more specific than the given type.
	 * Uses {@link #parentIterator()} to determine all parents and
	 * ancestors of this type.
	 * Since a type is not its own descendant, it returns false if
	 * <code>this==other</code>
	 * @param other The type to compare this type with.
	 * @return true if this type is more specific than the other type.
	 */
	public boolean isDescendantOf(Type other);

	/**
	 * Adds a <code>Type</code> to an existing <code>TypeContext</code>.
	 * @param context The <code>TypeContext</code> to assign the type to.
	 * @param type The <code>Type</code> to assign to <code>context</code>.
	 */
	public void addTypeForContext(TypeContext context, Type type);
	
	/**
	 * Returns the <code>Type</code> specific to a <code>TypeContext</code>.
	 * @param context <code>TypeContext</code> to get the specific <code>Type</code> for.
	 * @return The specific <code>Type</code>.
	 */
	public Type getTypeForContext(TypeContext context);
}
