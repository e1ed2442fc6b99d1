package com.linkedin.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.StringReader;
import java.io.Writer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Some configuration files do not follow standard format key-value pairs. 
 * The current class provides utility method to parse/change content of files
 * in which the format of each line follow standard pattern, but files themes
 * selves do not follow standard format. They have multiple lines which typically 
 * have a subtle relation between them.
 *
 */
public class NonPropertyFileModifier{
  /**
   * Keys are 1-based line numbers mapped to trimmed lines. It is a HashMap, so the line order is
   * rebuilt only in toString through a TreeMap.
   */
  private Map _posMap = new HashMap();
  private int maxCount = -1;
  private String fileName = null;
 
  /**
   * Every line is trimmed, so leading indentation is lost on export.
   */
  public NonPropertyFileModifier(String contentStr) throws Exception{
      BufferedReader br = new BufferedReader(new StringReader(contentStr));
      String line = null;
      int cnt = 0;

      while((line = br.readLine()) != null){
          cnt++;

          String tmp = line.trim();

          // Line numbers run 1..cnt with no gaps until a delete or an append moves maxCount.
          _posMap.put(new Integer(cnt), tmp );
      }

      br.close();

      maxCount = cnt;
      fileName = null;
  }

  public NonPropertyFileModifier(File file) throws Exception{
      BufferedReader br = new BufferedReader(new FileReader(file));
      String line = null;
      int cnt = 0;

      while((line = br.readLine()) != null){
          cnt++;

          String tmp = line.trim();

          _posMap.put(new Integer(cnt), tmp );
      }

      br.close();

      maxCount = cnt;
      fileName = file.getAbsolutePath();
  }

  /**
   * Replaces the content of a line if it matches with the from param
   * @param from String which is to be matched
   * @param to   Replacement string
   * @param exactMatch if true, exactMatch of from is required
   */
  public void replaceLine(String from, String to, boolean exactMatch){
      // Puts into existing keys only, so changing the map while the iterator walks it does not
      // throw.
      Iterator itr = _posMap.keySet().iterator();

      while(itr.hasNext()){
          Integer key = (Integer)itr.next();
          String value = (String)_posMap.get(key);

          if(exactMatch){
              // The match is made against the trimmed argument, because the stored lines are
              // trimmed as well.
              if(value.equals(from.trim())){
                  _posMap.put(key, to.trim());
              }
          }else{
              if(value.startsWith(from.trim())){
                  _posMap.put(key, to.trim());
              }
          }
      }
  }

  /**
   * If a matching line is found, content of that line is replaced or else
   * a new line will be added preserving the content of other lines
   * @param from String which is to be matched
   * @param to   Replacement string
   * @param exactMatch if true, exactMatch of from is required
   */
  public void addOrReplaceLine(String from, String to, boolean exactMatch){
      boolean foundMatch = false;
      Iterator itr = _posMap.keySet().iterator();

      while(itr.hasNext()){
          Integer key = (Integer)itr.next();
          String value = (String)_posMap.get(key);

          if(exactMatch){
              if(value.equals(from.trim())){
                  foundMatch = true;
                  _posMap.put(key, to.trim());
              }
          }else{
              if(value.startsWith(from.trim())){
                  foundMatch = true;
                  _posMap.put(key, to.trim());
              }
          }
      }

      if(!foundMatch){
          // The new line goes after the highest number, so toString puts it at the end.
          maxCount++;
          _posMap.put(new Integer(maxCount), to.trim());
      }
  }

  /**
   * Replace all occurances of from string. Entire file is considered as string like all other
   * methods of this class. This method is useful when content of multiple lines needs to be
   * replaced
   * @param from String
   * @param to   Replacement String
   * @throws Exception
   */
  public void replaceLines(String from, String to) throws Exception{
      String current = this.toString();
      boolean hasMatch = false;
      int beginIndex = current.indexOf(from);

      while(beginIndex != -1){
          hasMatch = true;
          current = current.substring(0, beginIndex) + to + current.substring(beginIndex + from.length());
          // The search restarts after the inserted text, so a replacement that contains from
          // cannot loop forever. An empty from still matches at every position.
          beginIndex = current.indexOf(from, beginIndex + to.length());
      }

      if(hasMatch){
          this.reInitialize(current);
      }
  }

  public void addOrReplaceLines(String from, String to) throws Exception{
      String current = this.toString();
      boolean hasMatch = false;
      int beginIndex = current.indexOf(from);

      while(beginIndex != -1){
          hasMatch = true;
          current = current.substring(0, beginIndex) + to + current.substring(beginIndex + from.length());
          beginIndex = current.indexOf(from, beginIndex + to.length());
      }

      if(!hasMatch){
          // toString already ends with "\n", so this leaves one empty line before the appended
          // text.
          current += "\n" +to;
      }
      this.reInitialize(current);
  }

  /**
   * reinitializes this objects from changes done on file
   * @throws Exception
   */
  private void reInitialize() throws Exception{
      BufferedReader br = new BufferedReader(new StringReader(this.toString()));
      _posMap = new HashMap();
      String line = null;
      int cnt = 0;

      while((line = br.readLine()) != null){
          cnt++;

          String tmp = line.trim();

          _posMap.put(new Integer(cnt), tmp );
      }

      br.close();

      maxCount = cnt;
  }

  /**
   * Reinitializes itself from the given string
   * @param str
   * @throws Exception
   */
  private void reInitialize(String str) throws Exception{
      BufferedReader br = new BufferedReader(new StringReader(str));
      _posMap = new HashMap();
      String line = null;
      int cnt = 0;

      while((line = br.readLine()) != null){
          cnt++;

          String tmp = line.trim();

          _posMap.put(new Integer(cnt), tmp );
      }

      br.close();

      maxCount = cnt;
  }

  /**
   * Deletes the lines matching the given string
   *
   * @param str String which needs to be matched
   * @param exactMatch if true, exactMatch of from is required
   * @throws Exception
   */
  public void deleteLine(String str, boolean exactMatch) throws Exception{
      Iterator itr = _posMap.keySet().iterator();
      boolean found = false;

      while(itr.hasNext()){
          Integer key = (Integer)itr.next();
          String value = (String)_posMap.get(key);

          if(exactMatch){
              if(value.equals(str.trim())){
                  found = true;
                  // Removal goes through the iterator, because calling _posMap.remove here would
                  // throw ConcurrentModificationException.
                  itr.remove();
              }
          }else{
              if(value.startsWith(str.trim())){
                  found = true;
                  itr.remove();
              }
          }
      }

      // if a deletetion is done in map then that will
      // make the content of letter line change
      if(found){
          this.reInitialize();
      }
  }

  public void deleteLines(String toBeDeleted) throws Exception{
      // Replacing with "" leaves the line breaks around the removed text, so empty lines can
      // remain.
      replaceLines(toBeDeleted, "");
  }

  /**
   * Put a comment character at the begining when the param from = line
   *
   * @param from String which needs to be matched
   * @param exactMatch if true, exactMatch of from is required
   */
  public void commentLine(String from, boolean exactMatch){
      Iterator itr = _posMap.keySet().iterator();

      while(itr.hasNext()){
          Integer key = (Integer)itr.next();
          String value = (String)_posMap.get(key);

          if(exactMatch){
              if(value.equals(from.trim())){
                  _posMap.put(key, "#"+value);
              }
          }else{
              if(value.startsWith(from.trim())){
                  _posMap.put(key, "#"+value);
              }
          }
      }
  }

  /**
   * Replaces the whole content with the given string
   *
   * @param replacement String
   * @throws Exception
   */
  public void replaceAllContent(String replacement) throws Exception{
      this.reInitialize(replacement);
  }

  public void replaceAllContent(File file) throws Exception{
      StringBuffer res = new StringBuffer("");
      BufferedReader br = new BufferedReader(new FileReader(file));
      String line = null;
      int cnt = 0;

      while((line = br.readLine()) != null){
          res.append(line+"\n");
      }

      br.close();

      this.replaceAllContent(res.toString());
  }

  public void addToTop(String str) throws Exception{
      this.replaceAllContent(str+"\n"+this.toString());
  }

  public void addToBottom(String str) throws Exception{
      this.replaceAllContent(this.toString() + "\n" + str);
  }

  /**
   * Only the first match in HashMap iteration order counts, and that is not necessarily the lowest
   * line. Nothing is added if the next line already equals toBeAdded.
   */
  public void addAfter(String ref, String toBeAdded, boolean exactMatch) throws Exception{
      String beginStr = this.toString();
      Iterator itr = _posMap.keySet().iterator();
      boolean found = false;
      String result = null;

      while((!found) && itr.hasNext()){
          Integer key = (Integer)itr.next();
          String value = (String)_posMap.get(key);

          if(exactMatch){
              if(value.equals(ref.trim())){
                  found = true;
                  boolean add = true;
                  Integer tKey = new Integer(key.intValue() + 1);

                  if(_posMap.containsKey(tKey)){
                      String tmpVal = (String)_posMap.get(tKey);

                      if(tmpVal.trim().equals(toBeAdded.trim()))
                          add = false;
                  }

                  // Inserts at the matched line itself, located by its offset in the whole content.
                  int beginIndex = lineOffset(key);

                  if(add)
                      result = beginStr.substring(0, beginIndex) + value + "\n" + toBeAdded + beginStr.substring(beginIndex + value.length());
                  else
                      result = beginStr;
              }
          }else{
              if(value.startsWith(ref.trim())){
                  found = true;
                  boolean add = true;
                  Integer tKey = new Integer(key.intValue() + 1);

                  if(_posMap.containsKey(tKey)){
                      String tmpVal = (String)_posMap.get(tKey);

                      if(tmpVal.trim().equals(toBeAdded.trim()))
                          add = false;
                  }

                  int beginIndex = lineOffset(key);

                  if(add)
                  result = beginStr.substring(0, beginIndex) + value + "\n" + toBeAdded + beginStr.substring(beginIndex + value.length());
                  else
                      result = beginStr;
              }
          }
      }

      if(found)
          this.reInitialize(result);
  }

  /**
   * Returns the offset in toString() at which the line with the given key begins.
   */
  private int lineOffset(Integer key){
      int offset = 0;
      Iterator it = new TreeMap(_posMap).headMap(key).values().iterator();

      while(it.hasNext())
          offset += ((String)it.next()).length() + 1;

      return offset;
  }

  /**
   * Mirror of addAfter: the line before the match is checked for a duplicate, and the text goes in
   * just before the matched line.
   */
  public void addBefore(String ref, String toBeAdded, boolean exactMatch) throws Exception{
      String beginStr = this.toString();
      Iterator itr = _posMap.keySet().iterator();
      boolean found = false;
      String result = null;

      while((!found) && itr.hasNext()){
          Integer key = (Integer)itr.next();
          String value = (String)_posMap.get(key);

          if(exactMatch){
              if(value.equals(ref.trim())){
                  found = true;
                  boolean add = true;
                  Integer tKey = new Integer(key.intValue() - 1);

                  if(_posMap.containsKey(tKey)){
                      String tmpVal = (String)_posMap.get(tKey);

                      if(tmpVal.trim().equals(toBeAdded.trim()))
                          add = false;
                  }

                  int beginIndex = lineOffset(key);

                  if(add)
                      result = beginStr.substring(0, beginIndex) + toBeAdded + "\n"+ value + beginStr.substring(beginIndex + value.length());
                  else
                      result = beginStr;
              }
          }else{
              if(value.startsWith(ref.trim())){
                  found = true;
                  boolean add = true;
                  Integer tKey = new Integer(key.intValue() - 1);

                  if(_posMap.containsKey(tKey)){
                      String tmpVal = (String)_posMap.get(tKey);

                      if(tmpVal.trim().equals(toBeAdded.trim()))
                          add = false;
                  }

                  int beginIndex = lineOffset(key);

                  if(add)
                  result = beginStr.substring(0, beginIndex) + toBeAdded + "\n"+ value + beginStr.substring(beginIndex + value.length());
                  else
                      result = beginStr;
              }
          }
      }

      if(found)
          this.reInitialize(result);
  }

  /**
   * Returns the current content of file, it may have been modified by
   * other method. This will return the content maintaining the original order.
   * 
   * @return String
   */
  @Override
  public String toString(){
      String result = "";
      // The TreeMap sorts by line number; each line gets a "\n", including the last one.
      Map tmpPosMap = new TreeMap(_posMap);
      Iterator itr = tmpPosMap.keySet().iterator();

      while(itr.hasNext()){
          result = result + (String)tmpPosMap.get(itr.next()) + "\n";
      }

      return result;
  }

  public void exportToFile(String fileN) throws Exception{
      // The file is overwritten, not appended to.
      Writer writer = new FileWriter(StringParseUtility.createFile(fileN), false);
      writer.write(this.toString());
      writer.flush();
      writer.close();
  }

  public void exportToFile(File file) throws Exception{
      Writer writer = new FileWriter(file, false);
      writer.write(this.toString());
      writer.flush();
      writer.close();
  }

  public void exportToFile() throws Exception{
      // Only the File constructor records a name; content built from a string needs an explicit
      // target.
      if(fileName == null)
          throw new Exception("Export filename can not be null");

      Writer writer = new FileWriter(StringParseUtility.createFile(fileName), false);
      writer.write(this.toString());
      writer.flush();
      writer.close();
  }
}
