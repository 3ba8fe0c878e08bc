/*
 * Serializable record for one image: full path, thumbnail path, id, and a selection flag that
 * starts false.
 */
package com.dortetix.read.community.util;

import java.io.Serializable;

/**
 * 这个是显示一个文件夹里面的所有图片时用的实体类
 */

public class ImageItem implements Serializable {

	public String imagePath;
	public String thumbnailPath;
	public String imageId;
	public boolean isSelected = false;
}
