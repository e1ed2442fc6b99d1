package com.linkedin.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * This class is used to get all the kinds of summaries needed out of a FilePlotData.
 * FilePlotData is in the format first row of columns then data. Like this
 * Col1    Col2   Col3
 * 34      45     56
 * 45      4      78
 *
 */
public class FilePlotData
{
    /**
     * Stays -1 only until a constructor runs; every constructor, including the private one, sets
     * it from the parsed columns.
     */
    private int _numOfColumns = -1;
    private int _numOfRows = -1;
    private List _columnHolder = null;
    private File _file = null;
    private String _delimiter = "\t";
    private double[][] _dataMatrix = null;
    private String[][] _dataMatrixAsString = null;
    boolean _isNonNumeric = false;
    private String _description = null;
    /**
     * Holds every non-comment line read by the parsers, joined with "\n", and toString() returns
     * it. Each parse appends to it and nothing clears it, so the header line is part of this text.
     */
    private StringBuffer _data = null; 
    
    //passes the column seperator
    
    public FilePlotData(File file, String delimiter) throws Exception
    {
        _file = file;
        _delimiter = delimiter;
        // The numeric parse turns every token of every column into a double. A first line that
        // does not start with a number is the row of column names and is skipped.
        _columnHolder = getColumnsFromDataFile(_file, _delimiter, false);
        //get the size of the filePlot data. 
        _numOfColumns = _columnHolder.size();
        //now add all the lists to a matrix.

        //initialize data matrix with the right number of columns.
        _dataMatrix = new double[_numOfColumns][];
        //now put the values from the columnHolder in to the dataMatrix
        Iterator itr = _columnHolder.iterator();
        //use the values from column holder to initialize the dataMatrix.
        for(int i=0; i<_numOfColumns; i++)
        {
            double[] tempList = (double[]) itr.next();
            _dataMatrix[i] = new double[tempList.length];
            for(int j=0;j<tempList.length;j++)
            {
                _dataMatrix[i][j] = tempList[j];
            }
        }
        //now get the number of rows.
        _numOfRows = _dataMatrix[0].length;
    }
    
    //constructor which accepts a seperator and to tell whether the input is double or String.
    
    public FilePlotData(File file, String delimiter, boolean isNonNumeric) throws Exception
    {
        _file = file;
        _delimiter = delimiter;
        _isNonNumeric = isNonNumeric;

        //depending on whether the data is numeric or non-numeric go to different methods.
        _columnHolder = getColumnsFromDataFile(_file, _delimiter, isNonNumeric);
        //now all the columns of the FilePlotData is there, put it in the matrix.
        
        //get the size of the filePlot data.
        _numOfColumns = _columnHolder.size();

        //now add all the lists in the _columnHolder to a matrix.
        if(!isNonNumeric)
        {    
            //initialize data matrix with the right number of columns.
            _dataMatrix = new double[_numOfColumns][];
            //now put the values from the columnHolder in to the _dataMatrix
            Iterator itr = _columnHolder.iterator();
            //use the values from column holder to initialize the dataMatrix.
            for(int i=0; i<_numOfColumns; i++)
            {
                double[] tempList = (double[]) itr.next();
                _dataMatrix[i] = new double[tempList.length];
                for(int j=0;j<tempList.length;j++)
                {
                    _dataMatrix[i][j] = tempList[j];
                }
            }
            //now get the number of rows.
            _numOfRows = _dataMatrix[0].length;
        }
        //this is the non-numeric case.
        else
        {
            _dataMatrixAsString = new String[_numOfColumns][];
            Iterator itr = _columnHolder.iterator();
            //use the values from column holder to initialize the dataMatrix
            for(int i=0; i<_numOfColumns; i++)
            {
                String[] tempList = (String[]) itr.next();
                _dataMatrixAsString[i] = new String[tempList.length];
                for(int j=0;j<tempList.length;j++)
                {
                    _dataMatrixAsString[i][j] = tempList[j];
                }
            }
            //now get the number of rows.
            _numOfRows = _dataMatrixAsString[0].length;
        }
    }
    
    /**
     * The text is parsed in memory, and _file stays null.
     */
    public FilePlotData(String data, String delimiter, boolean isNonNumeric) throws Exception
    {
        //goal here is to get the data and puuit it in a two dimentional matrix.
        _delimiter = delimiter;

        //put all the column data in _columnHolder
        _columnHolder = getColumnsFromDataFile(data, _delimiter, isNonNumeric);
        //now all the columns of the FilePlotData is there, put it in the matrix.
        
        //get the size of the filePlot data.
        _numOfColumns = _columnHolder.size();
        //now add all the lists in the _columnHolder to a matrix.
        _isNonNumeric = isNonNumeric;
        if(!isNonNumeric)
        {    
            //initialize data matrix with the right number of columns.
            _dataMatrix = new double[_numOfColumns][];
            //now put the values from the columnHolder in to the _dataMatrix
            Iterator itr = _columnHolder.iterator();
            //use the values from column holder to initialize the dataMatrix.
            for(int i=0; i<_numOfColumns; i++)
            {
                double[] tempList = (double[]) itr.next();
                _dataMatrix[i] = new double[tempList.length];
                for(int j=0;j<tempList.length;j++)
                {
                    _dataMatrix[i][j] = tempList[j];
                }
            }
            //now get the number of rows.
            _numOfRows = _dataMatrix[0].length;
        }
        //this is the non-numeric case.
        else
        {
            _dataMatrixAsString = new String[_numOfColumns][];
            Iterator itr = _columnHolder.iterator();
            //use th values from column holder to initialize the dataMatrix
            for(int i=0; i<_numOfColumns; i++)
            {
                String[] tempList = (String[]) itr.next();
                _dataMatrixAsString[i] = new String[tempList.length];
                for(int j=0;j<tempList.length;j++)
                {
                    _dataMatrixAsString[i][j] = tempList[j];
                }
            }
            //now get the number of rows.
            _numOfRows = _dataMatrixAsString[0].length;
        }
    }
    
    //constructor which doesn't take any delimiter or file name.
    public FilePlotData(String data, boolean isNonNumeric) throws Exception
    {
        //goal here is to get the data and put it in a two dimentional matrix.
        _delimiter = "\t";
        //put all the column data in _columnHolder
        _columnHolder = getColumnsFromDataFile(data, _delimiter, isNonNumeric);
        _isNonNumeric = isNonNumeric;
        //now all the columns of the FilePlotData is there, put it in the matrix.
        
        //get the size of the filePlot data.
        _numOfColumns = _columnHolder.size();
        //now add all the lists in the _columnHolder to a matrix.
        if(!isNonNumeric)
        {    
            //initialize data matrix t the right number of columns.
            _dataMatrix = new double[_numOfColumns][];
            //now put the values from the columnHolder in to the _dataMatrix
            Iterator itr = _columnHolder.iterator();
            //use the values from column holder to initialize the dataMatrix.
            for(int i=0; i<_numOfColumns; i++)
            {
                double[] tempList = (double[]) itr.next();
                _dataMatrix[i] = new double[tempList.length];
                for(int j=0;j<tempList.length;j++)
                {
                    _dataMatrix[i][j] = tempList[j];
                }
            }
            //now get the number of rows.
            _numOfRows = _dataMatrix[0].length;
        }
        //this is the non-numeric case.
        else
        {
            _dataMatrixAsString = new String[_numOfColumns][];
            Iterator itr = _columnHolder.iterator();
            //use the values from column holder to initialize the dataMatrix
            for(int i=0; i<_numOfColumns; i++)
            {
                String[] tempList = (String[]) itr.next();
                _dataMatrixAsString[i] = new String[tempList.length];
                for(int j=0;j<tempList.length;j++)
                {
                    _dataMatrixAsString[i][j] = tempList[j];
                }
            }
            //now get the number of rows.
            if(_numOfColumns == 0) {
            	_numOfRows = 0;
            }
            else {
            	_numOfRows = _dataMatrixAsString[0].length;
            }
        }
    }
    
    //constructor for File
    public FilePlotData(File file) throws Exception
    {
		_file = file;
		_delimiter = "\t";
		// Same as the (File, String) constructor with a tab delimiter. Numeric parsing applies to
		// every line after the row of column names, if there is one.
		_columnHolder = getColumnsFromDataFile(_file, _delimiter, false);
		//get the size of the filePlot data.
		_numOfColumns = _columnHolder.size();
		//now add all the lists to a matrix.

		//initialize data matrix with the right number of columns.
		_dataMatrix = new double[_numOfColumns][];
		//now put the values from the columnHolder in to the dataMatrix
		Iterator itr = _columnHolder.iterator();
		//use the values from column holder to initialize the dataMatrix.
		for(int i=0; i<_numOfColumns; i++)
		{
			double[] tempList = (double[]) itr.next();
			_dataMatrix[i] = new double[tempList.length];
			for(int j=0;j<tempList.length;j++)
			{
				_dataMatrix[i][j] = tempList[j];
			}
		}
		//now get the number of rows.
		_numOfRows = _dataMatrix[0].length;
	}
    
    //constructor which accepts file object as an argument.
    public FilePlotData(File file, boolean isNonNumeric) throws Exception
	{
		_file = file;
		_delimiter = "\t";
		_columnHolder = getColumnsFromDataFile(_file, _delimiter, isNonNumeric);
		_isNonNumeric = isNonNumeric;
		//get the size of the filePlot data.
		_numOfColumns = _columnHolder.size();
		if(!isNonNumeric)
		{
		    //now add all the lists to a matrix.

		    //initialize data matrix with the right number of columns.
		    _dataMatrix = new double[_numOfColumns][];
		    //now put the values from the columnHolder in to the dataMatrix
		    Iterator itr = _columnHolder.iterator();
		    //use the values from column holder to initialize the dataMatrix.
		    for(int i=0; i<_numOfColumns; i++)
		    {
		        double[] tempList = (double[]) itr.next();
		        _dataMatrix[i] = new double[tempList.length];
		        for(int j=0;j<tempList.length;j++)
		        {
		            _dataMatrix[i][j] = tempList[j];
		        }
		    }
		    //now get the number of rows.
		    _numOfRows = _dataMatrix[0].length;
		}
		//this is the non-numeric case.
		else
		{
		    _dataMatrixAsString = new String[_numOfColumns][];
		    Iterator itr = _columnHolder.iterator();
		    for(int i=0; i<_numOfColumns; i++)
		    {
		        String[] tempList = (String[]) itr.next();
		        _dataMatrixAsString[i] = new String[tempList.length];
		        for(int j=0;j<tempList.length;j++)
		        {
		            _dataMatrixAsString[i][j] = tempList[j];
		        }
		    }
		    //now get the number of rows.
		    _numOfRows = _dataMatrixAsString[0].length;
		}

	}
    
    /**
     * Used only by the add methods. They fill _columnHolder and _dataMatrix themselves, so the
     * holder must start as an empty list.
     */
    private FilePlotData()
    {
        _numOfColumns = 0;
        _numOfRows = 0;
        _dataMatrix = null;
        _columnHolder = new ArrayList();
    }
    
    /**
     * returns all the columns of the DataFile. Each array within the return list
     * holds all the elements of a column. Column data is returned as double arrays,
     * or as String arrays if the data is non-numeric.
     * @param file => the File we need to process
     * @return => List containing arrays where each of that array is data belonging to 
     * a column.
     */
    private List getColumnsFromDataFile(File file, String delimiter
             , boolean isNonNumeric) throws Exception
    {
        /*
         * I need to get the data and put it in to a two dimentional array. for that I 
         * will have to know the number of rows and columns before hand. Right now just get the 
         * data in to a list of lists.
         */
        
        List result = null;
      
        try
        { 
        	
            // Only the file is opened here. Parse errors below are caught and printed, and the
            // method then returns whatever result holds.
            Reader reader = new FileReader(file);
            BufferedReader bufferedReader = new BufferedReader(reader);
            String line = null;

            boolean foundResult = false;

            StringTokenizer st = null;
            List[] resultHolder = null;
            int numOfTokens = -1;
            int numOfRows = 0;
            boolean foundColumn = false;

            while ( (line = bufferedReader.readLine()) != null )
            {
               if(!line.startsWith("#"))
               {
                   if(_data == null)
                   {
                       _data = new StringBuffer();
                       _data.append(line);
                   }
                   else
                   {
                       _data.append("\n"+line);
                   }
                   
                   if(foundColumn)
                   {
                       // StringTokenizer treats a run of delimiters as one separator and drops
                       // empty fields. With a tab delimiter, "1\t\t3" gives two tokens, so values
                       // shift left into earlier columns. A line with more tokens than the first
                       // line indexes past resultHolder. The exception is caught below and null is
                       // returned.
                       st = new StringTokenizer(line,delimiter);
        
                       //put all the values in line in to resultHolder
                       int cnt = 0;
                       while(st.hasMoreTokens())
                       {
                           resultHolder[cnt].add(st.nextToken());
                           cnt++;
                       }
        
                       // Counted but never read. The real row count per column is the size of its
                       // list, and short lines leave some columns shorter than others.
                       numOfRows++;
                   }
                  
                   else
                   {
                       st = new StringTokenizer(line,delimiter);
                       numOfTokens = st.countTokens();
                       // With numeric data, a first line that does not start with a number is the
                       // row of column names: it is skipped and the next line starts the columns.
                       if(!isNonNumeric && numOfTokens > 0 && !isNumber(new StringTokenizer(line,delimiter).nextToken()))
                       {
                           continue;
                       }
        
                       //initialize the list of list structure.
                       resultHolder = new List[numOfTokens];
                       for(int i=0;i<resultHolder.length;i++)
                       {
                           resultHolder[i] = new ArrayList();
                       }
        
                       //put all the values in line in to resultHolder
                       int cnt = 0;
                       while(st.hasMoreTokens())
                       {
                           resultHolder[cnt].add(st.nextToken());
                           cnt++;
                       }
        
                       foundColumn = true;
        
                       // foundResult depends only on the first non-comment line after the row of
                       // column names. A blank first line gives a null result, even if data follows it.
                       if(numOfTokens > 0)
                       {
                           foundResult = true;
                           numOfRows++;
                       }
                   }
            
               }
            }
            
            if(foundResult)
            {
                result = new ArrayList();
                //now I have to build the return result.
                if(isNonNumeric)
                {
                    for(int i=0; i<numOfTokens;i++)
                    {
                        result.add(convertListToArray(resultHolder[i]));
                    }
                }
                else
                {
                    for(int i=0; i<numOfTokens;i++)
                    {
                        // Any token that does not parse as a double throws NumberFormatException.
                        // The catch below turns that into a printed trace and a null return.
                        result.add(convertListToDoubleArray(resultHolder[i]));
                    }
                }
            }
            
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return(result);
    }
    
    public void setDescritpion(String desc)
    {
        _description = desc;
    }
    
    public String getDescritpion()
    {
        return _description;
    }
    
    /**
     * Same parsing rules as the File version, but on failure or no tokens this returns an empty
     * list rather than null. Callers then see zero columns.
     */
    private List getColumnsFromDataFile(String data, String delimiter
            , boolean isNonNumeric) throws Exception
    {
       /*
        * I need to get the data and put it in to a two dimentional array. for that I 
        * will have to know the number of rows and columns before hand. Right now just get the 
        * data in to a list of lists.
        */
       List result = new ArrayList();
       
       try
       { 
           Reader reader = new StringReader(data);
           BufferedReader bufferedReader = new BufferedReader(reader);
           String line = null;

           boolean foundResult = false;

           StringTokenizer st = null;
           List[] resultHolder = null;
           int numOfTokens = -1;
           int numOfRows = 0;
           boolean foundColumn = false;

           while ( (line = bufferedReader.readLine()) != null )
           {
              if(!line.startsWith("#"))
              {
                  // Shares _data with the File parser, so this also appends to any text stored
                  // earlier.
                  if(_data == null)
                  {
                      _data = new StringBuffer();
                      _data.append(line);
                  }
                  else
                  {
                      _data.append("\n"+line);
                  }
                  if(foundColumn)
                  {
                      st = new StringTokenizer(line,delimiter);
       
                      //put all the values in line in to resultHolder
                      int cnt = 0;
                      while(st.hasMoreTokens())
                      {
                          resultHolder[cnt].add(st.nextToken());
                          cnt++;
                      }
       
                      numOfRows++;
                  }
                 
                  else
                  {
                      st = new StringTokenizer(line,delimiter);
                      numOfTokens = st.countTokens();
                      if(!isNonNumeric && numOfTokens > 0 && !isNumber(new StringTokenizer(line,delimiter).nextToken()))
                      {
                          continue;
                      }
       
                      //initialize the list of list structure.
                      resultHolder = new List[numOfTokens];
                      for(int i=0;i<resultHolder.length;i++)
                      {
                          resultHolder[i] = new ArrayList();
                      }
       
                      //put all the values in line in to resultHolder
                      int cnt = 0;
                      while(st.hasMoreTokens())
                      {
                          resultHolder[cnt].add(st.nextToken());
                          cnt++;
                      }
       
                      foundColumn = true;
       
                      if(numOfTokens > 0)
                      {
                          foundResult = true;
                          numOfRows++;
                      }
                  }
           
              }
           }
           
           if(foundResult)
           {
               result = new ArrayList();
               //now I have to build the return result.
               //if its non-numeric convert it to String array
               if(isNonNumeric)
               {
                   for(int i=0; i<numOfTokens;i++)
                   {
                       result.add(convertListToArray(resultHolder[i]));
                   }
               }
               else
               {
                   for(int i=0; i<numOfTokens;i++)
                   {
                       result.add(convertListToDoubleArray(resultHolder[i]));
                   }
               }
           }
           
       }
       catch(Exception e)
       {
           e.printStackTrace();
       }

       return(result);
   }
    
    /**
     * Every element must be a String that Double.parseDouble accepts. The method rethrows rather
     * than returning a partial array.
     */
    private static double[] convertListToDoubleArray(List list) throws Exception
    {
        double[] result = null;
        try
        {
            int size = list.size();
            result = new double[size];
            Iterator itr = list.iterator();
            int cnt = 0;
            while(itr.hasNext())
            {
                result[cnt] = Double.parseDouble((String) itr.next());
                cnt++;
            }
        }
        catch(Exception e)
        {
            throw(e);
        }
        return(result);
    }
    
    private static boolean isNumber(String token)
    {
        try
        {
            Double.parseDouble(token);
            return true;
        }
        catch(NumberFormatException e)
        {
            return false;
        }
    }
    
    private static String[] convertListToArray(List list) throws Exception
    {
        String[] result = null;
        try
        {
            int size = list.size();
            result = new String[size];
            Iterator itr = list.iterator();
            int cnt = 0;
            while(itr.hasNext())
            {
                result[cnt] = (String) itr.next();
                cnt++;
            }
        }
        catch(Exception e)
        {
            throw(e);
        }
        return(result);
    }
    
  //It serves for filtering the data, and returns the indexes of the matching rows.
    public List getFilter(String filter, boolean matches, int cloumn) throws Exception{
    	String[] vals = getNonNumericNthColumn(cloumn);
    	List result = new ArrayList();
    	for (int i=0;i<vals.length;i++){
    		if (matches){
    			// A null cell would throw here. The parser never stores null, so cells are at most
    			// empty strings.
    			if (vals[i].equals(filter)){
    				result.add(new Integer(i));
    			}
    		}else{
    			if (!vals[i].equals(filter)){
    				result.add(new Integer(i));
    			}
    		}
    		
    	}
    	
    	return result;
    }
    
    /**
     * Builds a new non-numeric FilePlotData from the rows that match, or do not match, filter in
     * the given 1-based column. The first kept row becomes the new header row. Returns null when
     * no row is kept.
     */
    public FilePlotData getFilteredPlotData(String filter, boolean matches, int cloumn) throws Exception{
    	String[] vals = getNonNumericNthColumn(cloumn);
    	StringBuffer sb = new StringBuffer("");
    	for (int i=0;i<vals.length;i++){
    		if (matches){
    			if (vals[i].equals(filter)){
    				// vals is 0-based, while getNonNumericNthRow is 1-based, hence i+1.
    				String[] tmpRow = getNonNumericNthRow(i+1);
    				sb.append(getMergedString(tmpRow)+"\n");
    			}
    		}else{
    			if (!vals[i].equals(filter)){
    				String[] tmpRow = getNonNumericNthRow(i+1);
    				sb.append(getMergedString(tmpRow)+"\n");
    			}
    		}
    		
    	}
    	
    	// trim() drops the final "\n". It would also drop leading or trailing whitespace in the
    	// first or last cell.
    	String tmpStr = sb.toString().trim();
    	if (tmpStr !=null && !"".equals(tmpStr)){
    		// The rebuilt data is parsed with _delimiter, the same delimiter the rows are joined
    		// with.
    		FilePlotData fpd = new FilePlotData(tmpStr,_delimiter,true);
    		return fpd;
    	}
    	
    	return null;
    }
    
    
    /**
     * Joins with _delimiter between cells and none after the last cell. {"a","b","c"} with a tab
     * gives "a\tb\tc".
     */
    private String getMergedString(String[] strs){
    	StringBuffer sb = new StringBuffer("");
    	for (int i=0;i<strs.length;i++){
    		if (i == strs.length-1){
    			sb.append(strs[i]);
    		}else{
    			sb.append(strs[i]+_delimiter);
    		}
    	}
    	
    	return sb.toString();
    }
    
    /**
     * The columns of the data file which contains the values are numbered from
     * 1 to number of columns.
     * @param number
     * @return double list of the asked column data
     */
    
    public double[] getNthColumn(int number) throws Exception
    {
        double[] result = null;
        try
        {
            // number is 1-based, so column 1 is _dataMatrix[0]. An out-of-range number is caught,
            // printed, and gives null. On non-numeric data _dataMatrix is null and the result is
            // also null.
            result = _dataMatrix[number-1];
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return(result);
    }
    
    public String[] getNonNumericNthColumn(int number) throws Exception
    {
        String[] result = null;
        try
        {
            // 1-based, like getNthColumn. Returns null on numeric data or an out-of-range number.
            result = _dataMatrixAsString[number-1];
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return(result);
    }
    
    public double[] getNonNumericNthColumnAsNumber(int number) throws Exception
    {
        double[] result = null;
        try
        {
            // A cell that does not parse stops the loop. The array is still returned, with zeros
            // from that cell on.
            String[] tmp = _dataMatrixAsString[number-1];
            result = new double[tmp.length];
            for(int i=0; i<result.length; i++)
                result[i] = Double.parseDouble(tmp[i]);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return(result);
    }
    
    /**
     * returns the row numbered 'number' about rows. Here the first row is numbered as 1.
     * @param number te row number.
     */
    public double[] getNthRow(int number) throws Exception
    {
        double[] result = null;

        try
        {
            // Allocated before the loop. If a column is shorter than the asked row, the exception
            // is caught and a partly filled array comes back, not null.
            result = new double[_numOfColumns];
            for(int i=0; i<result.length; i++)
                result[i] = _dataMatrix[i][number-1];
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }        

        return(result);
    }
    
    public String[] getNonNumericNthRow(int number) throws Exception
    {
        String[] result = null;

        try
        {
            // As in getNthRow, a failure part way returns the array with nulls after the failing
            // column.
            result = new String[_numOfColumns];
            for(int i=0; i<result.length; i++)
                result[i] = _dataMatrixAsString[i][number-1];
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }        

        return(result);
    }
    
    public double[] getNonNumericNthRowAsNumber(int number) throws Exception
    {
        double[] result = null;

        try
        {
            result = new double[_numOfColumns];
            for(int i=0; i<result.length; i++)
                result[i] = Double.parseDouble(_dataMatrixAsString[i][number-1]);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }        

        return(result);
    }
    
    public void printNthColumn(int number) throws Exception
    {
        double[] temp = getNthColumn(number);
        // getNthColumn returns null on a bad number or on non-numeric data, and this loop then
        // throws NullPointerException.
        for(int i=0; i<temp.length; i++)
            System.out.println(temp[i]);
    }
    
    public void printNthRow(int number) throws Exception
    {
        double[] temp = getNthRow(number);
        // A trailing delimiter follows the last value, unlike getMergedString.
        for(int i=0; i<temp.length; i++)
            System.out.print(temp[i]+_delimiter);
        System.out.println("");
    }
    
    public int getNumberOfRows()
    {
        return(_numOfRows);
    }
    
    /**
     * It adds data from different FilePlotData. All the columns of both FilePlotData should be
     * present and numeric. This particular method doesnot add the values of the columns listed
     * in the input. It will move it as it is to the output.
     * @param fp => The other FilePlotData.
     * @param notToBeAdded => array of ints specifying the number of the columns whose values 
     * should not be added.
     */
    public FilePlotData add(FilePlotData fp, int[] notToBeAdded) throws Exception
    {
        FilePlotData result = null;
        
        //number of columns of the two FilePlotData should be equal for addition to be
        //valid.
        if(_numOfColumns != fp._numOfColumns)
            throw new Exception("Cant add two FilePlotData if their number of columns are different");
        //create a list which has the columns which are not to be added.
        List colList = new ArrayList();
        // Column numbers in notToBeAdded are 1-based. Only the upper bound is checked. Zero or a
        // negative number simply matches no column.
        for(int i=0; i<notToBeAdded.length;i++)
        {
            //check if each of the column number sent are proper
            colList.add(""+notToBeAdded[i]);
            if(notToBeAdded[i] > _numOfColumns)
                throw new Exception("No such column "+notToBeAdded[i]+" present in FilePlotData object");
        }
        //now create the new FilePlotData.
        result = new FilePlotData();
        //set the number of columns in the FilePlotData
        result._numOfColumns = _numOfColumns;
        //now add all the values by columns.
        int numRows = -1;
        int maxDataHolder = -1;
        //decide the number of rows which needs to be added.
        if(_numOfRows >= fp._numOfRows)
        {
            numRows = _numOfRows;
            // Marks which input has more rows. Copied columns are taken from that input, and a tie
            // picks this object.
            maxDataHolder = 1;
        }
        else
        {
            numRows = fp._numOfRows;
            maxDataHolder = 2;
        }
        
        for(int i=0; i<_numOfColumns;i++)
        {
            //columns in the list are copied from the larger FilePlotData, not added.
            if(colList.contains(""+(i+1)))
            {
                if(maxDataHolder == 1)
                    result._columnHolder.add(getNthColumn(i+1));
                else
                    result._columnHolder.add(fp.getNthColumn(i+1));
            }
            else
                result._columnHolder.add(addDoubleArrays(getNthColumn(i+1), fp.getNthColumn(i+1)));
        }
       //now set the number of rows.
        result._numOfRows = numRows;
        //now put it in a data Matrix.
          //initialize data matrix with the right number of columns.
        result._dataMatrix = new double[result._numOfColumns][];
        //now put the values from the columnHolder in to the dataMatrix
        Iterator itr = result._columnHolder.iterator();
        //use the values from column holder to initialize the dataMatrix.
        for(int i=0; i<result._numOfColumns; i++)
        {
            double[] tempList = (double[]) itr.next();
            result._dataMatrix[i] = new double[tempList.length];
            for(int j=0;j<tempList.length;j++)
            {
                result._dataMatrix[i][j] = tempList[j];
            }
        }
              
        return(result);
    }
    
    /**
     * Combines two numeric tables column by 0-based index i. Column 0 is copied from the input
     * with more rows. Columns 1 to 3 are summed, and column 4 is averaged weighted by column 2.
     * From index 6, columns where (i-6)%4 is 0 or 2 are averaged weighted by the next column. All
     * others are summed, index 5 among them, since (5-6)%4 is -1 in Java. With a null fp, this
     * object itself is returned, not a copy.
     */
    public FilePlotData addForLoadPlatform(FilePlotData fp) throws Exception
    {
        //if fp is null just send the original FilePlotData.
        if(fp == null)
            return(this);
        
        FilePlotData result = null;
        
        //number of columns of the two FilePlotData should be equal for addition to be
        //valid.
        if(_numOfColumns != fp._numOfColumns)
            throw new Exception("Cant add two FilePlotData if their number of columns are different");
        
        //now create the new FilePlotData.
        List colList = new ArrayList();
        result = new FilePlotData();
        //set the number of columns in the FilePlotData
        result._numOfColumns = _numOfColumns;
        //now add all the values by columns.
        int numRows = -1;
        int maxDataHolder = -1;
        //decide the number of rows which needs to be added.
        if(_numOfRows >= fp._numOfRows)
        {
            numRows = _numOfRows;
            maxDataHolder = 1;
        }
        else
        {
            numRows = fp._numOfRows;
            maxDataHolder = 2;
        }
        
        for(int i=0; i<_numOfColumns;i++)
        {
        	//the first column is copied from the larger FilePlotData, not added.
        	if(i==0)
        	{	
                if(maxDataHolder == 1)
                    result._columnHolder.add(getNthColumn(i+1));
                else
                    result._columnHolder.add(fp.getNthColumn(i+1));
        	}
        	else if( (i == 1) || (i == 2) || (i == 3))
            {
                result._columnHolder.add(addDoubleArrays(getNthColumn(i+1), fp.getNthColumn(i+1)));
            }
        	else if(i == 4)
        	{
        		//average weighted by the values two columns before.
        		result._columnHolder.add(addAndAvgDoubleArraysForLoadPlatform(getNthColumn(i+1), fp.getNthColumn(i+1), getNthColumn((i+1)-2), fp.getNthColumn((i+1)-2)));
        	}
        	else if((i-6)%4 == 0)
        	{
        		//average weighted by the values of the next column.
        		result._columnHolder.add(addAndAvgDoubleArraysForLoadPlatform(getNthColumn(i+1), fp.getNthColumn(i+1), getNthColumn((i+1)+1), fp.getNthColumn((i+1)+1)));
        	}
        	else if((i-6)%4 == 2)
        	{
        		//average weighted by the values of the next column.
        		result._columnHolder.add(addAndAvgDoubleArraysForLoadPlatform(getNthColumn(i+1), fp.getNthColumn(i+1), getNthColumn((i+1)+1), fp.getNthColumn((i+1)+1)));
        	}
            else
                result._columnHolder.add(addDoubleArrays(getNthColumn(i+1), fp.getNthColumn(i+1)));
        }
       //now set the number of rows.
        result._numOfRows = numRows;
        //now put it in a data Matrix.
          //initialize data matrix with the right number of columns.
        result._dataMatrix = new double[result._numOfColumns][];
        //now put the values from the columnHolder in to the dataMatrix
        Iterator itr = result._columnHolder.iterator();
        //use the values from column holder to initialize the dataMatrix.
        for(int i=0; i<result._numOfColumns; i++)
        {
            double[] tempList = (double[]) itr.next();
            result._dataMatrix[i] = new double[tempList.length];
            for(int j=0;j<tempList.length;j++)
            {
                result._dataMatrix[i][j] = tempList[j];
            }
        }
              
        return(result);
    }
    
    /**
     * Every column becomes the element-wise mean over the common length. Values past that length
     * are copied unchanged, not halved. With a null fp, this object itself is returned.
     */
    public FilePlotData addSimpleAverage(FilePlotData fp) throws Exception
    {
        //if fp is null just send the original FilePlotData.
        if(fp == null)
            return(this);
        
        FilePlotData result = null;
        
        //number of columns of the two FilePlotData should be equal for addition to be
        //valid.
        if(_numOfColumns != fp._numOfColumns)
            throw new Exception("Cant add two FilePlotData if their number of columns are different");
        
        //now create the new FilePlotData.
        List colList = new ArrayList();
        result = new FilePlotData();
        //set the number of columns in the FilePlotData
        result._numOfColumns = _numOfColumns;
        //now add all the values by columns.
        int numRows = -1;
        int maxDataHolder = -1;
        //decide the number of rows which needs to be added.
        if(_numOfRows >= fp._numOfRows)
        {
            numRows = _numOfRows;
            maxDataHolder = 1;
        }
        else
        {
            numRows = fp._numOfRows;
            maxDataHolder = 2;
        }
        
        for(int i=0; i<_numOfColumns;i++)
        {
            result._columnHolder.add(addAndAverageDoubleArrays(getNthColumn(i+1), fp.getNthColumn(i+1)));
        }
       //now set the number of rows.
        result._numOfRows = numRows;
        //now put it in a data Matrix.
          //initialize data matrix with the right number of columns.
        result._dataMatrix = new double[result._numOfColumns][];
        //now put the values from the columnHolder in to the dataMatrix
        Iterator itr = result._columnHolder.iterator();
        //use the values from column holder to initialize the dataMatrix.
        for(int i=0; i<result._numOfColumns; i++)
        {
            double[] tempList = (double[]) itr.next();
            result._dataMatrix[i] = new double[tempList.length];
            for(int j=0;j<tempList.length;j++)
            {
                result._dataMatrix[i][j] = tempList[j];
            }
        }
              
        return(result);
    }
    //method to add two double Arrays.
    private static double[] addDoubleArrays(double[] first, double[] second)
    {
        int maxLength = -1;
        int minLength = -1;
        int biggerArray = -1;
        //decide if which of the two arrays is bigger or smaller.
        if(first.length >= second.length)
        {
            maxLength = first.length;
            minLength = second.length;
            biggerArray = 1;
        }
        else
        {
            maxLength = second.length;
            minLength = first.length;
            biggerArray = 2;
        }
        
        // On equal lengths, biggerArray is 1 and no tail is copied.
        double[] result = new double[maxLength];
        if(biggerArray == 1)
        {
            for(int i=0;i<minLength;i++)
            {
                result[i] = first[i] + second[i];
            }
            for(int i=minLength;i<maxLength;i++)
            {
                result[i] = first[i];
            }
        }
        else
        {
            for(int i=0;i<minLength;i++)
            {
                result[i] = first[i] + second[i];
            }
            for(int i=minLength;i<maxLength;i++)
            {
                result[i] = second[i];
            }
        }
        
        return(result);
    }
    
    /**
     * {2,4,6} and {4,8} give {3,6,6}. The unmatched tail keeps the values of the longer array.
     */
    private static double[] addAndAverageDoubleArrays(double[] first, double[] second)
    {
        int maxLength = -1;
        int minLength = -1;
        int biggerArray = -1;
        //decide if which of the two arrays is bigger or smaller.
        if(first.length >= second.length)
        {
            maxLength = first.length;
            minLength = second.length;
            biggerArray = 1;
        }
        else
        {
            maxLength = second.length;
            minLength = first.length;
            biggerArray = 2;
        }
        
        double[] result = new double[maxLength];
        if(biggerArray == 1)
        {
            for(int i=0;i<minLength;i++)
            {
                result[i] = (first[i] + second[i])/2;
            }
            for(int i=minLength;i<maxLength;i++)
            {
                result[i] = first[i];
            }
        }
        else
        {
            for(int i=0;i<minLength;i++)
            {
                result[i] = (first[i] + second[i])/2;
            }
            for(int i=minLength;i<maxLength;i++)
            {
                result[i] = second[i];
            }
        }
        
        return(result);
    }
    
    /**
     * Weighted mean of first and second, using firstTot and secondTot as weights at each index.
     * The weight arrays must be at least minLength long. A tail beyond minLength is copied from
     * the longer value array without weighting.
     */
    private static double[] addAndAvgDoubleArraysForLoadPlatform(double[] first, double[] second, double[] firstTot, double[] secondTot)
    {
        int maxLength = -1;
        int minLength = -1;
        int biggerArray = -1;
        //decide if which of the two arrays is bigger or smaller.
        if(first.length >= second.length)
        {
            maxLength = first.length;
            minLength = second.length;
            biggerArray = 1;
        }
        else
        {
            maxLength = second.length;
            minLength = first.length;
            biggerArray = 2;
        }
        double tmp;
        double[] result = new double[maxLength];
        if(biggerArray == 1)
        {
            for(int i=0;i<minLength;i++)
            {
            	tmp = firstTot[i] + secondTot[i];
            	// A zero total weight would divide by zero. That element is set to 0.0 instead,
            	// even when the values are non-zero.
            	if(tmp ==  0.0)
            		result[i] = 0.0;
            	else
            		result[i] = (first[i]*firstTot[i] + secondTot[i]*second[i])/(firstTot[i] + secondTot[i]);
            }
            for(int i=minLength;i<maxLength;i++)
            {
                result[i] = first[i];
            }
        }
        else
        {
            for(int i=0;i<minLength;i++)
            {
            	tmp = firstTot[i] + secondTot[i];
            	if(tmp ==  0.0)
            		result[i] = 0.0;
            	else
            		result[i] = (first[i]*firstTot[i] + secondTot[i]*second[i])/(firstTot[i] + secondTot[i]);
            }
            for(int i=minLength;i<maxLength;i++)
            {
                result[i] = second[i];
            }
        }
        
        return(result);
    }
    
    public int getNumberOfColumns()
    {
        return(_numOfColumns);
    }
    
    /**
     * Prints row by row, from the string or the numeric matrix depending on _isNonNumeric. A
     * trailing delimiter follows each cell. A column shorter than _numOfRows throws
     * ArrayIndexOutOfBoundsException.
     */
    public void printFileData()
    {
        int cnt = 0;
        for(int j=0;j<_numOfRows;j++)
        {
            if(_isNonNumeric)
            {
                for(int i=0; i<_numOfColumns;i++)
                {
                    System.out.print(_dataMatrixAsString[i][j]+_delimiter);
                }
            }
            else
            {
                for(int i=0; i<_numOfColumns;i++)
                {
                    System.out.print(_dataMatrix[i][j]+_delimiter);
                }
            }
            System.out.println("");
        }
    }
    
    /**
     * It will return the full data string. 
     */
    @Override
    public String toString()
    {
        // Tables built by add, addForLoadPlatform or addSimpleAverage never set _data, so they
        // print as null here.
        if(_data == null)
            return null;
        
        return(_data.toString());
    }
}
