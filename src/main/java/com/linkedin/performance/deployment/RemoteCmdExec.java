/*
 * Wraps an SSHClient session to one host. The constructor logs in at once, so creating an instance
 * opens the connection, and exec and execVerify then run commands over that same session.
 * execVerify scans the returned lines for expected text to turn output into a pass or fail, and
 * close logs out.
 */
package com.linkedin.performance.deployment;

import com.linkedin.util.SSHClient;

public class RemoteCmdExec {
	 
	private String _username;
	private String _password;
	private String _servername;
	private SSHClient ssh = null;
	
	public RemoteCmdExec( String username, String password, String servername) throws Exception  {
		
		_username = username;
		_password = password;
		_servername = servername;

		if( ssh == null ) {
			ssh = new SSHClient(_servername, _username, _password);
		}

		ssh.login();
	}
	
	public String[] exec(String cmd) throws Exception {     
		return ssh.executeCommand(cmd);
	}

	/**
	 * Returns true at the first output line that contains any trimmed pattern, and stops scanning
	 * there. With a null pattern array every line is only printed and the result is false, as for
	 * pwd.
	 */
	public boolean execVerify(String cmd, String [] positiveValidation) throws Exception { 
		
		boolean result = false;
		
		String [] output = ssh.executeCommand(cmd);
		System.out.println(" Output Length @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ = " + output.length);
		for(int i = 0; i<output.length; i++) {
			System.out.println(" --- exec --- [ " +i +" ]  = " + output[i]);
			if (positiveValidation != null) {
				for (int j=0; j<positiveValidation.length; j++) {
					System.out.println(" Validating if the String has  " + positiveValidation[0]);
					if (output[i].contains(positiveValidation[j].trim())) {
						System.out.println(" FOUND IT ");
						result = true;
					}
				}
					
			}
			
			if (result) {
				break;
			}
		}
		return result;
	}
	
	public void close() {
		ssh.logout();
	}
	
	/**
	 * Demo run against a fixed host: logs in, changes directory twice and checks an ls listing for
	 * a given text.
	 */
	public static void main(String [] args) {
		String svnurl = "svn+ssh://scm02.corp.example/netrepo/network/branches/BR_REL_1014";
		String user = "tester";
		String pwd = "<password>";
		String server = "perftest8.qa.example";

		
		
		try { 

			
			RemoteCmdExec exe = new RemoteCmdExec(user, pwd, server);
			exe.exec("cd /export/home/tester/builds");
			exe.exec("cd /export/home/tester/builds/BR_REL_1014/database");
			
			String [] ary = {"tester   other"};
			 boolean result = exe.execVerify("ls -l", ary);
			 if (result) {
				 System.out.println(" GOT OMS");
			 }
		} catch (Exception e) {
			
			e.printStackTrace();
		}
	}
}
