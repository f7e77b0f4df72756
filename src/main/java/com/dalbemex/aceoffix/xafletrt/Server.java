package com.dalbemex.aceoffix.xafletrt;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Base64;

import com.dalbemex.aceoffix.XmlSerializer;

public class Server extends HttpServlet
{
    /**
     * Set by loadLicense from the first 40 characters of the decoded license fields. Two POST
     * branches overwrite it in memory, but the next loadLicense resets it unless that branch also
     * saved the file.
     */
    private String serial = "";
    /**
     * Upper-case hex digest of system properties, recomputed at the end of every loadLicense.
     */
    private String machineCode = "";
    /**
     * License file content before its last 612 characters; saving writes it back ahead of the
     * re-encoded fields.
     */
    private String licenseData = "";
    /**
     * Comes from getRealPath in init, which can be null; loadLicense then falls back to
     * WEB-INF/lib/license.lic under the context root.
     */
    private String licensePath = "";
    /**
     * The 16 characters after serial in the decoded fields; several POST branches reset it before
     * saving.
     */
    private String licenseCode = "";
    /**
     * Entries are "client;session;minutes;start time" strings; acquireLease and releaseLease read
     * and change the list only while holding the servlet's lock.
     */
    private LinkedList leases;
    /**
     * The 22 characters after licenseCode in the decoded fields.
     */
    private String licenseKey = "";
    /**
     * The 19 characters after licenseKey; doGet parses them as yyyy-MM-dd HH:mm:ss, the same
     * width.
     */
    private String expireDate = "";
    /**
     * The last 5 characters of the decoded fields.
     */
    private String edition = "";
    /**
     * Reset in init and placed at the front of the status reply in doPost.
     */
    private String serverId = "";
    /**
     * Maps each byte value to its Base64 six-bit value, or -1; the static block at the end of the
     * class fills it.
     */
    private static byte[] decodeTable;
    /** The server disk files that pages have opened through an opendiskdoc link; only these are served from disk. */
    public static final Set<String> openedDiskFiles = Collections.synchronizedSet(new HashSet<String>());
    
    /**
     * Inspects the network only when host is empty; any other host returns an empty string. It
     * picks a command or parser by the prefix of os.name and returns what that parser finds. An
     * unmatched OS and any parser failure are both caught below and rethrown as an IOException
     * with the message only.
     */
    private static final String fingerprint(String host)
      throws IOException
    {
      String output;
      if (host.equals(""))
      {
        String osName = System.getProperty("os.name");
        try
        {
          if (osName.startsWith(decodeString("")))
          {
            Process process = Runtime.getRuntime().exec(decodeString(""));
            InputStream input = new BufferedInputStream(process.getInputStream());
            StringBuffer buffer = new StringBuffer();
            // Each byte read is cast straight to a char, so the output is taken as single-byte
            // text.
            for (int c = input.read(); c != -1; c = input.read()) {
              buffer.append((char)c);
            }
            output = buffer.toString();
            input.close();
            return findMacAndAddress(output);
          }
          if (osName.startsWith(decodeString("")))
          {
            output = readNetworkConfig();
            return parseInterfaceInfo(output);
          }
          if (osName.startsWith(decodeString("")))
          {
            output = runCommand();
            return findMacAddress(output);
          }
          if (osName.startsWith(decodeString("")))
          {
            output = readNetworkConfig();
            return parseInterfaceInfo(output);
          }
          if (osName.startsWith(decodeString("")))
          {
            output = readNetworkConfig();
            return parseInterfaceInfo(output);
          }
          if (osName.startsWith(decodeString("")))
          {
            output = readNetworkConfig();
            return parseInterfaceInfo(output);
          }
          // Only the last prefix check throws; an OS that matches none of the earlier prefixes is
          // refused here.
          if (!osName.startsWith(decodeString("")))
          {
            throw new IOException(new StringBuilder().append("OS not supported : ").append(
              osName).toString());
          }
          output = readNetworkConfig();
          return parseInterfaceInfo(output);
        }
        catch (Exception e)
        {
          // Also catches the IOException thrown just above and rewraps it with the same message,
          // dropping the cause.
          throw new IOException(e.getMessage());
        }
      }
      return "";
    }
    
    /**
     * Remembers the most recent line that starts with "ether" and carries a 17-character MAC. It
     * returns that MAC at the first later line that contains the local host address. For example,
     * "ether 00:11:22:33:44:55" followed by a line holding the host address returns
     * "00:11:22:33:44:55".
     */
    private static final String findMacAddress(String output)
      throws ParseException
    {
      String hostAddress;
      try
      {
        hostAddress = InetAddress.getLocalHost().getHostAddress();
      }
      catch (UnknownHostException e)
      {
        e.printStackTrace();
        throw new ParseException(e.getMessage(), 0);
      }
      String mac = null;
      StringTokenizer tokenizer = new StringTokenizer(output,
        "\n");
      while (tokenizer.hasMoreTokens())
      {
        String line = tokenizer.nextToken().trim();
        // The address test runs before the ether test, so a MAC must come on an earlier line than
        // the address.
        boolean hasAddress = line.indexOf(hostAddress) >= 0;
        if (hasAddress && (mac != null)) {
          return mac;
        }
        int index = line.indexOf("ether");
        if (index == 0)
        {
          // Skips "ether" plus one separator character before trimming.
          String candidate = line.substring(
            index + "ether".length() + 1).trim();
          if ((candidate.length() == 17) && candidate.matches(decodeString(""))) {
            mac = candidate;
          }
        }
      }
      // Reached when no line with the host address follows a remembered MAC.
      ParseException exception = new ParseException(new StringBuilder().append("cannot read MAC address for ")
        .append(hostAddress).append(" from [").append(output).append("]").toString(), 0);
      exception.printStackTrace();
      throw exception;
    }
    
    /**
     * Runs one fixed command and returns its standard output, read byte by byte until end of
     * stream.
     */
    private static final String runCommand()
      throws IOException
    {
      Process process = Runtime.getRuntime().exec(decodeString(""));
      InputStream input = new BufferedInputStream(process.getInputStream());
      StringBuffer buffer = new StringBuffer();
      for (int c = input.read(); c != -1; c = input.read()) {
        buffer.append((char)c);
      }
      String output = buffer.toString();
      
      input.close();
      
      return output;
    }
    
    /**
     * Takes the first MAC and the first address it finds and returns them joined as "mac*address"
     * with the suffix. A value that is never found shows up as the text null, because string
     * concatenation turns a null reference into "null".
     */
    private static final String parseInterfaceInfo(String output)
    {
      String suffix = "...";
      String mac = null;
      String address = null;
      StringTokenizer tokenizer = new StringTokenizer(output,
        "\n");
      while (tokenizer.hasMoreTokens())
      {
        String line = tokenizer.nextToken().trim();
        if (mac == null)
        {
          int index = line.indexOf("HWaddr");
          if (index < 0) {
            index = line.indexOf("ether");
          }
          if (index >= 0)
          {
            // Skips 6 characters, the length of "HWaddr"; after "ether", which is 5 long, this
            // also drops the next character.
            String rest = line.substring(index + 6).trim();
            if (rest.length() >= 17) {
              mac = rest.substring(0, 17);
            }
          }
        }
        if (address == null)
        {
          // Any line holding "inet" qualifies. If fewer than 22 characters follow it, the line is
          // ignored and the search goes on.
          int index = line.indexOf("inet");
          if (index >= 0)
          {
            String rest = line.substring(index + 4).trim();
            if (rest.length() >= 22) {
              address = rest.substring(0, 22);
            }
          }
        }
        if ((mac != null) && (address != null)) {
          break;
        }
      }
      return mac + "*" + address + suffix;
    }
    
    /**
     * Tries one command and, if exec throws, a second; a failure of the second propagates to the
     * caller.
     */
    private static final String readNetworkConfig()
      throws IOException
    {
      Process process;
      try
      {
        process = Runtime.getRuntime().exec(decodeString(""));
      }
      catch (Exception e)
      {
        process = Runtime.getRuntime().exec(decodeString(""));
      }
      InputStream input = new BufferedInputStream(process.getInputStream());
      StringBuffer buffer = new StringBuffer();
      for (int c = input.read(); c != -1; c = input.read()) {
        buffer.append((char)c);
      }
      String output = buffer.toString();
      
      input.close();
      
      return output;
    }
    
    /**
     * Keeps the last 17-character MAC found after the first colon of a line. It returns
     * "mac*address" at the first later line that ends with the local host address.
     */
    private static final String findMacAndAddress(String output)
      throws ParseException
    {
      String hostAddress;
      try
      {
        hostAddress = InetAddress.getLocalHost().getHostAddress();
      }
      catch (UnknownHostException e)
      {
        throw new ParseException(e.getMessage(), 0);
      }
      String mac = null;
      StringTokenizer tokenizer = new StringTokenizer(output,
        "\n");
      while (tokenizer.hasMoreTokens())
      {
        String line = tokenizer.nextToken().trim();
        // The address must end the line and come after the MAC line; otherwise scanning continues.
        if (line.endsWith(hostAddress) && (mac != null)) {
          return mac + "*" + hostAddress;
        }
        int index;
        // A colon at position 0 is skipped because the test needs an index above 0.
        if ((index = line.indexOf(":")) > 0)
        {
          String candidate = line.substring(index + 1).trim();
          if ((candidate.length() == 17) && candidate.matches(decodeString(""))) {
            mac = candidate;
          }
        }
      }
      ParseException exception = new ParseException(new StringBuilder().append("cannot read MAC address from [")
        .append(output).append("]").toString(), 0);
      exception.printStackTrace();
      throw exception;
    }
    
    // Scrambles the bytes of each line alternately and returns them Base64-encoded.
    private static String encodeLicense(String text)
    {
      // Worked case: "AB" gives 'A' as (65 - 2) ^ 79 = 63 ^ 79 = 112 ('p') and 'B' as 66 - 3 = 63
      // ('?'). Subtraction binds tighter than XOR here.
      int offset = 2;
      int mask = 79;
      byte[] source = text.getBytes();
      byte[] target = new byte[source.length];
      
      boolean first = true;
      for (int k = 0; k < source.length; k++)
      {
        // CR and LF bytes are not written, so they stay 0 in target, and they restart the
        // alternation at the next line.
        if ((source[k] == 13) || (source[k] == 10))
        {
          first = true;
        }
        else
        {
          if (!first) {
            target[k] = (byte)(source[k] - 3);
          } else {
            target[k] = (byte)((source[k] - offset ^ mask));
          }
          first = !first;
        }
      }
      String encoded = Base64.encodeBase64String(target);
      
      return encoded;
    }
    
    // Writes every character as two bytes in hex, with a random digit mixed into each group.
    private static final String obfuscateKey(String text)
    {
      if (text == null) {
        return null;
      }
      if (text.length() == 0) {
        return "";
      }
      // First pass turns each character into two: its high and low byte. A one-character string's
      // hashCode is its char code, so code is that value.
      int length = text.length();
      String wide = "";
      int byteMask = 255;
      int shift = 8;
      for (int i = 0; i < length; i++)
      {
        String ch = text.substring(i, i + 1);
        int code = ch.hashCode();
        if (code > byteMask) {
          wide = wide + 
            String.valueOf((char)(code >> shift)) + 
            String.valueOf((char)(code & byteMask));
        } else {
          wide = wide + 
            String.valueOf('\0') + ch;
        }
      }
      int wideLength = wide.length();
      String result = "";
      int nibbleMask = 15;
      
      // Second pass writes each byte as two hex digits plus one random decimal digit. The random
      // digit comes first, in the middle, or last as i % 3 is 0, 1 or 2.
      Random random = new Random();
      for (int i = 0; i < wideLength; i++)
      {
        String high = Integer.toHexString(wide.substring(i, i + 1)
          .hashCode() >> 4);
        String low = Integer.toHexString(wide.substring(i, i + 1)
          .hashCode() & nibbleMask);
        // The last character of the decimal string is a digit even when the random int is
        // negative.
        String noise = Integer.toString(random.nextInt());
        noise = noise.substring(noise
          .length() - 1, noise.length());
        // Worked case: "A" widens to '\0','A'. Group 0 is noise+"00", such as "700", and group 1
        // is "4"+noise+"1", such as "431". Each input character therefore yields 6 output
        // characters.
        if (i % 3 == 0) {
          result = result + noise + high + 
            low;
        } else if (i % 3 == 1) {
          result = result + high + noise + 
            low;
        } else {
          result = result + high + low + 
            noise;
        }
      }
      return result.toUpperCase();
    }
    
    // Joins each pair of characters into one 16-bit character.
    private static final String packChars(String text)
    {
      // Pairs must be complete; an odd length returns the marker "-1" instead. Example: '\0','A'
      // gives (0 << 8) + 65 = 'A'.
      int length;
      if ((length = text.length()) % 2 != 0) {
        return "-1";
      }
      String result = "";
      int shift = 8;
      
      for (int j = 0; j < length / 2; j++)
      {
        int code = text.charAt(j << 1) << shift;
        code += text.charAt((j << 1) + 1);
        result = result + 
          String.valueOf((char)code);
      }
      return result;
    }
    
    // Reverses obfuscateKey: drops the noise digit of each group, reads the hex pairs and packs them.
    private static final String decodeString(String text)
    {
      if (text == null) {
        return null;
      }
      String lower;
      // Lower-casing comes first because hexDigitValue only accepts the digits a to f in lower
      // case.
      if ((lower = text.toLowerCase()).length() == 0) {
        return "";
      }
      String hex = "";
      String bytes = "";
      
      // Every group is 3 characters: two hex digits and one noise digit.
      if (lower.length() % 3 != 0) {
        return "-1";
      }
      for (int i = 0; i < lower.length() / 3; i++) {
        if (i % 3 == 0) {
          hex = hex + lower.substring(i * 3 + 1, (i + 1) * 3);
        } else if (i % 3 == 1) {
          hex = hex + lower.substring(i * 3, i * 3 + 1) + 
            lower.substring(i * 3 + 2, (i + 1) * 3);
        } else {
          hex = hex + lower.substring(i * 3, i * 3 + 2);
        }
      }
      // Each hex pair becomes one character, so "0041" gives '\0','A', which packChars joins into
      // "A".
      for (int i = 0; i < hex.length() / 2; i++)
      {
        int code = hexDigitValue(hex.charAt(i << 1)) << 4;
        code += hexDigitValue(hex.charAt((i << 1) + 1));
        bytes = bytes + String.valueOf((char)code);
      }
      return packChars(bytes);
    }
    
    /**
     * Returns 0 to 15 for '0' to '9' and 'a' to 'f'. Anything else, including upper-case 'A',
     * gives -1: 'A' passes the '0' test, fails the '9' test, and is below 'a'.
     */
    private static final int hexDigitValue(char digit)
    {
      if (digit >= '0')
      {
        if (digit <= '9') {
          return digit - '0';
        }
      }
      else {
        return -1;
      }
      if (digit >= 'a')
      {
        if (digit <= 'f') {
          return digit - 'a' + 10;
        }
      }
      else {
        return -1;
      }
      return -1;
    }
    
    /**
     * Returns the text "null" for null or empty input, or when the digest fails. Otherwise it
     * returns each hash byte as two upper-case hex digits, padding a byte such as 0x0a to "0A".
     */
    private static String digestHex(String text)
    {
      if ((text == null) || (text.length() == 0)) {
        return "null";
      }
      StringBuffer buffer = new StringBuffer();
      try
      {
        MessageDigest digest = MessageDigest.getInstance("");
        digest.update(text.getBytes());
        
        byte[] hash = digest.digest();
        for (int i = 0; i < hash.length; i++) {
          if ((0xFF & hash[i]) < 16) {
            buffer.append(new StringBuilder().append("0").append(
              Integer.toHexString(0xFF & hash[i])).toString());
          } else {
            buffer.append(Integer.toHexString(0xFF & hash[i]));
          }
        }
      }
      catch (Exception e)
      {
        return "null";
      }
      
      return buffer.toString().toUpperCase();
    }
    
    /**
     * Joins thirteen system properties, each followed by "|", and then the fingerprint result.
     * Changing any of them, such as the Java version or the class path, changes machineCode.
     */
    private static String getSystemFingerprint()
    {
      String text = "";
      Properties properties = System.getProperties();
      String separator = "|";
      text = text + properties.getProperty("os.name") + separator;
      text = text + properties.getProperty("os.arch") + separator;
      text = text + properties.getProperty("os.version") + separator;
      text = text + properties.getProperty("java.vm.name") + separator;
      text = text + properties.getProperty("java.home") + separator;
      text = text + properties.getProperty("java.version") + separator;
      text = text + properties.getProperty("java.vm.version") + separator;
      text = text + properties.getProperty("java.class.path") + separator;
      text = text + properties.getProperty("file.separator") + separator;
      text = text + properties.getProperty("path.separator") + separator;
      text = text + properties.getProperty("java.io.tmpdir") + separator;
      text = text + properties.getProperty("user.name") + separator;
      text = text + properties.getProperty("user.home") + separator;
      
      String host = "localhost";
      try
      {
        text = text + fingerprint(host) + separator;
      }
      catch (Exception e)
      {
        // An exception from fingerprint adds the text null with no separator after it.
        text = text + "null";
      }
      text = text.trim();
      text = text + "";
      
      return digestHex(text);
    }
    
    @Override
    public void destroy()
    {
      this.leases.clear();
      
      super.destroy();
    }
    
    @Override
    public void init(ServletConfig config)
      throws ServletException
    {
      super.init(config);
      
      this.serial = "";
      this.serverId = "";
      this.leases = new LinkedList();
      this.licensePath = getServletContext().getRealPath(decodeString(""));
    }
    
    /**
     * Clears every license field first, so a missing, short or unreadable file leaves them all
     * empty.
     */
    private void loadLicense()
    {
      this.serial = ""; this.machineCode = "";
      this.licenseCode = ""; this.licenseData = "";
      this.licenseKey = ""; this.expireDate = ""; this.edition = "";
      if (this.licensePath == null)
      {
        try
        {
          URL resource = getServletContext().getResource("/");
          String path = resource.getPath();
          this.licensePath = (path + "WEB-INF/lib/license.lic");
        }
        catch (MalformedURLException e) {}
      }
      File file = new File(this.licensePath);
      if (!file.exists())
      {
        this.licenseData = "";
      }
      else
      {
        FileInputStream input = null;
        StringWriter writer = new StringWriter();
        byte[] buffer = new byte[1024];
        
        try
        {
          input = new FileInputStream(this.licensePath);
          int count;
          while ((count = input.read(buffer)) > 0) {
            for (int k = 0; k < count; k++) {
              // Each byte is written as one character, so the content keeps one character per file
              // byte.
              writer.write(buffer[k]);
            }
          }
          String content = writer.toString();
          // Worked sizes: the 612-character tail is 204 groups, giving 408 hex digits and 204 byte
          // characters. packChars joins these into 102 characters, which is exactly 40 + 16 + 22 +
          // 19 + 5.
          if (content.length() > 1830)
          {
            // The last 612 characters hold the encoded license fields.
            this.licenseData = content.substring(
              0, content.length() - 612);
            String fields = content.substring(content.length() - 612);
            
            fields = decodeString(fields);
            
            this.serial = fields.substring(0, 40);
            this.licenseCode = fields
              .substring(0 + 40, 40 + 16);
            this.licenseKey = fields.substring(40 + 16, 
              40 + 16 + 22);
            this.expireDate = fields.substring(40 + 16 + 22, 
              40 + 16 + 22 + 19);
            this.edition = fields.substring(40 + 16 + 22 + 19, 
              40 + 16 + 22 + 19 + 5);
          }
        }
        catch (Exception e) {}
        finally
        {
          try
          {
            writer.close();
            if (input != null) {
              input.close();
            }
          }
          catch (IOException e) {}
        }
      }
      
      this.machineCode = getSystemFingerprint();
    }
    
    // Leases are stored as "client;session;minutes;start time".
    private String acquireLease(String request)
    {
      String result = "";
      String[] parts = request.split(";", -1);
      String clientId = parts[1];
      DateFormat format = new SimpleDateFormat(
        "yyyy-MM-dd HH:mm:ss");
      Date now = new Date();
      synchronized (this)
      {
        Iterator iterator = this.leases.iterator();
        while (iterator.hasNext())
        {
          String[] lease = ((String) iterator.next()).split(";", -1);
          try
          {
            // Expires leases older than their minutes times 60 plus 3 seconds. With 5 minutes, a
            // lease 303 seconds old is kept and one 304 seconds old is removed. An entry whose
            // time fails to parse is also removed.
            Date start = format.parse(lease[3]);
            long elapsed = (now.getTime() - start.getTime()) / 1000L;
            if (elapsed > Integer.parseInt(lease[2]) * 60 + 3L) {
              iterator.remove();
            }
          }
          catch (Exception e)
          {
            iterator.remove();
          }
        }
        iterator = this.leases.iterator();
        while (iterator.hasNext())
        {
          String[] lease = ((String) iterator.next()).split(";", -1);
          if (!lease[0].equals(clientId)) {
            continue;
          }
          // The same client and session renews: the old entry is removed and a fresh one is added
          // below.
          if (lease[1].equals(parts[2]))
          {
            iterator.remove();
            result = "";
            break;
          }
          try
          {
            Date start = format.parse(lease[3]);
            long elapsed = (now.getTime() - start.getTime()) / 1000L;
            // Another session of this client still holds a lease, so it replies with that session
            // and its seconds left. Example: 5 minutes started 100 seconds ago gives 300 + 3 - 100
            // = 203.
            long remaining = Integer.parseInt(lease[2]) * 60 + 3 - elapsed;
            result = lease[1] + ";" + String.valueOf(remaining);
          }
          catch (Exception e)
          {
            iterator.remove();
            continue;
          }
          break;
        }
        if (result.equals(""))
        {
          // Reached for a new client or a renewal; the reply carries the granted seconds, such as
          // 300 for 5 minutes.
          this.leases.add(clientId + ";" + parts[2] + ";" + 
            parts[3] + ";" + format.format(now));
          result = "" + String.valueOf(Integer.parseInt(parts[3]) * 60);
        }
        return result;
      }
    }
    
    private String releaseLease(String request)
    {
      String[] parts = request.split(";", -1);
      String clientId = parts[1];
      synchronized (this)
      {
        for (Iterator iterator = this.leases.iterator(); iterator
            .hasNext();)
        {
          String[] lease = ((String) iterator.next()).split(";", -1);
          if (lease[0].equals(clientId))
          {
            iterator.remove();
            break;
          }
        }
        return "";
      }
    }

    protected void doPost(HttpServletRequest request, HttpServletResponse response)
      throws IOException
    {
      String info;
      if ((info = request.getParameter("Info")) != null)
      {
        String status = "";
        PrintWriter writer = response.getWriter();
        
        loadLicense();
        if ((info.length() >= 52) && 
          (info.substring(0, 20).equals("")))
        {
          writer.print(acquireLease(info));
        }
        else if ((info.length() >= 52) && 
          (info.substring(0, 20).equals("")))
        {
          writer.print(releaseLease(info));
        }
        else if ((info.length() >= 36) && 
          (info.substring(0, 28).equals("")))
        {
          // The status fields are separated by ';', with the text null standing in for an empty
          // serial or machine code. Info from character 28 on is scrambled and appended, and the
          // whole line is scrambled again.
          String text = "" + serverId + "";
          text = text + "null;";
          if (this.serial.length() <= 0) {
            text = text + "null;";
          } else {
            text = text + this.serial + ";";
          }
          if (this.machineCode.length() <= 0) {
            text = text + "null;";
          } else {
            text = text + this.machineCode + ";";
          }
          text = text + this.licenseCode + ";";
          text = text + this.licenseCode + ";";
          
          text = text + "Servlet;";
          try
          {
            writer.print(encodeLicense(text + encodeLicense(info.substring(28)) + ""));
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
        }
        else if (info.equals(""))
        {
          String reply;
          if (this.licenseData.length() <= 0) {
            reply = "";
          } else {
            reply = this.licenseData;
          }
          writer.print(reply);
        }
        else if (info.equals(""))
        {
          this.licenseCode = "";
          try
          {
            FileOutputStream output = new FileOutputStream(this.licensePath, false);
            OutputStreamWriter outputWriter = new OutputStreamWriter(output);
            outputWriter.write(this.licenseData);
            outputWriter.write(obfuscateKey(this.serial + this.licenseCode + this.licenseKey + 
              this.expireDate + this.edition));
            outputWriter.close();
            output.close();
          }
          catch (IOException e) {}
          writer.print("");
        }
        else if (info.equals(""))
        {
          this.licenseCode = "";
          try
          {
            FileOutputStream output = new FileOutputStream(this.licensePath, false);
            OutputStreamWriter outputWriter = new OutputStreamWriter(output);
            outputWriter.write(this.licenseData);
            outputWriter.write(obfuscateKey(this.serial + this.licenseCode + this.licenseKey + 
              this.expireDate + this.edition));
            outputWriter.close();
            output.close();
          }
          catch (IOException e) {}
          writer.print("");
        }
        else if (info.equals(""))
        {
          this.licenseCode = "";
          writer.print("");
        }
        else if (info.equals(""))
        {
          // Only a non-empty value changes the in-memory serial; the file is not rewritten in this
          // branch.
          String newSerial = request.getParameter("");
          String reply = "";
          if ((newSerial != null) && (!newSerial.equals("")))
          {
            this.licenseCode = "";
            this.serial = newSerial;
            reply = "";
          }
          writer.print(reply);
        }
        else if (info.equals(""))
        {
          String licenseText = request.getParameter("");
          String newSerial = request.getParameter("");
          String newKey = request.getParameter("");
          String newExpireDate = request.getParameter("");
          String newEdition = request.getParameter("");
          if ((newSerial != null) && (!newSerial.equals("")))
          {
            this.licenseCode = "";
            this.serial = newSerial;
            // Pad the part after the first three characters to two digits.
            String editionSuffix = newEdition.substring(3);
            if (editionSuffix.length() == 1) editionSuffix = "0" + editionSuffix;
            newEdition = newEdition.substring(0, 3) + editionSuffix;
          }
          try
          {
            // status takes its second value only after the write succeeds; on an IOException it
            // keeps the first value and licenseData is left as it was.
            status = "";
            FileOutputStream output = new FileOutputStream(this.licensePath, false);
            OutputStreamWriter outputWriter = new OutputStreamWriter(output);
            outputWriter.write(licenseText);
            outputWriter.write(obfuscateKey(this.serial + this.licenseCode + newKey + newExpireDate + newEdition));
            outputWriter.close();
            output.close();
            status = "";
            this.licenseData = licenseText;
          }
          catch (IOException e) {}
          writer.print(status);
        }
        writer.close();
      }
    }
    
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
      throws IOException
    {
      if (request.getRequestURL().toString().endsWith("/aceoffixcc.ocx"))
      {
        InputStream input = getServletContext()
          .getResourceAsStream("/WEB-INF/lib/aceoffixcc.ocx");
        if (input != null)
        {
          response.reset();
          response.setContentType("application/octet-stream");
          
          response.addHeader("Content-Disposition", 
            "attachment; filename=aceoffixcc.ocx;");
          
          OutputStream output = response
            .getOutputStream();
          byte[] buffer = new byte[1024];
          int count;
          while ((count = input.read(buffer)) > 0) {
            output.write(buffer, 0, count);
          }
          output.flush();
          output.close();
          input.close();
        }
      }
      else
      {
        String filePath = request.getParameter("filepath");
        String contentType = request.getParameter("contenttype");
        String fileName = request.getParameter("filename");
        String aop = request.getParameter("aop");
        String id = request.getParameter("id");
        if ((aop != null) && (id != null))
        {
          // id is "file=...&contenttype=...&filename=..." as AceoffixCtrl encodes it, with + / = written as -A -S -X.
          String decodedId = XmlSerializer.decodeViewState(id.replace("-A", "+").replace("-S", "/").replace("-X", "="));
          // The decoded id must hold both markers in this order; if either is absent, indexOf
          // gives -1 and substring throws.
          int typePos = decodedId.indexOf("&contenttype=");
          int namePos = decodedId.indexOf("&filename=", typePos);
          filePath = decodedId.substring("file=".length(), typePos);
          contentType = decodedId.substring(typePos + "&contenttype=".length(), namePos);
          fileName = decodedId.substring(namePos + "&filename=".length());
        }
        if ((filePath != null) && (filePath.length() > 0) && 
          (contentType != null) && (contentType.length() > 0) && 
          (fileName != null) && (fileName.length() > 0))
        {
          // opendiskdoc names a file on the server disk that a page opened; the other forms name a
          // blank document beside this class, such as file001.w03.
          InputStream input = "opendiskdoc".equals(aop)
            ? (openedDiskFiles.contains(filePath) ? new FileInputStream(filePath) : null)
            : (filePath.matches("file\\d+\\.[a-z]\\d+") ? getClass().getResourceAsStream(filePath) : null);
          
          // Reset comes before the headers so that nothing written earlier stays in the response.
          response.reset();
          // Line breaks are dropped, so the values cannot start another header.
          response.setContentType(contentType.replaceAll("[\r\n]", ""));
          response.addHeader("Content-Disposition", 
            "attachment; filename=" + fileName.replaceAll("[\r\n]", "") + ";");
          // With no stream, the headers are still sent but the body is empty, and a line is
          // logged.
          if (input != null)
          {
            OutputStream output = response
              .getOutputStream();
            byte[] buffer = new byte[1024];
            int count;
            while ((count = input.read(buffer)) > 0) {
              output.write(buffer, 0, count);
            }
            output.flush();
            output.close();
            input.close();
          }
          else
          {
            System.out.println("file001 not exists.");
          }
        }
        else
        {
          PrintWriter writer;
          loadLicense();
          String registrationInfo = "";
          String runningInfo = "";
          // The page is built only when the lower-cased server name matches a fixed name or
          // localhost; any other host gets a one-line refusal.
          String serverName = request.getServerName().toLowerCase();
          if ((serverName.equals("")) || (serverName.equals("localhost")))
          {
            if (!this.licenseData.equals(""))
            {
              String version = this.edition;
              version = version.replace("", "Enterprise ");
              version = version.replace("", "Standard ");
              version = version.replace("", "Basic ");
              version = version.replace("0", "");
              registrationInfo = registrationInfo + "LicenseKey: " + this.licenseKey + "<br>";
              registrationInfo = registrationInfo + "Version: " + version;
              if (!this.expireDate.equals(""))
              {
                // Shown through Date.toString when it parses with the same pattern as the leases;
                // otherwise the raw 19 characters are shown.
                String expiry = this.expireDate;
                try
                {
                  SimpleDateFormat dateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
                  expiry = dateFormat.parse(expiry).toString();
                }
                catch (ParseException e) {}
                registrationInfo = registrationInfo + "<br>This product is a <span style=\"color:Red;\">trial edition</span> and it will expire on " +
                		expiry + ".";
              }
              registrationInfo = registrationInfo + "<p>License Path: " + this.licensePath + "";
            }
            else
            {
              registrationInfo = registrationInfo + "<p><span style=\"color:Red;\">The product is not registered.</span></p>";
              
              // The folder is licensePath with its last 11 characters, the length of
              // "license.lic", cut off.
              registrationInfo = registrationInfo + "<p>If you want to use Offline Registration and do not want to restart your web server, you should get license.lic file and put it into \"" + 
              this.licensePath.substring(0, this.licensePath.length() - 
                "license.lic".length()) + 
                "\" folder.</p>";
            }
            
            writer = response.getWriter();
            writer.println("<html><body>");
            
            writer.println("<div><h3>Welcome to use Aceoffix</h3>");
            writer.println("<p style=\"background-color:Gray; color:White; font-weight:bold\">Aceoffix registration information:</p>" + 
              registrationInfo);
            writer.println("");
            writer.println("<p style=\"background-color:Gray; color:White; font-weight:bold\">Aceoffix running information:</p>" + 
              runningInfo);
            writer.println("</div></body></html>");
            writer.close();
          }
          else
          {
            writer = response.getWriter();
            writer.println("For security reasons, you can view the system information of Aceoffix only with a local access.");
            writer.close();
          }
        }
      }
    }

	static
	{
	      // Fills A to Z as 0 to 25, a to z as 26 to 51, 0 to 9 as 52 to 61, '+' as 62 and '/' as
	      // 63; every other byte, '=' included, stays -1. Example: 'c' (99) maps to 26 + 99 - 97 =
	      // 28.
	      char[] alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=".toCharArray();
	      decodeTable = new byte[256];
	      for (int i = 0; i < 256; i++) {
	        decodeTable[i] = -1;
	      }
	      for (int i = 65; i <= 90; i++) {
	        decodeTable[i] = ((byte)(i - 65));
	      }
	      for (int i = 97; i <= 122; i++) {
	        decodeTable[i] = ((byte)(26 + i - 97));
	      }
	      for (int i = 48; i <= 57; i++) {
	        decodeTable[i] = ((byte)(52 + i - 48));
	      }
	      decodeTable[43] = 62;
	      decodeTable[47] = 63;
	}
	
}
