<%@ page trimDirectiveWhitespaces="true" import="com.dalbemex.aceoffix.wordreader.*" %>
<%
	// The control posts the data regions that the editor page marked for submitting.
	WordDocument doc = new WordDocument(request, response);
	StringBuilder result = new StringBuilder();
	for (Object item : doc.getDataRegions())
	{
		DataRegion region = (DataRegion) item;
		result.append(region.getName()).append('=').append(region.getValue()).append(';');
		for (Object table : region.getTables())
		{
			for (Object cell : ((Table) table).getCells())
			{
				result.append(' ').append(((Cell) cell).getValue());
			}
		}
	}
	doc.setCustomSaveResult(result.toString());
	doc.close();
%>
