package com.linkedin.performance.utils;

import java.io.IOException;
import java.io.Reader;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

/**
 * a simple program to extract contents from html page  strips out html
 */
public class HtmlExtractor extends HTMLEditorKit.ParserCallback 
{

    /** * The s. */
    StringBuffer s;    
    

    /**    * The is h. */
    private boolean isH = false;
    
    /** The is tr. */
    private boolean isTr = false;
    
    /** The is title. */
    private boolean isTitle = false;

    /**     * Parses the.
     *
     * @param in the in 
     * @throws IOException Signals that an I/O exception has occurred.
     */
    public void parse(Reader in) throws IOException 
    {
        // The buffer is recreated on each parse, so getText returns text from the most recent
        // document only and throws if parse was never called.
        s = new StringBuffer();
        ParserDelegator delegator = new ParserDelegator();
        // the third parameter is TRUE to ignore charset directive 
        delegator.parse(in, this, Boolean.TRUE);
    }
       
    /**    * Handle text.    *     * @param text the text    * @param pos the pos    */   
    @Override
    public void handleText(char[] text, int pos) 
    {        
        if (isH) 
        {            
            // Text is kept only for the first text chunk after a closing heading tag or after a
            // TR, A or TABLE start tag, because the flags are cleared after every chunk.
            s.append(new String(text) + "\n");        
        } 
        else if (isTr) 
        {            
        	s.append(new String(text) + "\n");        
        } 
        else if (isTitle) 
        {           
        	;
        }        
        isH = false;   
        isTr = false;   
        // This sets the title flag after every text chunk, but the title branch appends nothing,
        // so it has no effect on the output.
        isTitle = true; 
    }    
    
    
	/**
	 * Handle start tag.
	 *
	 * @param tag the tag
	 * @param attribute the attribute
	 * @param pos the pos
	 */
	@Override
    public void handleStartTag(HTML.Tag tag, MutableAttributeSet attribute, int pos) 
    {
        if (tag == HTML.Tag.TR) 
        {
            isTr = true;
        }
        if (tag == HTML.Tag.A) 
        {
            // Anchors and tables set the same flag as rows, so link text and the first text inside
            // a table are also captured.
            isTr = true;
        }
        if (tag == HTML.Tag.TABLE) 
        {
            isTr = true;
        }
    }    
	
	
	/**
	 * Handle end tag.
	 *
	 * @param tag the tag
	 * @param position the position
	 */
	@Override
    public void handleEndTag(HTML.Tag tag, int position) 
    {
        if (tag == HTML.Tag.H1 ||                
        	tag == HTML.Tag.H2 ||                
        	tag == HTML.Tag.H3 ||                
        	tag == HTML.Tag.H4 ||                
        	tag == HTML.Tag.H5 ||                
        	tag == HTML.Tag.H6)
		{
			// The flag is set on the closing heading tag, so it is the text following the heading,
			// not the heading itself, that gets captured.
			isH = true;
		} 
        else if (tag == HTML.Tag.TR) 
        {           
        	// nothing to do for the end of a row
        } 
        else if (tag == HTML.Tag.TITLE) 
        {            
            isTitle = true;            
        } 
    }

	/**
	 * Gets the text.
	 *
	 * @return the text
	 */
	public String getText() 
	{        
		return s.toString();    
	}

}
