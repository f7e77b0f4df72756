<%@ page trimDirectiveWhitespaces="true" import="java.io.File,com.dalbemex.aceoffix.FileRequest" %>
<%
	// The control posts the saved document to the page set with AceoffixCtrl.setSaveFilePage.
	FileRequest fileRequest = new FileRequest(request, response);
	File folder = new File(application.getRealPath("/saved"));
	folder.mkdirs();
	fileRequest.saveToFile(folder.getPath() + "/" + fileRequest.getFileName());
	fileRequest.close();
%>
