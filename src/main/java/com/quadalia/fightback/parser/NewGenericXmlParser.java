package com.quadalia.fightback.parser;

import com.quadalia.fightback.pojo.NewServerResponse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for a statusResponse document. statusCode text goes to extractedInt and
 * statusDescription text to extractedString, both on getParsedData(). getParsedCode() gets a fresh
 * object per document and nothing else sets it here.
 */
public class NewGenericXmlParser extends DefaultHandler 
{

    // ===========================================================
    // Fields
    // ===========================================================
    private boolean in_outertag = false;
    private boolean in_innertag = false;
    private boolean in_mytag = false;

    private NewServerResponse myParsedExampleDataSet = new NewServerResponse();
    private NewServerResponse myPardesCode = new NewServerResponse();
    // ===========================================================
    // Getter & Setter
    // ===========================================================

    public NewServerResponse getParsedData() {
            return this.myParsedExampleDataSet;
    }
    
    public NewServerResponse getParsedCode() {
        return this.myPardesCode;
    }

    // ===========================================================
    // Methods
    // ===========================================================
    @Override
    public void startDocument() throws SAXException {
            // Each document gets fresh result objects, so values do not carry over between parses.
            // References taken before a parse still point at the old objects.
            this.myParsedExampleDataSet = new NewServerResponse();
            this.myPardesCode = new NewServerResponse();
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
    			 this.in_outertag = true;
             }
             	// statusCode and statusDescription are matched whatever element encloses them.
             	if (localName.equals("statusCode")) {
            		this.in_innertag = true;
             }else if (localName.equals("statusDescription")) {
                    this.in_mytag = true;
            }
     }

    @Override
    public void endElement(String namespaceURI, String localName, String qName)
                    throws SAXException {
            if (localName.equals("statusResponse")) {
        			this.in_outertag = false;
            }else if (localName.equals("statusCode")) {
                    this.in_innertag = false;
            }else if (localName.equals("statusDescription")) {
                    this.in_mytag = false;
            }
    }

    /** Gets be called on the following structure:
     * <tag>characters</tag> */
    @Override
    public void characters(char[] ch, int start, int length) {
    	System.out.println("String - Parse" + new String(ch, start, length));
            // The description flag is checked first, so if both flags were set the text would go
            // to the description.
            if(this.in_mytag){
            	// SAX may split one text node across several characters() calls, so each chunk is
            	// appended to the text read so far.
            	String text = this.myParsedExampleDataSet.getExtractedString();
            	this.myParsedExampleDataSet.setExtractedString((text == null ? "" : text) + new String(ch, start, length));
            } 
            else if(this.in_innertag){
            	System.out.println("Inner tag>>>>" + new String(ch, start, length));
            	// The text must be a bare integer: "200" gives 200, while " 200" or a partial
            	// chunk throws an unchecked NumberFormatException that ends the parse.
            	this.myParsedExampleDataSet.setExtractedInt(Integer.parseInt(new String(ch, start, length)));
            }
    
    }
}
