package com.quararex.sdw.woa.recommend;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.quararex.sdw.woa.recommend.task.ImageLoader;
import com.quararex.sdw.woa.recommend.task.ScreenshotLoader;

final class DetailHandler extends Handler {

  final SoftWareDetailActivity activity;

  DetailHandler(SoftWareDetailActivity softwaredetailactivity) {
    activity = softwaredetailactivity;
  }

  @Override
  public final void handleMessage(Message msg) {
    switch (msg.what) {
    case 2:
    if (activity.detailInfo != null && !activity.detailInfo.equals("")) {

      activity.showContent();
      String iconUrl = activity.detailInfo.getIconUrl();
      String httpStr = "http://apps.example";
      Drawable img = ImageLoader.loadDrawable(httpStr + iconUrl, new IconLoadCallback(this));
      if (img != null) {
        activity.appIcon.setImageDrawable(img);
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
      
      String removeHttpStr = activity.detailInfo.getScreenshotUrls();
      activity.imageRotation = activity.detailInfo.getRotation();

      String[] rStr = removeHttpStr.split(";");

      activity.imageCount = rStr.length;
      for (int i = 0; i < rStr.length; i++) {
        ScreenshotLoader ss = new ScreenshotLoader();
        activity.screenshotLoaders.add(ss);
        
        ss.execute(activity, httpStr + rStr[i]);
      }
      activity.updateDownloadButton();
      activity.downloadButton.setOnClickListener(new DownloadClickListener(this));
    }
    break;

    case 4:
      activity.gallery.setAdapter(new GalleryAdapter(activity, activity));

      activity.gallery.setSelection(new GalleryAdapter(activity, activity).getCount() / 2);
      break;

    default:
      break;
    }
  }
}
