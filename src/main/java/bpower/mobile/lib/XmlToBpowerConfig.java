/*
 * A SAX handler that collects client settings from an XML document into a Properties object, which
 * getBpowerConfig returns. The characters method gathers element text into one shared buffer, and
 * endElement stores it under the matching key for the listed elements. The startElement method
 * instead takes the server host and port and the auto-update mode from attributes. Element names
 * match ignoring case, but keys are always the constant strings, so
 * <KERNELSTARTMODE>2</KERNELSTARTMODE> is stored as KernelStartMode=2.
 */
package bpower.mobile.lib;

import java.util.Properties;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlToBpowerConfig extends DefaultHandler {

	/**
	 * These constants serve both as element or attribute names and as Properties keys.
	 */
	public static final String IDENT_HOST 				= "ip";
	public static final String IDENT_PORT 				= "port";
	public static final String IDENT_MODE 				= "mode";
	public static final String IDENT_POWERBITS 			= "powerbits";
	public static final String IDENT_LOGINMODE 			= "loginmode";
	public static final String IDENT_FULL_POWER_MINUTE 	= "fullpowerminute";
	public static final String IDENT_APP_VER 			= "ApplicationVersion";
	public static final String IDENT_DEBUG	 			= "debug";	
	public static final String IDENT_IMSI	 			= "imsi";
	public static final String IDENT_TEL	 			= "tel";
	public static final String IDENT_TTS	 			= "tts";
	public static final String IDENT_AUTO_UPDATE		= "autoupdate";	
	public static final String IDENT_VERLIST_URL		= "VerListUrl";
	public static final String IDENT_SERVER				= "server";
	public static final String IDENT_SHOW				= "show";
	public static final String IDENT_KERNELSTARTMODE	= "KernelStartMode";
	public static final String IDENT_GETADDRESSTYPE		= "getaddresstype";
	public static final String IDENT_GETSHOWMAPTYPE		= "getshowmaptype";
	public static final String IDENT_GETADDRESSMAPTYPE	= "getaddressmaptype";
	public static final String IDENT_TUICHUFANGSHI		= "tuichufangshi";
	public static final String IDENT_MALV				= "malv";
	public static final String IDENT_FENBIANLVKUAN		= "fenbianlvkuan";
	public static final String IDENT_FENBIANLVGAO		= "fenbianlvgao";
	
	private Properties bpower 		= new Properties();
	/**
	 * Text for one element may arrive in several chunks, so it is appended here and read only once
	 * the element ends.
	 */
	private StringBuffer buffer	= new StringBuffer();

	public Properties getBpowerConfig() {
		return bpower;
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		buffer.append(ch, start, length);
		super.characters(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// Each handled element stores its trimmed text and clears the buffer. Text of unlisted
		// elements is not cleared and stays in the buffer in front of the next handled element's
		// text.
		if (localName.equalsIgnoreCase(IDENT_LOGINMODE)) {
			bpower.setProperty(IDENT_LOGINMODE, buffer.toString().trim());
			buffer.setLength(0);
		}else if (localName.equalsIgnoreCase(IDENT_IMSI)) {
			bpower.setProperty(IDENT_IMSI, buffer.toString().trim());
			buffer.setLength(0);			
		}else if (localName.equalsIgnoreCase(IDENT_TEL)) {
			bpower.setProperty(IDENT_TEL, buffer.toString().trim());
			buffer.setLength(0);						
		} else if (localName.equalsIgnoreCase(IDENT_POWERBITS)) {
			bpower.setProperty(IDENT_POWERBITS, buffer.toString().trim());
			buffer.setLength(0);	
		} else if (localName.equalsIgnoreCase(IDENT_FULL_POWER_MINUTE)) {
			bpower.setProperty(IDENT_FULL_POWER_MINUTE, buffer.toString().trim());
			buffer.setLength(0);	
		} else if (localName.equalsIgnoreCase(IDENT_TTS)) {
			bpower.setProperty(IDENT_TTS, buffer.toString().trim());
			buffer.setLength(0);	
		}else if (localName.equalsIgnoreCase(IDENT_DEBUG)) {
			bpower.setProperty(IDENT_DEBUG, buffer.toString().trim());
			buffer.setLength(0);	
		}
		
		else if (localName.equalsIgnoreCase(IDENT_SHOW)) {
			bpower.setProperty(IDENT_SHOW, buffer.toString().trim());
			buffer.setLength(0);	
		}
		else if (localName.equalsIgnoreCase(IDENT_KERNELSTARTMODE)) {
			bpower.setProperty(IDENT_KERNELSTARTMODE, buffer.toString().trim());
			buffer.setLength(0);	
		}
		else if (localName.equalsIgnoreCase(IDENT_GETADDRESSTYPE)) {
			bpower.setProperty(IDENT_GETADDRESSTYPE, buffer.toString().trim());
			buffer.setLength(0);	
		}
		else if (localName.equalsIgnoreCase(IDENT_GETSHOWMAPTYPE)) {
			bpower.setProperty(IDENT_GETSHOWMAPTYPE, buffer.toString().trim());
			buffer.setLength(0);	
		}
		else if (localName.equalsIgnoreCase(IDENT_GETADDRESSMAPTYPE)) {
			bpower.setProperty(IDENT_GETADDRESSMAPTYPE, buffer.toString().trim());
			buffer.setLength(0);	
		}else if (localName.equalsIgnoreCase(IDENT_TUICHUFANGSHI)) {
			bpower.setProperty(IDENT_TUICHUFANGSHI, buffer.toString().trim());
			buffer.setLength(0);	
		}else if(localName.equalsIgnoreCase(IDENT_MALV)){
			bpower.setProperty(IDENT_MALV, buffer.toString().trim());
			buffer.setLength(0);	
		}else if(localName.equalsIgnoreCase(IDENT_FENBIANLVKUAN)){
			bpower.setProperty(IDENT_FENBIANLVKUAN, buffer.toString().trim());
			buffer.setLength(0);	
		}else if(localName.equalsIgnoreCase(IDENT_FENBIANLVGAO)){
			bpower.setProperty(IDENT_FENBIANLVGAO, buffer.toString().trim());
			buffer.setLength(0);	
		}
				
		super.endElement(uri, localName, qName);
	}

	/**
	 * Neither the properties nor the buffer is reset here, so a handler reused for a second
	 * document keeps earlier values.
	 */
	@Override
	public void startDocument() throws SAXException {
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		
		// The server element's ip and port attributes become the ip and port properties. A missing
		// attribute is stored as an empty string, so both keys exist whenever the element appears.
		if (localName.equalsIgnoreCase(IDENT_SERVER)) {
			String sValue;
			sValue = attributes.getValue(IDENT_HOST);
		    if (sValue == null) { sValue = "";}
	    	bpower.setProperty(IDENT_HOST, sValue);
		    
	    	sValue = attributes.getValue(IDENT_PORT);
		    if (sValue == null) { sValue = "";	    	
		    }
	    	bpower.setProperty(IDENT_PORT, sValue);	    	
		}
		else if (localName.equalsIgnoreCase(IDENT_AUTO_UPDATE) )
		{
			String sValue;
			// For autoupdate only the mode attribute is read, and it is stored under the key
			// "mode".
			sValue = attributes.getValue(IDENT_MODE);
		    if (sValue == null) { sValue = "";   }
	    	bpower.setProperty(IDENT_MODE, sValue);			
		}	
		
		super.startElement(uri, localName, qName, attributes);
	}
}
