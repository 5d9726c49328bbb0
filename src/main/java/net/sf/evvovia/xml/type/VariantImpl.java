/*
 * Holds a variant identifier and bases equality and hashing on that identifier string alone.
 */
package net.sf.evvovia.xml.type;

public class VariantImpl implements Variant {

  protected String id;
  public VariantImpl(String v) { 
    // Null or empty input becomes "NO_VARIANT", so id is never null.
    if (v == null || v.length() == 0) v = "NO_VARIANT";
    id = v; 
  }
  public String getId() { return id; }  
  public String toString() {
    return "VariantImpl["+id+"]";
  }
  public boolean equals(Object o) {
    Variant v = (Variant) o;
    return id.equals(v.getId());
  }
  public int hashCode() {
    return id.hashCode();
  }
}
