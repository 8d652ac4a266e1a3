/*
 * Chooses a drawable icon for a file by testing its lowercased name against a fixed chain of
 * suffixes, and walks a directory tree recursively, appending a file Uri for every non-directory
 * entry to a list the caller supplies. The two methods share no state and can be called in any
 * order.
 */
package com.android.star.filemanager.util;

import android.net.Uri;

import com.android.star.filemanager.R;

import java.io.File;
import java.util.ArrayList;

/**
 * File utilities
 */
public final class FileUtil {

	/**
	 * Get icon by file name
	 * 
	 * @param file
	 * 
	 * @return
	 */
	public static int getFileIcon(File file) {
		// Lowercasing first lets "PHOTO.JPG" match ".jpg". Only the end of the name is tested, so
		// "archive.tar.gz" gets the bz/gz icon, not the tar one.
		String fName = file.getName().toLowerCase();
		// Kept when no suffix below matches, including names with no dot at all.
		int icon = R.drawable.icon_file;
		if (fName.endsWith(".png")) {
			icon = R.drawable.icon_png;
		} else if (fName.endsWith(".jpeg") || fName.endsWith(".jpe")
				|| fName.endsWith(".jpg")) {
			icon = R.drawable.icon_jpg;
		} else if (fName.endsWith(".gif")) {
			icon = R.drawable.icon_gif;
		} else if (fName.endsWith(".bmp")) {
			icon = R.drawable.icon_bmp;
		} else if (fName.endsWith(".apk")) {
			icon = R.drawable.icon_apk;
		} else if (fName.endsWith(".mp3")) {
			icon = R.drawable.icon_mp3;
		} else if (fName.endsWith(".ogg")) {
			icon = R.drawable.icon_ogg;
		} else if (fName.endsWith(".mid") || fName.endsWith(".midi")) {
			icon = R.drawable.icon_mid;
		} else if (fName.endsWith(".wav")) {
			icon = R.drawable.icon_wav;
		} else if (fName.endsWith(".wma")) {
			icon = R.drawable.icon_wma;
		} else if (fName.endsWith(".ape")) {
			icon = R.drawable.icon_ape;
		} else if (fName.endsWith(".wmv")) {
			icon = R.drawable.icon_wmv;
		} else if (fName.endsWith(".mov")) {
			icon = R.drawable.icon_mov;
		} else if (fName.endsWith(".real")) {
			icon = R.drawable.icon_real;
		} else if (fName.endsWith(".mkv")) {
			icon = R.drawable.icon_mkv;
		} else if (fName.endsWith(".avi")) {
			icon = R.drawable.icon_avi;
		} else if (fName.endsWith(".flv")) {
			icon = R.drawable.icon_flv;
		} else if (fName.endsWith(".asf")) {
			icon = R.drawable.icon_asf;
		} else if (fName.endsWith(".doc") || fName.endsWith(".docx")) {
			icon = R.drawable.icon_word;
		} else if (fName.endsWith(".ppt") || fName.endsWith(".pptx")) {
			icon = R.drawable.icon_ppt;
		} else if (fName.endsWith(".xls") || fName.endsWith(".xlsx")) {
			icon = R.drawable.icon_excel;
		} else if (fName.endsWith(".htm") || fName.endsWith(".html")) {
			icon = R.drawable.icon_html;
		} else if (fName.endsWith(".pdf")) {
			icon = R.drawable.icon_pdf;
		} else if (fName.endsWith(".tif")) {
			icon = R.drawable.icon_tif;
		} else if (fName.endsWith(".tga")) {
			icon = R.drawable.icon_tga;
		} else if (fName.endsWith(".zip")) {
			icon = R.drawable.icon_zip;
		} else if (fName.endsWith(".tar")) {
			icon = R.drawable.icon_tar;
		} else if (fName.endsWith(".jar")) {
			icon = R.drawable.icon_jar;
		} else if (fName.endsWith(".3gp")) {
			icon = R.drawable.icon_3gp;
		} else if (fName.endsWith(".mpeg")) {
			icon = R.drawable.icon_mpeg;
		} else if (fName.endsWith(".mp4")) {
			icon = R.drawable.icon_mp4;
		} else if (fName.endsWith(".rar")) {
			icon = R.drawable.icon_rar;
		} else if (fName.endsWith(".bz") || fName.endsWith(".gz")) {
			icon = R.drawable.icon_bz_gz;
		} else if (fName.endsWith(".7z")) {
			icon = R.drawable.icon_7z;
		}

		return icon;
	}

	/**
	 * collect file uris recursively.
	 * 
	 * @param file
	 * @param uris
	 */
	public static void collectFileUris(File file, ArrayList uris) {
		
		// listFiles returns null when the file is not a directory or cannot be listed, so a plain
		// file or an unreadable folder adds nothing instead of throwing.
		File[] listFiles = file.listFiles();
		if (listFiles != null) {
			for (File child : listFiles) {
				if (child.isDirectory()) {
					// Recursion is depth first, one stack frame per directory level. Directories
					// themselves are never added, so an empty folder contributes nothing.
					collectFileUris(child, uris);
				} else {
					// The list is only appended to, never cleared, so results from repeated calls
					// accumulate in the same list.
					uris.add(Uri.fromFile(child));
				}
			}
		}
	}
}
