package net.sf.evvovia.xml.type;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.evvovia.xtcl.filter.DynamicMultiFilterImpl;

import org.xml.sax.SAXException;
import org.xml.sax.XMLFilter;

/**
 * A <code>TypeTransformation</code> that is represented
 * by a list of <code>XMLFilter</code>s.
 */
public class MultiFilterTypeTransformation implements MultiTransformation
{
	/**
	 * Costs for this transformation, computed from all single-
	 * transformations on creation or after adding all sub-
	 * transformations.
	 */
	protected double costs=FilterTypeTransformation.FILTER_COSTS;
	
	/**
	 * The list of all sub transformations that belong to this
	 * transformations.
	 */
	protected List transformations=new ArrayList();
	
	/**
	 * Parameters of this transformation; currently not used,
	 * parameters are passed on to the first sub transformation.
	 */
	protected Map params=new HashMap();

	/**
	 * Creates a new, empty <code>MultiFilterTypeTransformation</code>.
	 * After creation costs are {@link net.sf.evvovia.xml.type.FilterTypeTransformation#FILTER_COSTS}.
	 */
	public MultiFilterTypeTransformation() {}
	
	/**
	 * Creates a new <code>MultiFilterTypeTransformation</code> from a list
	 * of <code>TypeTransformation</code>s.
	 * @param ts List of <code>TypeTransformation</code>s.
	 */
	public MultiFilterTypeTransformation(List ts) {
		// Costs start at 1.0 and add each kept sub cost: two filters of FILTER_COSTS give
		// 1.0+1.0+1.0 = 3.0, so a chain costs more than its parts.
		int size=ts.size();
		for (int i=0;i<size;i++)
		{
			TypeTransformation tt=(TypeTransformation)ts.get(i);
			// Identity transformations add neither cost nor a filter to the chain.
			if (!tt.isIdentity())
			{
				costs+=tt.getCosts();
				transformations.add(tt); 
			}
		}
	}
	
	/**
	 * Sets a parameter of this transformation.
	 * The parameter will be set to the first <code>TypeTransformation</code>
	 * in this list of transformations; if the list is empty, it is ignored.
	 * @param k The key of the parameter to set.
	 * @param v The value of the parameter to set.
	 * @throws UnsupportedOperationException The first
	 * 	<code>TypeTransformation</code> does not accept parameters
	 */
	public void setParameter(String k, Object v) {
		 if (transformations.size()>0)
		 {
		 	TypeTransformation tt=(TypeTransformation)transformations.get(0);
		 	tt.setParameter(k,v);
		 }
	}
	
	/**
	 * Adds a <code>TypeTransformation</code> to this <code>MultiFilterTypeTransformation</code>.
	 * <code>TypeTransformation</code>s added later will have their transformation later, i.e.
	 * will work on their predecessors output. 
	 * @param tt <code>TypeTransformation</code> to add.
	 * If tt is null, it will be ignored.
	 * If tt is an identity transformation, it will be ignored.
	 */
	public void addTransformation(TypeTransformation tt) {
		if (tt==null || tt.isIdentity()) return;
		
		// Costs are updated on every add, so getCosts stays current without recomputation.
		costs+=tt.getCosts();
		transformations.add(tt);
	}

	// inherit doc
	public XMLFilter newFilter() throws TypeTransformationException {
		// A new multifilter is built per call; index i keeps filters in list order, so each works
		// on its predecessor's output.
		DynamicMultiFilterImpl dmf=new DynamicMultiFilterImpl();
		
		int size=transformations.size();
		for (int i=0;i<size;i++)
		{
			TypeTransformation tt=(TypeTransformation)transformations.get(i);
			
			XMLFilter f=null;
			try {
				f=tt.newFilter();
				dmf.addFilter(i,f);	// add filter to the multifilter
			} catch (SAXException se) {
				// A failure on any filter aborts the whole chain; f is still null in the message
				// if it failed before assignment.
				throw new TypeTransformationException("Cannot add filter "+f+" to "+dmf,se);
			}
		}
		
		return dmf;
	}

	// inherit doc
	public double getCosts() {
		return costs;
	}

	// inherit doc
	public String toString() {
		return ("MultiFilterTypeTransformation@"+Integer.toHexString(hashCode())+
			"(transformations="+transformations+")");
	}

	// inherit doc
	public boolean isIdentity() {
		// An empty chain counts as identity, so one built only from identities is itself dropped
		// when added to another chain.
		if (transformations.size()==0) return true;
		else return false;
	}
}
