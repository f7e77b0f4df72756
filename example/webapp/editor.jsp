<%@ page contentType="text/html;charset=UTF-8" import="com.dalbemex.aceoffix.*" %>
<%@ taglib uri="urn:com.dalbemex.aceoffix" prefix="ace" %>
<%
	// editor.jsp?url=file:///srv/a.doc&mode=docNormalEdit  opens a URL or server disk file,
	// editor.jsp?new=Word2007                                creates a new document,
	// editor.jsp?url=...&url2=...&mode=docReadOnly           compares two Word documents.
	AceoffixCtrl ctrl = new AceoffixCtrl(request);
	ctrl.setServerPage(request.getContextPath() + "/server.ace");
	ctrl.setSaveFilePage("savefile.jsp");
	ctrl.setSaveDataPage("savedata-word.jsp");
	String url = request.getParameter("url");
	String mode = request.getParameter("mode") == null ? "docNormalEdit" : request.getParameter("mode");
	if (request.getParameter("new") != null)
		ctrl.createNewDocument("Tom", DocumentVersion.valueOf(request.getParameter("new")));
	else if (request.getParameter("url2") != null)
		ctrl.wordCompare(url, request.getParameter("url2"), OpenModeType.valueOf(mode), "Tom");
	else if (url != null)
		ctrl.openDocument(url, OpenModeType.valueOf(mode), "Tom");
	// ...&fill=word or ...&fill=excel binds a small filled document.
	if ("word".equals(request.getParameter("fill"))) {
		com.dalbemex.aceoffix.wordwriter.WordDocument doc = new com.dalbemex.aceoffix.wordwriter.WordDocument();
		doc.openDataRegion("Title").setValue("Contract");
		ctrl.bind(doc);
	} else if ("excel".equals(request.getParameter("fill"))) {
		com.dalbemex.aceoffix.excelwriter.Workbook workbook = new com.dalbemex.aceoffix.excelwriter.Workbook();
		workbook.openSheet("Sheet1").openCell("A1").setValue("Contract");
		ctrl.bind(workbook);
	}
	ctrl.setTagId("AceoffixCtrl1");
%>
<html>
<body>
<p><a href="<%= AceoffixLink.openWindow(request, "editor.jsp?" + request.getQueryString(), "width=1200px;height=800px;") %>">Open in another browser</a></p>
<ace:editor id="AceoffixCtrl1" width="100%" height="600px" />
</body>
</html>
