package net.sf.evvovia.xml.type;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.transform.Templates;
import javax.xml.transform.TransformerConfigurationException;

import net.sf.evvovia.general.Parametrized;
import net.sf.evvovia.xtcl.filter.XTFilterFactory;

import org.xml.sax.XMLFilter;

/**
 * A <code>TypeTransformation</code> that is represented
 * by a style sheet, compiled once.
 */
public class StyleTypeTransformation implements TypeTransformation
{
	public static final double STYLE_COSTS=1.0;

	protected XTFilterFactory xff;

	protected String systemId;

	protected Templates templates;

	/**
	 * The parameters that each new filter gets.
	 */
	protected Map params=new HashMap();

	public StyleTypeTransformation(XTFilterFactory xff, String systemId)
		throws TransformerConfigurationException
	{
		this.xff=xff;
		this.systemId=systemId;
		templates=xff.newTemplates(systemId);
	}

	// inherit doc
	public void setParameter(String k, Object v) {
		params.put(k,v);
	}

	// inherit doc
	public XMLFilter newFilter() {
		XMLFilter f=xff.newXMLFilter(templates);
		Iterator i=params.entrySet().iterator();
		while (i.hasNext())
		{
			Map.Entry e=(Map.Entry)i.next();
			((Parametrized)f).setParameter((String)e.getKey(),e.getValue());
		}
		return f;
	}

	// inherit doc
	public double getCosts() {
		return STYLE_COSTS;
	}

	// inherit doc
	public boolean isIdentity() {
		return false;
	}

	// inherit doc
	public String toString() {
		return ("StyleTypeTransformation("+systemId+")");
	}
}
