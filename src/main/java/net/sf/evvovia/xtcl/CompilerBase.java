package net.sf.evvovia.xtcl;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.sf.evvovia.xtcl.command.AbstractCommand;

/**
 * The base of the compilers. Each compiler knows some commands and hands the
 * others to the next compiler of the chain.
 */
public abstract class CompilerBase implements Compiler {

    protected CompilerBase nextCompiler;

    public void setNextCompiler(CompilerBase c) {
        nextCompiler = c;
    }

    public Command compile(File f) throws Exception {
        return compile(new String(Files.readAllBytes(f.toPath()), "UTF-8"));
    }

    /**
     * Compiles all command lines of the script into one command that runs
     * them in order.
     */
    public Command compile(String script) throws Exception {
        CommandLineReader clr = new CommandLineReader(script);
        Script s = new Script();
        String[] cl;
        while ((cl = clr.readCommandLine()) != null) {
            Command c;
            try {
                c = compile(cl, clr);
            } catch (ArrayIndexOutOfBoundsException e) {
                throw new Exception("Missing tokens for " + cl[0]
                        + " in line " + clr.getLineNumber());
            }
            if (c != null) {
                s.commands.add(c);
            }
        }
        return s;
    }

    /**
     * Compiles one command line; a body is read from clr.
     */
    public abstract Command compile(String[] cl, CommandLineReader clr)
            throws Exception;

    protected Command compileByNextCompiler(
            String ci, String[] cl, CommandLineReader clr) throws Exception {
        if (nextCompiler == null) {
            throw new Exception("Unknown command '" + ci + "' in line "
                    + clr.getLineNumber());
        }
        return nextCompiler.compile(cl, clr);
    }

    /**
     * i is the number of tokens the command used.
     */
    protected void assertWholeLineRead(
            String ci, int i, String[] cl, Command command) throws Exception {
        if (i < cl.length) {
            throw new Exception("Too many tokens for " + ci + ": "
                    + AbstractCommand.listArray(rest(cl, i)));
        }
    }

    /**
     * The tokens of cl from position i on.
     */
    protected static String[] rest(String[] cl, int i) {
        String[] r = new String[cl.length - i];
        System.arraycopy(cl, i, r, 0, r.length);
        return r;
    }

    /**
     * A compiled script: runs its commands in order and stops at the first
     * one that returns a code other than 0.
     */
    public static class Script implements Command {

        protected List commands = new ArrayList();

        public int execute(Context c) throws Exception {
            Iterator i = commands.iterator();
            while (i.hasNext()) {
                Command command = (Command) i.next();
                int code = command.execute(c);
                if (c.getOut() != null) {
                    c.getOut().println();
                }
                if (code != 0) {
                    return code;
                }
            }
            return 0;
        }

        public String toString() {
            return "SCRIPT (" + commands.size() + " commands)";
        }
    }

}
