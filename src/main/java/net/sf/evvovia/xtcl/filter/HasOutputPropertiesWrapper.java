package net.sf.evvovia.xtcl.filter;

import java.util.Properties;

import javax.xml.transform.sax.TransformerHandler;

/**
 * Passes the output properties that a filter reports on to the transformer
 * of a TransformerHandler which writes the filter's output.
 */
public class HasOutputPropertiesWrapper {

    protected TransformerHandler handler;

    public HasOutputPropertiesWrapper(TransformerHandler th) {
        handler = th;
    }

    public void setOutputProperties(Properties p) {
        handler.getTransformer().setOutputProperties(p);
    }

}
