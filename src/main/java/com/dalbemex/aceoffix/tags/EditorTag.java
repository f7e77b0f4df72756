/*
 * Prints HTML that was stored earlier as a request attribute named "ACE_" plus this tag's id. The
 * tag body is included unchanged, and the stored text is written when the tag ends.
 */
package com.dalbemex.aceoffix.tags;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

public class EditorTag extends TagSupport
{

	private String	id;

	public EditorTag()
	{
		super();
	}

	public void setWidth(String width)
	{

	}

	public void setHeight(String height)
	{

	}

	public void setId(String id)
	{
		this.id = id;
	}

	public int doStartTag()
	{
		return EVAL_BODY_INCLUDE;
	}

	public int doEndTag() throws JspException
	{

		JspWriter out = pageContext.getOut();

		try
		{
			// With no id set, the lookup key becomes "ACE_null".
			Object htmlbuffer = pageContext.getRequest().getAttribute("ACE_" + id);

			if (htmlbuffer == null)
			{
				throw new JspException("You must call the setTagId(\"" + id + "\") method of AceoffixCtrl. Refer to the code examples or http://docs.example/javadoc/."); //$NON-NLS-1$
			}
			else
			{
				out.println(htmlbuffer.toString());
			}
		}
		catch (IOException e)
		{
			throw new JspException("Tag response could not be written to the user!", e); //$NON-NLS-1$			
		}

		// EVAL_PAGE lets the rest of the JSP page go on rendering after this tag.
		return EVAL_PAGE;
	}

	public void release()
	{
		// Nothing to release at this time
	}
}
