/*
 * Logs into a remote server over SSH, checks that the remote home directory exists, then checks
 * out or updates a Subversion working copy there and records whether that worked for isCheckedOut.
 * run drives the sequence: login and validation come first, and checkoutCode runs only when
 * validation passed, followed by logout. The SSH client is created in run and kept in a field so
 * checkoutCode can send its commands through the same client. The working copy's directory name is
 * the last path segment of the svn URL.
 */
package com.linkedin.performance.deployment;

import com.linkedin.util.SSHClient;

public class RemoteCodeExtractor implements Runnable {

	private String _username;
	private String _password;
	private String _servername;
	private String _svnurl;
	private String _remotehomedir;
	private boolean _cleanallb4checkout = false;
	private boolean _checkedOut = false;
	private SSHClient ssh;

	/**
	 * Passing cleanallb4checkout as true makes an existing working copy get deleted and checked
	 * out fresh instead of updated.
	 */
	public RemoteCodeExtractor(String username, String password,
			String servername, String svnurl, String remotehomedir, boolean cleanallb4checkout) {
		ssh = null;
		_username = username;
		_password = password;
		_servername = servername;
		_svnurl = svnurl;
		_remotehomedir = remotehomedir;
		_cleanallb4checkout = cleanallb4checkout;
	}

	/**
	 * This form leaves _cleanallb4checkout at its default false, so an existing working copy is
	 * updated.
	 */
	public RemoteCodeExtractor(String username, String password,
			String servername, String svnurl, String remotehomedir) {
		ssh = null;
		_username = username;
		_password = password;
		_servername = servername;
		_svnurl = svnurl;
		_remotehomedir = remotehomedir;
	}


	@Override
	public void run() {
		// A new client is built on each run call.
		ssh = new SSHClient(_servername, _username, _password);
		boolean start = false;

		/*** 0. login and validate. ***/
		try {
			ssh.login();
			start = validate(ssh);

		} catch (Exception e) {
			start = false;
			System.out
					.println(" [ERROR] Remote server "
							+ _servername
							+ " validation failed. possible connetion issue");
			e.printStackTrace();
		}

		if (start) {
			/**
			 * 1a. checkout code if needed. if target directory does not exists,
			 * check out from svn url specified
			 */
			System.out.println(" [INFO] checking out code form svnurl "
					+ _svnurl + " on server " + _servername);
			// _checkedOut is only assigned when validation passed; otherwise it keeps its earlier
			// value, false on a new instance.
			_checkedOut = checkoutCode();
			System.out.println(" [INFO done checking out code on server "
					+ _servername);

			/***** 3. end sesion ******/
			ssh.logout();
		} else {
			System.out
					.println(" [ERROR] Remote server "
							+ _servername
							+ " validation failed. Remote folder was not found");
		}
	}

	public boolean isCheckedOut() {
		return _checkedOut;
	}

	private String getBranchName(String svnurl) {
		String[] tmpary = _svnurl.split("/");
		return tmpary[tmpary.length - 1].trim();
	}
	
	/**
	 * 
	 * @return true if success and false if failed
	 */
	private boolean checkoutCode() {
		
		System.out.println(" ####################### In Checkout Code ################################");
		boolean result = false;
		// A null or empty URL returns false without sending any command.
		if (_svnurl != null && !_svnurl.isEmpty())
		{
			try
			{
				ssh.executeCommand("cd " + _remotehomedir.trim());
				
				// An existing branch directory is either wiped and checked out again or updated in
				// place; a missing one gets a fresh checkout.
				if (ssh.isDir(getBranchName(_svnurl))){
					// check for cleanallb4checkout flag. if set
					//clean checkout, else update. 
					
					if(_cleanallb4checkout)
					{
						System.out.println("rm -rf " + getBranchName(_svnurl));
						ssh.executeCommand("rm -rf " + shellQuote(getBranchName(_svnurl)));
						System.out.println(" svn co " + _svnurl);
						ssh.executeCommand(" svn co " + shellQuote(_svnurl));
					} else {
						System.out.println(" cd " + getBranchName(_svnurl));
						ssh.executeCommand(" cd " + shellQuote(getBranchName(_svnurl)));
						System.out.println("svn up");
						ssh.executeCommand("svn up");
					}
				} else {
					System.out.println(" svn co " + _svnurl);
					ssh.executeCommand("svn co " + shellQuote(_svnurl));
				}
				// Fixed ten second pause after issuing the svn command, before its result is
				// reported.
				Thread.sleep(10000);
				
				// Only the error state of the last command sent decides the result.
				result = !ssh.lastCommandHadError();
			} catch (Exception e) {
				result = false;
				System.out.println(" [ERROR] Error while checking out code form " + _svnurl + " please check the url and try again");
				e.printStackTrace();
			}
		}
		return result;
	}

	static String shellQuote(String value) {
		// Each embedded quote becomes '\'' (close, escaped quote, reopen), so it's becomes
		// 'it'\''s' and the shell reads it as one literal word.
		return "'" + value.replace("'", "'\\''") + "'";
	}

	private boolean validate(SSHClient ssh) throws Exception {
		boolean result = false;
		// Passes only when the remote home is an existing directory.
		if (ssh.isDir(_remotehomedir)) {
			result = true;
		}
		return result;
	}
}
