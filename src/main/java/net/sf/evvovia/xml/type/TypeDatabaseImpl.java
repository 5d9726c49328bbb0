/*
 * Holds a registry of XML document types and the transformations between them, filled by parsing
 * configuration elements as a SAX handler. startElement and endElement build types, root-element
 * and doctype mappings, subtype links and transformation steps through shared "current" fields, so
 * elements must arrive nested as a type or transformation with its children inside it.
 * getTransformation answers a request by a direct lookup first, then by a cheapest-path search
 * over this database's own transformations through getTransformationSequence, caching any composed
 * result. A parent database is asked only when the source type has no local transformations at
 * all.
 */
package net.sf.evvovia.xml.type;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.xml.transform.Result;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.sax.SAXResult;

import net.sf.evvovia.xtcl.filter.XTFilterFactory;
import net.sf.evvovia.xtcl.result.HasResult;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLFilter;
import org.xml.sax.helpers.DefaultHandler;

/** TypeDatabase stores information about all types and transformations
  * between them.
  * May cooperate with a hierarchy of databases.
  * Understands the type and transformation elements of the configuration.
  * Creates transformations (on demand).
  */

public class TypeDatabaseImpl extends DefaultHandler
                              implements TypeDatabase,
                                         TypeTransformationFactory,
                                         HasResult {
 
  private static Log log = LogFactory.getLog(TypeDatabaseImpl.class);

  /**
   * Factory handed to style transformations; it must be set before any style element is parsed.
   */
  protected XTFilterFactory xff;  

  /**
   * Consulted by getTransformation only when the source type has no transformations registered
   * here.
   */
  protected TypeDatabase parentDatabase;

  /**
   * Type whose type element is open, and null outside one, so subtype-of, part-of, root and
   * doctype elements outside a type are ignored or reported.
   */
  protected Type currentType;
  /**
   * Source and target types of the open transformation element; each is null when its
   * identification is not registered.
   */
  protected Type currentSrcType;
  protected Type currentTargetType;

  protected String currentSource;
  protected String currentTarget;
  /**
   * Most recently created step of the open transformation; it moves into
   * currentMultiTransformation only when a later step starts or the transformation ends.
   */
  protected TypeTransformation currentTransformation;

  /**
   * Created lazily once a transformation has a second step; null means the transformation has a
   * single step.
   */
  protected MultiFilterTypeTransformation currentMultiTransformation;

  protected Variant currentVariant;

  /**
   * Types keyed by "typeType:identification", for example "root:doc" for a type declared with
   * by-root="doc".
   */
  protected Map identification2type = new HashMap(); 

  /**
   * Keys have the form "{ns}name", where either part may be "*" as a wildcard.
   */
  protected Map root2type = new HashMap(); 

  protected Map doctype2type = new HashMap();

  protected Transformations transformations = new Transformations();


  public void setXTFilterFactory(XTFilterFactory x) {
    this.xff = x;
  }

  public TypeDatabase getParent() {
    return this.parentDatabase;
  }

  public void setParent(TypeDatabase td) {
    this.parentDatabase = td;
  }

  /**
   * Lets a parser or transformer feed configuration events straight into this handler.
   */
  public Result getResult() {
    return new SAXResult(this);
  }


  public int getTypesCount() {
    return identification2type.entrySet().size();
  }


  public Transformations getTransformations() {
    return transformations;
  }

  /**
   * Creates the per-source table on first use, so later transformations from the same source share
   * that table.
   */
  public void addTransformation(Type source,
                                Type target,
                                Variant variant,
                                TypeTransformation tt) {
    TransformationsFromType tft = transformations.getTransformationsFrom(source);
    if(tft == null)
      transformations.putTransformationsFrom(
        (tft = new TransformationsFromType(source)));
    tft.putTransformationTo(target, variant, tt);
  }

  public TypeTransformation getTransformation(Type source,
                                              Type target,
                                              Variant variant) {
    // The same type without a variant needs no transformation, which is signalled by null.
    if(source.equals(target) && variant.equals(Variant.NO_VARIANT))
      return null;
    TransformationsFromType tft = transformations.getTransformationsFrom(source);
    // The parent is tried only here; a local table that has no path to the target returns null
    // further down instead.
    if(tft == null) {
      if(parentDatabase == null)
        return null;
      return parentDatabase.getTransformation(source,
        target, variant);
    }
    TypeTransformation tt = tft.getTransformationTo(target, variant);
    // The search runs only over this database's transformations, and a null or empty sequence
    // means the target is unreachable.
    if(tt == null) {
      // no direct transformation: build a multitransformation from a sequence
 
      log.debug("+++ SEARCHING transformationSequence to="+target+" variant="+variant);
      List transformationSequence = getTransformationSequence(
                      source, target, variant);
      log.fatal("+++ FOUND transformationSequence="+transformationSequence);
      if(transformationSequence == null
        || transformationSequence.size() == 0)
        return null;
      TypeTransformation mt = new MultiFilterTypeTransformation(
        transformationSequence);
      // Storing the composed transformation under target and variant means the next identical
      // request finds it directly, without another search.
      tft.putTransformationTo(target, variant, mt);
      return mt;
    }
    return tt;
  }

  /**
   * Tries the exact namespace and name, then any name in the namespace, then the name in any
   * namespace; for example ns "urn:a" and name "doc" look up "{urn:a}doc", then "{urn:a}*", then
   * "{*}doc".
   */
  public Type getTypeForRootElement(String ns, String localName) {
    Object t = root2type.get("{"+ns+"}"+localName);
    if(t == null)
      t = root2type.get("{"+ns+"}*");
    if(t == null)
      t = root2type.get("{*}"+localName);
    return (Type)t;
  }

  /** Looks the type up by the public id only. */
  public Type getTypeForDoctype(String name, String dtPublic,
                                String dtSystem) {
    return (Type)doctype2type.get(dtPublic);
  }


  public Type getType(String id) {
    return (Type)identification2type.get(id);
  }

  public Iterator getTypesIterator() {
    return identification2type.values().iterator();
  }

  public TypeTransformation newTransformationForFilterClassName(String fn)
    throws ClassNotFoundException,
           InstantiationException,
           IllegalAccessException {
    return new FilterTypeTransformation(fn);
  }

  public TypeTransformation newTransformationForStyleSystemId(String ssi)
    throws TransformerConfigurationException {
    return new StyleTypeTransformation(this.xff, ssi);
  }

  public TypeTransformation newTransformationForSTXStyleSystemId(String ssi)
    throws TransformerConfigurationException {
    // Wraps the configured factory with the Joost transformer factory, so the stylesheet is
    // compiled as STX rather than XSLT.
    return new StyleTypeTransformation(new XTFilterFactory(this.xff,
      new net.sf.joost.trax.TransformerFactoryImpl()), ssi);
  }

  public void startElement(String uri, String localName, String qName,
                           Attributes atts) throws SAXException {
    XMLFilter filter = null;
    // Only the first attribute whose name starts with "by-" is used: its suffix becomes the type's
    // kind and its value the identification. A type element without such an attribute creates no
    // type.
    if("type".equals(qName)) {
      for(int i = 0; i < atts.getLength(); i++) {
        String aName = atts.getQName(i);
        if(aName.startsWith("by-")) {
          String typeType = aName.substring("by-".length());
          String identification = atts.getValue(i);
          currentType = new TypeImpl(typeType, identification);
          addType(currentType);
          break;
        }
      }
    } else if("subtype-of".equals(qName) || "parent-is".equals(qName)) {
      // The parent is named the same way, by its first "by-" attribute, and must be declared
      // earlier in the configuration.
      String typeIdentification = null;
      for(int i = 0; i < atts.getLength(); i++) {
        String aName = atts.getQName(i);
        if(aName.startsWith("by-")) {
          String typeType = aName.substring("by-".length());
          String identification = atts.getValue(i);
          typeIdentification = typeType + ":" + identification;
          break;
        }
      }
      if(typeIdentification != null) {
        Type parentType = getType(typeIdentification);
        // Besides recording the parent, an identity transformation of cost 0.1 is registered from
        // the type to its parent under the element's variant, so the path search can pass from a
        // subtype to its parent.
        if(currentType != null && parentType != null
          && currentType != parentType) {
          this.currentVariant = new VariantImpl(atts.getValue("variant"));
          currentType.addParent(parentType);
          log.debug(">>> add IDENTITY from  currentType="+currentType+" to "+parentType);
          addTransformation(currentType, parentType, currentVariant, TypeTransformation.IDENTITY_COSTS_01);
        } else {
           // This message covers a missing parent, a missing enclosing type, and a type naming
           // itself.
           System.err.println("Parent type '"+typeIdentification+"' does"
	     + " not exists yet or is same as current: "+currentType);
       }
      }
    } else if("part-of".equals(qName)) {

      String typeIdentification = null;
      for(int i = 0; i < atts.getLength(); i++) {
        String aName = atts.getQName(i);
        if(aName.startsWith("by-")) {
          String typeType = aName.substring("by-".length());
          String identification = atts.getValue(i);
          typeIdentification = typeType + ":" + identification;
          break;
        }
      }
      
      // A context is required; without it, or without a by- attribute, the element is ignored.
      String contextIdentification = atts.getValue("context");

      if(typeIdentification != null && contextIdentification != null) {
        TypeContextImpl context = new TypeContextImpl(contextIdentification);
        Type parentType = getType(typeIdentification);
        if(currentType != null && parentType != null && context != null
          && currentType != parentType) {
          log.debug(">>> parentType= "+parentType+" storing context="+context+" currentType="+currentType);
          // Registers the current type on the named whole-document type, so that in this context
          // the more specific current type can be reported.
          parentType.addTypeForContext(context, currentType);
        } else {
           log.debug("Whole-doc type '"+typeIdentification+"' does"
	     + " not exists yet or is same as current: "+currentType+
	     "for context "+context);
       }
      }

    } else if("root".equals(qName)) {
      // A missing name or ns becomes "*", which matches the wildcard lookups in
      // getTypeForRootElement.
      String name = atts.getValue("name");
      if(name == null)
        name = "*";
      String ns = atts.getValue("ns");
      if(ns == null)
        ns = "*";
      if(currentType != null)
        root2type.put("{"+ns+"}"+name, currentType);
    } else if("doctype".equals(qName)) {
      // Name and system id get defaults, but only the public id becomes the key.
      String name = atts.getValue("name");
      if(name == null)
        name = "";
      String pub = atts.getValue("public");
      if(pub == null)
        pub = "";
      String syst = atts.getValue("system");
      if(syst == null)
        syst = "";
      if(currentType != null)
        doctype2type.put(pub, currentType);
    } else if("transformation".equals(qName)) {
      // Attributes named "source-x" and "target-x" are resolved as the type key "x:value"; an
      // unregistered type yields null.
      for(int i = 0; i < atts.getLength(); i++) {
        String aName = atts.getQName(i);
        if(aName.startsWith("source-")) {
          String typeType = aName.substring("source-".length());
          String identification = atts.getValue(i);
          String typeIdentification = typeType + ":" + identification;
          currentSrcType = getType(typeIdentification);
        } else if(aName.startsWith("target-")) {
          String typeType = aName.substring("target-".length());
          String identification = atts.getValue(i);
          String typeIdentification = typeType + ":" + identification;
          currentTargetType = getType(typeIdentification);
        }
      }
      // Clearing the step fields keeps steps of an earlier transformation out of this one.
      this.currentVariant = new VariantImpl(atts.getValue("variant"));
      currentTransformation = null;
      currentMultiTransformation = null;
    } else if("filter".equals(qName)) {
      String className = atts.getValue("class");
      try {
        // Steps join the chain one element late: the previous step is pushed when the next one
        // starts, and the final step is pushed in endElement. For filter A, style B, filter C, A
        // is pushed when B starts, B when C starts, and C at the end.
        if(currentTransformation != null) {
          if(currentMultiTransformation == null) {
            currentMultiTransformation = 
              new MultiFilterTypeTransformation();
          }
          currentMultiTransformation.addTransformation(currentTransformation);
        }
        currentTransformation =
         newTransformationForFilterClassName(className);
      } catch(Exception cnfe) {
        throw new SAXException(cnfe);
      }
    } else if("style".equals(qName)) {
      String styleHref = atts.getValue("href");
      String styleType = atts.getValue("type");
      try {
        if(currentTransformation != null) {
          if(currentMultiTransformation == null) {
            currentMultiTransformation = 
              new MultiFilterTypeTransformation();
          }
          currentMultiTransformation.addTransformation(currentTransformation);
        }
        // A missing type, or one starting with "xsl", selects XSLT; "stx" or "joost" selects STX;
        // any other value creates no new step.
        if(styleType == null || styleType.startsWith("xsl")) {
          currentTransformation =
            newTransformationForStyleSystemId(styleHref);
        } else if(styleType.startsWith("stx") || styleType.startsWith("joost")) {
          currentTransformation =
            newTransformationForSTXStyleSystemId(styleHref);
        }
      } catch(TransformerConfigurationException tce) {
        throw new SAXException(tce);
      }
    } else if("param".equals(qName)) {
      // Parameters apply to the most recent step; outside a step they are dropped.
      if(currentTransformation != null) {
        String pName = atts.getValue("name");
        String pValue = atts.getValue("value");
        currentTransformation.setParameter(pName, pValue);
      }
    }

     super.startElement(uri, localName, qName, atts);
  }


  public void endElement(String uri, String localName, String qName)
                         throws SAXException {
    if("type".equals(qName)) {
      currentType = null;
    } else if("transformation".equals(qName)) {
      // A single-step transformation is registered as it is; otherwise the pending last step
      // completes the chain first.
      if(currentMultiTransformation == null)
        addTransformation(currentSrcType, currentTargetType, 
          this.currentVariant, currentTransformation);
      else {
        currentMultiTransformation.addTransformation(currentTransformation);
        addTransformation(currentSrcType, currentTargetType, 
          this.currentVariant, currentMultiTransformation);
      }
    } else if("filter".equals(qName)
      || "style".equals(qName)) {
      // nothing in here
    } else if("param".equals(qName)) {
    }
    super.endElement(uri, localName, qName);
  }

  public void characters(char[] ch, int start, int length) 
    throws SAXException {
     super.characters(ch, start, length);
  }


  protected void addType(Type type) {
    identification2type.put(
      type.getTypeType()+":"+type.getIdentification(), type);
  }

  /**
   * Dijkstra-style search from source to target over this database's transformations for the given
   * variant, returning the steps in order, or an empty list when the target is unreachable.
   * typeNodes acts as the priority queue of reached but unsettled types ordered by cost, and
   * wasPivot marks settled types. With A to B cost 1, B to C cost 1 and A to C cost 3, C first
   * gets cost 3 via A, drops to 2 when B is settled, and the result is [A to B, B to C].
   */
  public List getTransformationSequence(Type source,
                                        Type target,
                                        Variant variant) {

    List sequence = new ArrayList();

    SortedSet typeNodes = new TreeSet();
    Map types2TypeNodes = new HashMap();

    TypeNode pivot = new TypeNode(source);
    pivot.costsFromSource = 0;
    pivot.wasPivot = true;
    types2TypeNodes.put(source, pivot);

    // Each round relaxes the edges out of the newly settled pivot, then settles the cheapest
    // unsettled type.
    while(true) {
      TransformationsFromType transFromPivot =
        transformations.getTransformationsFrom(pivot.typ);
    
      log.info("\n\nEXAMINING transf from pivot="+pivot.typ+" costs to pivot="+pivot.costsFromSource+" ... transFromPivot="+transFromPivot);
      if(transFromPivot != null) {
        Iterator i = transFromPivot.typesIterator();
        while(i.hasNext()) {
          Type tg = (Type)i.next();

          log.fatal("tfp to "+tg);
          TypeNode tnOrig = (TypeNode)types2TypeNodes.get(tg);
          TypeTransformation ts = transFromPivot.getTransformationTo(tg, variant);
          if(ts == null)
            continue;
          if(tnOrig != null) {
            // Removed before a possible cost update and added again below, keeping the TreeSet
            // ordered.
            typeNodes.remove(tnOrig);
          }
          TypeNode tn;
          if(tnOrig == null) 
            tn = new TypeNode(tg);
          else
            tn = tnOrig;
          log.info("   tnOrig="+tnOrig+" tn.wasPivot="+tn.wasPivot);
          log.info("   TRANSF TO "+tg+" is "+ts);
          // Settled types keep their cost; any other type takes the cheaper of its own cost and
          // the path through the pivot.
          if(!tn.wasPivot) {
            if(pivot.costsFromSource + ts.getCosts() < tn.costsFromSource) {
              tn.costsFromSource = pivot.costsFromSource + ts.getCosts();
              tn.previous = pivot;
              tn.transFromPrevious = ts;    
            }

            log.info("typeNodes.size="+typeNodes.size()+" add tn="+tn);
            // Re-added even when the cost did not improve, because it was removed above.
            typeNodes.add(tn);
            types2TypeNodes.put(tg, tn);
          }
        }
      }

      // No reachable unsettled type remains, so the target cannot be reached.
      if(typeNodes.isEmpty())
        return sequence;

      pivot = (TypeNode)typeNodes.first();
      pivot.wasPivot = true;
      typeNodes.remove(pivot);
      // The target is the cheapest unsettled type, so its cost is final and the search stops.
      if(pivot.typ.equals(target))
        break;
    } // end while(true)

    if(pivot.typ.equals(target)) {
      log.info("\n&&& found transf to type "+target+" costs="+pivot.costsFromSource+"...");
      // computing path
      TypeNode p = pivot;
      // Walks the previous links back to the source, inserting at the front so the steps come out
      // source first.
      while(p != null && p.previous != null) {
        sequence.add(0, p.transFromPrevious);
        p = p.previous;
      }
    }
        
    return sequence;
  }

}
