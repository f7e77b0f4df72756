<%@ page trimDirectiveWhitespaces="true" import="com.dalbemex.aceoffix.excelreader.*" %>
<%
	// The control posts the cells and tables that the editor page marked for submitting.
	Workbook workbook = new Workbook(request, response);
	StringBuilder result = new StringBuilder();
	for (Sheet sheet : workbook.getSheets())
	{
		result.append(sheet.getName()).append(':');
		for (Object item : sheet.getCells())
		{
			Cell cell = (Cell) item;
			result.append(' ').append(cell.getDefinedName()).append('=').append(cell.getValue());
		}
		for (Object item : sheet.getTables())
		{
			Table table = (Table) item;
			result.append(' ').append(table.getDefinedName()).append('=');
			for (; !table.getEOF(); table.nextRow())
			{
				DataFieldCollection fields = table.getDataFields();
				for (int i = 0; i < fields.size(); i++)
				{
					result.append(fields.get(i).getValue()).append(i + 1 < fields.size() ? ',' : ';');
				}
			}
		}
		result.append(' ');
	}
	workbook.setCustomSaveResult(result.toString());
	workbook.close();
%>
