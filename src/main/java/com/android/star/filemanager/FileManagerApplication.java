package com.android.star.filemanager;

import android.app.Application;

/**
 * 文件管理器应用类
 * 
 */
public class FileManagerApplication extends Application {
}
