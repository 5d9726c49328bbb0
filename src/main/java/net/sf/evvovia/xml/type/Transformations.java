package net.sf.evvovia.xml.type;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Represents all transformations from any type to any type
 * with any variant.
 */
public class Transformations
{
	/**
	 * The transformations from all types, indexed by the type
	 * they come from.
	 */
	protected Map transformations=new HashMap();
	
	/**
	 * Iterates through all types, that transformations start from.
	 * @return The iterator to iterate through all these types.
	 */
	public Iterator typesIterator() {
		return transformations.keySet().iterator();
	}
	
	/**
	 * Returns all transformations from the given type.
	 * @param t The type, all transformations of which should be
	 * 	retrieved.
	 * @return All transformations from the given type.
	 */
	public TransformationsFromType getTransformationsFrom(Type t) {
		// Returns null when no transformations start from t; the lookup depends on Type's equals
		// and hashCode.
		return (TransformationsFromType)transformations.get(t);
	}
	
	/**
	 * Puts a set of transformations from a given type into this
	 * <code>Transformations</code> instance.
	 * @param ts Set of transformations to be stored into this
	 * 	<code>Transformations</code> object.
	 */
	public void putTransformationsFrom(TransformationsFromType ts) {
		// Keyed by the source type held in ts; a later set for the same type replaces the earlier
		// one entirely.
		transformations.put(ts.typ,ts);
	}
}
