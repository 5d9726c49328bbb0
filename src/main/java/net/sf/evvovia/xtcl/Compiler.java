package net.sf.evvovia.xtcl;

/**
 * Compiles the text of a script into one command.
 */
public interface Compiler {

    public Command compile(String script) throws Exception;

}
