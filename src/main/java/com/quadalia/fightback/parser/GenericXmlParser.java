/*
 * A SAX handler that copies a Status element's attributes into the ServerResponse passed to the
 * constructor. Element names are matched case-insensitively, and element text is ignored. Each
 * attribute is logged through BusinessManager's logger; then the first attribute becomes the code
 * and the second the description.
 */
package com.quadalia.fightback.parser;

import com.quadalia.fightback.BusinessManager;
import com.quadalia.fightback.pojo.ServerResponse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GenericXmlParser extends DefaultHandler
{
	private ServerResponse respObj;
	private boolean statusFound;
	
	public ServerResponse getRespObj() 
	{
		return respObj;
	}

	public void setRespObj(ServerResponse respObj) 
	{
		this.respObj = respObj;
	}
	
	public GenericXmlParser(ServerResponse respObj) 
	{
		setRespObj(respObj);
	}
	
	public void startElement(String uri,String localName,String qName,Attributes attributes) throws SAXException
	{
		if(localName.equalsIgnoreCase("Status"))
		{
			statusFound = true;
			if(attributes.getLength()!=0)
			{
				System.out.print(" ");
				for(int index = 0;index<attributes.getLength();index++)
				{
					BusinessManager.getHandler().getLoggerUtilityObj().printMsg(getClass(),attributes.getLocalName(index)+" => " +attributes.getValue(index));
				}
				
				// The mapping is by position, not by attribute name. With only one attribute,
				// getValue(1) returns null, so the description is set to null.
				respObj.setCode(attributes.getValue(0));
				respObj.setDescription(attributes.getValue(1));
			}
		}
	}
	
	public void endElement(String name,String localName,String qName) throws SAXException
	{
		localName.equalsIgnoreCase("Status");
	}
	
	public void characters(char[] chars,int startIndex,int length) throws SAXException
	{
	}
	

}
