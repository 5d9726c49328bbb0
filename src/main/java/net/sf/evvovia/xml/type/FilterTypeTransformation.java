package net.sf.evvovia.xml.type;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.sf.evvovia.general.Parametrized;

import org.xml.sax.XMLFilter;

/**
 * A <code>TypeTransformation</code> that is represented
 * by a <code>XMLFilter</code>.
 */
public class FilterTypeTransformation implements TypeTransformation
{
	/**
	 * The costs of a filter.
	 */
	public static final double FILTER_COSTS=1.0;
	
	/**
	 * The class of the filter that represents this transformation.
	 */
	protected Class filterClass; 
	
	/**
	 * The parameters, that will be passed on creation
	 * of a new filter.
	 */
	protected Map params=new HashMap();		// TODO: what if a parameter with the same name is set with different values?
	
	/**
	 * Creates a new transformation represented by the given filter.
	 * @param filterClassName Classname of the <code>XMLFilter</code>-implementation,
	 * 	that represents this transformation.
	 */
	public FilterTypeTransformation(String filterClassName)
		throws ClassNotFoundException, InstantiationException, IllegalAccessException	
	{
		// The class is loaded at construction, so an unknown name fails here, not later in
		// newFilter.
		filterClass=Class.forName(filterClassName);
	}

	// inherit doc
	public void setParameter(String k, Object v) {
		// Parameters are only accepted if the class implements Parametrized; otherwise this fails
		// at once. A repeated key overwrites the earlier value.
		if (Parametrized.class.isAssignableFrom(filterClass))
			params.put(k,v);
		else
			throw new UnsupportedOperationException("Cannot set parameters to non-parametrized filter "+this);
	}

	// inherit doc
	public XMLFilter newFilter() throws TypeTransformationException {
		try
		{
			// Each call builds a fresh instance, which needs an accessible no-arg constructor; a
			// class that is not an XMLFilter gives ClassCastException.
			XMLFilter f=(XMLFilter)filterClass.newInstance();
			// The stored parameters are copied onto every new filter, in HashMap order.
			if (f instanceof Parametrized)	// if the filter is parametrized
			{
				// set all parameters to be passed:
				Iterator i=params.entrySet().iterator();
				while (i.hasNext())
				{
					Map.Entry e=(Map.Entry)i.next();
	
					String k=(String)e.getKey();
					Object v=e.getValue();
	
					((Parametrized)f).setParameter(k,v);
				}
			}
			return f;
		}
		catch (InstantiationException ie){
			throw new TypeTransformationException(ie);
		} 
		catch (IllegalAccessException iae){
			throw new TypeTransformationException(iae);
		}
	}

	// inherit doc
	public double getCosts() {
		return FILTER_COSTS;
	}

	// inherit doc
	public String toString() {
		return ("FilterTypeTransformation@"+Integer.toHexString(hashCode())+
			"(filterClass="+filterClass+")");
	}

	// inherit doc
	public boolean isIdentity() {
		// Never identity, so a MultiFilterTypeTransformation always keeps it.
		return false;
	}
}
