package net.sf.evvovia.xml.type;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Represents transformations from a given type.
 */
public class TransformationsFromType
{
	/**
	 * The type, the transformations of this instance start from.
	 */
	protected Type typ;
	
	/**
	 * The transformations, indexed by the destination
	 * types.
	 * Contains instances of a map that has variants as keys and
	 * {@link net.sf.evvovia.xml.type.TypeTransformation}s as values.
	 */
	protected Map transformations;	
	
	/**
	 * Creates new transformations of the given type.
	 * @param t Type, the transformations start from.
	 */
	public TransformationsFromType(Type t){
		typ=t;
		transformations=new HashMap();
	}

	/**
	 * Iterator to iterate through all destination types, the
	 * transformations point to.
	 * @return Iterator to iterate through all destination types.
	 */
	public Iterator typesIterator() {
		return transformations.keySet().iterator();
	}

	/**
	 * Returns the transformation from the define source type, to the given
	 * destination type with the given variant.
	 * @param t Type the transformation should lead to
	 * @param v Variant the transformation should work on
	 * @return The transformation from the source type to the given type
	 *	or null if this transformation not exist.
	 */
	public TypeTransformation getTransformationTo(Type t, Variant v) {
		// Two-level lookup, first by destination type, then by variant; a miss at either level
		// yields null.
		Map tts=(Map)transformations.get(t);
		if (tts==null) return null;
		return (TypeTransformation)tts.get(v);
	}
	
	/**
	 * Puts a transformation into this TransformationsFromType instance. 
	 * @param t Type the transformation points to.
	 * @param v Variant of this transformation.
	 * @param ts The transformation to be stored.
	 */
	public void putTransformationTo(Type t, Variant v, TypeTransformation ts) {
		Map tts=(Map)transformations.get(t);
		// The per-variant map is created on the first put for a destination; the same type and
		// variant replaces the previous transformation.
		if (tts==null) 
		{
			tts=new HashMap();
			transformations.put(t,tts);
		}
		tts.put(v,ts);
	}
	
	// inherit doc
	public String toString() {
		// The count is of destination types, not transformations, since each entry holds a map of
		// variants.
		return ("TransformationsFromType[typ="+typ+" #"+transformations.entrySet().size()+"]");
	}
}
