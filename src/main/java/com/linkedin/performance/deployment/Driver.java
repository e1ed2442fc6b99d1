/*
 * Runs two code checkouts at once, each a RemoteCodeExtractor on its own thread, and waits for
 * both before printing a completion line.
 */
package com.linkedin.performance.deployment;

public class Driver {
	
	public Driver() {
		
	}
	
	public static void main(String [] args) {
		Thread t = new Thread(new RemoteCodeExtractor("tester", "<password>", "perftest8.qa.example", "svn+ssh://svn.corp.example/netrepo/network/branches/BR_REL_1014", "/export/home/tester/builds"));
		Thread t1 = new Thread(new RemoteCodeExtractor("tester", "<password>", "perftest21.qa.example", "svn+ssh://svn.corp.example/netrepo/network/branches/BR_REL_1014", "/export/home/tester/builds"));
		t.start();
		t1.start();
		
		// If the first join is interrupted, the second join is skipped and the final message still
		// prints.
		try {
			t.join();
			t1.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		System.out.println(" All Threads have completed ----------------------");
	}

}
