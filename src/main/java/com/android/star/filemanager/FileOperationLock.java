/*
 * Holds one static ReentrantLock that any code can acquire to make its work mutually exclusive.
 */
package com.android.star.filemanager;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 文件操作锁
 * 
 */
public final class FileOperationLock {
	public static Lock lock = new ReentrantLock();
}
