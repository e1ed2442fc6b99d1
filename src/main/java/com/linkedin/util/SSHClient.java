package com.linkedin.util;

import com.trilead.ssh2.Connection;
import com.trilead.ssh2.SCPClient;
import com.trilead.ssh2.Session;
import com.trilead.ssh2.StreamGobbler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SSHClient {

  private String _user = null;
  private String _host = null;
  private String _password = null;
  private int _port = -1;

  private Connection _connection = null;

  private static final int DEFAULT_SSH_PORT = 22;

  private boolean _loggedIn = false;

  private Session _session = null;

  private InputStream _stdout = null;
  private InputStream _stderr = null;

  private BufferedReader _stdOutReader = null;
  private BufferedReader _stdErrReader = null;

  private String[] output = new String[2];

  private boolean _stopBlockingCommand = false;

  private String _workingDir = null;

  private BlockingCommandThread _blockingCommand = null;

  private String _keyPassword = null;
  private String _keyPath = null;

  private SCPClient _scp = null;

  public static final String FILE = "FILE";
  public static final String DIRECTORY = "DIRECTORY";
  public static final String LINK = "LINK";

  private static final String _sizeDelimiter = "::";

  private static SimpleDateFormat _sdf = new SimpleDateFormat("MMM dd HH:mm:ss yyyy");

  private String osName = null;

  public SSHClient(String hostName, String userName, String password) {
    _host = hostName;
    _user = userName;
    _password = password;
    _port = DEFAULT_SSH_PORT;
  }

  public SSHClient(String hostName, int port, String userName, String password) {
    _host = hostName;
    _user = userName;
    _password = password;
    if (port <= 0) {
      _port = DEFAULT_SSH_PORT;
    } else {
      _port = port;
    }

  }

  /**
   *
   * @param hostName - host name of the target machine
   * @param port - port number
   * @param userName - user id username
   * @param keyPassword - password for the ssh key file if it requires one
   * @param keyPath - fully qualified path for the ssh key file
   */
  public SSHClient(String hostName, int port, String userName, String keyPassword, String keyPath) {
    _host = hostName;
    _user = userName;
    _keyPassword = keyPassword;
    _port = port <= 0 ? DEFAULT_SSH_PORT : port;
    _keyPath = keyPath;
  }

  public SSHClient(String hostName, String userName, String keyPassword, String keyPath) {
    _host = hostName;
    _user = userName;
    _keyPassword = keyPassword;
    _port = DEFAULT_SSH_PORT;
    _keyPath = keyPath;
  }

  public String getSshKeyFile() {
    return _keyPath;
  }

  public String getSshKeyPassword() {
    return _keyPassword;
  }

  public String getOsName() {
    if (!StringParseUtility.isEmptyOrNull(osName)) {
      return osName;
    }

    String[] strs;
    try {
      strs = executeCommand("uname");
      osName = strs[0];
    } catch (Exception e) {
      //Explicitly ignored
    }

    return osName;
  }

  public String get_host() {
    return _host;
  }

  public String getHost() {
    return _host;
  }

  public String getUser() {
    return _user;
  }

  public int getPort() {
    return _port;
  }

  public String getPassword() {
    return _password;
  }

  public void login() throws Exception {
    try {
      if (_connection == null) {
        _connection = new Connection(_host, _port);
      }
      _connection.connect();

      boolean isAuthenticated = false;

      if (_user != null) {
        if (_password != null) {
          isAuthenticated = _connection.authenticateWithPassword(_user, _password);
        } else {
          File keyfile = null;
          if (_keyPath != null) {
            keyfile = new File(_keyPath);
          } else {
            keyfile = new File(System.getProperty("user.home") + "/.ssh/id_dsa");
          }
          isAuthenticated = _connection.authenticateWithPublicKey(_user, keyfile, _keyPassword);
        }
      } else {
        String tmpUser = System.getProperty("user.name");

        if (_password != null) {
          isAuthenticated = _connection.authenticateWithPassword(tmpUser, _password);
        } else {
          File keyfile = null;
          if (_keyPath != null) {
            keyfile = new File(_keyPath);
          } else {
            keyfile = new File(System.getProperty("user.home") + "/.ssh/id_dsa");
          }

          isAuthenticated = _connection.authenticateWithPublicKey(tmpUser, keyfile, _keyPassword);
        }
      }

      if (!isAuthenticated) {
        throw new Exception("Authentication failed.");
      }
    } catch (Exception e) {
      System.out.println("SSH Exception: HOST = " + _host + "USER = " + _user + ", PASSWORD = " + (_password == null ? null : "****") +
                         ", KEYFILE = " + _keyPath + ", KEYPASS = " + (_keyPassword == null ? null : "****") + ", PORT = " + _port);
      _connection.close();
      throw e;
    }

    _loggedIn = true;
  }

  private void closeSession() {
    try {
      _session.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void logout() {
    try {
      _session.close();
    } catch (Exception ex) {
      //Explicitly ignore.
    }

    try {
      _connection.close();
    } catch (Exception ex) {
      //Explicitly ignore.
    }

    _loggedIn = false;
  }

  /**
   * Copies a file from the target machine to the local machine. The target machine is the machine this SSHClient
   * instance is connecting to.
   * @param sourceFile: Path of the file to be fetched.
   * @param destinationDir: Directory location to place the fetched file to.
   * @throws Exception
   */
  public void copyFrom(String sourceFile, String destinationDir) throws Exception {
    //Make Directory!
    File file = new File(destinationDir);
    if(!file.exists()) {
      file.mkdirs();
    }

    _scp = _connection.createSCPClient();
    _scp.get(sourceFile, destinationDir);
  }

  /**
   * Copies a file from the target machine to the local machine. The target machine is the machine this SSHClient
   * instance is connecting to.
   * @param sourceFile: Path of the file to be fetched.
   * @param destinationDir: Directory location to place the fetched file to.
   * @param bytesFrom: Copy bytes starting from this offset
   * @throws Exception
   */
  public void copyFrom(String sourceFile, String destinationDir, long bytesFrom) throws Exception {
    //Make Directory!
    File file = new File(destinationDir);
    if(!file.exists()) {
      file.mkdirs();
    }

    _scp = _connection.createSCPClient();
    final long skip = bytesFrom;
    OutputStream out = new FileOutputStream(new File(file, new File(sourceFile).getName())) {
      private long seen = 0;
      public void write(int b) throws IOException {
        if (seen++ >= skip)
          super.write(b);
      }
      public void write(byte[] b, int off, int len) throws IOException {
        int drop = (int) Math.max(0, Math.min(len, skip - seen));
        seen += len;
        if (len > drop)
          super.write(b, off + drop, len - drop);
      }
    };
    try {
      _scp.get(sourceFile, out);
    } finally {
      out.close();
    }
  }


  /**
   * Copies an array files from the target machines to the local machine.
   * @param sourceFiles: Path of the file to be fetched.
   * @param destinationDir: Directory location to place the fetched file to.
   * @throws Exception
   */
  public void copyFrom(String[] sourceFiles, String destinationDir) throws Exception {
    //Make Directory!
    File file = new File(destinationDir);
    if(!file.exists()) {
      file.mkdirs();
    }

    _scp = _connection.createSCPClient();
    _scp.get(sourceFiles, destinationDir);
  }

  /**
   * Copies a file from the target machine into the given stream. The target machine is the machine
   * this SSHClient instance is connecting to.
   * @param sourceFile: Path of the file to be fetched.
   * @param outStream: the stream to write
   * @throws Exception
   */
  public void copyFrom(String sourceFile, OutputStream outStream) throws Exception {
    _scp = _connection.createSCPClient();
    _scp.get(sourceFile, outStream);
  }

  /**
   * Copies a file from the local machine to the target machine. The target machine is the machine this SSHClient
   * instance is connecting to.
   * @param sourceFile: Path of the local file to be copied.
   * @param destinationDir: Directory location on the target machine to place the file to.
   * @throws Exception
   */
  public void copyTo(String sourceFile, String destinationDir) throws Exception {
    //Make Directory!
    executeCommand("mkdir -p " + destinationDir);

    _scp = _connection.createSCPClient();
    _scp.put(sourceFile, destinationDir);
  }

  public String[] executeCommand(String cmd) throws Exception {
    return executeCommand(cmd, null, true, true);
  }

  public String[] executeCommand(String cmd, Writer writer, boolean monitorOutPut)
    throws Exception {
    return executeCommand(cmd, writer, monitorOutPut, true);
  }

  /**
   *
   * @param cmd
   * @param writer
   * @param monitorOutPut when true then buffer save output in a string
   * @param checkIfBlocking
   * @return
   * @throws Exception
   */
  private String[] executeCommand(String cmd, Writer writer, boolean monitorOutPut, boolean checkIfBlocking)
    throws Exception {
    return executeCommand(cmd, writer, monitorOutPut, checkIfBlocking, null, null);
  }

  /**
   *
   * @param cmd
   * @param writer
   * @param monitorOutPut when true then buffer save output in a string
   * @param checkIfBlocking
   * @param pattern
   * @param boundaryStart
   * @return
   * @throws Exception
   */
  private String[] executeCommand(String cmd, Writer writer, boolean monitorOutPut, boolean checkIfBlocking, Pattern pattern, String boundaryStart)
    throws Exception {

    checkLoggedIn();
    if (checkIfBlocking) {
      checkBlockingCommand();
    }

    boolean startFiltering = false;
    int count = 0;

    output[0] = null;
    output[1] = null;

    if ("cd".equals(cmd.trim())) {
      _workingDir = null;
    } else if (cmd.trim().startsWith("cd")) {
      StringTokenizer st = new StringTokenizer(cmd);
      st.nextToken(); //skip the cd
      String target = st.nextToken();
      // A relative cd continues from the folder the previous cd left off in.
      if (_workingDir != null && !target.startsWith("/") && !target.startsWith("'/") && !target.startsWith("~")) {
        target = _workingDir + "/" + target;
        cmd = "cd " + target;
      }
      _workingDir = target;
    }

    _session = _connection.openSession();
    _stdout = new StreamGobbler(_session.getStdout());
    _stderr = new StreamGobbler(_session.getStderr());

    _stdOutReader = new BufferedReader(new InputStreamReader(_stdout));
    _stdErrReader = new BufferedReader(new InputStreamReader(_stderr));

    String result = null;
    String result1 = null;
    try {
      String tmpCmd = "";
      if (_workingDir != null && !cmd.trim().startsWith("cd")) {
        tmpCmd = "cd " + _workingDir + " && " + cmd + " && echo PERFDONE";
      } else {
        tmpCmd = cmd + " && echo PERFDONE";
      }

      _session.execCommand(tmpCmd);
      String line = null;

      for (;;) {
        if (_stopBlockingCommand) {
          break;
        }

        line = _stdOutReader.readLine();

        if (count < 2 && boundaryStart != null && pattern != null) {
          if (line != null && line.trim().startsWith(boundaryStart)) {
            count++;
          }
          if (count == 2) {
            startFiltering = true;
          }
        }

        if (line == null) {
          break;
        }

        if (result == null) {
          result = line;

          if(pattern != null && startFiltering) {
            Matcher matcher = pattern.matcher(line.trim());
            if (matcher.matches()) {
              writeUsingWriter(writer, line);
            }
          } else {
            writeUsingWriter(writer, line);
          }
        } else {
          if (pattern != null && startFiltering) {
            Matcher matcher = pattern.matcher(line.trim());
            if (matcher.matches()) {
              if (monitorOutPut) {
                result = result + "\n" + line;
              }
              writeUsingWriter(writer, "\n" + line);
            }
          } else {
            if (monitorOutPut) {
              result = result + "\n" + line;
            }
            writeUsingWriter(writer, "\n" + line);
          }
        }
      }

      for (;;) {
        if (_stopBlockingCommand) {
          break;
        }

        line = _stdErrReader.readLine();
        if (line == null) {
          break;
        }

        if (result1 == null) {
          result1 = line;
          writeUsingWriter(writer, line);
        } else {
          if (monitorOutPut) {
            result1 = result1 + "\n" + line;
          }

          writeUsingWriter(writer, "\n" + line);
        }
      }

      if (_stopBlockingCommand) {
        closeSession();
        _stopBlockingCommand = false;
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      closeSession();
    }

    if (result != null && result.indexOf("PERFDONE") != -1) {
      result = result.substring(0, result.indexOf("PERFDONE")).trim();
    }

    output[0] = result;
    output[1] = result1;

    return output;
  }

  public String getStdOutOfLastCommand() {
    return output[0];
  }

  private void checkBlockingCommand() throws Exception {
    if (_blockingCommand != null && _blockingCommand.isRunning()) {
      throw new Exception("Blocking command is running. You mus call" +
                          " stopBlockingCommand() before you can execute another command.");
    }
  }

  private void checkLoggedIn() throws Exception {
    if (!_loggedIn) {
      throw new Exception("You must login by calling login() method first.");
    }
  }

  /**
   * Lists all files (including hidden) in the directory tree.
   * @param dir : the directory to look for files
   * @return the list containing all the files and hidden files, or null if dir is not a directory or the
   * listing command reported an error.
   * @throws Exception: If there was some problem running the listing commands.
   */
  public List listAllFilesRecursively(String dir) throws Exception {
    List result = null;
    String tmpDir = "";

    if (dir != null) {
      tmpDir = " " + dir.trim();
    }

    if (isDir(tmpDir)) {
      String[] strs =  executeCommand("find " + dir);
      if (strs[1] == null || "".equals(strs[1].trim())) {
        result = new ArrayList();
        BufferedReader br = new BufferedReader(new StringReader(strs[0]));
        String line = null;
        while((line = br.readLine()) != null) {
          line = line.trim();
          if(!"".equals(line)) {
            result.add(line);
          }
        }
      }
    }
    return result;
  }

  /**
   * Searches all files in the directory tree rooted at this directory and returns files
   * which match with supplied namePattern and are of the supplied fileType.
   * @param dir : search root.
   * @param namePattern: pattern to match.
   * @param fileType: file type could be FILE, DIRECTORY or LINK
   * @return : list of paths to the file
   * @throws Exception
   */
  public List<String> listAllFilesRecursively(String dir, String namePattern, String fileType) throws Exception{
    List<String> result = null;
    String tmpDir = "";

    if (dir != null) {
      tmpDir = " " + dir.trim();
    }

    String cmdAdd = "";
    if(!StringParseUtility.isEmptyOrNull(fileType)) {
      if(fileType.trim().equalsIgnoreCase(FILE)) {
        cmdAdd = cmdAdd + " -type f";
      } else if(fileType.trim().equalsIgnoreCase(DIRECTORY)) {
        cmdAdd = cmdAdd + " -type d";
      } else if(fileType.trim().equalsIgnoreCase(LINK)) {
        cmdAdd = cmdAdd + " -type l";
      }
    }

    if(!StringParseUtility.isEmptyOrNull(namePattern)){
      cmdAdd = cmdAdd + " -name \"" + namePattern + "\"";
    }

    if (isDir(tmpDir)) {
      String[] strs =  executeCommand("find " + dir + cmdAdd);
      if (strs[1] == null || "".equals(strs[1].trim())) {
        result = new ArrayList();
        BufferedReader br = new BufferedReader(new StringReader(strs[0]));
        String line = null;
        while((line = br.readLine()) != null) {
          line = line.trim();
          if(!"".equals(line)) {
            result.add(line);
          }
        }
      }
    }
    return result;
  }

  public Map<String, FileInformation> listAllFilesWithSizeRecursively(String dir, String namePattern, String fileType) throws Exception{
    Map<String, FileInformation> result = null;
    String tmpDir = "";

    if (dir != null) {
      tmpDir = " " + dir.trim();
    }

    String cmdAdd = "";
    if(!StringParseUtility.isEmptyOrNull(fileType)) {
      if(fileType.trim().equalsIgnoreCase(FILE)) {
        cmdAdd = cmdAdd + " -type f";
      } else if(fileType.trim().equalsIgnoreCase(DIRECTORY)) {
        cmdAdd = cmdAdd + " -type d";
      } else if(fileType.trim().equalsIgnoreCase(LINK)) {
        cmdAdd = cmdAdd + " -type l";
      }
    }

    if(!StringParseUtility.isEmptyOrNull(namePattern)){
      cmdAdd = cmdAdd + " -name \"" + namePattern + "\"";
    }

    String tCmdAdd = cmdAdd;
    if ("linux".equalsIgnoreCase(getOsName())) {
      cmdAdd = cmdAdd + " -exec ls -l --time-style=+\"%b %e %H:%M:%S %Y\" {} \\; | awk '{print $10, \"" + _sizeDelimiter + "\", $5, \"" + _sizeDelimiter + "\", $6, $7, $8, $9}'";
    } else {
      cmdAdd = cmdAdd + " -exec ls -le {} \\; | awk '{print $10, \"" + _sizeDelimiter + "\", $5, \"" + _sizeDelimiter + "\", $6, $7, $8, $9}'";
    }

    if (isDir(tmpDir)) {
      String[] sstrs = executeCommand("find "+ dir + tCmdAdd + " | wc -l");
      int tCnt=-1;
      if(sstrs[0] != null) {
        try {
          tCnt = Integer.parseInt(sstrs[0].trim());
        } catch(Exception ex) {
          ex.printStackTrace();
        }
      }

      if(tCnt>0) {
        String[] strs =  executeCommand("find " + dir + cmdAdd);
        if (strs[1] == null || "".equals(strs[1].trim())) {
          result = new HashMap<String, FileInformation>();
          BufferedReader br = new BufferedReader(new StringReader(strs[0]));
          String line = null;
          while ((line = br.readLine()) != null) {
            line = line.trim();
            if (!"".equals(line)) {
              String[] vals = line.split(_sizeDelimiter);
              if(vals.length==3) {
                String key = vals[0].trim();
                long size = Long.parseLong(vals[1].trim());
                Date dt = _sdf.parse(vals[2].trim());
                long lastUpdated = dt.getTime();
                FileInformation fi = new FileInformation(size, lastUpdated);
                result.put(key, fi);
              }
            }
          }
        }
      }
    }
    return result;
  }

  public Map<String, FileInformation> listAllFilesWithSizeRecursively(String dir, String[] namePatterns, String fileType) throws Exception{
    Map<String, FileInformation> result = null;
    String tmpDir = "";

    if (dir != null) {
      tmpDir = " " + dir.trim();
    }

    String cmdAdd = "";
    if(!StringParseUtility.isEmptyOrNull(fileType)) {
      if(fileType.trim().equalsIgnoreCase(FILE)) {
        cmdAdd = cmdAdd + " -type f";
      } else if(fileType.trim().equalsIgnoreCase(DIRECTORY)) {
        cmdAdd = cmdAdd + " -type d";
      } else if(fileType.trim().equalsIgnoreCase(LINK)) {
        cmdAdd = cmdAdd + " -type l";
      }
    }

    if(namePatterns != null) {
      int tcnt=0;
      for(int i=0; i<namePatterns.length; i++) {
        String namePattern = namePatterns[i];
        if(!StringParseUtility.isEmptyOrNull(namePattern)){
          if(tcnt==0) {
            cmdAdd = cmdAdd + " \\( -name \"" + namePattern + "\"";
            tcnt++;
          } else {
            cmdAdd = cmdAdd + " -o -name \"" + namePattern + "\"";
          }
        }
      }
      if(tcnt>0) {
        cmdAdd = cmdAdd + " \\)";
      }
    }

    String tCmdAdd = cmdAdd;
    if ("linux".equalsIgnoreCase(getOsName())) {
      cmdAdd = cmdAdd + " | xargs ls -l --time-style=+\"%b %e %H:%M:%S %Y\" | awk '{print $10, \"" + _sizeDelimiter + "\", $5, \"" + _sizeDelimiter + "\", $6, $7 , $8, $9}'";
    } else {
      cmdAdd = cmdAdd + " | xargs ls -le | awk '{print $10, \"" + _sizeDelimiter + "\", $5, \"" + _sizeDelimiter + "\", $6, $7 , $8, $9}'";
    }

    if (isDir(tmpDir)) {
      String[] sstrs = executeCommand("find "+ dir + tCmdAdd + " | wc -l");
      int tCnt=-1;
      if(sstrs[0] != null) {
        try {
          tCnt = Integer.parseInt(sstrs[0].trim());
        } catch(Exception ex) {
          ex.printStackTrace();
        }
      }

      if(tCnt>0) {
        String[] strs =  executeCommand("find " + dir + cmdAdd);
        if (strs[1] == null || "".equals(strs[1].trim())) {
          result = new HashMap<String, FileInformation>();
          BufferedReader br = new BufferedReader(new StringReader(strs[0]));
          String line = null;
          while ((line = br.readLine()) != null) {
            line = line.trim();
            if (!"".equals(line)) {
              String[] vals = line.split(_sizeDelimiter);
              if(vals.length==3) {
                String key = vals[0].trim();
                long size = Long.parseLong(vals[1].trim());
                Date dt = _sdf.parse(vals[2].trim());
                long lastUpdated = dt.getTime();
                FileInformation fi = new FileInformation(size, lastUpdated);
                result.put(key, fi);
              }
            }
          }
        }
      }
    }
    return result;
  }

  /**
   * Runs ls <dir> and returns the results
   * @param dir : Absolute or relative path of the directory whose content is to be listed.
   * @return a list containing the names of all entries listed by ls
   * @throws Exception : IOExceptions.
   */
  public List listAllFiles(String dir) throws Exception  {
    List result = null;
    String tmpDir = "";

    if (dir != null) {
      tmpDir = " " + dir.trim();
    }

    String[] strs =  executeCommand("ls" + tmpDir);
    if (strs[1] == null || "".equals(strs[1].trim())) {
      result = new ArrayList();
      BufferedReader br = new BufferedReader(new StringReader(strs[0]));
      String line = null;
      while((line = br.readLine()) != null) {
        line = line.trim();
        if(!"".equals(line)) {
          result.add(line);
        }
      }
    }
    return result;
  }


  /**
   * Lists all files (without hidden) in this directory. Note - This method does not filter the dir param.
   * @param dir : the directory to list files from
   * @return list containing path of all the visible files.
   * @throws Exception
   */
  public List listFilesOnly(String dir) throws Exception {
    List result = null;
    String tmpDir = " ";

    if (dir != null) {
      tmpDir = tmpDir + dir.trim();
    }

    String[] strs =  executeCommand("ls -p" + tmpDir + " | grep -v /$");
    if (strs[1] == null || "".equals(strs[1].trim())) {
      result = new ArrayList();
      BufferedReader br = new BufferedReader(new StringReader(strs[0]));
      String line = null;
      while((line = br.readLine()) != null) {
        line = line.trim();
        if(!"".equals(line)) {
          result.add(line);
        }
      }
    }
    return result;
  }

  /**
   * Lists only the non-hidden directories in a directory. Note - This method does not filter the dir param.
   * @param dir : the directory to list files from
   * @return list containing the directory names, without the trailing slash
   */
  public List listDirectoriesOnly(String dir) throws Exception{
    List result = null;
    String tmpDir = " ";

    if (dir != null) {
      tmpDir = tmpDir + dir.trim();
    }

    String[] strs =  executeCommand("ls -p" + tmpDir + " | grep /$");
    if (strs[1] == null || "".equals(strs[1].trim())) {
      result = new ArrayList();
      BufferedReader br = new BufferedReader(new StringReader(strs[0]));
      String line = null;
      while((line = br.readLine()) != null) {
        line = line.trim();

        if(line.endsWith("/")) {
          line = line.substring(0, line.length() - 1);
        }

        if(!"".equals(line)) {
          result.add(line);
        }
      }
    }
    return result;
  }

  public String getCurrentWorkingDirectory() throws Exception {
    String[] strs =  executeCommand("pwd");
    return strs[0];
  }

  /**
   *
   * @param dir
   * @return
   * @throws Exception
   * TODO: Use regular expression to perform this test.
   */
  public boolean isDir(String dir) throws Exception {
    boolean result = false;
    result = DIRECTORY.equals(isFileOrDirOrLink(dir));
    return result;
  }

  /**
   *
   * @param file
   * @return
   * @throws Exception
   * TODO: Use regular expression to perform this test.
   */
  public String isFileOrDirOrLink(String file) throws Exception{
    String result = null;
    String[] res =  executeCommand("ls -ld " + file.trim());
    if (res[1] == null || "".equals(res[1].trim())) {
      if(res[0].startsWith("d")) {
        result = DIRECTORY;
      } else if(res[0].startsWith("l")) {
        result = LINK;
      } else {
        result = FILE;
      }
    }
    return result;
  }

  public String getStdErrOfLastCommand() {
    return output[1];
  }

  public boolean lastCommandHadError() {
    return output[1] != null;
  }

  /**
   * This is a blocking command and will be executed in a new thread.
   * @param cmd - command to execute
   * @param writer - data is up streamed to this writer
   * @param monitorOutPut when true then buffer save output in a string
   * @throws Exception
   */
  public void executeBlockingCommand(String cmd, Writer writer, boolean monitorOutPut) throws Exception {
    checkBlockingCommand();
    _blockingCommand = new BlockingCommandThread(cmd, writer, monitorOutPut);
  }

  /**
   * This is a blocking command and will be executed in a new thread.
   * @param cmd - command to execute
   * @param writer - data is up streamed to this writer
   * @param monitorOutPut when true then buffer save output in a string
   * @param pattern
   * @param boundaryStart
   * @throws Exception
   */
  public void executeBlockingCommand(String cmd, Writer writer, boolean monitorOutPut, Pattern pattern, String boundaryStart) throws Exception {
    checkBlockingCommand();
    _blockingCommand = new BlockingCommandThread(cmd, writer, monitorOutPut, pattern, boundaryStart);
  }

  public boolean isBlockingCommandRunning() {
    if (_blockingCommand != null) {
      return _blockingCommand.isRunning();
    }

    return false;
  }

  /**
   * Call this method to stop a streaming command
   */
  public void stopBlockingCommand() {
    if (_blockingCommand != null) {
      _stopBlockingCommand = true;
      closeSession();

      while (_blockingCommand.isRunning()) {
        try {
          Thread.sleep(100);
        } catch (InterruptedException ex) {
          //Explicitly ignore.
        }
      }
      _stopBlockingCommand = false;
    }
  }

  /**
   * Waits until the current blocking command has finished.
   */
  public void blockForBlockingCommand() {
    if(_blockingCommand != null) {
      try {
        Thread.sleep(1000);
      }
      catch(InterruptedException ex) {
        //Explicitly ignore.
      }
      while(_blockingCommand.isRunning()) {
        try {
          Thread.sleep(10000);
        } catch (InterruptedException ex) {
          //Explicitly ignore.
        }
      }
    }
  }

  public class BlockingCommandThread
      extends Thread {
    private String _cmd = null;
    private boolean _isRunning = true;
    private Writer _writer = null;
    private boolean _monitorOut = true;
    private Pattern _pattern = null;
    private String _boundaryStr = null;

    public BlockingCommandThread(String cmd, Writer writer, boolean monitorOutPut) {
      _cmd = cmd;
      _writer = writer;
      _monitorOut = monitorOutPut;
      start();
    }

    public BlockingCommandThread(String cmd, Writer writer, boolean monitorOutPut, Pattern pattern, String boundaryStart) {
      _cmd = cmd;
      _writer = writer;
      _monitorOut = monitorOutPut;
      _pattern = pattern;
      _boundaryStr = boundaryStart;
      start();
    }

    public BlockingCommandThread(String cmd) {
      _cmd = cmd;
      start();
    }

    @Override
    public void run() {
      try {
        executeCommand(_cmd, _writer, _monitorOut, false, _pattern, _boundaryStr);
      } catch (Exception ex) {
        ex.printStackTrace();
      }

      _isRunning = false;
    }

    public boolean isRunning() {
      return _isRunning;
    }
  }

  private static void writeUsingWriter(Writer writer, String str) {
    if (writer != null) {
      try {
        writer.write(str);
        writer.flush();
      } catch (Exception ex) {
        //Explicitly ignore.
      }
    }
  }

  public static void main(String[] args) {
    try {
      SSHClient ssh = new SSHClient("testhost.example", "tester", null, "/home/someuser/.ssh/example_dsa_key");
      ssh.login();
      String[] strs = ssh.executeCommand("ls");

      System.out.println(strs[0]);
      System.out.println(strs[1]);

      ssh.logout();

    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
}
