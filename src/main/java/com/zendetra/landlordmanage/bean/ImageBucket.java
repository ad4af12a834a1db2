/*
 * Groups images under a name; count is never synced with imageList.
 */
package com.zendetra.landlordmanage.bean;

import java.util.List;

/***
 * 文件夹
 */
public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<FileDetail> imageList;
}
