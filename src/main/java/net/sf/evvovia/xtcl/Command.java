package net.sf.evvovia.xtcl;

/**
 * A compiled command of a script. The code returned by execute is 0 when
 * all went well.
 */
public interface Command {

    public int execute(Context c) throws Exception;

}
