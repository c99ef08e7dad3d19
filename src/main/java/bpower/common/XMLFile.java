package bpower.common;

import android.app.Activity;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.LinkedHashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads attributes of "head" start tags from an XML file into the four str fields. An attribute is
 * matched when its name contains one of the resid keys.
 */
public class XMLFile 
{   /////////////////////////////////////////////////////////////////////////////
    //  (0)  Attribute name keys;
    public String residTime="";
    public String residType="";
    public String residDescript="";
    public String residLoc="";
    /////////////////////////////////////////////////////////////////////////////
    //  (1)  Member Variables;  [0]  Instances/Properties

    //------------------begin-----------------
    public String strTime="";

    public String strType="";

    public String strDescript="";

    public String strLoc="";

    //------------------end-----------------
    
    
    
    Activity activity;
    
    
    
    
    private String         mstrFile;            //  配置文件
    private LinkedHashMap<String, String>  mhmapSections;

    public XMLFile (String pstrPathAndName, String pstrCharset,Activity activity,int intTime,int intType,int intDesc,int intLoc)
    { 
    	// Numeric keys become decimal strings. Because matching is by substring, a key of "1" also
    	// matches an attribute named "10".
    	residTime=""+intTime;
    	residType=""+intType;
    	residLoc=""+intLoc;
    	residDescript=""+intDesc;
    	this.activity=activity;
    	mhmapSections = new LinkedHashMap<> ();
        mstrFile = pstrPathAndName;
        
        //  载入配置文件
        if (checkFile (pstrPathAndName) == true)
        {
            try
            {
                FileInputStream cFile;

                //  读入配置内容
                cFile = getFileStream (mstrFile);
                loadFile (cFile, pstrCharset);
                cFile.close ();
            }
            catch (IOException e) {;}
        }      
    }

    public XMLFile (String pstrPathAndName, String pstrCharset,Activity activity,String intTime,String intType,String intDesc,String intLoc)
    { 
    	residTime=""+intTime;
    	residType=""+intType;
    	residLoc=""+intLoc;
    	residDescript=""+intDesc;
    	this.activity=activity;
    	mhmapSections = new LinkedHashMap<> ();
        mstrFile = pstrPathAndName;
        
        //  载入配置文件
        if (checkFile (pstrPathAndName) == true)
        {
            try
            {
                FileInputStream cFile;

                //  读入配置内容
                cFile = getFileStream (mstrFile);   
                loadFile (cFile, pstrCharset);
                cFile.close ();
            }
            catch (IOException e) {;}
        }      
    }

    private boolean checkFile (String pstrFile)
    {
        File    objFile;

        try
        {
            objFile = new File (pstrFile);
            if (objFile.exists () == true && objFile.isFile () == true)
                { return (true); }
        }
        catch (Exception e) {;}
        return (false);
    }

    /**
     * Subclasses can override this to change where the file is read from.
     */
    protected FileInputStream getFileStream (String sFileName)
    									 				throws FileNotFoundException
    {
        return (new FileInputStream (sFileName) );
    }

  //  解析配置内容
  private void loadFile (FileInputStream fioxml,String charsetName)
  {
	  System.out.println("setInfo");

	  XmlPullParser parser = Xml.newPullParser();

	  try {
		  parser.setInput(fioxml, charsetName);
		  int eventType = parser.getEventType();
		  // A parse error ends the loop. Values found before it are kept.
		  while (eventType != XmlPullParser.END_DOCUMENT) {
			  switch (eventType) {
				  //  读入节点名称
			  case XmlPullParser.START_TAG:
				  System.out.println("start tag");
				  System.out.println("name is "+parser.getName());
				  System.out.println("the depth is "+parser.getDepth());
				  if ("head".equals(parser.getName()))
				  {
					  System.out.println("head");
					
					  for (int i = 0; i < parser.getAttributeCount(); i++)     
					  {  
						  String resid=parser.getAttributeName(i);
						  // Each attribute fills at most one field, tested in the order time,
						  // type, loc, descript.
						  if(resid.indexOf(residTime)!=-1){//Time
							  strTime = parser.getAttributeValue(i);
							  System.out.println("time is "+strTime);
				        	}else if(resid.indexOf(residType)!=-1){//Type
				        		// Type keeps the first value it is given. The other fields take
				        		// the last matching value.
				        		if("".equals(strType))
				        			strType = parser.getAttributeValue(i);
								  
								  System.out.println("Type is "+strType);
				        	}else if(resid.indexOf(residLoc)!=-1){//Loc
				        		strLoc = parser.getAttributeValue(i);
						  System.out.println("loc is "+strLoc);
				        	}else if(resid.indexOf(residDescript)!=-1){//Desc
				        		strDescript = parser.getAttributeValue(i);
				        		System.out.println("Desc is "+strDescript);
				        	}
					  }
				  }
				  break;
			  default:
				  break;
			  }
			  eventType = parser.next();
		  }
	  } catch (XmlPullParserException e) {
		  e.printStackTrace();
	  } catch (FileNotFoundException e) {
		  e.printStackTrace();
	  } catch (IOException e) {
		  e.printStackTrace();
	  }

  }
}
