/*
 * Holds one server's deployment entry: its name, an optional service label and an ordered list of
 * shell commands read through an internal cursor. addCmd creates the list on first use, getNextCmd
 * walks it, and resetCmdList rewinds it so the commands can be replayed.
 */
package com.linkedin.performance.deployment;

import java.util.ArrayList;

public class DeployData {
	
	private ArrayList cmdList = null;
	private String _servername ;
	private int cmdCounter = 0;
	private String _service = null;
	
	public DeployData() {
		
	}
	
	public DeployData(ArrayList cmdList, String servername ) {
		this.cmdList = cmdList;
		this._servername = servername; 
	}
	
	public DeployData(String servername, String service) {
		this._servername = servername;
		this._service = service;
	}
	public DeployData(ArrayList cmdList ) {
		this.cmdList = cmdList;
	}

	public ArrayList getCmdList() {
		return cmdList;
	}

	public String get_servername() {
		return _servername;
	}

	public void setCmdList(ArrayList cmdList) {
		this.cmdList = cmdList;
	}

	public void set_servername(String servername) {
		this._servername = servername;
	}
	
	public void addCmd(String cmd) {
		if(cmdList == null) {
			cmdList = new ArrayList();
		}
		cmdList.add(cmd);
	}
	
	/**
	 * Throws when no command was ever added, but returns null once the cursor passes the end. For
	 * example, with two commands the third call gives null.
	 */
	public String getNextCmd() throws Exception {
	
		String cmd = null;
		if (cmdList != null && !cmdList.isEmpty()) {
			if(cmdCounter <cmdList.size() ) {
				cmd = (String) cmdList.get(cmdCounter);
				cmdCounter = cmdCounter + 1;
			}
		} else {
			throw new Exception(" cmdList is Null or Empty");
		}	
		
		return cmd;
	}
	
	public void resetCmdList() {
		this.cmdCounter = 0;
	}

	public String get_service() {
		return _service;
	}

	public void set_service(String service) {
		this._service = service;
	}

}
