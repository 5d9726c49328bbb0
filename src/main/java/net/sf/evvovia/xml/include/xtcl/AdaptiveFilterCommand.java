/*
 * Builds an AdaptiveFilterImpl bound to the type database held in the context under tdVar,
 * initializes it, and stores it under var, printing OK or ERR with the command text.
 */
package net.sf.evvovia.xml.include.xtcl;

import java.io.PrintStream;

import net.sf.evvovia.xml.include.AdaptiveFilterImpl;
import net.sf.evvovia.xml.type.TypeDatabase;
import net.sf.evvovia.xml.type.xtcl.TypeDetectorFilterCommand;
import net.sf.evvovia.xtcl.Context;
import net.sf.evvovia.xtcl.command.AbstractCommand;

public class AdaptiveFilterCommand
	extends TypeDetectorFilterCommand
{
	public int execute(Context context)
		throws Exception	
	{
		PrintStream out = context.getOut();
		// Without an output stream nothing is built and 0 is returned.
		if (out==null) return 0;

		// create a new filter:
		AdaptiveFilterImpl af=new AdaptiveFilterImpl();

		// get the type database:
		TypeDatabase tdb=(TypeDatabase)context.get(tdVar);
		if (tdb==null)
		{
			out.print("ERR "+this);
			// A missing database stores no filter and yields 1.
			return 1;
		}
		af.setTypeDatabase(tdb);

		// init filter:
		initFilter(af,context);

		// store filter:
		context.put(var,af);

		out.print("OK "+this);
		return 0;
	}

	public String toString() {
		return ("ADAPTIVEFILTER "+var+
			" type-database="+tdVar+
			" ("+AbstractCommand.listMap(params)+")");
	}
}
