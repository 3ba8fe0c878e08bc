/*
 * Serializable holder for one named image group: its path, a count field starting at 0, and its
 * ImageItem list.
 */
package com.dortetix.read.community.util;

import java.io.Serializable;
import java.util.List;

/**
 * 组织数据
 */
public class ImageBucket implements Serializable{
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
	public String path;

}
