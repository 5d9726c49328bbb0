package net.sf.evvovia.xml.include.xtcl;

import java.util.StringTokenizer;

import net.sf.evvovia.xml.type.xtcl.TypeDatabaseFilterCommand;
import net.sf.evvovia.xml.type.xtcl.TypeDetectorFilterCommand;
import net.sf.evvovia.xtcl.Command;
import net.sf.evvovia.xtcl.CommandLineReader;
import net.sf.evvovia.xtcl.CompilerBase;

/**
 * Compiles xml-xtcl commands.
 */
public class XTCompiler
	extends CompilerBase
{
	/**
	 * Compiles an XT-command.
	 * Supported commands: 
	 * ADAPTIVEXINCLUDER, ADAPTIVEFILTER, TYPEDETECTORFILTER, TYPEDATABASEFILTER
	 * @param cl The parts of the command.
	 * @param clr The commandline-reader.
	 * @return The compiled command, null if the command line is empty, or the result
	 * 	of the next compiler if this compiler is not responsible.
	 */
	public Command compile(String[] cl, CommandLineReader clr)
		throws Exception	
	{
		Command commandToReturn=null;
		// An empty line compiles to null rather than passing it to the next compiler.
		if (cl.length==0) return null;
		int i=0;

		String ci=cl[i++];
		if (ci.equalsIgnoreCase("ADAPTIVEXINCLUDER"))
		{
			AdaptiveXIncluderCommand command=new AdaptiveXIncluderCommand();
			// var and the type database var are positional and required; a shorter line throws
			// ArrayIndexOutOfBoundsException.
			command.setVar(cl[i++]);							    // var
			command.setTypeDatabaseVar(cl[i++]);				// type database var
			while (i<cl.length)
			{
				String param=cl[i++];						// parameter
				// Parameters must be name=value; a token without "=" makes the second nextToken
				// throw NoSuchElementException, and "a=b=c" sets a to "b".
				StringTokenizer pst=new StringTokenizer(param,"=");
				String name=pst.nextToken();				// name
				Object value=pst.nextToken();				// value
				command.setParameter(name,value);
			}
			commandToReturn=command;
		}
		else if (ci.equalsIgnoreCase("ADAPTIVEFILTER"))
		{
			AdaptiveFilterCommand command=new AdaptiveFilterCommand();
			command.setVar(cl[i++]);						// var
			command.setTypeDatabaseVar(cl[i++]);			// type database var
			while (i<cl.length)
			{
				String param=cl[i++];						// parameter
				StringTokenizer pst=new StringTokenizer(param,"=");
				String name=pst.nextToken();				// name
				Object value=pst.nextToken();				// value
				command.setParameter(name,value);
			}
			commandToReturn=command;
		}
		else if (ci.equalsIgnoreCase("TYPEDETECTORFILTER"))
		{
			TypeDetectorFilterCommand command=new TypeDetectorFilterCommand();
			command.setVar(cl[i++]);						// var
			command.setTypeDatabaseVar(cl[i++]);			// type database var
			while (i<cl.length)
			{
				String param=cl[i++];						// parameter
				StringTokenizer pst=new StringTokenizer(param,"=");
				String name=pst.nextToken();				// name
				Object value=pst.nextToken();				// value
				command.setParameter(name,value);
			}
			commandToReturn=command;
		}
		else if(ci.equalsIgnoreCase("TYPEDATABASEFILTER"))
		{
			TypeDatabaseFilterCommand command=new TypeDatabaseFilterCommand();
			// The var is optional for TYPEDATABASEFILTER, so a bare command name is accepted.
			if (i<cl.length)
				command.setVar(cl[i++]);	// var
			commandToReturn=command;
		}
		else
		{
			// Unknown names go to the next compiler and skip the whole-line check below.
			return compileByNextCompiler(ci,cl,clr);
		}

		// Runs only for commands handled here, after all their tokens are consumed.
		assertWholeLineRead(ci,i,cl,commandToReturn);	// assert, that whole command was read
		return commandToReturn;
	}
}
