package net.sf.evvovia.xml.type;

/**
 * A variant of a transformation; documents may ask for one when included.
 */
public interface Variant
{
	public static final Variant NO_VARIANT = new VariantImpl(null);

	public String getId();
}
