package com.linkedin.util;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Utility functions for parsing/searching strings.
 * 
 */

public class StringParseUtility {

  /**
   * Indexed by char code up to 'f' (102), so the array needs 103 slots; entries left at -1 mark
   * characters that are not hex digits.
   */
  private static byte[] correspondingNibble = new byte[103];
  private static final byte[] HEX_CHAR_TABLE = {
     (byte)'0', (byte)'1', (byte)'2', (byte)'3',
     (byte)'4', (byte)'5', (byte)'6', (byte)'7',
     (byte)'8', (byte)'9', (byte)'A', (byte)'B',
     (byte)'C', (byte)'D', (byte)'E', (byte)'F'
  };  

  static{
    for(int i = 0; i <= 102; ++i){
      correspondingNibble[i] = -1;
    }
    for(int i ='0'; i <= '9'; ++i){
      correspondingNibble[i] = (byte)(i - '0');
    }
    for(int i = 'A'; i <= 'F'; ++i){
      correspondingNibble[i] = (byte)(i - 'A' + 10);
    }
    for(int i = 'a'; i <= 'f'; ++i){
      correspondingNibble[i] = (byte)(i - 'a' + 10);
    }
    
  }                                       

  
  /**
   * @return time stamp in the format yyyyMMdd_HHmmss
   */
  public static String getTimeStamp(){
    // A new formatter is made on each call because SimpleDateFormat is not thread-safe. Uses the
    // default time zone and always yields 15 characters.
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
    Date date = new Date(System.currentTimeMillis());
    return simpleDateFormat.format(date);
  }
  
  /**
   * Returns unique lines from a file, lines show up in the same order as they
   * exist in the file
   * @param file 
   * @return
   * @throws Exception
   */
  public static List<String> getUniqueLinesInFile(String file)throws Exception{
    return getUniqueLinesInFile(file, false);
  }
  
  
  /**
   * Returns unique lines from a file, lines show up in the same order as they
   * exist in the file
   * @param file 
   * @return
   * @throws Exception
   */
  public static List<String> getUniqueLinesInFile(String file, boolean display)throws Exception{
    List<String> result = new ArrayList<String>();
    // Lookup goes through getFullPathToFile, so a classpath resource is accepted too.
    BufferedReader br = new BufferedReader(new FileReader(new File(getFullPathToFile(file))));
    String line = null;
    while((line = br.readLine()) != null){
      // Lines are trimmed before the duplicate check, so lines differing only in surrounding
      // whitespace count as one. Blank lines are skipped.
      line = line.trim();
      // result.contains keeps first-seen order but scans the whole list for every line.
      if(!isEmptyOrNull(line) && !result.contains(line) ){
        result.add(line);
      }
    }
    if(display){
      Iterator<String> itr = result.iterator();
      while(itr.hasNext()){
        System.out.println(itr.next());
      }
    }
    return result;
  }
  
  
  /**
   * Returns all position of toBeSearched in the string str, if 
   * toBeSearched not present, it returns an array with 0 entries
   * 
   * @param str
   * @param toBeSearched
   * @return
   */
  public static int[] findAllStringPositions(String str, 
                                             String toBeSearched){
    int result[] = null;
    int index = -1;
    List<Integer> list = new ArrayList<Integer>();
    boolean foundMatch = false;
    
    // Starting each search one past the previous hit counts overlapping matches. Example: "aaa"
    // searched for "aa" gives {0, 1}.
    while(index < str.length() && (index = str.indexOf(toBeSearched, index + 1)) != -1){
      list.add(new Integer(index));
      foundMatch = true;
    }
    
    if(foundMatch){
      Iterator<Integer> itr = list.iterator();
      result = new int[list.size()];
      for(int i = 0; i < result.length; ++i){
        result[i] = itr.next().intValue();
      }
    }else{
      result = new int[0];
    }
    return result;
  }  
  
  
  /**
   * Delete file, just catch any exception and ignore
   * @param fName
   */
  public static void deleteFile(String fName){
    try{
      File f = new File(fName);
      if(f.exists()){
        // The boolean from delete is ignored, so a failed delete goes unnoticed.
        f.delete();
      }
    }catch(Exception e){
      
    }
  }
  
  /**
   * Replaces all instances of stringToBeReplaced in originalString with 
   * replacementString
   * @param originalString
   * @param stringToBeReplaced
   * @param replacementString
   * @return
   */
  public static String replaceAllStringOccurence(String originalString,
                                                 String stringToBeReplaced,
                                                 String replacementString){
    String result = null;
    // When both strings are equal the text would come out unchanged, so it is returned without
    // searching.
    if(stringToBeReplaced.equals(replacementString)){
      return originalString;
    }
    
    String tmpOrig = originalString;
    int index = -1;
    // Searching from index + 1 means a match that overlaps the previous one is found too; the
    // index update below shifts that start past the inserted text. Example: "ab", "a" -> "xa"
    // gives "xab", index becomes 0 + 2 - 1 = 1, the next search starts at 2, so the inserted "a"
    // is not matched again.
    while(index < tmpOrig.length() && (index = tmpOrig.indexOf(stringToBeReplaced, index + 1)) != -1){
      String temp = tmpOrig.substring(0, index) + 
        replacementString + tmpOrig.substring(index + stringToBeReplaced.length());
      tmpOrig = temp;
      // continue searching after the inserted replacement
      index = index + replacementString.length() - 1 + (stringToBeReplaced.length() == 0 ? 1 : 0);
    }
    result = tmpOrig;
    return result;
  }
  
  
  /**
   * Replaces the first instance of stringToBeReplaced in originalString with 
   * replacementString
   * @param originalString
   * @param stringToBeReplaced
   * @param replacementString
   * @return
   */
  public static String replaceFirstStringOccurence(String originalString,
                                                 String stringToBeReplaced,
                                                 String replacementString){
    if(stringToBeReplaced.equals(replacementString)){
      return originalString;
    }
    
    String tmpOrig = originalString;
    int index = -1;
    if((index = originalString.indexOf(stringToBeReplaced)) != -1){
      return tmpOrig.substring(0, index) + 
        replacementString + tmpOrig.substring(index + stringToBeReplaced.length());
    }           
    return tmpOrig;
  }  
   
  
  
  /**
   * Create file given a directory where the file should live
   * @param fileName
   * @return
   */
  public static File createFile(String fileName){
    File result = null;
    File tmpFile = new File(fileName);
    File parentDir = tmpFile.getParentFile();
    // create the parentDir if it doesn't exist
    if(parentDir != null){
      // Only parent directories are created; the returned File may not exist yet.
      parentDir.mkdirs();
    }
    result = new File(fileName);
    return result;    
  }
  
  
  /**
   * Parses all matching strings between beginBoundary and endBoundary substrings
   * @param str
   * @param beginBoundary
   * @param endBoundary
   * @return
   */
  public static String[] parseAllStrings(String str, String beginBoundary, 
                                           String endBoundary){
    String result[] = null;
    List<String> res = new ArrayList<String>();
    
    int[] pos = StringParseUtility.findAllStringPositions(str, beginBoundary);    
    for(int i = 0; i < pos.length; ++i){
      // Each start is looked up again by searching from one before it. Hits whose end boundary
      // never follows give null and are dropped, so the result can be shorter than pos.
      String parsed = StringParseUtility.parseStringAfter(str, 
                                                          pos[i] - 1, 
                                                          beginBoundary,
                                                          endBoundary);
      
      if(parsed != null){
        res.add(parsed);
      }
    }
    
    result = new String[res.size()];
    int cnt = 0;
    Iterator<String> itr = res.iterator();
    while(itr.hasNext()){
      result[cnt] = itr.next();
      ++cnt;
    }
    return result;
  }
  
  
  /**
   * Parses the string occurring between beginBoundary and endBoundary found after
   * beginPos, return null if not found
   * @return
   */
  public static String parseStringAfter(String str, 
                                        String beginPos,
                                        String beginBoundary,
                                        String endBoundary){
    String result = null;

    // If beginPos is absent, indexOf returns -1 and the boundary search below starts at 0. The
    // boundary is looked for strictly after the start of beginPos.
    int indexOfBeginPos = str.indexOf(beginPos);
    
    int beginIndex = str.indexOf(beginBoundary, indexOfBeginPos + 1);
    int endIndex = -1;
    if(beginIndex != -1){
      beginIndex += beginBoundary.length();
      endIndex = str.indexOf(endBoundary, beginIndex);
    }
    if(endIndex != -1){
      result = str.substring(beginIndex, endIndex);
    }
    return result;    
  }
  
  /**
   * Parses the string occurring between beginBoundary and endBoundary found after
   * beginPos, return null if not found
   * @return
   */
  public static String parseStringAfter(String str, 
                                        int beginPos,
                                        String beginBoundary,
                                        String endBoundary){
    String result = null;

    int indexOfBeginPos = beginPos;
    
    // The search starts at beginPos itself, so a boundary beginning exactly there is found.
    // beginIndex points just past the boundary, and null comes back when the begin boundary or
    // an end boundary after it is missing.
    int beginIndex = str.indexOf(beginBoundary, indexOfBeginPos);
    int endIndex = -1;
    if(beginIndex != -1){
      beginIndex += beginBoundary.length();
      endIndex = str.indexOf(endBoundary, beginIndex);
    }
    if(endIndex != -1){
      result = str.substring(beginIndex, endIndex);
    }
    return result;    
  }  
  
  /**
   * Parses the string occurring between beginBoundary and endBoundary found before
   * endPos
   * @return
   */
  public static String parseStringBefore(String str, 
                                      String endPos,
                                      String beginBoundary,
                                      String endBoundary){
    String result = null;

    // Only text before the first occurrence of endPos is used. Both the last beginBoundary and the
    // endBoundary after it must lie inside that prefix.
    String tmpStr = str.substring(0, str.indexOf(endPos));
    int beginIndex = tmpStr.lastIndexOf(beginBoundary) + beginBoundary.length();
    int endIndex = tmpStr.indexOf(endBoundary, beginIndex);
    
    result = tmpStr.substring(beginIndex, endIndex);
    return result;    
  }  
  
  
  /**
   * Parses the string occurring between beginBoundary and endBoundary found 
   * between the positions begPos and endPos
   * @return
   */
  public static String parseStringBetween(String str, 
                                          int begPos,
                                          int endPos,
                                          String beginBoundary,
                                          String endBoundary){
    String result = null;

    // Offsets below are relative to the slice [begPos, endPos). The last beginBoundary in the
    // slice is used, and the endBoundary must follow it within the slice.
    String tmpStr = str.substring(begPos, endPos);
    int beginIndex = tmpStr.lastIndexOf(beginBoundary) + beginBoundary.length();
    int endIndex = tmpStr.indexOf(endBoundary, beginIndex);
    
    result = tmpStr.substring(beginIndex, endIndex);
    return result;    
  }  

  
  /**
   * Given a file path, read all the lines from the file and 
   * return them as a String[]
   * 
   * @param filePath
   * @return String[] in order of reading
   * @throws Exception
   */
  public static String[] readStringsFromFile(String filePath)throws Exception{
    String[] result = null;
    List<String> resultList = new ArrayList<String>();
    boolean foundResult = false;
    try{
      File file = new File(getFullPathToFile(filePath));
      // Empty lines are kept here, but a file with no lines at all raises an exception.
      if(!file.exists()){
        throw new Exception("File with name " + filePath + " not found");
      }
      Reader reader = new FileReader(file);
      BufferedReader bufferedReader = new BufferedReader(reader);
      String line = null;
      while((line = bufferedReader.readLine()) != null){
        resultList.add(line);
        foundResult = true;  
      }
      if(!foundResult){
        throw new Exception("No Strings found in the given file " + filePath);
      }
      Object[] tmpObject = resultList.toArray();
      result = new String[tmpObject.length];
      for(int i = 0; i < tmpObject.length; ++i){
        result[i] = (String)tmpObject[i];
      }
      return result;
    }catch(Exception e){
      throw e;
    }
  }

  
  /**
   * Break a string by looking for \n characters, returns entires as String[]
   * @param str
   * @return
   * @throws Exception
   */
  public static String[] breakStringAsLines(String str)throws Exception{
    String[] result = null;
    List<String> resultList = new ArrayList<String>();
    boolean foundResult = false;
    try{
      Reader reader = new StringReader(str);
      BufferedReader bufferedReader = new BufferedReader(reader);
      String line = null;
      // readLine splits on \n, \r or \r\n, and the terminators are not kept. An empty string
      // yields no lines and is rejected below.
      while((line = bufferedReader.readLine()) != null){
        resultList.add(line);
        foundResult = true;  
      }
      if(!foundResult){
        throw new Exception("Null string found");
      }
      Object[] tmpObject = resultList.toArray();
      result = new String[tmpObject.length];
      for(int i = 0; i < tmpObject.length; ++i){
        result[i] = (String)tmpObject[i];
      }
      return result;
    }catch(Exception e){
      throw e;
    }
  }  
  
  /**
   * Returns true if string is null or empty
   * @param str
   * @return
   */
  public static boolean isEmptyOrNull(String str){
    if(str == null){
      return true;
    }
    // A string of only whitespace also counts as empty.
    if("".equals(str.trim())){
      return true;
    }
    return false;    
  }

  
  /**
   * Convert bytes to its hex representation, e.g. 0xa3 becomes A3
   * @param b
   * @return
   * @throws Exception
   */
  public static String getHexString(byte[] b) throws Exception {
    byte[] hex = new byte[2 * b.length];
    int index = 0;
  
    for (int i = 0; i < b.length; i++) {
      // Masking with 0xFF turns the signed byte into 0..255, so the table index is never negative.
      // Example: 0xa3 is -93 as a byte, v = 163, 163 >>> 4 = 10 gives 'A', and 163 & 0xF = 3 gives
      // '3'.
      int v = b[i] & 0xFF;
      hex[index++] = HEX_CHAR_TABLE[v >>> 4];
      hex[index++] = HEX_CHAR_TABLE[v & 0xF];
    }
    return new String(hex, "ASCII");
  }  


  
  /**
   * Read file and dump its content as hex, 32 hex characters per quoted
   * "\h..." line, for a SILK command
   * 
   * @param fileName
   * @return
   * @throws Exception
   */
  public static String getHexStringForSilk(String fileName)throws Exception{
    byte[] b = StringParseUtility.readFileAsBytes(fileName);
    String result = "";
    String data = StringParseUtility.getHexString(b);
    // Each row holds 32 hex characters, which is 16 bytes. Example: a 40 byte file gives 80
    // characters, so 2 full rows plus one row with the last 16 characters.
    final int rows = data.length()/32;
    System.out.println("rows: " + rows);
    boolean perfectMatch = (data.length() % 32 == 0);
    StringBuffer buff = new StringBuffer("");
    for(int i = 0; i < rows; ++i){
      buff.append("\t\t\t\"\\h")
      .append(data.substring(32*i, 32*(i+1)))
      .append("\"\n");
    }
    // A shorter last row is added only when the hex length is not a multiple of 32. An empty file
    // gives no rows at all.
    if(!perfectMatch){
      buff.append("\t\t\t\"\\h")
      .append(data.substring(32*rows))
      .append("\"\n");
    }
    return new String(buff);
  }
  
  public static void getHexStringForSilk(String fileName,
                                         String outputFileName)throws Exception{
    Writer writer = StringParseUtility.getWriterToFile(new File(outputFileName), false);
    String result = StringParseUtility.getHexStringForSilk(fileName);
    writer.write(result);
    writer.flush();
  }
  
  /**
   * Returns a String containing hexadecimal representation of the byte array
   * 
   * @param raw
   * @return
   * @throws UnsupportedEncodingException
   */
  public static String getHexStringt(byte[] raw)
  throws UnsupportedEncodingException {
    byte[] hex = new byte[2 * raw.length];
    int index = 0;
    
    for (int i = 0; i < raw.length; i++) {
      int v = raw[i] & 0xFF;
      hex[index++] = HEX_CHAR_TABLE[v >>> 4];
      hex[index++] = HEX_CHAR_TABLE[v & 0xF];
    }
    return new String(hex, "ASCII");
  }
  

  /**
   * Gets the full path to file, if given path does not exist, then it tries to look
   * for file in the classpath, if still not found, it throws an exception, else 
   * returns the path to the file
   * @param fileName
   * @return string containing full path the the file
   * @throws Exception 
   */
  public static String getFullPathToFile(String fileName)
     throws Exception{
    String fullFileName = null;
    File file = new File(fileName);
    // A path that exists relative to the working directory wins over a classpath resource.
    if(file.exists()){
      // if we already found the file, then good
      return fileName;
    }else{
      try{
        // getResource returns null when nothing matches, so the NullPointerException is what gets
        // logged and rethrown. The URL is decoded through its URI into a file path.
        fullFileName = new File(Thread.currentThread()
        .getContextClassLoader()
        .getResource(fileName).toURI()).getPath();
        return fullFileName;
      }catch(Exception e){
        System.out.println("Couldn't find File: " + fileName);
        throw e;
      }
    }
  }
  
  /**
   * Gets the full path to file, if given path does not exist, then it tries to look
   * for file in the classpath, if still not found, it throws an exception, else 
   * returns the path to the file
   * @param fileName
   * @param printErrorMessage whether to print a message when the file is not found
   * @return string containing full path the the file
   * @throws Exception 
   */
  public static String getFullPathToFile(String fileName, boolean printErrorMessage)
     throws Exception{
    String fullFileName = null;
    File file = new File(fileName);
    if(file.exists()){
      // if we already found the file, then good
      return fileName;
    }else{
      try{
        fullFileName = new File(Thread.currentThread()
        .getContextClassLoader()
        .getResource(fileName).toURI()).getPath();
        return fullFileName;
      }catch(Exception e){
        // Same lookup as the one-argument version; the flag only controls the console message.
        if(printErrorMessage){
          System.out.println("Couldn't find File: " + fileName);
        }
        throw e;
      }
    }
  }  

  /**
   * Given array of strings strs, and a delimiter, combine the strings using 
   * the delimiter
   * @param strs
   * @param delimiter
   * @return
   * @throws Exception
   */
  public static String convertStringArrayToString(String[] strs, 
                                                  String delimiter)
  throws Exception{
    String result = "";
    if(strs.length == 0){
      return result;
    }
    // The delimiter goes between elements only. Example: {"a","b"} with "," gives "a,b".
    for(int i = 0; i < strs.length - 1; ++i){
      result = result + strs[i] + delimiter;
    }
    result = result + strs[strs.length -1];
    return result;
  }
  
  /**
   * Creates file with name fileName and full path to directory fileDirectory
   * @param fileDirectory directory in which the file is created
   * @param fileName name to give to the file
   * @return
   * @throws Exception
   */
  public static File createFileAndDir(String fileDirectory, 
                                      String fileName)throws Exception{
    if(fileName == null){
      throw new Exception("Cant create file with null name");
    }
    
    File result = null;
    File makeDirFile = null;
    String tmpDir = fileDirectory;
    if(fileDirectory != null){
      // One trailing "/" is removed so that joining with File.separator below does not double it.
      if(tmpDir.endsWith("/")){
        tmpDir = tmpDir.substring(0, tmpDir.length() - 1);
      }
    }else{
      // With a null directory the path below becomes File.separator + fileName.
      tmpDir = "";
    }    
    try{ 
      makeDirFile = new File(tmpDir);
      // Only the directories are made here; the file itself is created when a writer first opens
      // it.
      makeDirFile.mkdirs();
      
      result = new File(tmpDir + File.separator + fileName);
      return result;
    }catch(Exception e){
      throw e;
    }
  }

  
  /**
   * Returns a Writer to file where file is created if it doesn't exist, 
   * creates the direcotry structure if it doesn't exist, and throws an Exception 
   * if the file cannot be created for some reason
   * @param fileDirectory directory where file needs to be created
   * @param fileName name of the file
   * @param append whether or not to append to data to already existing file
   * @return Writer that allow you to write to the file specified
   * @throws Exception
   */
  public static Writer getWriterToFile(String fileDirectory,
                                       String fileName, 
                                       boolean append)
  throws Exception{
    Writer result = null;
    File file = createFileAndDir(fileDirectory, fileName);
    // The caller owns the returned writer and has to close it.
    result = new FileWriter(file, append);           
    return result;
  }
  
  /**
   * Returns a Writer to file where file is created if it doesn't exist, 
   * creates the direcotry structure if it doesn't exist, and throws an Exception 
   * if the file cannot be created for some reason
   * @param file name of the file (and full path)
   * @param append whether or not to append to data to already existing file
   * @return Writer that allow you to write to the file specified
   * @throws Exception
   */
  public static Writer getWriterToFile(File file, boolean append)
  throws Exception{
    Writer result = null;
    File parent = file.getParentFile();
    // Missing parent directories are created first, otherwise FileWriter would fail to open the
    // file.
    if(parent != null && !parent.exists()){
      parent.mkdirs();
    }
    result = new FileWriter(file, append);
    return result;    
  }
  
  /**
   * Reads the entire contents of a file as bytes. The file is looked up in the
   * classpath first, otherwise fileName is used as the path
   * @param fileName name of or path to the file
   * @return byte[] containing raw contents of file read as byte[]
   */
  public static byte[] readFileAsBytes(String fileName) throws Exception{
    String filePath = null;
    // Unlike getFullPathToFile, the classpath is checked first here and the plain path only when
    // no resource matches.
    URL url = Thread.currentThread().getContextClassLoader()
    .getResource(fileName);
    if(url == null){
      filePath = fileName;
    }else{
      // Converted through the URI, so percent-encoding such as %20 for spaces is decoded.
      filePath = new File(url.toURI()).getPath();
    }
    File file = null;
    ByteArrayOutputStream byteArrayOutput = new ByteArrayOutputStream();
    FileInputStream fileInputStream = null;
    try{
      file = new File(filePath);
      fileInputStream = new FileInputStream(file);
      byte[] buf = new byte[1024];
      int numbytes;
      
      // read returns -1 at end of stream, and the loop stops then.
      while ((numbytes = fileInputStream.read(buf)) > 0) {
          byteArrayOutput.write(buf, 0, numbytes);
      }
    }catch(Exception e){
      throw e;
    }finally{
      // A failed close, including when the stream was never opened, is swallowed so any exception
      // from the read propagates instead.
      try{
        fileInputStream.close();  
      }catch(Exception ex){
        
      }
    }    
    return byteArrayOutput.toByteArray();
  }

  
    
  /**
   * Read file into a String
   * @param fileName
   * @return
   * @throws Exception
   */
  public static String readFileAsString(String fileName)
  throws Exception{
    StringBuffer result = null;
    String filePath = getFullPathToFile(fileName);
    File file = null;
    try{ 
      file = new File(filePath);
      FileReader fr = new FileReader(file);
      BufferedReader bufferedReader = new BufferedReader(fr);
      String line = null;
      int cnt = 0;
      while ((line = bufferedReader.readLine()) != null) {
        if(result == null){
          result = new StringBuffer();
        }
        // Every line, the last one too, ends with "\n", so \r\n terminators come back as \n.
        result.append(line + "\n");
        cnt++;
      }
    }catch(Exception e){
      throw e;
    }
    return result == null ? "" : result.toString();
  }
  
  
      
  /**
   * Read file into a String
   * @param file
   * @return
   * @throws Exception
   */
  public static String readFileAsString(File file)
  throws Exception{
    StringBuffer result = null;
    try{ 
      FileReader fr = new FileReader(file);
      BufferedReader bufferedReader = new BufferedReader(fr);
      String line = null;
      int cnt = 0;
      while ((line = bufferedReader.readLine()) != null) {
        if(result == null){
          result = new StringBuffer();
        }
        result.append(line + "\n");
        cnt++;
      }
    }catch(Exception e){
      throw e;
    }
    return result == null ? "" : result.toString();
  }
    
  
  /**
   * Return a series of characters only from the digits 0-9, of 
   * length specified by length
   * @param length
   * @return string of length length
   */
  public static String getRandomNumberString(int length){
    String result = null;
    String str = new String();
    int rand = 0;
    
    for(int i = 0; i<length; i++){
      // Values 0..9 mod 3 pick a branch. The branches give '1'-'8', '0'-'8' and '3'-'9', so not
      // all digits are equally likely.
      rand = ((int)(Math.random()*10))%3;
      if(rand == 0){
        str += (char)((int)(Math.random()*8)+49);
      }else if(rand == 1){
        str += (char)((int)(Math.random()*9)+48);
      }else {
        str += (char)((int)(Math.random()*7)+51);
      }
    }
    result = str;
    return result;
  }
  
  
  /**
   * Returns a random string of length given
   * @param length
   * @return
   */
  public static String getRandomString(int length){
    String result = null;
    
    String str = new String();
    int rand = 0;
    
    for(int i = 0; i<length; i++){
      // (int)(random*10) % 3 is 0 for 0, 3, 6 and 9, so a digit is picked 40% of the time and each
      // letter case 30%.
      rand = ((int)(Math.random()*10))%3;
      if(rand == 0){
        str += (int)(Math.random()*10);
      }else if(rand == 1){
        str += (char) ((int)(Math.random()*26) + 65);
      }else {
        str += (char) ((int)(Math.random()*26) + 97);
      }
    }
    result = str;
    return result;
  }
  
  
    
  /**
   * Returns nibble corresponding to character
   * @param c
   * @return nibble (from 0 to 15)
   */
  private static int charToNibble(char c) {
    int nibble = 0;

    // The char is used directly as a table index, so only codes 0 through 102 are covered.
    nibble  = correspondingNibble[c];
    if(nibble < 0){
      throw new IllegalArgumentException("Invalid hex character: " + c);
    }
    return nibble;
  }

  
  /**
   * Converts hex string as a byte[]
   * @param s
   * @return
   */
  public static byte[] getBytesFromHexString(String s) {
    
    int stringLength = s.length();
    // Two hex characters make one byte, so an odd length is rejected before any work is done.
    if ((stringLength & 0x1) != 0) {
        throw new IllegalArgumentException(
            "fromHexString requires an even number of hex characters");
    }

    byte[] b = new byte[stringLength / 2];

    for (int i = 0, j = 0; i < stringLength; i += 2, j++) {
        // Every pair is read high nibble first. Example: "A3" gives high 10 and low 3, so (10 <<
        // 4) | 3 = 163, stored as byte -93.
        int high = charToNibble(s.charAt(i));
        int low  = charToNibble(s.charAt(i + 1));
        b[j] = (byte) ((high << 4) | low);
    }
    return b;    
  }
  
  /**
   * Converts hex string into its String representation
   * @param s
   * @return
   */
  public static String getStringFromHexString(String s){
    // The decoded bytes are turned into text with the platform default charset.
    return new String(getBytesFromHexString(s));
  }  
    
  
  
  /**
   * Converts the content of a file into a java quoted string, 
   * e.g. abc blah blah --- ecran ==> 
   *      "abc blah blah \n" + 
   *      "--- ecran\n" +
   *      ...........
   *      
   * @param fileName name of the file to convert
   * @throws Exception
   */
  public static String convertFileContentToJavaString(String fileName)
  throws Exception{
    StringBuffer result = null;
    String filePath = getFullPathToFile(fileName);
    File file = null;
    try{ 
      file = new File(filePath);
      FileReader fr = new FileReader(file);
      BufferedReader bufferedReader = new BufferedReader(fr);
      String line = null;
      int cnt = 0;
      while ((line = bufferedReader.readLine()) != null) {
        if(result == null){
          result = new StringBuffer();
        }
//       1. replace occurrences of \ with \\
        String tmp = line.replaceAll("\\\\", "\\\\\\\\");
//       2. now replace " with \"
        tmp = tmp.replaceAll("\\\"", "\\\\\"");
        // Every line, the last one too, gets an escaped "\n" and a trailing " + ". The trailing
        // plus is cut off below and ";" is appended.
        result.append("\"" + tmp + "\\n\"" + " + " + "\n");
        cnt++;
      }
    }catch(Exception e){
      throw e;
    }
    String output = result == null ? null : result.toString();
    // After the trim the output ends with "+"; removing it leaves the closing quote and a space
    // before the ";".
    if(output != null){
      output = output.trim();
      if(output.endsWith("+")){
        output = output.substring(0, output.length() - 1);
      }
      output = output + ";";
    }
    return output;
  }
  
  
  /**
   * Gets the boolean value corresponding to a string, value can be "true/True/TRUE"
   * or "false/False/FALSE", a defaultValue is returned if the input value is not 
   * valid
   * @param str
   * @param defaultValue
   * @return
   */
  public static boolean parseBoolean(String str, boolean defaultValue){
    if(isEmptyOrNull(str)){
      return defaultValue;
    }
    // Matching is case-insensitive after trimming; anything other than true or false falls back to
    // defaultValue.
    if("true".equalsIgnoreCase(str.trim())){
      return true;
    }else if("false".equalsIgnoreCase(str.trim())){
      return false;
    }else{
      return defaultValue;
    }
  }
  
  /**
   * Write data string to file
   * @param fileName
   * @param data
   */
  public static void writeDataToFile(String fileName,
      String data,
      boolean append){
    try{
      // Any failure is printed and not rethrown, so callers cannot tell whether the write
      // happened.
      Writer w = getWriterToFile(new File(fileName),
                                 append);
      w.write(data);
      w.flush();
      w.close();
    }catch(Exception e){
      e.printStackTrace();
    }
  }
  
  
  /**
   * Converts an array of strings to a list object
   * @param strs
   * @return
   */
  public static List<String> convertArrayToList(String[] strs){
    List<String> l = new ArrayList<String>();
    if(strs != null){
      for(String s : strs){
        l.add(s);
      }
    }
    return l;
  }
  
  
  /**
   * Converts a set to a list object
   * @param l
   * @return
   */
  public static List<String> convertSetToList(Set<String> l){
    // A null set gives null here, while convertArrayToList turns null into an empty list.
    if(l == null){
      return null;
    }
    List<String> s = new ArrayList<String>();
    s.addAll(l);
    return s;
  }  
  
  /**
   * Converts a List to a Set object
   * @param l
   * @return
   */
  public static Set<String> convertListToSet(List<String> l){
    if(l == null){
      return null;
    }
    // Duplicates collapse, and the list order is not kept.
    Set<String> s = new HashSet<String>();
    for(String st : l){
      s.add(st);
    }
    return s;
  }  
  
  /**
   * Converts a String into list, given a delimiter
   * @param str
   * @return
   */
  public static List<String> convertStringToList(String str, String delimiter){
    List<String> l = new ArrayList<String>();
    if(str != null && delimiter != null){
      // split takes a regular expression and drops trailing empty pieces. Example: "a, b,," with
      // "," gives ["a", "b"] after trimming.
      String[] strs = str.split(delimiter);
      for(String s : strs){
        l.add(s.trim());
      }
    }
    return l;
  }    
  
}
