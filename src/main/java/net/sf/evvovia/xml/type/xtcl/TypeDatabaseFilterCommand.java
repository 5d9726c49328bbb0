package net.sf.evvovia.xml.type.xtcl;

import net.sf.evvovia.xml.type.TypeDatabaseImpl;
import net.sf.evvovia.xtcl.Context;
import net.sf.evvovia.xtcl.command.VarCommand;

/**
 * TYPEDATABASEFILTER: stores a new, empty type database under var
 * ($type-database when none is given). A CHAIN into it fills it.
 */
public class TypeDatabaseFilterCommand
	extends VarCommand
{
	public TypeDatabaseFilterCommand() {
		var="$type-database";
	}

	public int execute(Context context)
		throws Exception
	{
		TypeDatabaseImpl tdb=new TypeDatabaseImpl();
		tdb.setXTFilterFactory(context.getXTFilterFactory());
		context.put(var,tdb);
		return done(context,0);
	}

	public String toString() {
		return ("TYPEDATABASEFILTER "+var);
	}
}
