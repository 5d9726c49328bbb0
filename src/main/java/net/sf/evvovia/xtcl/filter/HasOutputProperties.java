package net.sf.evvovia.xtcl.filter;

/**
 * A filter that knows the output properties of what it sends, for example
 * the xsl:output of its style sheet, and reports them to a listener.
 */
public interface HasOutputProperties {

    public void setOutputPropertiesListener(HasOutputPropertiesWrapper l);

}
