/*
 * Holds one snapshot of a remote log directory: its connection settings (an HTTP base URL or SSH
 * host credentials), a map from file path to FileInformation, and a grouping of those paths by
 * name prefix. reFetchDirectoryInformation builds an HTTP or SSH manifest from the stored settings
 * and a LogFetcher2's filter patterns, and returns the fresh snapshot that the manifest's
 * processSingleUrl produces. processFileTypes rebuilds the grouping from the file map's keys. diff
 * calls it on both snapshots before FetchDirectoryDiffInformation.process compares them. getKey
 * joins type, host and base URL into one identity string.
 */
package com.linkedin.performance.fetcher;

import com.linkedin.util.FileInformation;
import com.linkedin.util.StringParseUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FetchDirectoryInformation
{
    private String hostName = null;
    private String user = null;
    private String password = null;
    private String keyFile = null;
    private String keyPassword = null;

    /**
     * -1 marks the port as unset; toString prints the port only when it is above zero.
     */
    private int port = -1;
    private String baseUrl = null;

    /**
     * Keys are the file paths as supplied; the values carry the size and last-updated time that
     * toString prints.
     */
    private Map<String, FileInformation> files = new HashMap<String, FileInformation>();

    /**
     * Maps a name prefix to the file paths that share it; processFileTypes replaces the whole map,
     * so entries added through addFileTypes are lost on the next call to it.
     */
    private Map<String,List<String>> fileTypes = new HashMap<String, List<String>>();

    private String type = null;

    /**
     * Returns null when type is neither HTTP nor SSH (compared without case). When lf is null the
     * manifest keeps its own filter defaults. Each pattern list is passed on only when it is
     * non-empty, so an empty list never overrides what the manifest already has.
     */
    public FetchDirectoryInformation reFetchDirectoryInformation(LogFetcher2 lf) throws Exception
    {
        FetchDirectoryInformation result = null;
        if("HTTP".equalsIgnoreCase(type)){
            HttpLogManifest hlm = new HttpLogManifest("com.linkedin.performance.fetcher.StagingDetailsHtmlPageParser");
            if(lf != null) {
                hlm.setUseDefaultExcludeFilters(lf.isUseDefaultExcludeFilters());
                hlm.setUseDefaultIncludeFilters(lf.isUseDefaultIncludeFilters());
                hlm.setUseDefaultMustIncludeFilters(lf.isUseDefaultMustIncludeFilters());
                List<String> mip = lf.getMustIncludePatterns();
                if(mip != null && mip.size() > 0)
                    hlm.setMustIncludePatterns(mip);
                List<String> ip = lf.getIncludePatterns();
                if(ip != null && ip.size() > 0)
                    hlm.setIncludePatterns(ip);
                List<String> ep = lf.getExcludePatterns();
                if(ep != null && ep.size() > 0)
                    hlm.setExcludePatterns(ep);
            }

            result = hlm.processSingleUrl(baseUrl);
        }
        else if("SSH".equalsIgnoreCase(type)) {
             // The SSH branch uses the stored credentials and, unlike the HTTP branch, also passes
             // the fetcher's SSH patterns.
             SshLogManifest slm = new SshLogManifest(hostName, user, password, port, keyFile, keyPassword);
            if(lf != null) {
                slm.setUseDefaultExcludeFilters(lf.isUseDefaultExcludeFilters());
                slm.setUseDefaultIncludeFilters(lf.isUseDefaultIncludeFilters());
                slm.setUseDefaultMustIncludeFilters(lf.isUseDefaultMustIncludeFilters());
                List<String> mip = lf.getMustIncludePatterns();
                if(mip != null && mip.size() > 0)
                    slm.setMustIncludePatterns(mip);
                List<String> ip = lf.getIncludePatterns();
                if(ip != null && ip.size() > 0)
                    slm.setIncludePatterns(ip);
                List<String> ep = lf.getExcludePatterns();
                if(ep != null && ep.size() > 0)
                    slm.setExcludePatterns(ep);
                String[] sshP = lf.getSshPattern();
                if(sshP != null && sshP.length > 0)
                    slm.setSshPatterns(sshP);
            }

             result = slm.processSingleUrl(baseUrl);
        }

        return result;
    }
    /**
     * @return the keyFile
     */
    public String getKeyFile() {
        return keyFile;
    }

    /**
     * @param keyFile the keyFile to set
     */
    public void setKeyFile(String keyFile) {
        this.keyFile = keyFile;
    }

    /**
     * @return the keyPassword
     */
    public String getKeyPassword() {
        return keyPassword;
    }

    /**
     * @param keyPassword the keyPassword to set
     */
    public void setKeyPassword(String keyPassword) {
        this.keyPassword = keyPassword;
    }

    public FileInformation getFileSize(String fName)
    {
        return files.get(fName);
    }

    /**
     * For example, type "SSH", host "h1" and baseUrl "/logs" give "SSH::h1::/logs". A null host
     * drops its segment, giving "HTTP::/logs". A null type or baseUrl is concatenated as the text
     * "null".
     */
    public String getKey()
    {
        return type + "::" + ((hostName == null) ? "" : (hostName + "::"))+ baseUrl;
    }
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }



    /**
     * @return the baseUrl
     */
    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * @param baseUrl the baseUrl to set
     */
    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * @return the files
     */
    public Map<String, FileInformation> getFiles() {
        return files;
    }

    /**
     * @param files the files to set
     */
    public void setFiles(Map<String, FileInformation> files) {
        this.files = files;
    }

    /**
     * @return the fileTypes
     */
    public Map<String, List<String>> getFileTypes() {
        return fileTypes;
    }

    /**
     * @param fileTypes the fileTypes to set
     */
    public void setFileTypes(Map<String, List<String>> fileTypes) {
        this.fileTypes = fileTypes;
    }

    public void addFiles(String fName, FileInformation sz)
    {
        files.put(fName,sz);
    }

    public void addFileTypes (String type, String fileName)
    {
        if (fileTypes.containsKey(type))
        {
            // Appends to the existing list without checking for duplicates, so adding the same
            // file name twice lists it twice.
            fileTypes.get(type).add(fileName);
        }
        else
        {
            List<String> l = new ArrayList<String>();
            l.add(fileName);
            fileTypes.put(type, l);
        }
    }

    public boolean hasFileType(String type)
    {
        return fileTypes.containsKey(type);
    }

    public List<String> getFilesOfType(String type)
    {
        return fileTypes.get(type);
    }

    /**
     * Returns all file types, each type name mapped to the files of that type
     * @return the file types
     */
    public Map<String,List<String>> getAllFileTypes()
    {
        return fileTypes;
    }
    /**
     * Looks only at the file map; a snapshot with type groupings but no files still reports no
     * data.
     */
    public boolean hasData()
    {
        return (files.size() > 0 ) ;
    }

    /**
     * @return the hostName
     */
    public String getHostName() {
        return hostName;
    }

    /**
     * @param hostName the hostName to set
     */
    public void setHostName(String hostName) {
        // A null argument is ignored and the current host is kept, so this setter cannot reset the
        // host to null.
        if (hostName != null)
            this.hostName = hostName;
    }

    /**
     * @return the user
     */
    public String getUser() {
        return user;
    }

    /**
     * @param user the user to set
     */
    public void setUser(String user) {
        this.user = user;
    }

    /**
     * @return the password
     */
    public String getPassword() {
        return password;
    }

    /**
     * @param password the password to set
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * @return the port
     */
    public int getPort() {
        return port;
    }

    /**
     * @param port the port to set
     */
    public void setPort(int port) {
        this.port = port;
    }

    @Override
    public String toString()
    {
        // TYPE and BASEURL are always printed, as "null" if unset; the other settings appear only
        // when non-empty.
        StringBuffer result = new StringBuffer("");
        result.append("TYPE:: " + type + "\n");
        if(!StringParseUtility.isEmptyOrNull(hostName))
            result.append("HOST:: " + hostName + "\n");
        if(!StringParseUtility.isEmptyOrNull(user))
            result.append("USER:: " + user + "\n");
        if(!StringParseUtility.isEmptyOrNull(password))
            result.append("PASSWORD:: " + password + "\n");
        if(port > 0 )
            result.append("PORT:: " + port + "\n");
        if(!StringParseUtility.isEmptyOrNull(keyFile))
            result.append("KEYFILE:: " + keyFile + "\n");
        if(!StringParseUtility.isEmptyOrNull(keyPassword))
            result.append("KEYPASS:: " + keyPassword + "\n");
        result.append("BASEURL:: " + baseUrl + "\n");
        for(String str : files.keySet())
        {
            FileInformation fi = files.get(str);
            // A null value stored in the file map would throw a NullPointerException here.
            result.append("FILE:: " + str + " :: " + fi.getSize() + " :: " + fi.getLastUpdated() + "\n");
        }
        return result.toString();
    }

    // Captures the file name up to its first dot, for .log/.out/.gz files with an optional yyyy-MM-dd part
    private static final Pattern fileTypePattern  = Pattern.compile("^([^\\.]*\\.)(?:\\d{4}-\\d{2}-\\d{2}\\.){0,1}(?:log|out|gz)");
    /**
     * Each key is reduced to the part after its last slash before matching, but the full key is
     * what gets stored. For example, "logs/server.out" yields base name "server.out" and type
     * "server." with its trailing dot, and is filed under that type. "server.txt" does not match
     * and is skipped.
     */
    public void processFileTypes()
    {
        fileTypes = new HashMap<String,List<String>>();
        for (String key : files.keySet())
        {
            String tmp = key;
            if(tmp.indexOf("/") != -1)
                tmp = tmp.substring(tmp.lastIndexOf("/") + 1);
            Matcher m = fileTypePattern.matcher(tmp);
            // Because the pattern is anchored and its first group cannot contain a dot, a name
            // such as "a.b.log" does not match: after "a." the next text must be a yyyy-MM-dd date
            // or log, out or gz.
            if (m.find())
            {
                String type = m.group(1);
                if (fileTypes.containsKey(type))
                {
                    fileTypes.get(type).add(key);
                }
                else
                {
                    List<String> l = new ArrayList<String>();
                    l.add(key);
                    fileTypes.put(type,l);
                }

            }
        }
    }

    /**
     * pre may be null, for a first fetch with no earlier snapshot; post must not be null or
     * processFileTypes throws. Both groupings are rebuilt before the snapshots are handed over, so
     * the comparison sees types that match the current file maps.
     */
    public static FetchDirectoryDiffInformation diff(FetchDirectoryInformation pre, FetchDirectoryInformation post, boolean filterByTime, long filterTime)
    {

        FetchDirectoryDiffInformation result = new FetchDirectoryDiffInformation();
        if(pre != null) {
            pre.processFileTypes();
        }
        post.processFileTypes();
        result.setPostFetchInformation(post);
        if(pre != null)
            result.setPreFetchInformation(pre);
        result.setFilterByTime(filterByTime);
        result.setFilterTime(filterTime);
        // Runs last so the comparison sees both snapshots and the time filter settings.
        result.process();

        return result;
    }
}
