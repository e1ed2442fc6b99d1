/*
 * Carries one unit of analysis work: the input files, a key and a source string, and the
 * processing details attached once analysis starts; its helpers report on the file names.
 */
package com.linkedin.performance.loganalysis2.processor;

import com.linkedin.util.FileInformation;

import java.util.List;

public class AnalysisInputData
{
	private List<FileInformation> files = null;
	private String fileKey = null;
	private String fileSource = null;
	private ProcessingDetails fileDetails = null;
	
	public ProcessingDetails getFileDetails() {
		return fileDetails;
	}
	public void setFileDetails(ProcessingDetails fileDetails) {
		this.fileDetails = fileDetails;
	}
	public List<FileInformation> getFiles() {
		return files;
	}
	public void setFiles(List<FileInformation> files) {
		this.files = files;
	}
	public String getFileKey() {
		return fileKey;
	}
	public void setFileKey(String fileKey) {
		this.fileKey = fileKey;
	}
	public String getFileSource() {
		return fileSource;
	}
	public void setFileSource(String fileSource) {
		this.fileSource = fileSource;
	}
	
	/**
	 * True as soon as any file name starts with "http:" or "https:", so one URL marks the whole
	 * set as HTTP; an empty list gives false.
	 */
	public boolean isHttpType()
	{
		boolean isHttp = false;
		for(FileInformation fi : files)
		{
			String name = fi.getName();
			if(name.startsWith("http:") || name.startsWith("https:"))
			{
				isHttp = true;
				break;
			}
		}
		return isHttp;
	}
	
	public String getFirstInputFileName()
	{
		// Throws when the file list is empty.
		return files.get(0).getName();
	}
	
	public String getAllInputFileName()
	{
		// Names are joined with ", ", for example "a.log, b.log"; an empty list gives "".
		StringBuffer sb = new StringBuffer("");
		int cnt = 0;
		for(FileInformation fi : files)
		{
			if(cnt == 0)
			{
				sb.append(fi.getName());
			} else
			{
				sb.append(", ").append(fi.getName());
			}
			cnt++;
		}
		return sb.toString();
	}
}
