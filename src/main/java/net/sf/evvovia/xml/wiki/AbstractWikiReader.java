/*
 * Turns line-oriented wiki-style plain text into SAX events sent to the inherited contentHandler.
 * parse opens the subclass's root element and then reads the input line by line: a line starting
 * with "." is parsed as name/quoted-value pairs that are held as pending attributes, and every
 * other line goes to the subclass's process. The next startElement merges those pending attributes
 * into its own and then clears them. Open elements are tracked by name on a list-based stack
 * (push, pop, top), and doEndElement always closes whatever top names, so an end must be sent
 * before the matching pop. processInline handles %name, %%name, '{' and '}' markup within one
 * string, keeping its own EStack of Element objects whose start and end tags go through the same
 * startElement and endElement, so both stacks move together.
 */
package net.sf.evvovia.xml.wiki;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.sf.evvovia.xml.CharReader;
import net.sf.evvovia.xml.sax.AbstractXMLReader;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.LocatorImpl;

/**
 * An abstract class for parsing wiki-like plain text files that are to be converted to XML. Subclasses need only implement a rootElement()
 * and process(String) method in order to be able to support the basic structure of all of these formats.
 * 
 * Lines are parsed with a CharReader, and inline elements are tracked on an EStack.
 */
public abstract class AbstractWikiReader extends AbstractXMLReader {
    /**
     * LIFO stack of inline Element objects, backed by an ArrayList whose last entry is the top;
     * processInline creates a new one for each string it handles.
     */
    public class EStack
    {
        List st;

        public EStack(){
        	st = new ArrayList();
        }
        
        public boolean isEmpty(){
            return st.isEmpty();
        }

        /**
         * On an empty stack remove(-1) throws IndexOutOfBoundsException, so callers test isEmpty
         * first.
         */
        public Element pop(){
        	int top = st.size() - 1;
            return (Element) st.remove(top);
        }

        public void push(Element e){
            st.add(e);
        }
        
        public Element top(){
        	int top = st.size() - 1;
        	return (Element) st.get(top);
        }
    }

	/**
	 * Inline element that collects attributes and emits its tags through the reader's own
	 * startElement and endElement, so it also shows up on the name stack.
	 */
	protected class Element
	{
	    private AttributesImpl attrs;

	    private String attrName;

	    private String attrValue;

	    private char avDelim;

	    /**
	     * Position of this element within one chain of '%' tags, counted from 0; closeNesting uses
	     * it to find where a chain begins.
	     */
	    private int depth;

	    private String name;

	    public Element(String name){
	        this.attrs = new AttributesImpl();
	        this.name = name;
	    }

	    public Element(String name,int level){
	    	this(name);
	        this.depth = level;
	    }

	    protected void addAttribute(){
	        attrs.addAttribute("",attrName,attrName,"CDATA", attrValue);
	    }

	    public int depth(){
	    	return depth;
	    }

	    public void emptyTag() throws SAXException{
	        this.startTag();
	        this.endTag();
	    }
	
	    /**
	     * Ends whatever element the reader's name stack has on top, not one looked up by this
	     * element's name, so elements must be closed in the reverse order they were opened.
	     */
	    public void endTag() throws SAXException{
            endElement();
	    }

	    public Attributes getAttributes(){
	    	return attrs;
	    }

	    public String getName(){
	        return name;
	    }

	    public void newAttrName(String name){
	        this.attrName = name;
	    }

	    /**
	     * The value pairs with the name from the latest newAttrName call and is added at once, so
	     * a name must be set before each value.
	     */
	    public void newAttrValue(String value){
	        this.attrValue = value;
	        addAttribute();
	    }

	    public void startTag() throws SAXException{
	        startElement(name, attrs);
	    }
	}


	/**
	 * Stands in for a literal brace group: its tags only write "{" and "}" as text and never touch
	 * the name stack, while its depth of 0 lets closeNesting stop at it.
	 */
	protected class Brackets extends Element
	{
	    public Brackets(){
	        super("{");
	    }

	    public void emptyTag() throws SAXException{
	        characters("{");
	    }

	    public void endTag() throws SAXException{
	        characters("}");
	    }

	    public void startTag() throws SAXException{
	        characters("{");
	    }
	}

	/**
	 * Shared empty attribute set, passed as a start tag's attributes when there are neither
	 * pending nor explicit ones.
	 */
	protected static final AttributesImpl EMPTY_ATTRS = new AttributesImpl();
	private String currentAttributeName;

	/**
	 * Pending attributes from "." lines; null when none are waiting.
	 */
	private AttributesImpl currentAttributes;

	private String namespacePrefix;

	private String namespaceURI;

	/**
	 * Names of the open elements, innermost last; the field top mirrors its last entry, or is null
	 * when it is empty.
	 */
	private List stack;

	protected String top;

	/**
	 * Copies every attribute of source onto the end of target and returns target, so pending
	 * attributes come before the explicit ones; a null source leaves target unchanged.
	 */
	protected static AttributesImpl appendAttributes(AttributesImpl target, Attributes source){
		if(source != null){
			for (int i = 0; i < source.getLength(); i++){
				target.addAttribute(source.getURI(i),source.getLocalName(i),source.getQName(i),source.getType(i),source.getValue(i));
			}
			return target;
		}
		else{
			return target;
		}
	}

	private boolean verbose = true;

	protected AbstractWikiReader(){
		super();
		this.stack = new ArrayList();
		this.top = null;
		this.namespaceURI = "";
		this.namespacePrefix = "";
		this.currentAttributes = null;
		this.currentAttributeName = null;
	}
	
	/**
	 * Closes nested elements down to and including the nearest element of depth 0.
	 */
	protected void closeNesting(EStack es) throws SAXException{
	    while(!es.isEmpty() && es.top().depth() > 0){ 
	        es.pop().endTag();
	    }
	    if(!es.isEmpty()){
			es.pop().endTag();
		}
	}
	
	/**
	 * Pops at most depth elements and stops early if the stack runs out, so a depth of 0 closes
	 * nothing.
	 */
	protected void closeNesting(EStack es, int depth) throws SAXException{
	    while(!es.isEmpty() && depth > 0){ 
			es.pop().endTag();
			depth--;
	    }
	}
	
	/**
	 * Uses top as both local and qualified name, so it must run before pop; with the empty prefix
	 * set in the constructor, the qName is the bare name.
	 */
	protected void doEndElement() throws SAXException{
		if("".equals(namespacePrefix)){
			contentHandler.endElement(namespaceURI,top,top);
		}
		else{
			contentHandler.endElement(namespaceURI,top,namespacePrefix + ":" + top);
		}
	}

	protected void doStartElement(String element,Attributes atts) throws SAXException{
		if("".equals(namespacePrefix)){
		    contentHandler.startElement(namespaceURI,element,element,atts);
		}
		else{
		    contentHandler.startElement(namespaceURI,element,namespacePrefix + ":" + element,atts);
		}
	}

	/**
	 * Call this in the same circumstances that you call endElement.
	 */
	protected void endElement() throws SAXException{
		doEndElement();
		pop();
	}

	/**
	 * Closes every open element innermost first; parse relies on this to close the root last.
	 */
	protected void endElementsOnStack() throws SAXException{
		while(!isEmpty()){
			doEndElement();
		    pop();
		}
	}

	protected String getCurrentAttributeName(){
	    return currentAttributeName;
	}

	protected AttributesImpl getCurrentAttributes(){
	    return currentAttributes;
	}

	protected void characters(String s) throws SAXException{
		char[] cha = s.toCharArray();
		contentHandler.characters(cha, 0, cha.length);
	}

	/**
	 * A null first name counts as deeper, so startElement stops closing when nothing is open; a
	 * non-null first name with a null second returns false, and any other pair throws
	 * IllegalArgumentException.
	 */
	protected boolean isDeeperThan(String elt1,String elt2){
		if(elt1 == null){
			return true;
		}
		else if(elt2 == null){
			return false;
		}
		else{
			throw new IllegalArgumentException("Don't know how to compare depth of \'"+elt1+"\' and \'"+elt2+"\'");
		}
	}

	protected boolean isEmpty(){
		return stack.isEmpty();
	}

	/**
	 * '_' is also a markup character, but inside a name it only continues the name.
	 */
	protected boolean isNamechar(char c){
		if(Character.isLetterOrDigit(c) || c == '_' || c == ':' || c == '-' || c == '.'){
		    return true;
		}
		else{
		    return false;
		}
	}

	protected boolean isQuote(char c){
		if(c == '\'' || c == '\"'){
		    return true;
		}
		else{
		    return false;
		}
	}

	protected boolean isTagMark(char c){
		if(c == '%'){
		    return true;
		}
		else{
		    return false;
		}
	}

	protected boolean isWhitespace(char c){
		return Character.isWhitespace(c);
	}

	/**
	 * Characters that end a run of plain text in processInline; only '%', '{' and '}' get their
	 * own handling there, so '_', '*' and '[' come out as text.
	 */
	protected boolean markup(char c){
		if(c == '%' || c == '{' || c == '}' || c == '_' || c == '*' || c == '['){
		    return true;
		}
		else{
		    return false;
		}
	}

	protected void msg(String s){
		if(verbose){
			System.err.print(s);
		}
	}

	protected void newAttrName(String s){
		setCurrentAttributeName(s);
	}

	/**
	 * A value that arrives before any attribute name has been set is dropped.
	 */
	protected void newAttrValue(String s){
		if(currentAttributeName != null){
		    currentAttributes.addAttribute("",currentAttributeName,currentAttributeName,"CDATA",s);
		}
	}

	protected boolean notMarkup(char c){
		return !markup(c);
	}

	/**
	 * @see org.xml.sax.XMLReader.parse(InputSource)
	 */
	public void parse(InputSource input) throws IOException,SAXException{
	    // Without a content handler nothing is read or emitted.
	    if(contentHandler == null){
	    	return;
	    }
	    BufferedReader br = getBufferedReader(input);
	    LocatorImpl locator = new LocatorImpl();
	    locator.setSystemId(input.getSystemId());
	    locator.setColumnNumber(1);
 
		contentHandler.setDocumentLocator(locator);
	    contentHandler.startDocument();
	    // The root goes on the name stack first, so endElementsOnStack at the end of input closes
	    // it after everything else.
	    this.startElement(rootElement(),EMPTY_ATTRS);
	    int lineNumber = 1;
	    String line = br.readLine();
	    while(line != null){
	        // The line number is set before the line is handled, so handler callbacks for that
	        // line can read it; the column stays at 1.
	        locator.setLineNumber(lineNumber);
	    	if(line.startsWith(".")){
	            processAttributes(line);
	        }
	        else{
	            process(line);
	        }
	        line = br.readLine();
	        lineNumber++;
	    }
	    endElementsOnStack();
	    contentHandler.endDocument();
	}

	protected void pop(){
		stack.remove(stack.size()-1);
		if(stack.isEmpty()){
			top = null;
		}
		else{
			top = (String) stack.get(stack.size()-1);
		}
	}

	protected abstract void process(String line) throws SAXException;

	/**
	 * Example: the line .id='a1' class="x y" leaves id=a1 and class=x y pending; several "." lines
	 * in a row add to one set until the next start tag uses it.
	 */
	protected void processAttributes(String line) throws SAXException{
		if(currentAttributes == null){
			setCurrentAttributes(new AttributesImpl());       
		}
		CharReader r = new CharReader(line);
		// The first read skips the leading '.', and the second loads the first character of the
		// name.
		r.next();
		char c = r.next();
		while(!r.eof()){
			int anBegin = r.index()-1;
			while(!r.eof() && (c != '=') && !isWhitespace(c)){
				c = r.next();
			}
			newAttrName(r.substring(anBegin,r.index()-1));
			while(!r.eof() && !isQuote(c)){
				c = r.next();
			}
			// Steps back so the quote found by the loop is read again and kept as the closing
			// delimiter; either kind of quote may then appear inside the value.
			r.pushback();
			char quote = r.next();
			c = ' ';
			int avBegin = r.index();
			while(!r.eof() && c != quote){
				c = r.next();
			}
			newAttrValue(r.substring(avBegin,r.index()-1));
			c = r.next();
			c = r.nextNonspace(c);
		}
	}

	/**
	 * Strings like %b{bold} or %a%b{text} open a chain of elements whose attributes run up to '{'
	 * or '%'; %%name sends an empty element and closes the chain, and '}' closes back to the start
	 * of the chain or to the last brace.
	 */
	protected void processInline(String s) throws SAXException{
		// markup
		CharReader r = new CharReader(s);
		EStack es = new EStack();
	    Element e = null;
	    boolean emptyElt = false;
	    boolean isInText = true;
	    int depth = 0;
		int textBegin = r.index();
	    int afterName = 0;
		while(!r.eof()){
			try{
			textBegin = r.index();
			char c = r.next();
			// A '%' counts as a tag only when a name character or a second '%' follows it;
			// otherwise it falls through to the plain-text branch.
			if(c == '%' && (isNamechar(r.at()) || r.at() == '%')){
		    	do{
                    int afterPercent = r.index();
            		// Pending text is sent only in text mode and only if at least one character
            		// lies between textBegin and this '%'.
            		if(!isInText || (afterPercent-1 <= textBegin)){
            			// skip
            		}
            		else{
            			text(r.substring(textBegin,afterPercent-1));
            		}
            		isInText = false;
            		c = r.next();
            		// The empty element gets the current depth, which equals the number of chain
            		// elements opened before it, and closeNesting then ends exactly those; so
            		// %a%%b sends an empty b and then closes a.
            		if(c=='%'){ // empty element
            			emptyElt = true;
            			c = r.next();
            			while(!r.eof() && isNamechar(c)){
            		    	c = r.next();
            			}
            			afterName = r.eof() ? r.index()+1 : r.index();
       					e = new Element(r.substring(afterPercent+1,afterName-1),depth);
       					e.emptyTag();
       					r.pushback();
       					closeNesting(es,e.depth());
       					// Text mode resumes unless another markup character other than '{' follows
       					// at once, since a brace produces literal text.
       					if(markup(r.at())){
       						if(r.at() == '{'){
           						isInText = true; // brackets markup produces text
           					}
           				}
           				else{	
           					isInText = true;
           				}
       					if(isInText){
       						textBegin = r.index();
       					}
       					break;
            		}
            		else{
            	    	if(this.isNamechar(c)){
            				c = r.next();
			                while(!r.eof() && isNamechar(c)){
			                    c = r.next();
			                }
			                afterName = r.eof() ? r.index()+1 : r.index();
			                e = new Element(r.substring(afterPercent,afterName-1),depth);
                            es.push(e);
                            depth++;
            				// If a '{' or '%' follows the name after optional spaces, the tag has
            				// no attributes and starts right away; any other character begins
            				// name='value' pairs.
            				c = r.nextNonspace(c);
			                // attributes
			                if(c == '{' || c == '%'){
	                            e.startTag();
			                }
			                else{
				                // Attributes are read with the same name and quoted-value scan as
				                // processAttributes, but stored on this element instead of as
				                // pending ones.
				                while(!r.eof() && c != '{' && c != '%'){
			                        int anBegin = r.index()-1;
			                        while(!r.eof() && (c != '=') && !isWhitespace(c)){
				                        c = r.next();
			                        }
			                        e.newAttrName(r.substring(anBegin,r.index()-1));
                                    while(!r.eof() && !isQuote(c)){
                                        c = r.next();
                                    }
                                    r.pushback();
                                    char quote = r.next();
                                    c = ' ';
                                    int avBegin = r.index();
                                    while(!r.eof() && c != quote){
                                        c = r.next();
                                    }
                                    e.newAttrValue(r.substring(avBegin,r.index()-1));
					                c = r.next();
			                        c = r.nextNonspace(c);
		                		}
	                			e.startTag();
		            		}
                        }
                        else{
                        	// A chained '%' not followed by a name character ends the chain and is
                        	// treated as text; the character after it is read again.
                        	if(!r.eof()){
                        		r.pushback();
                        	}
                        	text("%");
                        	isInText = true;
                        }
            		}
            	}
            	while(c == '%' && ! r.eof());
            	// Each new chain counts depths again from 0.
            	depth = 0;
            }
            else if(c == '{'){
            	e = new Brackets();
            	es.push(e);
                e.startTag();
            }
        	else if(c == '}'){
            	// Closes the most recent brace, or the current chain back to its depth-0 element,
            	// and then returns to text mode.
            	closeNesting(es);
                isInText = true; 
          	}
            else{
            	// A lone '%', or a markup character that no branch above takes, is consumed here so it
            	// becomes plain text.
            	if(markup(c)  && !r.eof()){
            		c = r.next();
            	}
           		while(!r.eof() && notMarkup(c)){
                    c = r.next();
                }
                r.pushback();
                int firstMarkup = r.eof() ? r.index()+1 : r.index();
              	text(r.substring(textBegin,firstMarkup));
            }
            }
            catch(StringIndexOutOfBoundsException outOfBounds){
            	while(!es.isEmpty()){
					es.pop().endTag(); // close unclosed elements
				}
              	return;
            }
        }
        // Inline elements still open at the end of the string are closed here, so inline markup
        // never carries over from one call to the next.
        while(!es.isEmpty()){
			es.pop().endTag(); // close unclosed elements
		}

	}

	protected void push(String s){
		stack.add(s);
		top = s;
	}

	protected abstract String rootElement() throws SAXException;

	protected void setCurrentAttributeName(String currentAttributeName){
	    this.currentAttributeName = currentAttributeName;
	}

	protected void setCurrentAttributes(AttributesImpl currentAttributes){
	    this.currentAttributes = currentAttributes;
	}

	/**
	 * Parameters are ignored - no-op.
	 */
	public void setParameter(String key,Object value){
	}

	protected void startElement(String element) throws SAXException{
		startElement(element,null);
	}

	/**
	 * Call this in the same circumstances that you push element onto your element stack.
	 */
	protected void startElement(String element,Attributes atts) throws SAXException{
		// Ends and pops open elements until the current top counts as deeper than the new element,
		// so the new one opens at the right level.
		while(!isDeeperThan(top,element)){
			doEndElement();
		    pop();
		}
		AttributesImpl currentAttributes = getCurrentAttributes();
		if(currentAttributes == null){
			if(atts == null){
				atts = EMPTY_ATTRS;
			}
		}
		else{
		    // Pending attributes take in the explicit ones and are then cleared, so each "." line
		    // group applies only to the next start tag.
		    atts = appendAttributes(currentAttributes,atts);
		    setCurrentAttributes(null);
		}
		doStartElement(element,atts);
		push(element);
	}

	protected void text(String s) throws SAXException{
		this.characters(s);
	}

	protected void textElement(String element,String text) throws SAXException{
		textElement(element,text,null);
	}

	/**
	 * Goes through startElement, so pending attributes and the closing of sibling elements apply
	 * here as well.
	 */
	protected void textElement(String element,String text,Attributes atts) throws SAXException{
		startElement(element,atts);
		characters(text);
		endElement();
	}

	protected String top(){
		return top;
	}
}
