/*
 * Wraps an iText Document that writes a PDF to a file. Each constructor opens the output stream,
 * binds a PdfWriter and adds a creation date and a centred footer. It then opens the document, so
 * the later add methods can put content in straight away. closeDocument must be called last to
 * finish the file.
 */
package com.linkedin.util;

import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.HeaderFooter;
import com.lowagie.text.Image;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class PdfDoc{
	private Document _document;
	
	private PdfWriter _writer = null;
	
	public PdfDoc(String fileName)throws Exception{
		
		_document = new Document();
		
		File file = new File(fileName);
		
		OutputStream oStream = new FileOutputStream(file);
		
		// The writer must be bound and the metadata added before open(); iText accepts metadata
		// only while the document is still unopened.
		_writer = PdfWriter.getInstance(_document, oStream);
		
		_document.addCreationDate();
		
		// A HeaderFooter built from two phrases puts the page number between them, so each page
		// reads "Page N.".
		HeaderFooter footer = new HeaderFooter(new Phrase("Page ", 
				FontFactory.getFont("Helvetica",8,Font.ITALIC)), new Phrase("."));
		footer.setAlignment(HeaderFooter.ALIGN_CENTER);
		footer.setBorder(Rectangle.NO_BORDER);
		
		_document.setFooter(footer);
		
		_document.open();
	}
	
	/**
	 * Does the same as the String constructor but takes the File directly.
	 */
	public PdfDoc(File outputFile)throws Exception{
		_document = new Document();
		
		OutputStream oStream = new FileOutputStream(outputFile);
		
		_writer = PdfWriter.getInstance(_document, oStream);
		
		_document.addCreationDate();
		
		HeaderFooter footer = new HeaderFooter(new Phrase("Page ", 
				FontFactory.getFont("Helvetica",8,Font.ITALIC)), new Phrase("."));
		footer.setAlignment(HeaderFooter.ALIGN_CENTER);
		footer.setBorder(Rectangle.NO_BORDER);
		
		_document.setFooter(footer);
		
		_document.open();
	}
	
    /**
     * Sets a header
     * @param header
     */
    public void setHeader(String header, int fontSize){
	  // false turns off page numbering, so the header shows only the given text.
	  HeaderFooter hdr = new HeaderFooter(new Phrase(header, FontFactory.getFont("Helvetica",fontSize,Font.ITALIC)), false);
	  _document.setHeader(hdr);
    }
 
    public void setHeader(String header){
		  // Defaults to size 8, the same size as the footer.
		  this.setHeader(header, 8);
	}
    /**
     * Removes currently set header
     */
    public void removeHeader(){
  	  _document.resetHeader();
    }
 
    public void removeFooter(){
    	 _document.resetFooter();
    }
    
	public void addNewPage()throws Exception{
		_document.newPage();
	}
	
	public void addNewLine()throws Exception{
		// Adds a Phrase holding only a line break, which moves the text position down one line.
		Phrase phrase = new Phrase("\n");
		_document.add(phrase);
	}
	
	public void addMultipleNewLine(int number)throws Exception{
		for(int cnt = 0; cnt < number; cnt++){
			addNewLine();
		}
	}
	
	public Document getPdfDocument(){
		return _document;
	}
	
	public void addSingleElement(Element element)
		throws Exception{
		_document.add(element);
	}
	
	public void addMutipleElementsWithPageBreak(Element[] elements)
		throws Exception{
		
		// A new page is requested after every element, including the last one.
		for(int i = 0; i < elements.length; i++){
			_document.add(elements[i]);
			addNewPage();
		}
	}
	
	public void addMutipleElementsWithoutPageBreak(Element[] elements)
	throws Exception{

		for(int i = 0; i < elements.length; i++){
			_document.add(elements[i]);
		}
	}
	
	public void addSingleElement(BufferedImage image)
		throws Exception{
		// A null colour means no colour is treated as transparent.
		_document.add(Image.getInstance(image, null));
	}
	
	public void addMutipleElementsWithPageBreak(BufferedImage[] images)
		throws Exception{
		
		for(int i = 0; i < images.length; i++){
			_document.add(Image.getInstance(images[i], null));
			addNewPage();
		}
	}
	
	public void addMutipleElementsWithoutPageBreak(BufferedImage[] images)
		throws Exception{
		
		for(int i = 0; i < images.length; i++){
			_document.add(Image.getInstance(images[i], null));
		}
	}
	
	public void closeDocument(){
		try{
			// Errors on close are printed and not rethrown, so callers cannot tell whether the
			// file was finished.
			_document.close();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
