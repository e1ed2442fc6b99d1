package com.linkedin.performance.logprocessor.util;

// Report format types for different usage.
public enum ReportFormat
{
	/**
	 * Each constant picks one report layout; the trailing notes say which.
	 */
	POSTLAUNCH,												// PostLaunch report: Task Name + Layout (Legend + Table)
	TABLEONLY,                                              // report contains only html table.
	NONGOOGSORTABLE,                                        // javascript tabe sorterOff
	GOOGSORTABLE,                                           // Google sortable table
	PLAIN,                                                  // plain text format to print on screen
	EXPANDABLETABLE,										// Expanadable table
	COMMON_TAB_HTML_BEGIN,                          // common html tag at beginning, include script and style, with google sortable table
    COMMON_TAB_HTML_NONGOOG_BEGIN,                  // common html tag at beginning, include script and style, with non-google-sortable table  
    JQUERY_SORTABLE_HTML_BEGIN,                         // Jquery Sortable Table 
    JQUERY_COLLAPSIBLE_HTML_BEGIN                   // Jquery Collapsible Table (collapse/expand)
}
