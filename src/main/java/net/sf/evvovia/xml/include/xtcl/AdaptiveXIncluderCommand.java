/*
 * Follows the same steps as AdaptiveFilterCommand but builds an AdaptiveXIncludeFilter, and ends
 * through the inherited done with 1 when no type database is stored under tdVar, else with 0 after
 * storing the filter under var.
 */
package net.sf.evvovia.xml.include.xtcl;

import java.io.PrintStream;

import net.sf.evvovia.xml.include.AdaptiveXIncludeFilter;
import net.sf.evvovia.xml.type.TypeDatabase;
import net.sf.evvovia.xtcl.Context;
import net.sf.evvovia.xtcl.command.AbstractCommand;

public class AdaptiveXIncluderCommand extends AdaptiveFilterCommand
{
	public int execute(Context context)
		throws Exception	
	{
		PrintStream out = context.getOut();
		// A null output stream skips everything and returns 0 without calling done.
		if (out==null) return 0;

		// create a new filter:
		AdaptiveXIncludeFilter aif = new AdaptiveXIncludeFilter();

		// get the type database:
		TypeDatabase tdb=(TypeDatabase)context.get(tdVar);
		if (tdb==null)
		{
			return done(context,1);
		}
		aif.setTypeDatabase(tdb);

		// init filter:
		initFilter(aif,context);

		// store filter:
		context.put(var,aif);

		return done(context,0);
	}

	public String toString() {
		return ("ADAPTIVEXINCLUDER "+var+
			" type-database="+tdVar+
			" ("+AbstractCommand.listMap(params)+")");
	}
}
