package com.dalbemex.aceoffix.tags;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * <p>This JSP custom tag outputs the AceoffixCtrl object on your page.</p>
 */
public class EditorTag extends TagSupport
{
    private String id;

    public void setId(String id)
    {
      this.id=id;
    }
    public void setWidth(String width)
    {
    }
    public void setHeight(String height){
    }
    public int doStartTag()
    {
       return Tag.EVAL_BODY_INCLUDE;
    }
    public int doEndTag() throws JspException
    {
		final JspWriter out = pageContext.getOut();
	    try{
    		// The attribute must be set on this same request before the page renders, under "ACE_"
    		// plus the tag's id.
    		Object result = pageContext.getRequest().getAttribute("ACE_" + id);
	    	if(result==null){
		    throw new JspException("You must call the setTagId(\"" + id + "\") method of AceoffixCtrl. Refer to the code examples or http://www.vendor.example/javadoc/.");
		}
		// The attribute is printed as is with toString(), without HTML escaping.
		out.println(result.toString());
    	}catch(IOException ioe) {
    	    throw new JspException("Tag response could not be written to the user!", ioe);
    	}
    	return Tag.EVAL_PAGE;
	}
	public void release(){
    }
}
