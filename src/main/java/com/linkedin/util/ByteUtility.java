package com.linkedin.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ByteUtility
{
	public static byte[] cloneBytes(byte[] bytes)
	{
		byte[] result = null;
		result = new byte[bytes.length];
		System.arraycopy(bytes,0,result,0,result.length);
		return result;
	}
	
	/**
	 * Copies the half-open range [beginIndex, endIndex). An endIndex of -1 from a failed search
	 * gives a negative length and throws.
	 */
	public static byte[] subBytes(byte[] bytes, int beginIndex, int endIndex)
	{
		byte[] result = null;
		int length = endIndex - beginIndex;
		result = new byte[length];
		System.arraycopy(bytes,beginIndex,result,0,length);
		return result;
	}

	public static byte[] subBytes(byte[] bytes, int beginIndex)
	{
		return subBytes(bytes,beginIndex,bytes.length);
	}
	
	/**
	 * Brute-force forward search from index. It returns -1 when the pattern would run past the
	 * end, and an empty pattern matches at index.
	 */
	public static int indexOfBytes(byte[] source, byte[] bytes, int index)
	{
		int result = -1;
		if(index+bytes.length > source.length)
		{
			return -1;
		}
		
		for(int ii=index;ii<=(source.length-bytes.length);ii++){
			int yy=0;
			while( yy<bytes.length && bytes[yy]==source[ii+yy] ){
				yy++;
			}//end while
			if (yy==bytes.length)  return ii;
		}//end for
		return -1;			
	}
	
	public static int indexOfBytes(byte[] source, byte[] bytes)
	{
		return indexOfBytes(source,bytes,0);
	}
	
	/**
	 * Scans forward from index to the end and keeps the last hit, so the result is the rightmost
	 * match at or after index.
	 */
	public static int lastIndexOfBytes(byte[] source, byte[] bytes, int index)
	{
		int result = -1;
		if(index+bytes.length > source.length)
		{
			return -1;
		}
		
		for(int ii=index;ii<=source.length-bytes.length;ii++){
			int yy=0;
			while( yy<bytes.length && bytes[yy]==source[ii+yy] ){
				yy++;
			}//end while
			if (yy==bytes.length) result = ii;
		}//end for
		return result;			
	}
	
	public static int lastIndexOfBytes(byte[] source, byte[] bytes)
	{
		return lastIndexOfBytes(source,bytes,0);
	}
	
	/**
	 * If endBytes is absent, -1 plus its length equals bytes.length only when endBytes.length is
	 * bytes.length + 1. That cannot happen for a shorter array, so the result is false.
	 */
	public static boolean endsWith(byte[] bytes, byte[] endBytes)
	{
		boolean result = false;
		result = (bytes.length == (lastIndexOfBytes(bytes,endBytes) + endBytes.length));
		return result;
	}

	public static boolean startsWith(byte[] bytes, byte[] beginBytes)
	{
		boolean result = false;
		result = (indexOfBytes(bytes,beginBytes) == 0);
		return result;
	}
	
	public static String convertBytesToString(byte[] bytes)
	{
		String result = null;

		if(bytes == null) return result;
		
	    ByteArrayOutputStream byteArrayOutput = null ;
	    try
	    {
			byteArrayOutput = new ByteArrayOutputStream();
			byteArrayOutput.write(bytes);
			// Decodes with the platform default charset.
			result = byteArrayOutput.toString();
	    }
	    catch(Exception e)
	    {
		   e.printStackTrace();
	    }
		
		return result;
	}
	
	/**
	 * Decodes only the trailing lengthFromEnd bytes, so {1,2,3,4} with 2 decodes {3,4}. A value
	 * larger than the array length throws.
	 */
	public static String convertBytesToString(byte[] bytes,int lengthFromEnd)
	{
		String result = null;

		if(bytes == null) return result;
		
		int origLength = bytes.length;
		int beginLength = origLength - lengthFromEnd;
		
		byte[] newBytes = new byte[lengthFromEnd];
		
		for(int i=0;i < newBytes.length;i++)
		{
			newBytes[i]=bytes[i+beginLength];
		}
	    ByteArrayOutputStream byteArrayOutput = null ;
	    try
	    {
			byteArrayOutput = new ByteArrayOutputStream();
			
			byteArrayOutput.write(newBytes);
			result = byteArrayOutput.toString();
	    }
	    catch(Exception e)
	    {
		   e.printStackTrace();
	    }
		
		return result;
	}

	public static String convertBytesToString(byte[] bytes, int beginIndex, int endIndex)
	{
		String result = null;

		if(bytes == null) return result;
		
		return convertBytesToString(subBytes(bytes,beginIndex,endIndex));
	}
	
	/**
	 * Finds and returns the byte array position of 
	 * all the occurences of the bytes passed in for
	 * the original byte array. 
	 * 
	 * @param originalByteArray
	 * @param bytesToBeFound
	 * @return
	 */
	public static int[] findAllPositions(byte[] originalByteArray, byte[] bytesToBeFound)
	{
		int[] result = null;
		int index = -1;
		
		byte[] originalBytes = cloneBytes(originalByteArray);

		List list = new ArrayList();
		Iterator itr = null;
		boolean foundMatch = false;
		int i = 0;
		// Each search starts one past the last hit, so overlapping matches count. "aa" in "aaa"
		// gives positions 0 and 1.
		while ((index = indexOfBytes(originalBytes,bytesToBeFound, index+1)) != -1) 
		{
			list.add(new Integer(index));
			foundMatch = true;
		}
		if(foundMatch)
		{
			itr = list.iterator();
			result = new int[list.size()];
			for(i=0;i<result.length;i++)
			{
				result[i] = ((Integer)itr.next()).intValue();
			}
		}
		else
		{
			result = new int[0];
		}
		return result;
	}

	/**
	 * Returns the whole number of the occurences of the bytes 
	 * passed in the original byte array. 
	 * 
	 * @param originalByteArray
	 * @param bytesToBeFound
	 * @return
	 */
	public static int findNumberOfOccurences(byte[] originalByteArray, byte[] bytesToBeFound)
	{
		int result = 0;
		int index = -1;
		
		// Counts overlapping occurrences the same way as findAllPositions.
		while ((index = indexOfBytes(originalByteArray,bytesToBeFound,index+1)) != -1) 
		{
			result = result + 1;
		}
		return result;
	}
	
	/**
	 * Returns an upper-case random string of the given length.
	 * 
	 * @param length
	 * @return
	 */
	public static String getRandomString(int length)
	{
		   String result = null;
		   String str = new String();
		   int rand = 0;
		   for (int i = 0; i< length; i++)
		   {
				   // Picks digit, upper case or lower case with roughly 4/10, 3/10 and 3/10 odds.
				   // Upper-casing afterwards folds the letter cases together.
				   rand = (int)(Math.random()*10) % 3;
				   if (rand == 0) 
				   {
						   str = str + (int)(Math.random()*10);
				} 
		        else
		        if (rand == 1) 
		        {
						   str = str + (char) ((int)(Math.random() * 26) + 65);
				} 
		        else 
		        {
						   str = str + (char) ((int)(Math.random() * 26) + 97);
		        }
		   }
		   result=str.toUpperCase();
		   return result;
	}    
	
	/**
     * Returns a random number string.
     * 
     * @return
     */
    public static String getRandomNumberString(int length)
    {
        String result = null;
        String str = new String();
        int rand = 0;
        for (int i = 0; i< length; i++)
        {
               // Each branch yields a single digit character: 49+0..7 is '1'-'8', 48+0..8 is
               // '0'-'8', 51+0..6 is '3'-'9'.
               rand = (int)(Math.random()*10) % 3;
               if (rand == 0) 
               {
                       str = str + (char) ((int)(Math.random() * 8) + 49);
            } 
            else
            if (rand == 1) 
            {
                       str = str + (char) ((int)(Math.random() * 9) + 48);
            } 
            else 
            {
                       str = str + (char) ((int)(Math.random() * 7) + 51);
            }
       }
       result=str;
       return result;
    } 
	
	/**
	 * Finds and prints the byte array position of 
	 * all the occurences of the bytes passed in for
	 * the original byte array. 
	 * 
	 * @param originalByteArray
	 * @param bytesToBeFound
	 */
	public static void printAllPositions(byte[] originalByteArray, byte[] bytesToBeFound)
	{
		int index = -1;
		while ((index = indexOfBytes(originalByteArray,bytesToBeFound, index+1)) != -1) 
		{
			System.out.println(index);
		}
	}
	
	/**
	 * Method to append two byte arrays and 
	 * return the result.
	 * 
	 * @param firstBytes
	 * @param secondBytes
	 * @return
	 */
	public static byte[] addBytes(byte[] firstBytes,byte[] secondBytes)
	{
		byte[] result = null;
		result = new byte[firstBytes.length+secondBytes.length];
		System.arraycopy(firstBytes,0,result,0,firstBytes.length);
		System.arraycopy(secondBytes,0,result,firstBytes.length,secondBytes.length);
		return result;
	}
	
	/**
	 * Takes some bytes and parses them to extract the values out of them. 
	 * The underlying concept is that the bytes contains key value pairs 
	 * with beginBytes at the begining, keyValueDivider bytes in between the 
	 * key and the value and lineEndBytes at the end to know where the pair 
	 * ends.
	 * 
	 * @param bytes
	 * @param beginBytes
	 * @param keyValueDividerBytes
	 * @param lineEndBytes
	 * @param numberOfSpacesBetweenKeyValue
	 * @return
	 */
	public static Map getParsedMap(byte[] bytes, byte[] beginBytes, byte[] keyValueDividerBytes, byte[] lineEndBytes, int numberOfSpacesBetweenKeyValue)
	{
		Map result = new HashMap();
		
		if(bytes == null)
		{
			System.out.println("Null bytes found");
		}
		
		byte[] keyBytes = null;
		byte[] valueBytes = null;
		byte[] temp = cloneBytes(bytes);
		
		int divIndex = -1;
		int endLineIndex = -1;
		
		// Begin positions come from the original array, and temp is an identical copy. Null bytes
		// are reported but then fail in cloneBytes.
		int[] begStrPos = findAllPositions(bytes, beginBytes);
		
		for(int i =0 ; i < begStrPos.length ; i++)
		{
			// Divider and line end are searched from the begin marker. If either is missing the
			// index is -1 and subBytes throws.
			divIndex = indexOfBytes(temp,keyValueDividerBytes,begStrPos[i]);
			endLineIndex = indexOfBytes(temp,lineEndBytes,begStrPos[i]);

			keyBytes = subBytes(temp,begStrPos[i],divIndex);

			// The value skips one divider byte plus the given spaces, so a divider longer than one
			// byte leaves its tail in the value. A repeated key overwrites the earlier entry.
			valueBytes = subBytes(temp,(divIndex+1+numberOfSpacesBetweenKeyValue),endLineIndex);

			result.put(convertBytesToString(keyBytes),convertBytesToString(valueBytes));
		}
		
		return result;
	}
	
	// General logic is that the key is just preceding the divider 
	// which is then preceding the value. The spaces in between are just skipped.
	public static String parseStringValue(byte[] bytes, String key, String keyValueDivider, String lineEnd , int numberOfSpacesBetweenKeyValue)
	{
		String result = null;
		
		int indexOfKey = indexOfBytes(bytes,key.getBytes());
		if(indexOfKey == -1) return result;
		// The search starts at the last byte of the key, so a divider overlapping that byte is
		// still found. A missing key returns null.
		int divIndex = indexOfBytes(bytes,keyValueDivider.getBytes(),(indexOfKey+key.getBytes().length-1));

		int beginIndex = divIndex + numberOfSpacesBetweenKeyValue + keyValueDivider.getBytes().length ;
		int endIndex = indexOfBytes(bytes,lineEnd.getBytes(),beginIndex);

		result = convertBytesToString(subBytes(bytes, beginIndex, endIndex));
		
		
		return result;
	}

	// Collects the bytes found between each begin boundary and the next end boundary.
	public static List parseAllValuesBetweenBoundaries(byte[] bytes, byte[] beginBoundary, byte[] endBoundary)
	{
		List result = new ArrayList();
		int[] beginPos = findAllPositions(bytes, beginBoundary);
		byte[] tmpBytes = null;
		
		for(int i=0; i < beginPos.length; i++)
		{
			// Each end is searched after its own begin marker, so nested or repeated begins before
			// one end all share that end. Begins with no later end are skipped.
			int tmpEnd = indexOfBytes(bytes,endBoundary,(beginPos[i] + beginBoundary.length));
			if(tmpEnd != -1)
			{
				tmpBytes = subBytes(bytes, (beginPos[i] + beginBoundary.length), tmpEnd);
				result.add(tmpBytes);
			}
		}
		
		return result;
	}
	
	public static List parseAllValuesBetweenBoundariesIncludingBoundaries(byte[] bytes, byte[] beginBoundary, byte[] endBoundary)
	{
		List result = new ArrayList();
		int[] beginPos = findAllPositions(bytes, beginBoundary);
		byte[] tmpBytes = null;
		
		for(int i=0; i < beginPos.length; i++)
		{
			int tmpEnd = indexOfBytes(bytes,endBoundary,(beginPos[i] + beginBoundary.length));
			if(tmpEnd != -1)
			{
				tmpBytes = subBytes(bytes, beginPos[i] , tmpEnd + endBoundary.length);
				result.add(tmpBytes);
			}
		}
		
		return result;
	}
	
	public static void printBytesAsString(byte[] bytes)
	{
		if(bytes == null)
		{
			System.out.println("Somehow null bytes found");
		}
		System.out.println(convertBytesToString(bytes));
	}
	
	public static byte[] replaceAllBytesOccurence(byte[] originalByteArray, byte[] bytesToBeReplaced, byte[] replacementBytes)
	{
		byte[] result = null;
		byte[] originalBytes = cloneBytes(originalByteArray);
		int index = -1;
		
		// After a replacement, the next search begins just past the inserted bytes, so replacement
		// text containing the target is not rescanned. An empty target never stops advancing.
		while ((index = indexOfBytes(originalBytes,bytesToBeReplaced, index+1)) != -1) 
		{
			// temp array is to be created to make this convenient
			
			int length = originalBytes.length + replacementBytes.length - bytesToBeReplaced.length;
			byte[] temp = new byte[length];
			System.arraycopy(originalBytes,0,temp,0,index);
			System.arraycopy(replacementBytes,0,temp,index,replacementBytes.length);
			// Copies the tail after the replaced bytes, sized so the new array is filled exactly.
			System.arraycopy(originalBytes,index+bytesToBeReplaced.length,temp,index+replacementBytes.length,temp.length-(index+replacementBytes.length));
			originalBytes = temp;
			// continue searching after the inserted replacement
			index = index + replacementBytes.length - 1;
		}
		
		result = originalBytes;
		return result;
	}
	
	public static byte[] replaceFirstBytesOccurence(byte[] originalByteArray, byte[] bytesToBeReplaced, byte[] replacementBytes,int beginSearchIndex)
	{
		byte[] result = null;
		int index = 0;
		byte[] originalBytes = cloneBytes(originalByteArray);
		
		if ((index = indexOfBytes(originalBytes,bytesToBeReplaced,beginSearchIndex)) != -1) 
		{
			// temp array is to be created to make this convenient
			int length = originalBytes.length + replacementBytes.length - bytesToBeReplaced.length;
			byte[] temp = new byte[length];
			System.arraycopy(originalBytes,0,temp,0,index);
			System.arraycopy(replacementBytes,0,temp,index,replacementBytes.length);
			System.arraycopy(originalBytes,index+bytesToBeReplaced.length,temp,index+replacementBytes.length,temp.length-(index+replacementBytes.length));
			originalBytes = temp;
		}
		
		result = originalBytes;
		return result;
	}

	public static byte[] replaceFirstBytesOccurence(byte[] originalByteArray, byte[] bytesToBeReplaced, byte[] replacementBytes)
	{
		return replaceFirstBytesOccurence(originalByteArray,bytesToBeReplaced, replacementBytes, 0);
	}

	/**
	 * Method to read the file contents 
	 * and return in bytes.
	 * 
	 * @param fileName
	 * @return
	 * @throws Exception
	 */
    public static byte[] readFile(String fileName)
    throws Exception
    {
    	String filePath = null;
    	// Tries the classpath first and falls back to the plain path. The URL is converted through
    	// its URI so percent-encoding, such as %20 for spaces, is decoded.
    	URL url = Thread.currentThread().getContextClassLoader().getResource(fileName);
    	if(url == null)
    	{
    		filePath = fileName;
    	}else
    	{
    		filePath = new File(url.toURI()).getPath();
    	}
    	
	    ByteArrayOutputStream byteArrayOutput = new ByteArrayOutputStream();
		File file = null;
		FileInputStream fileInputStream = null;
	    try
	    {
			file = new File(filePath);
			fileInputStream = new FileInputStream(file);
			byte[] buf  = new byte[1024];
			int  numbytes;
			// Stops at a read of 0 or -1.
			while((numbytes = fileInputStream.read(buf))>0)
			{
			    byteArrayOutput.write(buf,0,numbytes);
			}
	    }
	    catch(Exception e)
	    {
		   throw e;
	    }
	    finally
	    {
		    try
		    {
			    // If the FileInputStream constructor failed, the stream is still null; the
			    // resulting exception is swallowed here.
			    fileInputStream.close();
		    } catch(Exception ex)
		    {
		    	// Ignore
		    }
	    }
	    return byteArrayOutput.toByteArray();
    }
    
    /**
     * Method to read the file contents
     * and return in bytes.
     * 
     * @param file
     * @return
     * @throws Exception
     */
    public static byte[] readFile(File file)
    throws Exception
    {
	    ByteArrayOutputStream byteArrayOutput = new ByteArrayOutputStream();
	    FileInputStream fileInputStream = null;
	    try
	    {
			fileInputStream = new FileInputStream(file);
			byte[] buf  = new byte[1024];
			int  numbytes;
			while((numbytes = fileInputStream.read(buf))>0)
			{
			    byteArrayOutput.write(buf,0,numbytes);
			}
	    }
	    catch(Exception e)
	    {
		   throw e;
	    }
	    finally
	    {
		    if(fileInputStream != null)
		    {
			    try
			    {
				    fileInputStream.close();
			    } catch(Exception ex)
			    {
			    	// Ignore
			    }
		    }
	    }
	    return byteArrayOutput.toByteArray();
    }

    /** Read the given input stream, and return its contents as a byte array. */ 
    public static byte[]  readBytes(InputStream is) throws Exception
    { 
  	    ByteArrayOutputStream byteArrayOutput = new ByteArrayOutputStream();
  	  
  	  try 	 
  	  {
  		byte[] buf  = new byte[1024]; 
  		int  numbytes; 
  		while((numbytes = is.read(buf))>0)
		{
		    byteArrayOutput.write(buf,0,numbytes);
		}
  		
  	  }
  	  catch(Exception e)
	  {
	    throw e;
	  }
      return byteArrayOutput.toByteArray();
    }

    /**
     * Method to print the objects as string.
     *
     * @param arr
     */
    public static void printArray(Object[] arr)
    {
    	for(int i=0;i<arr.length;i++)
    	{
    		System.out.println(arr[i]);
    	}
    }
    
    /**
     * Method to create the file and the parent directories if they dont exist.
     * 
     * @param fileName
     * @return File
     * @throws Exception
     */
	private static File createFile(String fileName)
    throws Exception
    {
    	if(fileName == null)
    	{
    		throw new Exception("Cant create file with null name");
    	}
		File result = null;
		File makeDirFile = null;
		String fileDirectory = null;
		// Forward slash is checked before backslash, so a mixed path uses the last '/'. mkdirs
		// failure is not checked.
		if(fileName.lastIndexOf("/") != -1)
		{
			fileDirectory = fileName.substring(0,(fileName.lastIndexOf("/") + 1));
			try
			{
				makeDirFile = new File(fileDirectory);
				makeDirFile.mkdirs();
				result = new File(fileName);
			}
			catch(Exception e)
			{
				throw e;
			}
		}
		else
		if(fileName.lastIndexOf("\\") != -1)
		{
			fileDirectory = fileName.substring(0,(fileName.lastIndexOf("\\") + 1));
			try
			{
				makeDirFile = new File(fileDirectory);
				makeDirFile.mkdirs();
				result = new File(fileName);
			}
			catch(Exception e)
			{
				throw e;
			}
		}
		else
		{
			try
			{
				result = new File(fileName);
			}
			catch(Exception e)
			{
				throw e;
			}
		}
		
    	return result;
    }

	/**
	 * Method to write the bytes to the file system.
	 * 
	 * @param fileUrl
	 * @param bytes
	 * @throws Exception
	 */
	public static void writeBytesFile(String fileUrl, byte[] bytes)
	throws Exception
	{
		File file = createFile(fileUrl);
		OutputStream fos = null;
		try
		{
			// The stream is always closed, and write errors are printed and rethrown.
			fos = new FileOutputStream(file);
	        fos.write(bytes);
	        fos.flush();
		}
		catch(Exception e)
		{
		   e.printStackTrace();
		   throw e;
		}
		finally
		{
			if(fos != null)
			{
				try
				{
					fos.close();
				} catch(Exception ex)
				{
					// Ignore
				}
			}
		}
	}

	
}
