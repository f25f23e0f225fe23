/*
 * Holds one shared, mutable file-count limit, which is 100 until something changes it.
 */
package com.rennero.common.fw.comm.communication;

public class FileTransactionUtil {

	public static int maxFileCount = 100;
}
