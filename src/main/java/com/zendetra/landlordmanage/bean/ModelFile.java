/*
 * Pairs a string id with a java.io.File; the class itself does no file access or ordering.
 */
package com.zendetra.landlordmanage.bean;

import java.io.File;

public class ModelFile {

	private String id;// 排序和标记id

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public File getMmFile() {
		return mmFile;
	}

	public void setMmFile(File mmFile) {
		this.mmFile = mmFile;
	}

	private File mmFile;// 文件
}
