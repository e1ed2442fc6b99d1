/*
 * Accumulates a float usage total for a named service that also carries an integer index, and
 * orders instances so the larger total sorts first. Equality and hashing use the name and the
 * current total but not the index. Calling incrServiceUseTotal or setServiceUseTotal therefore
 * changes the result of equals and hashCode.
 */
package com.linkedin.performance.callgraph;

public class ServiceUsage  implements Comparable<ServiceUsage>{
	private String serviceName = null;
	private float serviceUseTotal = 0.0f;
	private int index = -1;
	
	/**
	 * The name is checked here because equals, hashCode and toString all dereference it without a
	 * null check.
	 */
	public ServiceUsage(String  sname, int indx) {
		if (null == sname) {
			throw new NullPointerException("Servicename cannot be null");
		}
		this.serviceName = sname;
		this.index = indx;
		
	}
	
	public void incrServiceUseTotal(float x ){
		this.serviceUseTotal+= x;
	}
	/**
	 * Descending order: a total of 10.0 against 5.0 returns -1, so a sorted list starts with the
	 * heaviest service.
	 */
	@Override
	public int compareTo(ServiceUsage o) {
		if (this.getServiceUseTotal() >  o.getServiceUseTotal()) {
			return -1;
		} else if (this.getServiceUseTotal() <  o.getServiceUseTotal() ) {
			return 1;
		} else {
			return 0;
		}
	}
	
	/**
	 * Two instances with the same name and total are equal even when their indexes differ.
	 */
	@Override
	public boolean equals(Object su){
		
		if (!(su instanceof ServiceUsage)) {
			return false;
		} else {
			ServiceUsage sus = (ServiceUsage)su;
			if (sus.getServiceName().equals(this.getServiceName()) && sus.getServiceUseTotal() == this.getServiceUseTotal()) {
				return true;
			} else {
				return false;
			}
		}
	}
	
	/**
	 * Combines the name hash and the Float hash of the total with the usual multiplier of 31,
	 * using the same two fields as equals.
	 */
	@Override 
	public int hashCode(){
		int hash = 1;
        hash = hash * 31
                  + this.getServiceName().hashCode();
        
        hash = hash * 31 + Float.valueOf(this.getServiceUseTotal()).hashCode();
        return hash;
	}
	
	@Override
	public String toString() {
		return this.getServiceName() + " :"+ this.getServiceUseTotal();
	}

	public float getServiceUseTotal() {
		return serviceUseTotal;
	}

	public void setServiceUseTotal(float serviceUseTotal) {
		this.serviceUseTotal = serviceUseTotal;
	}

	public String getServiceName() {
		return serviceName;
	}
	
	
	public int getIndex() {
		return index;
	}

	/**
	 * Here su2 has the larger total, so su1.compareTo(su2) prints 1.
	 */
	public static void main(String args[]) {
		System.out.println("Comparing");
		ServiceUsage su1 = new ServiceUsage("X",1);
		su1.setServiceUseTotal(10.0f);
		
		ServiceUsage su2 = new ServiceUsage("X",2);
		su2.setServiceUseTotal(10.0001f);
		
		System.out.println("equals :"+ su1.compareTo(su2));
	}

	
}
