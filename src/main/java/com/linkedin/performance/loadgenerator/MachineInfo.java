/*
 * Collects hardware and disk facts about a remote host over SSH and renders them as an HTML
 * property table. A host is described either by explicit constructor arguments or by a bracketed
 * spec string of KEY=value pairs joined by colons. process() logs in and runs uname; only when
 * that output starts with SunOS does it run prtconf, psrinfo and df to fill the fields.
 * getTableHtml calls process() lazily before building rows. getTableHtmlForMachines splits a
 * comma-separated list of specs and appends one table per distinct host name.
 */
package com.linkedin.performance.loadgenerator;

import com.linkedin.util.HtmlCreator;
import com.linkedin.util.SSHClient;

import java.io.BufferedReader;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;

public class MachineInfo {
   /**
    * Counts the psrinfo -pv lines that describe a physical processor, so it stays 0 when nothing
    * matched or on non-SunOS hosts.
    */
   private int numberOfCpus = 0;
   /**
    * The -1 marks "not read yet"; process() takes the core count from the first matching psrinfo
    * line only, and the table shows -1 if none matched.
    */
   private int numberOfCorePerCpu = -1;
   private String cpuType = null;
   private String memory = null;
   private String operatingSystem = null;

   private String totalDiskSpace = null;
   private String usedDiskSpace = null;
   private String availableDiskSpace = null;
   private String percentageDiskSpaceUsed = null;

   private String cpuSpeed = null;
   private String hostName = null;
   private String password = null;
   private String userName = null;
   private int port = -1;
   private String serverDesc = null;
   /**
    * Set only at the end of a successful process(), so an exception before that leaves it false
    * and a later getTableHtml call tries again.
    */
   private boolean isProcessed = false;
   private SSHClient _sshClient = null;

   /**
    * Example: "[host=box1:user=me:port=22]" loses its brackets, splits on ':' into three pieces,
    * and yields HOST=box1, USER=me, PORT=22. Keys are uppercased, and the first occurrence of a
    * duplicate key wins. A piece without '=' makes substring throw. Values cannot contain ':'
    * because that character separates the pairs.
    */
   public MachineInfo(String info){
      String parsedInfo = info.trim();

      if(parsedInfo.startsWith("["))
         parsedInfo = parsedInfo.substring(1);
      
      if(parsedInfo.endsWith("]"))
         parsedInfo = parsedInfo.substring(0,parsedInfo.length()-1);

      Map<String, String> infoMap = new HashMap<String, String>();

      String[] infos = parsedInfo.split(":");
      
      for(int j = 0; j<infos.length; j++){
         String key = infos[j].substring(0,infos[j].indexOf("=")).trim().toUpperCase();
         String val = infos[j].substring(infos[j].indexOf("=")+1).trim();
         if(!infoMap.containsKey(key))
            infoMap.put(key, val);
      }
      
      this.hostName = infoMap.get("HOST");
      this.password = infoMap.get("PASSWORD");
      this.userName = infoMap.get("USER");
      // With no PORT key the port is -1, which process() treats as "use the constructor without a
      // port".
      if(infoMap.containsKey("PORT"))
         this.port = Integer.parseInt(infoMap.get("PORT"));
      else
         this.port = -1;
      this.serverDesc = infoMap.get("SVC");
   }
   
   public MachineInfo(String host, String user, String pwd, int port, String serverDescription) {
      this.hostName = host;
      this.password = pwd;
      this.port = port;
      this.userName = user;
      this.serverDesc = serverDescription;
   }
   
   public String getHost(){
      return hostName;
   }


   public String getTotalDiskSpace() {
      return totalDiskSpace;
   }

   public void setTotalDiskSpace(String totalDiskSpace) {
      this.totalDiskSpace = totalDiskSpace;
   }

   public String getUsedDiskSpace() {
      return usedDiskSpace;
   }

   public void setUsedDiskSpace(String usedDiskSpace) {
      this.usedDiskSpace = usedDiskSpace;
   }

   public String getAvailableDiskSpace() {
      return availableDiskSpace;
   }

   public void setAvailableDiskSpace(String availableDiskSpace) {
      this.availableDiskSpace = availableDiskSpace;
   }

   public String getPercentageDiskSpaceUsed() {
      return percentageDiskSpaceUsed;
   }

   public void setPercentageDiskSpaceUsed(String percentageDiskSpaceUsed) {
      this.percentageDiskSpaceUsed = percentageDiskSpaceUsed;
   }

   public void process() throws Exception{
      if(isProcessed){
         return;
      }
      
      // Any port of zero or less selects the SSHClient constructor that takes no port.
      if(port<=0)
         _sshClient = new SSHClient(hostName, userName, password);
      else
         _sshClient = new SSHClient(hostName, port, userName, password);
      _sshClient.login();
      
      String[] uname = _sshClient.executeCommand("uname -a");
      
      // Element 0 of the command result is used as the command's output text; the same indexing is
      // used for every command below.
      operatingSystem = uname[0];
      
      // On any other operating system, only operatingSystem is filled, and the other fields keep
      // their initial null, 0 or -1 values.
      if(operatingSystem.startsWith("SunOS")){
         // SunOS
         String[] prtConf = _sshClient.executeCommand("/usr/sbin/prtconf");
         BufferedReader br = new BufferedReader(new StringReader(prtConf[0]));
         boolean memFound = false;
         String line = null;
         while( (line=br.readLine()) != null)
         {
            String tmp = line.trim();
            if(tmp.startsWith("Memory size")){
               memory = tmp.substring(tmp.indexOf(":")+1).trim();
               memFound = true;
            }
            // Scanning stops at the first "Memory size" line, and the value is the text after its
            // first colon.
            if(memFound)
               break;
         }

         String[] psrInfo = _sshClient.executeCommand("/usr/sbin/psrinfo -v");
         br = new BufferedReader(new StringReader(psrInfo[0]));
         line = null;
         while( (line=br.readLine()) != null)
         {
            String tmp = line.trim();
            if(tmp.indexOf("processor operates at")!=-1){
               // Example: "The sparcv9 processor operates at 1200 MHz," gives "1200 MHz", the text
               // between the phrase and the line's first comma.
               cpuSpeed = tmp.substring(tmp.indexOf("processor operates at")+"processor operates at".length(),tmp.indexOf(",")).trim();
               break;
            }
         }
            
         String[] psrCpuInfo = _sshClient.executeCommand("/usr/sbin/psrinfo -pv");
         br = new BufferedReader(new StringReader(psrCpuInfo[0]));
         line = null;
         while( (line=br.readLine()) != null)
         {
            String tmp = line.trim();
            // Example: "The physical processor has 8 virtual processors (0-7)" adds one CPU and,
            // if no count was read yet, sets the core count to 8.
            if(tmp.indexOf("The physical processor has") != -1){
               numberOfCpus ++;
               if(numberOfCorePerCpu<0)
                  numberOfCorePerCpu = Integer.parseInt(tmp.substring(tmp.indexOf("The physical processor has")+"The physical processor has".length()
                     , tmp.indexOf("virtual")).trim());
            }
            else if(tmp.indexOf("Processor") != -1 && cpuType == null){
               // Only the first line containing "Processor" that is not a count line is kept as
               // the CPU type.
               cpuType = tmp;
            }
         }
      
         String[] dfInfo = _sshClient.executeCommand("df -h .");
         br = new BufferedReader(new StringReader(dfInfo[0]));
         line = null;
         // The first readLine skips df's header, and the second reads the data line. Its tokens
         // are filesystem, size, used, available and percent, so "/dev/dsk/c0 20G 5G 15G 25% /"
         // gives 20G, 5G, 15G and 25%.
         line = br.readLine();
         line = br.readLine();
         StringTokenizer st = new StringTokenizer(line.trim());
         st.nextToken();
         totalDiskSpace = st.nextToken().trim();
         usedDiskSpace = st.nextToken().trim();
         availableDiskSpace = st.nextToken().trim();
         percentageDiskSpaceUsed = st.nextToken().trim();
      }
      
      // A failed logout is ignored so that the gathered data is still marked as processed.
      try{
         _sshClient.logout();
      }catch(Exception ex){
         
      }
      isProcessed = true;
   }
   
   public String getCpuSpeed() {
      return cpuSpeed;
   }
   
   public void setCpuSpeed(String cpuSpeed) {
      this.cpuSpeed = cpuSpeed;
   }
   
   public int getNumberOfCpus() {
      return numberOfCpus;
   }
   
   public void setNumberOfCpus(int numberOfCpus) {
      this.numberOfCpus = numberOfCpus;
   }
   
   public String getMemory() {
      return memory;
   }
   
   public void setMemory(String memory) {
      this.memory = memory;
   }
   
   public String getOperatingSystem() {
      return operatingSystem;
   }
   
   public void setOperatingSystem(String operatingSystem) {
      this.operatingSystem = operatingSystem;
   }
   
   /**
    * Key and value are concatenated as they are, without escaping, so a null value appears as the
    * text "null".
    */
   public static String getHtmlRowForProperty(String key, String value){
      String table = "";
      table+="<tr valign=\"top\">\n";
      table+="<td> "+key+" </td>\n";
      table+="<td> "+value+" </td>\n";
      table+="</tr>\n";
      
      return table;
   }

   /**
    * Returns the html table for this machine
    * @return - the html table
    */
   public String getTableHtml(){
      // Errors from process() are only printed, and the table is then built from whatever fields
      // are already set.
      if(!isProcessed){
         try {
            process();
         }catch(Exception e){
            e.printStackTrace();
         }
      }

      String table = "";
      table+=getHtmlRowForProperty("Host Name", hostName);
      if(serverDesc!=null)
         table+=getHtmlRowForProperty("Machine being used for", serverDesc);
      table+=getHtmlRowForProperty("CPU", cpuType);
      table+=getHtmlRowForProperty("Number Of CPU","" + numberOfCpus);
      table+=getHtmlRowForProperty("Number Of core per CPU","" + numberOfCorePerCpu);
      table+=getHtmlRowForProperty("CPU Speed", cpuSpeed);
      table+=getHtmlRowForProperty("Memory Size", memory);
      table+=getHtmlRowForProperty("Total Disk Size", totalDiskSpace);
      table+=getHtmlRowForProperty("Used Disk Size", usedDiskSpace);
      table+=getHtmlRowForProperty("Available Disk Size", availableDiskSpace);
      table+=getHtmlRowForProperty("Percentage of Disk being used", percentageDiskSpaceUsed );

      // The row markup is wrapped by HtmlCreator with a Property/Value header.
      table = HtmlCreator.getSimpleTableHtmlString(new String[]{"Property", "Value"}, table);
      return table;
   }
   
   /**
    * Example: "[host=a:user=u],[host=A:user=v]" produces one table, because hosts are compared
    * trimmed and uppercased. The map is used only as a set of seen hosts. A spec whose parsing or
    * host lookup throws is printed and skipped, and each table is followed by "<br> <br>".
    */
   public static String getTableHtmlForMachines(String machinesInfo){
      String result = "";
      Map serverMap =  new HashMap();
      try{
         String[] parts = machinesInfo.split(",");
         for(int i = 0; i < parts.length; i++){
            try {
               MachineInfo mi = new MachineInfo(parts[i].trim());
               if(!serverMap.containsKey(mi.getHost().trim().toUpperCase())){
                  result+=mi.getTableHtml() + "<br> <br>";
                  serverMap.put(mi.getHost().trim().toUpperCase(), null);
               }
            }catch(Exception ex){
               ex.printStackTrace();
            }
         }
      } catch(Exception e){
         
      }
      return result;
   }
   
   /**
    * Defines the command-line options and parses them. A parse error exits with status 1, and
    * without an f option the usage text is printed and the process exits with status 1.
    */
   public static void main(String[] args) {
      SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
      Date date = new java.sql.Date(System.currentTimeMillis());
      simpleDateFormat.format(date);
     
      String usageInfo = "Options";
      Options options = new Options();
      options.addOption("h", true, "Host name");
      options.addOption("u", true, "User Name");
      options.addOption("port", true, "Port");
      options.addOption("desc", true, "Description of service running on machine");
      options.addOption("pp", false, "If to plot pie chart");
      options.addOption("r", false, "Override output file if it exists");
      options.addOption("pp", false, "If to plot pie chart");
      options.addOption("pl", false, "If to plot Lograthimic chart");
      options.addOption("ps", false, "If to plot Scattered chart");
      
      CommandLine cmd = null; 
      // create the parser
      CommandLineParser parser = new PosixParser();      
      try {
         // parse the command line arguments
           cmd = parser.parse( options, args );
      }catch(ParseException e){
         System.err.println("Error parsing arguments");
           e.printStackTrace();
           System.exit(1);
      }
      
      if(!cmd.hasOption("f")){
         HelpFormatter formatter = new HelpFormatter();
         formatter.printHelp(usageInfo, options );
         System.exit(1);
      }
   }
}
