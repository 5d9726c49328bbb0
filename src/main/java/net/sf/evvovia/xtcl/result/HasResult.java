package net.sf.evvovia.xtcl.result;

import javax.xml.transform.Result;

/**
 * A variable value that can be the result of a CHAIN.
 */
public interface HasResult {

    public Result getResult();

}
