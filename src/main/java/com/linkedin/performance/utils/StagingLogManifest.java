/*
 * Crawls an HTTP manifest page to list log file URLs and writes them to a file.
 * getLogFilesToDownload downloads the page and collects every host link ending in /logs. It then
 * passes each one to getLogFileNames, which scans that directory listing, drops names that
 * _ignorePattern finds and adds full URLs to a shared map. The map's keys are written one per
 * line. getLogManifest and getHostNames each fetch a page and build a map filtered by an optional
 * regex: the first uses two-cell table rows turned into text by the nested HTML extractor, the
 * second uses group 1 of a caller-supplied pattern. main reads the -u and -o options and starts
 * the crawl.
 */
package com.linkedin.performance.utils;

import com.linkedin.util.StringParseUtility;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;

public class StagingLogManifest
{
  private static final Pattern _urlPattern = Pattern.compile("<a href=\"(http://\\w+-\\w+\\.\\w+\\.\\w+\\.\\w+:\\d+(?:/\\w+)*/logs)(?:\\s*)\"(?:\\s*)>"
  	,Pattern.CASE_INSENSITIVE );
  
  /**
   * Captures the part of a relative href after /logs, starting with "/" and ending in .log or
   * .out. For HREF="/app/logs/svc-web_1.log" group 1 is /svc-web_1.log, which getLogFileNames
   * appends to its /logs base URL.
   */
  private static final Pattern _nextUrlPattern = Pattern.compile("<A HREF=\"(?:/\\w+)*/logs(/\\w+(?:-\\w+)*(?:_\\w+)*\\.(?:log|out))(?:\\s*)\"(?:\\s*)>"
      	,Pattern.CASE_INSENSITIVE );

  /**
   * Used with find() on the full file URL, so a match anywhere in it, such as .../svc-debug.log,
   * excludes the file.
   */
  private static final Pattern _ignorePattern = Pattern.compile("(?:stats|relay|rtd|databusrelay|agent|test|errors|wget|-tracking|fallback|debug|verbose|_txLog|_webtrack|_info|-monitor).log");
  
  /**
   * Connect timeout in milliseconds, applied only by getLogFileNames.
   */
  private static final int timeout=4000;

	/**
	 * Returns table rows of the page as key/value pairs. A null or empty pattern keeps every row.
	 * Otherwise filter true drops keys that fully match the pattern, and false keeps only those
	 * keys.
	 */
	public static Map<String,String> getLogManifest(String url,String pattern,boolean filter)
	{
		String result = null;
		
		Pattern patt=null;
		
		// An invalid regex is printed and leaves patt null, so no filtering is applied.
		if(!StringParseUtility.isEmptyOrNull(pattern))
		{
			try
			{
				patt=Pattern.compile(pattern);
			}catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		
		Map<String,String> map =
			new HashMap<String,String>();

		try
		{
			
			String tmpUrl = url;
			if(!tmpUrl.toLowerCase().startsWith(
				"http://"))
			{
					tmpUrl = "http://"+tmpUrl;
			}

			URL ur = new URL(tmpUrl);
			BufferedInputStream is = new BufferedInputStream(ur.openStream());

			ByteArrayOutputStream fos = new ByteArrayOutputStream();

			byte buf[] = new byte[1024];
			int numbytes = 0;
			while ((numbytes = is.read(buf)) > 0)
			{
				fos.write(buf, 0, numbytes);
				fos.flush();
			}

			// Decoded with the platform default charset.
			result = fos.toString();
			
			fos.close();
			is.close();
			
			// The extractor emits a two-cell row as "first##second" on its own line.
			StagingLogManifestHtmlExtractor ext = new StagingLogManifestHtmlExtractor();
			ext.parse(new StringReader(result));
			result = ext.getText();
			
			BufferedReader br = new BufferedReader(new StringReader(result));

			String line = null;
			while((line = br.readLine())!=null)
			{
				// Only lines that split into exactly two parts become entries. "host-a##/path"
				// gives key host-a and value /path. Duplicate keys keep the last value seen.
				String[] tokens = line.split("##");
				
				if(tokens.length==2)
				{
					String key = tokens[0].trim();
					String value = tokens[1].trim();
					
					if(patt!=null)
          {
            if(filter)
            {
              Matcher matcher = patt.matcher(key);
              if(!matcher.matches())
              {
                map.put(key,value);
              }
            }else
            {
              Matcher matcher = patt.matcher(key);
              if(matcher.matches())
              {
                map.put(key,value);
              }
            }
          }else
          {
	        map.put(key,value);
          }
				}
			}

		}catch(Exception ex)
		{
			// Any failure, such as a malformed URL or an I/O error, is printed and the entries
			// gathered so far are returned.
			ex.printStackTrace();
		}
		

		return map;
	}
	
	
  /**
   * Collects group 1 of the first extractPattern match on each line as a key with a null value,
   * applying the same optional keep or drop filter as getLogManifest. extractPattern is compiled
   * outside any try, so an invalid one propagates as an exception to the caller.
   */
  public static Map<String,String> getHostNames(String url,String extractPattern,String pattern,boolean filter)
  {
    String result = null;
    
    Pattern patt=null;
    
    if(!StringParseUtility.isEmptyOrNull(pattern))
    {
      try
      {
        patt=Pattern.compile(pattern);
      }catch(Exception ex)
      {
        ex.printStackTrace();
      }
    }
    
    Pattern ePatt=Pattern.compile(extractPattern);
    
    Map<String,String> map =
      new HashMap<String,String>();

    try
    {
      
      String tmpUrl = url;
      if(!tmpUrl.toLowerCase().startsWith(
          "http://"))
      {
          tmpUrl = "http://"+tmpUrl;
      }

      URL ur = new URL(tmpUrl);
      BufferedInputStream is = new BufferedInputStream(ur.openStream());

      ByteArrayOutputStream fos = new ByteArrayOutputStream();

      byte buf[] = new byte[1024];
      int numbytes = 0;
      while ((numbytes = is.read(buf)) > 0)
      {
        fos.write(buf, 0, numbytes);
        fos.flush();
      }

      result = fos.toString();
      
      fos.close();
      is.close();
      
      BufferedReader br = new BufferedReader(new StringReader(result));

      String line = null;
      while((line = br.readLine())!=null)
      {
        Matcher m = ePatt.matcher(line);
        if(m.find())
        {
          String key = m.group(1);
          
          if(patt!=null)
          {
            if(filter)
            {
              Matcher matcher = patt.matcher(key);
              if(!matcher.matches())
              {
                map.put(key,null);
              }
            }else
            {
              Matcher matcher = patt.matcher(key);
              if(matcher.matches())
              {
                map.put(key,null);
              }
            }
          }else
          {
            map.put(key,null);
          }
        }
      }

    }catch(Exception ex)
    {
      ex.printStackTrace();
    }
    

    return map;
  }
  
  
  /**
   * Downloads the manifest, visits each distinct /logs link found and writes every collected log
   * file URL to fileName. It prints the elapsed milliseconds at the end.
   */
  public static void getLogFilesToDownload(String url,String fileName) throws Exception
  {
    long time1 = System.currentTimeMillis();
    String result = null;
    
    System.out.println("Processing URL: " + url);
    Map<String,String> nextMap =
      new HashMap<String,String>();
    

    try
    {
      
      String tmpUrl = url;
      if(!tmpUrl.toLowerCase().startsWith(
          "http://"))
      {
          tmpUrl = "http://"+tmpUrl;
      }

      URL ur = new URL(tmpUrl);
      BufferedInputStream is = new BufferedInputStream(ur.openStream());

      ByteArrayOutputStream fos = new ByteArrayOutputStream();

      byte buf[] = new byte[1024];
      int numbytes = 0;
      while ((numbytes = is.read(buf)) > 0)
      {
        fos.write(buf, 0, numbytes);
        fos.flush();
      }

      result = fos.toString();
      
      try {
        fos.close();
        is.close();
      }catch(Exception ex){}


    }catch(Exception ex)
    {
      ex.printStackTrace();
    }
    

   // When the download failed, result is null and no output file is created.
   if(result!=null)
   {
     Matcher mat = _urlPattern.matcher(result);
     
     while(mat.find()
         )
     {
       String fUrl = mat.group(1);
       System.out.println("fUrl: "+fUrl);
       // The map is used as a set, so a /logs URL linked several times is visited once.
       nextMap.put(fUrl,null);
     }
     
     
    Map<String,String> allUrls = new HashMap<String,String>();
     
     
     for(String nUrl : nextMap.keySet())
     {
       // Each call adds into the same allUrls map. A host that fails to respond contributes
       // nothing.
       StagingLogManifest.getLogFileNames(nUrl,allUrls);
     }
     
     
    Writer writer =
     StringParseUtility.getWriterToFile(
         StringParseUtility.createFile(fileName), false);
    
     for(String key : allUrls.keySet())
     {
       writer.write(key+"\n");
       writer.flush();
     }
     
     // Keys come from a HashMap, so the line order in the file is not defined.
     writer.close();
     
   }
   
   System.out.println("Time Taken For getLogFilesToDownload: "+(System.currentTimeMillis()-time1));

  }
  
  /**
   * Fetches one /logs directory listing and adds the full URL of each .log or .out file to
   * allUrls, skipping names that _ignorePattern finds.
   */
  private static void getLogFileNames(String url,Map<String,String> allUrls)
  {
    String result = null;
    
    try
    {
      
      String tmpUrl = url;
      if(!tmpUrl.toLowerCase().startsWith(
          "http://"))
      {
          tmpUrl = "http://"+tmpUrl;
      }
      
      System.out.println("Getting Info From URL: " + tmpUrl);
      
      URL ur = new URL(tmpUrl);
      
      HttpURLConnection uc = (HttpURLConnection)ur.openConnection();
      // Only connecting is bounded by the 4000 ms timeout; reading the body has no limit set here.
      uc.setConnectTimeout(timeout);
      
      BufferedInputStream is = new BufferedInputStream(uc.getInputStream());

      ByteArrayOutputStream fos = new ByteArrayOutputStream();

      byte buf[] = new byte[1024];
      int numbytes = 0;
      while ((numbytes = is.read(buf)) > 0)
      {
        fos.write(buf, 0, numbytes);
        fos.flush();
      }

      result = fos.toString();
      
      try {
        fos.close();
        is.close();
      }catch(Exception ex){}
    }catch(Exception ex)
    {
      // The error is reported by URL only, and result stays null, so this host adds no entries.
      System.out.println("Error processing: "+url);
    }
    

   if(result!=null)
   {
     Matcher mat = _nextUrlPattern.matcher(result);
     
     while(mat.find())
     {
       String fUrl = url + mat.group(1);
       
       Matcher mat1 = _ignorePattern.matcher(fUrl);
       if(mat1.find())
       {
         continue;
       }
       System.out.println(fUrl);
       allUrls.put(fUrl,null);

     }
     
     
   }
  }
  
  public static void main(String[] args)
  {
    String defaultUrl= "http://manifest.example/cgi-bin/showManifest.pl?env=stg";
    
    String url = null;
    
    String usageInfo= "Options";
    
    Options options = new Options();
    options.addOption("u", true,"URL of the manifest file to be processed");
    options.addOption("o", true,"Path to output file");
    
    CommandLine cmd = null;
    CommandLineParser parser = new PosixParser();
    try{
      cmd = parser.parse( options, args);
    } catch (ParseException e) {
      System.err.println( "Error parsing arguments");
      e.printStackTrace();
      System.exit(1);
    }

    // -o is required. Without it the usage help is printed and the process exits with status 1.
    if(!cmd.hasOption("o"))
    {
      HelpFormatter formatter = new HelpFormatter();
      formatter.printHelp( usageInfo, options );
      System.exit(1);
    }

    if(cmd.hasOption("u"))
    {
      url=cmd.getOptionValue("u").trim();
    }
    
    // Falls back to the built-in manifest URL when -u is not given.
    if(url==null)
    {
      url=defaultUrl;
    }
    
    String outFile=cmd.getOptionValue("o").trim();
    
    try
    {
      StagingLogManifest.getLogFilesToDownload(url,outFile);
    }catch(Exception ex)
    {
      ex.printStackTrace();
    }
  }
	
  /**
   * Parser callback that turns table cells into "##"-joined lines. The flags are set by tags and
   * consumed by the next text run: handleText resets isH, isTr and isTd after every chunk of text.
   */
  static public class StagingLogManifestHtmlExtractor extends HTMLEditorKit.ParserCallback
  {
   /**
    * Created in parse, so getText must only be called after parse.
    */
   StringBuffer s;
   private boolean isH =
     false, isTr = false, isTd = false, isTitle= false;

   
   public StagingLogManifestHtmlExtractor()
   {
     
   }


   public void parse(Reader in) throws IOException
   {

     s = new StringBuffer();
     ParserDelegator delegator = new ParserDelegator();
     // Boolean.TRUE makes the parser ignore charset declarations inside the document.
     delegator.parse(in, this, Boolean.TRUE);
   }

   public void handleText(char[] text, int pos)
   {  
     // Text right after a heading's end tag is dropped.
     if(!isH)
     {
      
       // The first cell's text in a row gets "##" because isTr is still set. The next TD text ends
       // the line. A row with three cells therefore yields "a##b" followed by a separate line "c".
       if(isTr)
       {
        s.append(new String(text) + "##");
       }else if(isTd)
       {
        s.append(new String(text) + "\n");
       }else if(isTitle)
       {
       }
     }
     isH = false;
     isTr = false;
     isTd = false;
     isTitle = true;
   }

   public void handleStartTag(HTML.Tag tag, MutableAttributeSet attribute,int pos)
   {
     if (tag == HTML.Tag.TR)
       isTr = true;
     // A TH clears isTr, and TH is not TD, so the cells of a header row are not appended.
     if (tag == HTML.Tag.TH)
       isTr = false;
     if (tag == HTML.Tag.TD)
       isTd = true;
   }
  
   public void handleEndTag(HTML.Tag tag, int position)
   {
     // A heading end tag marks the next text run to be skipped; ends of TITLE or other tags change
     // nothing else for the row logic.
     if (tag == HTML.Tag.H1 || tag == HTML.Tag.H2 || tag == HTML.Tag.H3 
         || tag == HTML.Tag.H4 || tag == HTML.Tag.H5 || tag == HTML.Tag.H6)
       isH = true;
     else if (tag == HTML.Tag.TR)
       ;
     else if (tag == HTML.Tag.TITLE)
       isTitle = true;
   }
  
   public String getText()
   {
      return s.toString();
   }  
  }  

}
