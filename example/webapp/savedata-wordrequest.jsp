<%@ page trimDirectiveWhitespaces="true" import="com.dalbemex.aceoffix.WordRequest,com.dalbemex.aceoffix.wordreader.DataRegion" %>
<%
	// WordRequest opens regions by name: the regions the editor page filled with WordResponse and
	// marked for submitting (put your own names here).
	WordRequest wordRequest = new WordRequest(request, response);
	for (String name : new String[] { "Title", "Owner" })
	{
		DataRegion region = wordRequest.openDataRegion(name);
		out.print(region.getName() + "=" + region.getValue() + ";");
	}
	out.flush();
	wordRequest.close();
%>
