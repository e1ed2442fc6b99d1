package com.linkedin.performance.ui;

/**
 * Helper class for Datatable js plugin
 * Indicates which sortedColoumn is sorted by default, and how
 *
 */
class DefaultSortedColoumn
{
	private boolean aesc = true;
	
	private int colId = 1;
	
	private int _order = 0;
	
	public DefaultSortedColoumn(int colId, boolean aesc)
	{
		this.aesc = aesc;
		this.colId = colId;
		if(!aesc) _order=1; 
	}
	
	public boolean isAesc()
	{
		return aesc;
	}
	
	public int getOrder()
	{
		return _order;
	}
	
	/**
	 * @return the colId
	 */
	public int getColId() {
		return colId;
	}

	/**
	 * @param aesc the aesc to set
	 */
	public void setAesc(boolean aesc) {
		this.aesc = aesc;
		
		// Setting aesc also updates _order, so it matches the value that the constructor would
		// have set.
		_order = aesc ? 0 : 1;
	}

	/**
	 * @param colId the colId to set
	 */
	public void setColId(int colId) {
		this.colId = colId;
	}
}
