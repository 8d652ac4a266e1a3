/*
 * Runs on the handler's thread and applies two kinds of messages to the detail activity's fields
 * and views. Message 2 is posted once the detail record is loaded: it fills the text views, starts
 * icon and screenshot downloads and wires the download button. Message 4 is posted by the activity
 * after the last screenshot is stored, and it binds the gallery. The activity field is
 * package-visible so the icon and click listeners can reach back through this handler.
 */
package com.quararex.sdw.woa.recommend;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.quararex.sdw.woa.recommend.task.ImageLoader;
import com.quararex.sdw.woa.recommend.task.ScreenshotLoader;

final class DetailHandler extends Handler {

  final SoftWareDetailActivity activity;

  DetailHandler(SoftWareDetailActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void handleMessage(Message msg) {
    switch (msg.what) {
    case 2:
    // With no detail record stored, every view update is skipped and the loading layout stays
    // visible.
    if (activity.detailInfo != null && !activity.detailInfo.equals("")) {

      activity.showContent();
      String iconUrl = activity.detailInfo.getIconUrl();
      String serverUrl = "http://apps.example";
      // When the loader returns a drawable it is set at once; otherwise the callback sets the icon
      // later.
      Drawable icon = ImageLoader.loadDrawable(serverUrl + iconUrl, new IconLoadCallback(this));
      if (icon != null) {
        activity.appIcon.setImageDrawable(icon);
      }
      SoftWareDetailActivity.setTextIfValid(activity.appDownNum, "下载量:" + activity.detailInfo.getDownloads());
      
      SoftWareDetailActivity.setTextIfValid(activity.appName, activity.detailInfo.getName());
      SoftWareDetailActivity.setTextIfValid(activity.appAuthor, activity.detailInfo.getAuthor());
      SoftWareDetailActivity.setTextIfValid(activity.appDesc, 
    		  activity.detailInfo.getDescription().replaceAll("\r", "").replaceAll("\n",""));//简介字符串中可能有空白符
      SoftWareDetailActivity.setTextIfValid(activity.appCreateTime, activity.detailInfo.getDate());
      SoftWareDetailActivity.setTextIfValid(activity.appVersion, activity.detailInfo.getVersion());
      SoftWareDetailActivity.setTextIfValid(activity.appSize, activity.detailInfo.getSize());
      SoftWareDetailActivity.setTextIfValid(activity.appLanguage, activity.detailInfo.getLanguage());
      
      String screenshotUrls = activity.detailInfo.getScreenshotUrls();
      activity.imageRotation = activity.detailInfo.getRotation();

      // Each ';'-separated path gets its own loader, and imageCount is set before any loader
      // starts, so the activity can tell when the last one has reported.
      String[] urls = screenshotUrls.split(";");

      activity.imageCount = urls.length;
      for (int i = 0; i < urls.length; i++) {
        ScreenshotLoader loader = new ScreenshotLoader();
        activity.screenshotLoaders.add(loader);
        
        loader.execute(activity, serverUrl + urls[i]);
      }
      activity.updateDownloadButton();
      activity.downloadButton.setOnClickListener(new DownloadClickListener(this));
    }
    break;

    case 4:
      activity.gallery.setAdapter(new GalleryAdapter(activity, activity));

      // Starts the gallery on the middle screenshot; for example, 5 images select index 2.
      activity.gallery.setSelection(new GalleryAdapter(activity, activity).getCount() / 2);
      break;

    default:
      break;
    }
  }
}
