<%@ page trimDirectiveWhitespaces="true" import="java.io.File,com.dalbemex.aceoffix.FileRequest" %>
<%
	// The control posts the saved document to the page set with AceoffixCtrl.setSaveFilePage.
	FileRequest fileRequest = new FileRequest(request, response);
	File folder = new File(application.getRealPath("/saved"));
	folder.mkdirs();
	// Only the name part of the posted file name is used, so the file stays in the folder.
	fileRequest.saveToFile(folder.getPath() + "/" + new File(fileRequest.getFileName()).getName());
	fileRequest.close();
%>
