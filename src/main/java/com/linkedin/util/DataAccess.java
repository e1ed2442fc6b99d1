package com.linkedin.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/*
* Helper class to access any type of objects from an array in either a random fashion or sequential fashion.
 */

public class DataAccess {

	//Arrays to hold data objects
	private Object[] _objs = null;
	
	//Length of the data array
	private int _length = -1;
	
	//Number of elements in the data array accessed till now
	private int _currentSequence = 0;
	/**
	 * Separate cursor for nextOnceOnly(), so calls to next() do not move its position.
	 */
	private int _currentSequence1 = 0;
	
	//The two types of access available
	public static final int RANDOM_ACCESS = 0;
	public static final int SEQUENTIAL_ACCESS = 1;
	
	//Type of access given above
	private int _accessType = -1;

	/*
	 * A synchronization string used for synchronizing on the number of accesses so far to the data elements. 
	 * This is used for circular array access in the sequential access mode.
	 */
	private static final String _syncString = "syncstring";
	/**
	 * Number of values nextOnceOnly() has handed out; once it reaches _length that method returns
	 * only null.
	 */
	private int cnt=0;
	
	/**
	 * Input to this method is an Object array and a mode of data access.
	 * The data access mode can be either DataAccess.RANDOM_ACCESS or DataAccess.SEQUENTIAL_ACCESS or 0 or 1.
	 */
	public DataAccess(Object[] objects, int dataAccessType) throws Exception	{
				
		//Ensure non-null array
		if(objects == null)	throw new Exception("Data array can not be null");
		
		//Set the array and values
		_objs = objects;
		// The caller's array is kept by reference, so later changes to it show through, but
		// _length stays fixed. An empty array is accepted here, unlike the file constructor.
		_length = objects.length;
		
		//Valid access type has to be either random or sequential
		if(dataAccessType != RANDOM_ACCESS && dataAccessType != SEQUENTIAL_ACCESS)
			throw new Exception("Unknown data access type value " + dataAccessType + 
					". Only values allowed are DataAccess.RANDOM_ACCESS or " + RANDOM_ACCESS +
					" and DataAccess.SEQUENTIAL_ACCESS or " + SEQUENTIAL_ACCESS);
		
		//Set the type of access
		_accessType = dataAccessType;
	}

	public int getDataSize() {
		
		if (_objs == null)
			return 0;
		
		return this._objs.length;
	}
	
	/**
	 * Input to this method is a string representing the file to be read and a mode of data access.
	 * The file name is looked up in the classpath.
	 * The data access mode can be either DataAccess.RANDOM_ACCESS or DataAccess.SEQUENTIAL_ACCESS or 0 or 1.
	 */
	public DataAccess(String fileName, int dataAccessType) throws Exception	{
		// Any failure in locating or reading the file is rethrown wrapped in a new Exception, with
		// the original as its cause.
		String[] objs = null;
		try	{
			//Read string lines in the file into the memory
			objs = readStringLinesFromFile(getFullPathToFile(fileName));
		}
		catch(Exception e){	throw new Exception(e);	}
		
		//Set the data array
		_objs = objs;
		
		//Validate the length of the data array
		_length = objs.length;
		// A file with no lines is already rejected by readStringLinesFromFile. This keeps the
		// array from the file constructor non-empty.
		if(_length < 1)
			throw new Exception("Data array has no elements");
		
		//Valid access type has to be either random or sequential
		if(dataAccessType != RANDOM_ACCESS && dataAccessType != SEQUENTIAL_ACCESS)
			throw new Exception("Unknown data access type value " + dataAccessType + 
					". Only values allowed are DataAccess.RANDOM_ACCESS or " + RANDOM_ACCESS +
					" and DataAccess.SEQUENTIAL_ACCESS or " + SEQUENTIAL_ACCESS);
		
		//Set the type of access
		_accessType = dataAccessType;
	}

	/*
	 * Input to this method is nothing.
	 * Returns the next available object value from the data array based on the access mode.
	 * In the case when mode is set as DataAccess.SEQUENTIAL_ACCESS the array is assumed to be circular.
	 */
	public Object next()	{
		//In SEQUENTIAL_ACCESS mode, we cycle through the array in a circular fashion
		if(_accessType == SEQUENTIAL_ACCESS)	{
			// The lock is a static String constant, so every DataAccess instance shares it and all
			// their calls run one at a time.
			synchronized (_syncString) {
				// Wraps at _length, e.g. with 3 elements the calls return indexes 0,1,2,0,1. A
				// zero-length array makes the modulo throw ArithmeticException.
				return _objs[_currentSequence++ % _length];
			}
		}
		
		// In the case of the RANDOM_ACCESS we select any index from the array
		// using a random number
		else {
			
			// A new generator is seeded on every call from the clock plus a random 10-digit
			// number. Ten digits always fit in a long, and leading zeros parse fine.
			Random rand = new Random(System.currentTimeMillis() + Long.parseLong(DataAccess.getRandomNumberAsString(10)));
			// The index is uniform in 0.._length-1. A zero length makes nextInt throw
			// IllegalArgumentException.
			int randomIndex = rand.nextInt(_length);
			return _objs[randomIndex];
		}
	}
	

	/*
	 * Input to this method is nothing.
	 * Returns the next available object value from the data array.
	 * Once 1 cycle through the data array is done at the first attempt, 
	 * the method returns null.
	 */
	public Object nextOnceOnly(){
		synchronized (_syncString) {
			// Each instance walks the array once. Call _length+1 returns null, and so does every
			// call after it.
			if(cnt >=_length)
				return null;
			cnt++;
			return _objs[_currentSequence1++ % _length];
		}
	}

	
	/*
	 * Input is an integer length.
	 * Method returns random number as string of the length provided to it.
	 */
	public static String getRandomNumberAsString(int length){
		String result = null;
		String str = new String();	// Holds the random numbers as a String
		int rand = 0;

		// Filter out the required numbers using the ASCII values.
		for (int i = 0; i < length; i++)
		{
			// Each digit picks one of three ranges at random. Any length up to 18 still parses as
			// a long.
			rand = (int)(Math.random() * 10) % 3;
			/* since rand would be between 0 and 2
			 * (0 is for digits between 49 and 56
			 * 1 is for digits between 48 and 56,
			 * 2 is for digits between 51 and 57)*/
			if (rand == 0)
			{
				str += (char)((int)((Math.random() * 8) + 49));
			}
			else if (rand == 1)
			{
				str += (char)((int)((Math.random() * 9) + 48));
			}
			else
			str += (char)((int)((Math.random() * 7) + 51));
		}
		result =  str;
		return result;
	}			

	
	/*
	 * Input is a fileName
	 * Method just returns full path to file associated to the fileName provided .
	 * NOTE : This searches the classpath to get the actual location of the file.
	 *        So if there are multiple files with the same name in different directories, it
	 *        would the get the location of the first occurance of the file.
	 */
	public static String getFullPathToFile(String fileName) throws Exception{
		// getResource returns null for a missing name. The NullPointerException from getPath is
		// then logged and rethrown.
		String fullFileName = null;
		
		//Try to find the file with the given name in the classpath
		try	{	fullFileName = new File(Thread.currentThread().getContextClassLoader().getResource(fileName).toURI()).getPath();	}
		catch(Exception e){	System.out.println("Could not find file or directory named \"" + fileName + "\" in the classpath");	throw e;}
		
		return fullFileName;
	}
	
	/*
	 * Reads all lines of the file at the given path.
	 * Throws if the file does not exist or contains no lines.
	 */
	public static String[] readStringLinesFromFile(String filePath) throws Exception{
		String[] result = null;
		List resultList = new ArrayList();
		boolean foundResult = false;
		try{
			File file = new File(filePath);
			// Checked up front so the error names the resolved path.
			if(!file.exists())	throw new Exception("File with name " + filePath + " not found");
			
			Reader reader = new FileReader(file);
			BufferedReader bufferedReader = new BufferedReader(reader);
			
			String line = null;
			while ((line = bufferedReader.readLine())!=null){
				resultList.add(line);
				foundResult = true;
			}
			
			// Blank lines still count as lines. Only a file with no lines at all fails here.
			if (!foundResult)
				throw new Exception("No Strings found in the given file "+filePath);
				
			Object[] tmpObject = resultList.toArray();
			result = new String[tmpObject.length];
			
			for( int i =0 ;i<tmpObject.length;i++)
				result[i] = (String)tmpObject[i];
		}catch(Exception e){
			throw e;
		}
		
		return result;
	}

}
