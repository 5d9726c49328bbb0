package net.sf.evvovia.xml.type;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.xml.transform.TransformerConfigurationException;

import net.sf.evvovia.xtcl.filter.XTFilterFactory;
import net.sf.evvovia.xtcl.result.HasResult;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Type database which fills itself from the SAX events of a type-definition
 * document: types, their parents, context types, root elements, doctypes
 * and the transformations between types.
 */

public class TypeDatabaseImpl extends org.xml.sax.helpers.DefaultHandler implements TypeDatabase, TypeTransformationFactory, HasResult {

 private Log log;
 protected XTFilterFactory xff;
 protected TypeDatabase parentDatabase;
 protected Type currentType;
 protected Type currentSrcType;
 protected Type currentTargetType;
 protected String currentSource;
 protected String currentTarget;
 protected TypeTransformation currentTransformation;
 protected MultiFilterTypeTransformation currentMultiTransformation;
 protected Variant currentVariant;
 protected Map /* String, Type */ identification2type;
 protected Map /* String, Type */ root2type;
 protected Map /* String, Type */ doctype2type;
 protected Transformations transformations;
 
 public TypeDatabaseImpl() {
   super();
   log = LogFactory.getLog(TypeDatabaseImpl.class);
   identification2type = new HashMap();
   root2type = new HashMap();
   doctype2type = new HashMap();
   transformations = new Transformations();
 }

 public void setXTFilterFactory(XTFilterFactory x) {
   xff = x;
 }


// methods from TypeDatabase:
  public TypeDatabase getParent() {
   return parentDatabase;
  }

  public void setParent(TypeDatabase td) {
    parentDatabase = td;
  }

// Methods from HasResult
  public javax.xml.transform.Result getResult() {
   return new javax.xml.transform.sax.SAXResult(this);
  }

// Own methods:
  public int getTypesCount() {
   return identification2type.entrySet().size();
  }

  public Transformations getTransformations() {
    return transformations;
  }
  public void addTransformation(Type source, Type target, Variant variant, TypeTransformation tst) {
    TransformationsFromType tft = transformations.getTransformationsFrom(source);
    if (tft == null) {
     tft = new TransformationsFromType(source);
     transformations.putTransformationsFrom(tft);
    }
    tft.putTransformationTo(target, variant, tst);
  }

  /**
   * Returns the transformation from source to target for the variant.
   * If none is registered directly, the cheapest sequence of transformations
   * is searched and stored as a MultiFilterTypeTransformation.
   */
  public TypeTransformation getTransformation(Type source, Type target, Variant variant) {
    // Only the same instance counts as "no transformation needed". An equal but distinct Type goes
    // on to the lookup and search.
    if (source == target) return null;
    TransformationsFromType tft = transformations.getTransformationsFrom(source);
    if (tft == null) {
      // The parent database is asked only when this database has no transformations from source at
      // all. If source has some, but none to target, the parent is never consulted.
      if (parentDatabase == null) return null;
      return parentDatabase.getTransformation(source, target, variant);
    }
    TypeTransformation tt = tft.getTransformationTo(target, variant);
    if (tt == null) {
      log.debug("+++ SEARCHING transformationSequence to="+target+" variant="+variant);
      // The search uses only this database's transformations and only those matching the variant
      // exactly.
      List transformationSequence = getTransformationSequence(source, target, variant);
      log.debug("+++ FOUND transformationSequence="+transformationSequence);
      // An empty list means the target cannot be reached from source.
      if (transformationSequence == null || transformationSequence.size() == 0) return null;
      TypeTransformation mt = new MultiFilterTypeTransformation(transformationSequence);
      // The found sequence is cached under the same target and variant, so later calls return it
      // without searching again.
      tft.putTransformationTo(target, variant, mt);
      return mt;
    } else {
      return tft.getTransformationTo(target, variant);
    }
  }

  public Type getTypeForRootElement(String ns, String localName) {
    // Lookup order is exact "{ns}local", then any name in that namespace "{ns}*", then that name
    // in any namespace "{*}local".
    Object t = root2type.get("{"+ns+"}"+localName);
    if (t == null) 
      t = root2type.get("{"+ns+"}*");
    if (t == null) 
      t = root2type.get("{*}"+localName);
    return (Type)t;
  }

  public Type getTypeForDoctype(String name, String dtPublic, String dtSystem) {
   // Only the public id is a key. A doctype declared without a public attribute is stored under
   // the empty string.
   return (Type) doctype2type.get(dtPublic);
  }

  public Type getType(String identification) {
   return (Type) identification2type.get(identification);
  }

  // factory-methods:
  public TypeTransformation newTransformationForFilterClassName(String fn) 
  throws ClassNotFoundException, InstantiationException, IllegalAccessException  {
     return new FilterTypeTransformation(fn);
  }

  public TypeTransformation newTransformationForStyleSystemId(String ssi)  throws TransformerConfigurationException {
    return new StyleTypeTransformation( xff, ssi );
  }
  public TypeTransformation newTransformationForSTXStyleSystemId(String ssi) throws TransformerConfigurationException {
    return new StyleTypeTransformation( xff, ssi );
  }

  public void startElement(String uri, String localName, String qName, org.xml.sax.Attributes atts) throws org.xml.sax.SAXException {
    org.xml.sax.XMLFilter filter = null;
    if ("type".equals(qName)) {
      for (int i=0; i<atts.getLength(); i++) {
        String aName = atts.getQName(i);
         if (aName.startsWith("by-")) {
           String typeType = aName.substring("by-".length());
           String identification = atts.getValue(i);
           currentType = new TypeImpl(typeType, identification);
           // The key is type-type and identification joined by a colon. For example, by-name="foo"
           // is stored as "name:foo", the form getType expects. Only the first by- attribute is
           // used.
           identification2type.put(typeType+":"+identification, currentType);
           break;
         }
      }
    } else if ("subtype-of".equals(qName) || "parent-is".equals(qName)) {
      String typeIdentification = null;
      for (int i=0; i<atts.getLength(); i++) {
        String aName = atts.getQName(i);
         if (aName.startsWith("by-")) {
           String typeType = aName.substring("by-".length());
           String identification = atts.getValue(i);
           typeIdentification = typeType+":"+identification;
           break;
         }
      }
      if (typeIdentification != null) {
        Type parentType = getType(typeIdentification);
        // The parent must already be declared earlier in the document, because it is resolved at
        // parse time. A type cannot be its own parent.
        if  (currentType != null && parentType != null && currentType != parentType) {
         currentVariant = new VariantImpl(atts.getValue("variant"));
         currentType.addParent(parentType);
         log.debug(">>> add IDENTITY from  currentType="+currentType+" to "+parentType);
         // An IDENTITY transformation from child to parent lets a subtype be converted to its
         // parent at no extra step.
         addTransformation( currentType, parentType, currentVariant, TypeTransformation.IDENTITY );
        } else {
          System.err.println("Parent type '"+typeIdentification+"' does not exists yet or is same as current: "+currentType);
        }
      }
    } else if ("part-of".equals(qName)) {
      String typeIdentification = null;
      for (int i=0; i<atts.getLength(); i++) {
        String aName = atts.getQName(i);
         if (aName.startsWith("by-")) {
           String typeType = aName.substring("by-".length());
           String identification = atts.getValue(i);
           typeIdentification = typeType+":"+identification;
           break;
         }
      }
      String contextIdentification = atts.getValue("context");
      if (typeIdentification != null && contextIdentification != null) {
         TypeContextImpl context = new TypeContextImpl(contextIdentification);
         Type parentType = getType(typeIdentification);
         if  (currentType != null && parentType != null && context != null && currentType != parentType) {
           log.debug(">>> parentType= "+parentType+" storing context="+context+" currentType="+currentType);
           // The context mapping is stored on the whole-document type, not on the current type.
           parentType.addTypeForContext(context, currentType);
         } else {
           System.err.println("Whole-doc type '"+typeIdentification+"' does not exists yet or is same as current: "+currentType+"for context "+context);
         }
      }
    } else if ("root".equals(qName)) {
      String name = atts.getValue("name"); 
      // A missing name or ns becomes the wildcard "*" matched by getTypeForRootElement.
      if (name == null) name = "*";
      String ns = atts.getValue("ns"); 
      if (ns == null) ns = "*";
      // root and doctype only take effect inside a type element, because endElement clears
      // currentType.
      if (currentType != null) {
       root2type.put("{"+ns+"}"+name, currentType);
      }
    } else if ("doctype".equals(qName)) {
      String name = atts.getValue("name"); if (name == null) name = "";
      String pub = atts.getValue("public"); if (pub == null) pub = "";
      String syst = atts.getValue("system"); if (syst == null) syst = "";
      if (currentType != null) {
       doctype2type.put(pub, currentType);
      }
    } else if ("transformation".equals(qName)) {
      for (int i=0; i<atts.getLength(); i++) {
         String aName = atts.getQName(i);
        if (aName.startsWith("source-")) {
          String typeType = aName.substring("source-".length());
          String identification = atts.getValue(i);
          String typeIdentification = typeType+":"+identification;
          // Source and target are resolved at parse time, so types must be declared before the
          // transformation. An unknown id gives null.
          currentSrcType = getType(typeIdentification);
        } else if (aName.startsWith("target-")) {
          String typeType = aName.substring("target-".length());
          String identification = atts.getValue(i);
          String typeIdentification = typeType+":"+identification;
          currentTargetType = getType(typeIdentification);
        }
      }
      currentVariant = new VariantImpl(atts.getValue("variant"));
      // Chain state is reset for each transformation element.
      currentTransformation = null;
      currentMultiTransformation = null;
    } else if ("filter".equals(qName)) {
      // filter is new Filter in the transformation chain
      String className = atts.getValue("class");
      try {
        // The previous step joins the multi-filter chain only when a second step arrives. A single
        // step stays unwrapped.
        if (currentTransformation != null) {
          if (currentMultiTransformation == null) {
            currentMultiTransformation = new MultiFilterTypeTransformation();
          }
          currentMultiTransformation.addTransformation(currentTransformation);
        }
        currentTransformation = newTransformationForFilterClassName(className);
      } catch (Exception cnfe) {
        cnfe.printStackTrace();
      }
    } else if ("style".equals(qName)) {
      // style is either XSLT or STX-Transformation:
      String styleHref = atts.getValue("href");
      String styleType = atts.getValue("type");
      try {
        if (currentTransformation != null) {
          if (currentMultiTransformation == null) {
            currentMultiTransformation = new MultiFilterTypeTransformation();
          }
          currentMultiTransformation.addTransformation(currentTransformation);
        }
        // A missing type or one starting with "xsl" means XSLT. Types starting with "stx" or
        // "joost" mean STX.
        if (styleType == null || styleType.startsWith("xsl")) {
          currentTransformation = newTransformationForStyleSystemId(styleHref);
        } else if (styleType.startsWith("stx") || styleType.startsWith("joost")) {
          currentTransformation = newTransformationForSTXStyleSystemId(styleHref);
        }
      } catch (TransformerConfigurationException tce) {
        tce.printStackTrace();
      }
    } else if ("param".equals(qName)) {
      // A param applies to the most recently created step only.
      if (currentTransformation != null) {
        String pName = atts.getValue("name");
        String pValue = atts.getValue("value");
        currentTransformation.setParameter(pName, pValue);
      }
    }
    super.startElement(uri, localName, qName, atts);
  }
  public void endElement(String uri, String localName, String qName) throws org.xml.sax.SAXException {
    if ("type".equals(qName)) {
      currentType = null;
    } else if ("transformation".equals(qName)) {
      if (currentMultiTransformation == null) {
        // With a single step, that step is registered directly. Otherwise the last step is
        // appended to the chain first.
        addTransformation(currentSrcType, currentTargetType, currentVariant, currentTransformation);
      } else {
        currentMultiTransformation.addTransformation(currentTransformation);
        addTransformation(currentSrcType, currentTargetType, currentVariant, currentMultiTransformation);
      }
    } else if ("filter".equals(qName)) {
    } else if ("style".equals(qName)) {
    }
    super.endElement(uri, localName, qName);
  }

  public void characters(char ch[], int start, int length) throws org.xml.sax.SAXException {
    super.characters(ch, start, length);
  }

  // Dijkstra-style search for the cheapest transformation sequence from source to target.
  public List getTransformationSequence( Type source, Type target, Variant variant) {
    List sequence = new ArrayList();
    // Unsettled nodes, ordered by TypeNode.compareTo, cheapest first.
    SortedSet typeNodes = new TreeSet();
    Map types2TypeNodes = new HashMap();
// define initial pivot: (source,costs=0)
    TypeNode pivot = new TypeNode(source);
    pivot.costsFromSource = 0.0d;
    pivot.wasPivot = true;
    // Every node created so far, keyed by Type, so costs can be updated in place.
    types2TypeNodes.put(source, pivot);
    do {
      TransformationsFromType transFromPivot = transformations.getTransformationsFrom(pivot.typ);
      log.info("\n\nEXAMINING transf from pivot="+pivot.typ+" costs to pivot="+pivot.costsFromSource+" ... transFromPivot="+transFromPivot);
      if (transFromPivot != null) {
        for(Iterator i = transFromPivot.typesIterator(); i.hasNext(); ) {
            Type tg = (Type)i.next();
            TypeNode tnOrig = (TypeNode)types2TypeNodes.get(tg);
            TypeTransformation ts = transFromPivot.getTransformationTo(tg, variant);
            // Types with no transformation for this variant are not edges.
            if (ts == null ) continue;
            TypeNode tn = (tnOrig==null)?new TypeNode(tg):tnOrig;
            log.info("   TRANSF TO "+tg+" is "+ts);
            // Settled nodes already hold their cheapest cost and are not revisited.
            if (!tn.wasPivot) {
               if (tnOrig != null) {
                 // The node is removed before its cost changes, because the TreeSet cannot reorder
                 // an element in place.
                 typeNodes.remove(tnOrig);
               }
               // Relaxation: keep the cheaper route through the current pivot.
               if (pivot.costsFromSource+ts.getCosts() < tn.costsFromSource) {
                   tn.costsFromSource = pivot.costsFromSource+ts.getCosts();
                   tn.previous = pivot;
                   tn.transFromPrevious = ts;
               }
               typeNodes.add(tn);
               types2TypeNodes.put(tg, tn);
            }
        }
      }
      if (typeNodes.isEmpty()) {
        return sequence; // could not find target.
      }
      // The cheapest unsettled node becomes the next pivot and is settled.
      pivot = (TypeNode) typeNodes.first();
      pivot.wasPivot = true;
      typeNodes.remove(pivot);
    } while (!pivot.typ.equals(target));
// construct the transformation sequence from target(pivot) to source.
    if (pivot.typ.equals(target)) {
      TypeNode p = pivot;
      // walk TypeNodes backwards from target to source(previous==null)
      do {
        if (p != null && p.previous != null) {
          // Steps are prepended while walking back, so the list runs from source to target. For
          // example, with A→B cost 1 and B→C cost 2, the search from A to C yields [A→B, B→C].
          sequence.add(0, p.transFromPrevious);
        }
        p = p.previous;
      } while (p != null && p.previous != null); // sequence complete at source.
    }
    return sequence;
  }

}
