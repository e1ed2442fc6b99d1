/*
 * Holds one parsed error log entry (time, message, exception text and cause lines) and decides
 * whether two entries count as the same error. isSimilar requires both messages to be present or
 * both absent. Messages match when their lowercase word lists differ in length by at most one and
 * at least half of the other entry's words occur in this one. Exceptions match when both texts
 * yield the same number of qualified names ending in "xception" and each of this entry's names
 * appears in the other's. getUniqueKey gives a text key for exact grouping.
 */
package com.linkedin.performance.loganalysis;

import com.linkedin.util.StringParseUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ErrorData implements Serializable {
    private static final long serialVersionUID = 1L;

    private Date date = null;
    private String message = null;
    private String exception = null;
    private List<String> errorCause = null;
    
    /**
     * Matches a dotted chain of word tokens ending in "xception", for example
     * java.lang.NullPointerException inside a longer line; a bare Exception also matches.
     */
    private static final String exceptionPatternStr = "((?:\\w+\\.)*(?:\\w+xception))";
    private static final Pattern exceptionPattern = Pattern.compile(exceptionPatternStr);
    
    /**
     * Threshold in percent for isSimilarString; no setter changes it.
     */
    private double similarityPercent = 50;
    private String originalText = null;
    
    public String getUniqueKey() {
        // Message and exception are joined by a space and trimmed; a null message yields just the
        // exception.
        StringBuffer sb = new StringBuffer("");
        if(message != null)
            sb.append(message + " ");
        if(exception != null)
            sb.append(exception);
        
        return sb.toString().trim();
    }
    
    public String getOriginalText() {
        return originalText;
    }

    public void setOriginalText(String originalText) {
        this.originalText = originalText;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setException(String exception) {
        this.exception = exception;
    }

    public String getException() {
        return exception;
    }

    public List<String> getErrorCause() {
        return errorCause;
    }

    public void setErrorCause(List<String> errorCause) {
        this.errorCause = errorCause;
    }
    
    public void addErrorCause(String cause) {
        // The list is created even for a null cause, so afterwards getErrorCause is non-null.
        if(errorCause == null) {
            errorCause = new ArrayList<String>();
        }
        if(cause != null)
            errorCause.add(cause);
    }
    
    public String getErrorCauseDetails() {
        // One cause per line, each ending in a newline; with no causes the result is empty.
        if(errorCause == null) {
            return "";
        }
        
        StringBuffer result = new StringBuffer("");
        for(String key : errorCause) {
            result.append(key + "\n");
        }
        
        return result.toString();
    }
    
    public String getErrorCauseDetailsHtml() {
        if(errorCause == null) {
            return "";
        }
        
        StringBuffer result = new StringBuffer("");
        for(String key : errorCause) {
            result.append(key + "<br> \n");
        }
        
        return result.toString();
    }
    
    public String toString() {
      return "TimeStamp: " + date + "\n" + "MESSAGE: " + message + "\nEXCEPTION: " + exception + "\nCAUSE: " + getErrorCauseDetails();
    }
    
    public boolean isSimilar(ErrorData ed) {
        // With both messages null only exceptions decide; exactly one null message gives false.
        if(message == null && ed.message == null) {            
            return isSameException(exception, ed.exception);
        } else if(message != null && ed.message != null) {
            return isSimilarString(message, ed.message) && isSameException(exception, ed.exception);
        } else {
            return false;
        }
    }
    
    private boolean isSimilarString(String s1, String s2) {
        List<String> l1 = getWordsFromString(s1);
        List<String> l2 = getWordsFromString(s2);
        
        int sz1 = l1.size();
        int sz2 = l2.size();
        
        if(sz1 == 0 && sz2 == 0) {
            return true;
        }
        // Word counts differing by two or more are rejected at once. For "Connection timed out"
        // against "connection timed out again", sizes 3 and 4 give diff -1, and 3 of l2's 4 words
        // are in l1, so 75% passes.
        int diff = sz1 - sz2;
        if(diff < -1 || diff > 1)
            return false;
        
        int cnt = 0;
        int total = 0;
        // The ratio is over s2's words, so argument order matters. With one word in l1 and none in
        // l2, 0/0 is NaN and the comparison below is false.
        for(String k2 : l2) {
            total++;
            if(l1.contains(k2))
                cnt++;
        }
        
        double percent = ((double)cnt / total) * 100;
        if(percent >= similarityPercent)
            return true;
          
        return false;        
    }
    
    private static boolean isSameException(String e1, String e2) {
        if(e1 == null && e2 == null) {
            return true;
        } else if((e1 != null && e2 == null) || (e1 == null)) {
            return false;
        }
        
        List<String> l1 = getExceptionsFromString(e1);
        List<String> l2 = getExceptionsFromString(e2);
        
        // Only size and membership are checked, so order is ignored and [A, A] against [A, B]
        // passes.
        if(l1.size() != l2.size())
            return false;
        
        for(String k1 : l1) {
            if(!l2.contains(k1)) {
                return false;
            }
        }
        
        return true;
    }
    
    private static List<String> getWordsFromString(String str) {
        List<String> result = new ArrayList<String>();
        // Splits on single spaces; empty pieces from runs of spaces are dropped, while tabs stay
        // inside words.
        String[] strs = str.split(" ");
        for(int i =0; i < strs.length; i++) {
            if(!StringParseUtility.isEmptyOrNull(strs[i])) {
                result.add(strs[i].trim().toLowerCase());
            }
        }
        
        return result;
    }
    
    private static List<String> getExceptionsFromString(String str) {
        List<String> result = new ArrayList<String>();
        if(!StringParseUtility.isEmptyOrNull(str)) {
            Matcher m = exceptionPattern.matcher(str);
            while(m.find()) {
                result.add(m.group(1).trim());
            }
        }
        
        return result;
    }
    
    public static void main(String[] args) {
        // Prints false: each sample yields one qualified exception name, and the two names differ.
        try {
            String e = "java.lang.NullPointerException";
            String e1 = "com.linkedin.exceptions.InternalException: com.linkedin.member2.bl.impl.ProfileMgrImpl";
            System.out.println(isSameException(e1, e));
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

}
