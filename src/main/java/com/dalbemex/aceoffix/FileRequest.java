/*
 * Parses a single upload posted by a client control. The constructor reads the raw request body,
 * takes file metadata from the XML header line, streams the base64 payload into a temp file, and
 * parses any trailing XML into a DOM. Afterwards the caller reads the content through
 * getFileBytes, getFileStream or saveToFile, and each of these first requires the received byte
 * count to equal the declared size. The caller may also read text or form fields from the DOM.
 * showPage and setCustomSaveResult only shape the reply, which close writes after deleting the
 * temp file, so close should come last.
 */
package com.dalbemex.aceoffix;

import org.apache.commons.codec.binary.Base64;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLDecoder;

import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import lombok.SneakyThrows;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 
 * 客户端保存文件请求。
 */
public class FileRequest
{

    /**
     * 获取文件名
     * 
     * @return 文件名
     */
    public String getFileName()
    {
        return fileName;
    }

    private String fileName; // 文件名

    /**
     * 获取文件扩展名，扩展名包括"."和后续字符，例如".doc"
     * 
     * @return 文件扩展名
     */
    public String getFileExtName()
    {
        return fileExtName;
    }

    /**
     * Holds the dot and is lower-cased. It stays empty when the name has no dot or only a leading
     * dot: "A.DOC" gives ".doc", while ".doc" gives "".
     */
    private String fileExtName; //文件扩展名

    /**
     * 获取本地文件的原始名称。
     * 
     * @return 文件名
     */
    public String getLocalFileName()
    {
        return localFileName;
    }

    /**
     * Set from the LocalFileName header attribute after XmlSerializer.decodeBase64.
     */
    private String localFileName; //原始的文件名

    /**
     * 获取本地原始文件的扩展名，扩展名包括"."和后续字符，例如".doc"
     * 
     * @return 文件扩展名
     */
    public String getLocalFileExtName()
    {
        return localFileExtName;
    }

    private String localFileExtName; //原始的文件扩展名

    /**
     * 获取要保存或显示的文件总的字节数
     * 
     * @return 要保存或显示的文件总的字节数
     */
    public int getFileSize()
    {
        return fileSize;
    }

    /**
     * Declared size from the FileSize header attribute; the content accessors compare it with
     * receivedSize.
     */
    private int fileSize;
    
    /**
     * Escaped text appended to the reply by close; an empty string means no custom marker is
     * written.
     */
    private String customSaveResult; 
    
    /**
     * 设置服务器页面保存文件完成后，在返回信息中设置自定义信息。
     * 信息中的<和>会被转义为&amp;lt;和&amp;gt;。
     * @param info 自定义信息 
     */
	public void setCustomSaveResult(String info)
	{
		// close wraps this value in an HTML comment, so turning '>' into &gt; keeps a "-->" inside
		// it from ending that comment early. Example: "a<b>" becomes "a&lt;b&gt;". A null info
		// throws.
		customSaveResult = info.replace("<", "&lt;").replace(">", "&gt;");
	}
    
    /**
     * 构造函数
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     */
    @SneakyThrows
    public FileRequest(HttpServletRequest request,HttpServletResponse response)
    {
    	// Kept so that close can write its reply to the same response later.
    	this.request = request;
    	this.response = response;
        
        // 设置名称为"utf-8"的字符集，防止乱码
        request.setCharacterEncoding("utf-8");
        
        fileName = "";
        fileExtName = "";
        fileSize = 0;
        localFileName = "";
        localFileExtName = "";
        customSaveResult = "";
        // -1 means no page was requested, so close writes no show-page marker unless showPage sets
        // a positive pageNo.
        pageIndex = -1;
        pageNo = -1;
        // This one stream is the only source for readLine and receiveContent, and receiveContent
        // closes it when it is done.
        inputStream = request.getInputStream();// 得到二进制的输入流

        // 第一行总是分隔符，跳过
        readLine(inputStream);

        // 第二行是Xml数据
        String xmlHead = readLine(inputStream);
        // readLine returns "" at end of stream or on a read error, so a request with no body ends
        // up here.
        if (xmlHead.length() <= 0) //第二行无数据，说明直接访问该页面
        {
            throw new Exception("You cannot directly view this page because this page only accepts " +
            		"the requests from AceoffixCtrl.");
        }
        // The attributes are found in sequence. Each search runs on the text after the previous
        // match, so FileName, LocalFileName, HtmlFolder, FileSize and the closing "> must appear
        // in that order.
        String findStr = "<File1 dt:dt=\"bin.base64\" FileName=\"";
        int pos;
        String tmpStr;
        if ((pos = xmlHead.indexOf(findStr)) >= 0) {
            // 获取文件名称
            tmpStr = xmlHead.substring(pos + findStr.length());
            pos = tmpStr.indexOf("\"");
            fileName = tmpStr.substring(0, pos);
            // Example: "a%20b.doc" decodes to "a b.doc".
            fileName = URLDecoder.decode(fileName, "UTF-8");
            if (fileName.lastIndexOf(".") > 0) {
                fileExtName = fileName.substring(fileName.lastIndexOf(".")).toLowerCase();
            }

            // 获取本地原始文件名称
            findStr = "LocalFileName=\"";
            if ((pos = tmpStr.indexOf(findStr)) >= 0) {
                tmpStr = tmpStr.substring(pos + findStr.length());
                pos = tmpStr.indexOf("\"");
                localFileName = tmpStr.substring(0, pos);
                localFileName = XmlSerializer.decodeBase64(localFileName);
                if (localFileName.lastIndexOf(".") > 0) {
                    localFileExtName = localFileName.substring(localFileName.lastIndexOf(".")).toLowerCase();
                }
            } else {
                throw new Exception("The file data have errors!");
            }

            // 获取文件所在网页对应的文件夹名
            findStr = "HtmlFolder=\"";
            if ((pos = tmpStr.indexOf(findStr)) >= 0) {
                tmpStr = tmpStr.substring(pos + findStr.length());
                pos = tmpStr.indexOf("\"");
                // Kept undecoded; saveToFile uses it as the subfolder that receives the file.
                htmlFolder = tmpStr.substring(0, pos);
            } else {
                throw new Exception("The file data have errors!");
            }

            // 获取文件大小
            findStr = "FileSize=\"";
            if ((pos = tmpStr.indexOf(findStr)) >= 0) {
                tmpStr = tmpStr.substring(pos + findStr.length());
                pos = tmpStr.indexOf("\"");
                // A non-numeric value makes parseInt throw NumberFormatException.
                fileSize = Integer.parseInt(tmpStr.substring(0, pos));
            } else {
                throw new Exception("The file data have errors!");
            }

            // 获取文件内容
            findStr = "\">";
            // The text after the end of the File1 start tag, up to the end of this line, is the
            // first chunk of base64 content.
            if ((pos = tmpStr.indexOf(findStr)) >= 0) {
                base64Data = tmpStr.substring(pos + findStr.length());
            } else {
                throw new Exception("The file data have errors!");
            }

            // 接收文件内容
            receiveContent();

        } else {
            // Other known root tags get a message naming the reader class meant for that kind of
            // request.
            if (xmlHead.startsWith("<WordReader>")) {
                throw new Exception("You should create com.dalbemex.aceoffix.wordreader.WordDocument object "
                    + "to get your data.");
            } else if (xmlHead.startsWith("<ExcelReader>")) {
                throw new Exception("You should create com.dalbemex.aceoffix.excelreader.Workbook object "
                    + "to get your data.");
            } else {
                throw new Exception("The file data have errors!");
            }
        }
    }

    /**
     * Set only by showPage; close uses it together with pageIndex.
     */
    private int pageNo;
    private int pageIndex;

    /**
     * 关闭该请求,并返回客户端保存/显示文件成功。该方法应该在文件成功保存/显示后调用
     */
    @SneakyThrows
    public void close()
    {
    	// Any failure to delete is ignored. Because the temp file is gone after this, the file
    	// accessors must be called before close.
    	try
    	{
    		tempFile.delete();
    	}
    	catch(Exception ex)
    	{
    	}
        String returnStr = "";
        // Example: showPage(3, 1) adds a marker ending in "_3_1"; a pageNo of 0 or less adds
        // nothing.
        if (pageNo > 0)
        {
        	 returnStr += "<!--Aceoffix_ServerPage_ShowSelf_8EA6_" + pageNo + 
             	"_" + pageIndex + "-->";
        }    	
       
        // The save-ok marker is written on every call, after the optional page marker.
        returnStr += "<!--Aceoffix_ServerPage_SaveOK_6E93-->";
        
        if (customSaveResult.length() > 0)
        {
            returnStr += "<!--Aceoffix_CustomSaveResult_F03E" + customSaveResult + "-->";
        }
        
        // getWriter throws IllegalStateException if the output stream was already taken from this
        // response; the fallback then writes the bytes through getOutputStream using the platform
        // default encoding.
        try 
        {
        	PrintWriter writer = response.getWriter();
        	writer.print(returnStr);
        }
        catch(Exception e)
        {
        	 if (response != null)
             {
	        	 ServletOutputStream outputStream = response.getOutputStream();
	        	 outputStream.write(returnStr.getBytes());
             }
	         else
	         {
	        	 throw new Exception("The parameter response cannot be null in FileRequest constructor.");
	         }
        }
    }

    /**
     * 将上传的文件保存到本地
     * 
     * @param saveAsFileName 文件保存路径及名称
     */
    @SneakyThrows
    public void saveToFile(String saveAsFileName)
    {
        // Precondition: receiveContent must have decoded exactly the declared number of bytes.
        if (receivedSize != fileSize)
        {
            throw new Exception("The file is not completely received.");
        }

        String outputName = saveAsFileName;

        if (outputName == null || outputName.equals(""))
        {
            throw new Exception("saveAsFileName parameter cannot be empty. ");
        }

        // When the header named a folder, the output path becomes the directory of saveAsFileName
        // plus htmlFolder plus fileName. Example: "/data/x.htm" with folder "x_files" and file
        // "img1.png" gives "/data/x_files/img1.png". With no separator in saveAsFileName,
        // folderPath is "" and the paths resolve against the working directory.
        String htmlFolderName = htmlFolder;
        if (!htmlFolderName.equals(""))
        {
            String folderPath = "";
            // '/' is checked first; '\' is used only when the path has no '/'.
            if (outputName.lastIndexOf('/') >= 0)
            {
                folderPath = outputName.substring(0, outputName.lastIndexOf('/') + 1);
            }
            else if (outputName.lastIndexOf('\\') >= 0)
            {
                folderPath = outputName.substring(0, outputName.lastIndexOf('\\') + 1);
            }

            File baseDir = new File(folderPath).getAbsoluteFile();
            File targetFolderDir = new File(folderPath + htmlFolderName);
            File targetFile = new File(folderPath + htmlFolderName + "/" + fileName);
            // After canonical resolution the folder must lie strictly under the base directory and
            // the file strictly under that folder. An htmlFolder or fileName that uses ".." or an
            // absolute path, or an htmlFolder of ".", fails here.
            if (!isInside(baseDir, targetFolderDir) || !isInside(targetFolderDir, targetFile))
            {
                throw new Exception("The file data have errors!");
            }
            if (!targetFolderDir.exists())
            {
                // mkdir creates only this last level; its parent is the directory taken from
                // saveAsFileName.
                targetFolderDir.mkdir();
            }

            htmlFolderName = htmlFolderName + "/";

            outputName = folderPath + htmlFolderName + fileName;
        }

        // The temp file is left in place, so the content can still be read again until close.
        copyFile(tempFile.getPath(), outputName);
    }

    /**
     * 设置保存完成后要在客户端显示的页面
     * 
     * @param pageNo Word文档或Excel文档的页码，大于0时才生效。
     * @param pageIndex 当前文档在以pageNo为页码的网页中的顺序索引。
     */
    public void showPage(int pageNo, int pageIndex)
    {
        // Only stored here; close reads both values when it builds the reply.
        this.pageNo = pageNo;
        this.pageIndex = pageIndex;
    }

    /**
     * 获取文件内容的字节数组。
     * 
     * @return 文件内容的字节数组
     */
    @SneakyThrows
    public byte[] getFileBytes()
    {
        if (receivedSize != fileSize)
        {
            throw new Exception("The file is not completely received.");
        }
        byte[] fileBytes = new byte[0];
        FileInputStream in = new FileInputStream(tempFile.getPath());
        byte[] buffer = new byte[10240];
        byte[] fileData = null;
        // Reads in 10240-byte blocks. A full block passes buffer itself, which works because
        // byteConcat copies it before the next read overwrites it.
        int length = in.read(buffer);
        while (length != -1)
        {
            if (length == 10240)
            {
                fileData = buffer;
            }
            else
            {
                fileData = new byte[length];
                System.arraycopy(buffer, 0, fileData, 0, length);
            }

            fileBytes = byteConcat(fileBytes, fileData);

            length = in.read(buffer);
        }
        in.close();
        return fileBytes;
    }

    /**
     * 获取文件内容的输入流。
     * 
     * @return 文件内容的输入流
     */
    @SneakyThrows
    public FileInputStream getFileStream()
    {
        if (receivedSize != fileSize)
        {
            throw new Exception("The file is not completely received.");
        }
        // The caller owns the returned stream and must close it.
        return new FileInputStream(tempFile.getPath());
    }

    /**
     * 获取Word文档内容的纯文本。
     * 
     * @return Word文档内容的纯文本。
     */
    @SneakyThrows
    public String getDocumentText()
    {
        // document is null when the body had no trailing XML or when that XML failed to parse.
        if (document == null)
        {
            throw new Exception("The document text does not exist.");
        }
        NodeList nodes = document.getElementsByTagName("DocumentText");
        if (nodes.getLength() > 0)
        {
            Element element = (Element) nodes.item(0);
            // Takes the text of the first DocumentText element, which is decoded from base64.
            String encodeString = element.getFirstChild().getNodeValue();
            return XmlSerializer.decodeBase64(encodeString);
        }
        else
        {
            throw new Exception("The document text does not exist.");
        }
    }

    /**
     * 获取表单字段的文本。
     * 表单字段指Word文档中通过 <input name="FormFieldName" ></input> HTML INPUT 标签添加的文本框、列表框、复选框、单选框。
     * 该标签的name属性值不区分大小写。
     * @param fieldName 表单字段的名称
     * @return 表单字段的文本
     */
    @SneakyThrows
    public String getFormField(String fieldName)
    {
        Element formElement = null;
        boolean fieldFound = false;

        // Matching ignores case because the requested name is upper-cased and base64-encoded and
        // then compared with each Name attribute, so the client must send names in that encoded
        // upper-case form. Example: "name" and "NAME" produce the same key.
        String encodedName = XmlSerializer.encodeBase64(fieldName.toUpperCase());
        if (document == null)
        {
            throw new Exception("The form field (HTML INPUT tag) whose name is \"" +
            		fieldName + "\" does not exist.");
        }
        NodeList nodes = document.getElementsByTagName("HTMLFields");
        if (nodes.getLength() > 0)
        {
            Element parent = (Element) nodes.item(0);
            Node child = parent.getFirstChild();
            // Walks only the direct children of the first HTMLFields element and skips text and
            // other non-element nodes.
            while (child != null)
            {
                if (child.getNodeType() == Node.ELEMENT_NODE)
                {
                    formElement = (Element) child;
                    if (encodedName.equals(formElement.getAttribute("Name")))
                    {
                    	try
                    	{
                    		// Set before the read, so that when the catch path breaks out the
                    		// method returns "" below instead of throwing not-found.
                    		fieldFound = true;
                            String encodeString = formElement.getFirstChild().getNodeValue();
                            // 字段存在但内容为空或无法解码时，返回空字符串
                            return XmlSerializer.decodeBase64(encodeString); 
                    	}
                    	catch(Exception ex)
                    	{
                    		break;
                    	}
                    }
                }
                child = child.getNextSibling();
            }
        }       
        
        // Reached with fieldFound false when no child matched or there was no HTMLFields element.
        if (!fieldFound)
        {
            throw new Exception("The form field (HTML INPUT tag) whose name is \"" +
    				fieldName + "\" does not exist.");
        }
        
        return "";
    }

    // 从二进制输入流中逐字节读取字符(以\r\n结束)
    private static String readLine(ServletInputStream in)
    {
        // Reads one byte at a time until CR, then consumes one more byte for the LF without
        // checking it. Hitting end of stream before a CR discards the partial text: "abc" followed
        // by end of stream returns "".
        String s = "";
        char ch;
        int n;
        byte[] buffer = new byte[1];
        try
        {
            do
            {
                n = in.read(buffer);
                if (n <= 0)
                {
                    s = "";
                    break;
                }
                if (buffer[0] == '\r')
                {
                    n = in.read(buffer); // 读取第13后的第10号字符
                    break;
                }
                ch = (char) buffer[0];
                s += ch;
            } while (true);

        }
        catch (Exception ex)
        {
            s = "";
        }
        return s;
    }

    // 将接收到的文件内容保存到临时文件中
    private void receiveContent()throws Exception
    {
        try
        {
            // Creates a uniquely named file with the "~pos" prefix in java.io.tmpdir; deleteOnExit
            // removes it when the JVM exits if close has not already done so.
            tempFile = File.createTempFile("~pos", null);
        }
        catch (Exception e)
        {
            throw new Exception(e.getMessage() + " Please check the permission of temp folder "
                + System.getProperty("java.io.tmpdir"));
        }
        tempFile.deleteOnExit();
        FileOutputStream fileOut = new FileOutputStream(tempFile.getPath());
        // The first chunk comes from the rest of the header line and is decoded on its own before
        // the streamed rounds.
        byte[] fileBytes = Base64.decodeBase64(base64Data);
        fileOut.write(fileBytes, 0, fileBytes.length);
        receivedSize += fileBytes.length;
        // Each round fills base64Buffer to exactly 7400 bytes unless a '<' or the end of stream
        // comes first. Because 7400 is a multiple of 4, full rounds decode on their own without
        // splitting a base64 group. Each read lands at the start of tmpBuffer, and remaining caps
        // its length so base64Buffer cannot overflow.
        byte[] base64Buffer = new byte[7400];
        byte[] tmpBuffer = new byte[7400];
        String xmlText = "";
        int base64BufferOffset;
        int tmpBufferCount;
        int tmpBufferOffset = 0;
        int remaining;
        boolean xmlStartFound = false;

        String header = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root><File1>";
        tmpBufferCount = 7400;
        while (tmpBufferCount > 0)
        {
            base64BufferOffset = 0;// base64Buffer所读取的字符个数
            while (true)
            {
                remaining = 7400 - base64BufferOffset;
                if (remaining > 0)
                {
                    tmpBufferCount = inputStream.read(tmpBuffer, tmpBufferOffset, remaining);
                    if (tmpBufferCount >= 0)
                    {
                        for (int i = 0; i < tmpBufferCount; i++)
                        {
                            // The first '<' marks the start of the trailing XML. Bytes from there
                            // on go to xmlText, and tmpBufferCount is cut to i so that only the
                            // bytes before it count as base64.
                            if (tmpBuffer[i] == '<')
                            {
                                // 读入的字符中包含XML结束标记
                                xmlText += new String(tmpBuffer, i, tmpBufferCount - i);
                                tmpBufferCount = i;
                                xmlStartFound = true;
                                break;
                            }
                            else
                            {
                                base64Buffer[base64BufferOffset + i] = tmpBuffer[i];
                            }
                        }
                        base64BufferOffset += tmpBufferCount;
                        if (xmlStartFound)
                        {
                            break;
                        }
                    }
                    else// 读到流结尾
                    {
                        // At end of stream tmpBufferCount is -1, so once this round's data is
                        // written the outer loop condition also stops.
                        break;
                    }
                }
                else
                {
                    // 7400个字符已经装满
                    break;
                }
            }

            String recordData = new String(base64Buffer, 0, base64BufferOffset);
            byte[] bytes = Base64.decodeBase64(recordData);

            fileOut.write(bytes, 0, bytes.length);

            // Counts decoded bytes, which the content accessors later compare with fileSize.
            receivedSize += bytes.length;

            if (xmlStartFound)
            {
                break;
            }
        }

        fileOut.close();

        // Second phase: every remaining byte up to the end of stream is appended to xmlText as
        // text, with no scan for '<'.
        tmpBufferCount = 7400;
        while (tmpBufferCount > 0)// 读取文件内容之后剩余的XML数据
        {
            base64BufferOffset = 0;
            while (true)
            {
                remaining = 7400 - base64BufferOffset;
                if (remaining > 0)
                {
                    tmpBufferCount = inputStream.read(tmpBuffer, tmpBufferOffset, remaining);
                    if (tmpBufferCount >= 0)
                    {
                        for (int i = 0; i < tmpBufferCount; i++)
                        {
                            base64Buffer[base64BufferOffset + i] = tmpBuffer[i];
                        }
                        base64BufferOffset += tmpBufferCount;
                    }
                    else
                    {// 读到流结尾
                        break;
                    }
                }
                else
                {// 7400个字符已经装满
                    break;
                }
            }

            String recordData = new String(base64Buffer, 0, base64BufferOffset);
            xmlText += recordData;
        }
        // The prefix supplies an XML declaration and the opening root and File1 tags for the tail
        // that began at the first '<'. The tail must close them for parsing to succeed.
        xmlText = header + xmlText;
        
        try
        {           
            ByteArrayInputStream input = new ByteArrayInputStream(xmlText.getBytes());
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    		// Makes the parser reject any DOCTYPE declaration, so such a body fails to parse.
    		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            // A parse failure is swallowed and document stays null, so getDocumentText and
            // getFormField will throw later.
            document = builder.parse(input);
        }
        catch (Exception e)
        {
        }
        // The body is fully consumed and closed here, so nothing else can read it afterwards.
        inputStream.close();
    }

    // 判断目标路径是否位于指定文件夹之内
    private static boolean isInside(File base, File target) throws IOException
    {
        // Canonical paths resolve "." and ".." segments before the prefix test.
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        // The trailing separator stops "/data/x" from matching "/data/xy/f". A target equal to the
        // base also fails, so only paths strictly inside the base return true.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.startsWith(prefix);
    }

    // 复制文件
    private static void copyFile(String sourcePath, String targetPath) throws IOException
    {
        FileInputStream in = new FileInputStream(sourcePath);
        // FileOutputStream truncates an existing target, so the copy replaces any file already at
        // that path.
        FileOutputStream out = new FileOutputStream(targetPath);
        byte[] buffer = new byte[1024];
        int count;
        while ((count = in.read(buffer)) != -1)
        {
            out.write(buffer, 0, count);
        }
        in.close();
        out.close();
    }

    // 合并数组
    private static byte[] byteConcat(byte[] a, byte[] b)
    {
        int aLength = a.length;
        int bLength = b.length;
        // Returns a new array holding a followed by b; neither input is modified.
        byte[] bytes = new byte[aLength + bLength];
        System.arraycopy(a, 0, bytes, 0, aLength);
        System.arraycopy(b, 0, bytes, aLength, bLength);
        return bytes;
    }

    private ServletInputStream inputStream; // 二进制输入流
    private String base64Data = ""; // base64编码的数据
    /**
     * DOM built from the trailing XML; it holds DocumentText and HTMLFields for the text and
     * form-field getters.
     */
    private Document document;
    private File tempFile; // 保存得到的数据的临时文件名
    private int receivedSize = 0; // 已经接收到的数据长度
    /**
     * Raw HtmlFolder header value; an empty string means saveToFile writes straight to
     * saveAsFileName.
     */
    private String htmlFolder; // 文件所在页面对应的文件夹
    
    protected HttpServletRequest request;
    protected HttpServletResponse response;
}
