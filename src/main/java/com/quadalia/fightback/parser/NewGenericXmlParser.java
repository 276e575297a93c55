package com.quadalia.fightback.parser;

import com.quadalia.fightback.pojo.NewServerResponse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for a statusResponse document. statusCode and statusDescription texts go to the fields of the same
 * name, both on getParsedData(). getParsedCode() gets a fresh
 * object per document and nothing else sets it here.
 */
public class NewGenericXmlParser extends DefaultHandler 
{

    // ===========================================================
    // Fields
    // ===========================================================
    private boolean inStatusResponse = false;
    private boolean inStatusCode = false;
    private boolean inStatusDescription = false;

    private NewServerResponse parsedData = new NewServerResponse();
    private NewServerResponse parsedCode = new NewServerResponse();
    // ===========================================================
    // Getter & Setter
    // ===========================================================

    public NewServerResponse getParsedData() {
            return this.parsedData;
    }
    
    public NewServerResponse getParsedCode() {
        return this.parsedCode;
    }

    // ===========================================================
    // Methods
    // ===========================================================
    @Override
    public void startDocument() throws SAXException {
            // Each document gets fresh result objects, so values do not carry over between parses.
            // References taken before a parse still point at the old objects.
            this.parsedData = new NewServerResponse();
            this.parsedCode = new NewServerResponse();
    }

    @Override
    public void endDocument() throws SAXException {

            // Nothing to do
    }

    /** Gets be called on opening tags like:
     * <tag>
     * Can provide attribute(s), when xml was like:
     * <tag attribute="attributeValue">*/
     @Override
     public void startElement(String namespaceURI, String localName,
                     String qName, Attributes atts) throws SAXException {
             if (localName.equals("statusResponse")) {
    			 this.inStatusResponse = true;
             }
             	// statusCode and statusDescription are matched whatever element encloses them.
             	if (localName.equals("statusCode")) {
            		this.inStatusCode = true;
             }else if (localName.equals("statusDescription")) {
                    this.inStatusDescription = true;
            }
     }

    @Override
    public void endElement(String namespaceURI, String localName, String qName)
                    throws SAXException {
            if (localName.equals("statusResponse")) {
        			this.inStatusResponse = false;
            }else if (localName.equals("statusCode")) {
                    this.inStatusCode = false;
            }else if (localName.equals("statusDescription")) {
                    this.inStatusDescription = false;
            }
    }

    /** Gets be called on the following structure:
     * <tag>characters</tag> */
    @Override
    public void characters(char[] ch, int start, int length) {
    	System.out.println("String - Parse" + new String(ch, start, length));
            // The description flag is checked first, so if both flags were set the text would go
            // to the description.
            if(this.inStatusDescription){
            	// SAX may split one text node across several characters() calls, so each chunk is
            	// appended to the text read so far.
            	String text = this.parsedData.getStatusDescription();
            	this.parsedData.setStatusDescription((text == null ? "" : text) + new String(ch, start, length));
            } 
            else if(this.inStatusCode){
            	System.out.println("Inner tag>>>>" + new String(ch, start, length));
            	// The text must be a bare integer: "200" gives 200, while " 200" or a partial
            	// chunk throws an unchecked NumberFormatException that ends the parse.
            	this.parsedData.setStatusCode(Integer.parseInt(new String(ch, start, length)));
            }
    
    }
}
