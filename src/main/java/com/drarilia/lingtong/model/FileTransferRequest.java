/*
 * Serializable file transfer request that holds no fields. compareTo returns 0 for any argument,
 * so every request compares equal to every other.
 */
package com.drarilia.lingtong.model;

import java.io.Serializable;

/**
 * @类名 FileTransferRequest.java
 * @包名 com.drarilia.lingtong.model
 * @描述 文件传输信息
 */
public class FileTransferRequest implements Serializable,
		Comparable<FileTransferRequest> {
	private static final long serialVersionUID = 2038758769738908517L;

	@Override
	public int compareTo(FileTransferRequest another) {
		return 0;
	}
}
