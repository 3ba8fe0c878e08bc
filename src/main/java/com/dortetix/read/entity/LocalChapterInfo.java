/*
 * Names a chapter and gives it an int start and size, serializable as a whole.
 */
package com.dortetix.read.entity;

import java.io.Serializable;

public class LocalChapterInfo implements Serializable {

	private static final long serialVersionUID = 1498412056691028865L;

	public String name;
	
	public int start;
	
	public int size;

}
