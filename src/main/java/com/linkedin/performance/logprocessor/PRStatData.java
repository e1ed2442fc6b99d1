/*
 * Holds a core count and a peak CPU figure, set through the constructor or setters, and toString
 * prints both on one line.
 */
package com.linkedin.performance.logprocessor;

class PRStatData {
	
	@Override
	public String toString() {
		return "PRStatData [numCores=" + numCores + ", maxCPU=" + maxCPU + "]";
	}

	public int getNumCores() {
		return numCores;
	}
	
	public PRStatData(int numCores, float maxCPU)
	{
		super();
		this.numCores = numCores;
		this.maxCPU = maxCPU;
	}
	
	public void setNumCores(int numCores) {
		this.numCores = numCores;
	}
	
	public float getMaxCPU() {
		return maxCPU;
	}
	
	public void setMaxCPU(float maxCPU) {
		this.maxCPU = maxCPU;
	}

	int numCores = 0;
	float maxCPU = 0;
}
