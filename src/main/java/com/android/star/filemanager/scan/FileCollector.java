package com.android.star.filemanager.scan;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.util.Log;

import com.android.star.filemanager.FileOperationLock;
import com.android.star.filemanager.database.FileDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Collects the documents, archives and install packages on the external storage and saves those
 * not yet indexed into the app database (tables documents, archivers and apkarchivers, with the
 * type codes MediaScanner gives them), where the category screens and MediaScanner read them.
 */
public final class FileCollector {

	private static final String[] archiveSuffixes = { ".jar", ".zip", ".gz", ".bz", ".tar", ".7z", ".rar" };
	private static final int[] archiveTypes = { 3, 1, 5, 6, 2, 7, 4 };
	private static final String[] documentSuffixes = { ".doc", ".docx", ".pdf", ".xls", ".xlsx", ".ppt", ".pptx", ".txt",
			".html", ".htm", ".xml" };
	private static final int[] documentTypes = { 2, 2, 6, 4, 4, 3, 3, 1, 7, 7, 8 };

	private Context context;
	private File storageRoot;
	private FileDatabase database;

	public FileCollector(Context context) {
		this.context = context;
	}

	/**
	 * Resolve the external storage directory and the app database
	 */
	public final void prepare() {
		this.storageRoot = Environment.getExternalStorageDirectory();
		this.database = new FileDatabase(this.context);
	}

	/**
	 * Collect the files under the external storage that the app database indexes
	 * 
	 * @return
	 */
	public final List collect() {
		List<File> files = new ArrayList<File>();
		if (this.storageRoot != null && this.storageRoot.isDirectory()) {
			collectDirectory(this.storageRoot, files);
		}
		return files;
	}

	private void collectDirectory(File dir, List<File> files) {
		File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			String name = child.getName().toLowerCase();
			if (child.isDirectory()) {
				// the same folders MediaScanner leaves out
				if (!".thumbnails".equals(name) && !name.startsWith("snapshot")) {
					collectDirectory(child, files);
				}
			} else if (name.endsWith(".apk") || typeOf(name, archiveSuffixes, archiveTypes) > 0
					|| typeOf(name, documentSuffixes, documentTypes) > 0) {
				files.add(child);
			}
		}
	}

	private static int typeOf(String name, String[] suffixes, int[] types) {
		for (int i = 0; i < suffixes.length; i++) {
			if (name.endsWith(suffixes[i])) {
				return types[i];
			}
		}
		return 0;
	}

	public static boolean isEmpty(List list) {
		return list == null || list.isEmpty();
	}

	/**
	 * Insert each collected file that is not yet in its table
	 * 
	 * @param files
	 */
	public final void save(List files) {
		try {
			FileOperationLock.lock.lock();
			this.database.open();
			for (Object item : files) {
				File file = (File) item;
				String path = file.getAbsolutePath();
				String name = file.getName().toLowerCase();
				int archiveType = typeOf(name, archiveSuffixes, archiveTypes);
				Cursor cursor;
				if (archiveType > 0) {
					cursor = this.database.findArchivers(path);
					if (cursor.getCount() == 0) {
						this.database.insertArchiver(path, archiveType);
					}
				} else if (name.endsWith(".apk")) {
					cursor = this.database.findApkArchivers(path);
					if (cursor.getCount() == 0) {
						this.database.insertApkArchiver(path);
					}
				} else {
					cursor = this.database.findDocuments(path);
					if (cursor.getCount() == 0) {
						this.database.insertDocument(path, typeOf(name, documentSuffixes, documentTypes));
					}
				}
				cursor.close();
			}
			this.database.close();
		} catch (Exception e) {
			Log.e("FileCollector", "Exception", e);
		} finally {
			FileOperationLock.lock.unlock();
		}
	}
}
