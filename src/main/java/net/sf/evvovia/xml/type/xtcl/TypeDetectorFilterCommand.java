package net.sf.evvovia.xml.type.xtcl;

import java.util.HashMap;
import java.util.Map;

import net.sf.evvovia.general.Parametrized;
import net.sf.evvovia.xml.type.TypeDatabase;
import net.sf.evvovia.xml.type.TypeDetectorFilter;
import net.sf.evvovia.xtcl.Context;
import net.sf.evvovia.xtcl.command.AbstractCommand;
import net.sf.evvovia.xtcl.command.AbstractParametrizedVarCommand;

/**
 * TYPEDETECTORFILTER: stores a new TypeDetectorFilter using the type
 * database of tdVar under var.
 */
public class TypeDetectorFilterCommand
	extends AbstractParametrizedVarCommand
{
	/**
	 * The variable holding the type database.
	 */
	protected String tdVar;

	protected Map params=new HashMap();

	public void setTypeDatabaseVar(String v) {
		tdVar=v;
	}

	public void setParameter(String k, Object v) {
		params.put(k,v);
	}

	/**
	 * Passes the parameters to the filter, '$' values looked up in the
	 * context.
	 */
	protected int initFilter(Parametrized filter, Context context)
		throws Exception
	{
		propertiesToParameters(context);
		return initParameters(params,new HashMap(),filter,context);
	}

	public int execute(Context context)
		throws Exception
	{
		TypeDatabase tdb=(TypeDatabase)context.get(tdVar);
		if (tdb==null)
		{
			return done(context,1);
		}
		TypeDetectorFilter tdf=new TypeDetectorFilter();
		tdf.setTypeDatabase(tdb);
		int code=initFilter(tdf,context);
		context.put(var,tdf);
		return done(context,code);
	}

	public String toString() {
		return ("TYPEDETECTORFILTER "+var+
			" type-database="+tdVar+
			" ("+AbstractCommand.listMap(params)+")");
	}
}
