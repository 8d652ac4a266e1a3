/*
 * Shows details for one app chosen in the list. onCreate finds the views and reads the app id,
 * list tag, position, install state and title from the intent. onResume starts the detail loader
 * when no record is held, and its callback posts message 2 so the handler fills the views and
 * starts one screenshot loader per URL, each given this activity as its image callback.
 * onImageLoaded may rotate each screenshot and stores it as a soft reference; once the count
 * reaches imageCount, message 4 binds the gallery. onDestroy cancels the loaders, recycles bitmaps
 * and unregisters the package receiver.
 */
package com.quararex.sdw.woa.recommend;

import android.app.Activity;
import android.app.NotificationManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.star.filemanager.R;
import com.quararex.sdw.woa.recommend.task.ImageCallback;
import com.quararex.sdw.woa.recommend.task.ScreenshotLoader;
import com.quararex.sdw.woa.recommend.task.SoftDetailLoader;
import com.quararex.sdw.woa.recommend.util.AppCache;
import com.quararex.sdw.woa.recommend.util.SoftStateHelper;
import com.quararex.sdw.woa.recommend.model.RecommendItem;
import com.quararex.sdw.woa.recommend.receiver.PackageChangeListener;
import com.quararex.sdw.woa.recommend.receiver.PackageInfoReceiver;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class SoftWareDetailActivity extends Activity implements OnClickListener, ImageCallback, PackageChangeListener {

  private String appId;
  private boolean isLoaded = false;
  private NotificationManager notificationManager;
  private LinearLayout loadingLayout;
  private LinearLayout contentLayout;
  private TextView titleName;
  TextView appName;
  TextView appDownNum;
  TextView appAuthor;
  TextView appDesc;
  TextView appCreateTime;
  TextView appVersion;
  TextView appSize;
  TextView appLanguage;
  private TextView descText;
  private TextView createTimeText;
  private TextView versionText;
  private TextView sizeText;
  private TextView languageText;
  Gallery gallery;
  ImageView appIcon;
  /**
   * Number of screenshot URLs; onImageLoaded compares the stored count against it to detect the
   * last image.
   */
  int imageCount;
  /**
   * When nonzero, each screenshot is rotated by -90 degrees before it is stored.
   */
  int imageRotation;
  String tag;
  ArrayList screenshotLoaders = new ArrayList();
  private SoftDetailLoader detailLoader = null;
  /**
   * Soft references to loaded screenshots in arrival order, read by the gallery adapter; the
   * collector may clear any entry.
   */
  ArrayList screenshotRefs = new ArrayList();
  int screenWidth;
  int screenHeight;
  Button downloadButton;
  RecommendItem detailInfo;
  /**
   * Install state: 1 shows download, 2 installed and 3 update, while any other value leaves the
   * button unchanged. It defaults to 2 when the intent lacks it.
   */
  int softState;
  /**
   * Receives message 2 from the loader callback and message 4 from onImageLoaded.
   */
  Handler handler = new DetailHandler(this);

  private Button backButton;
  private PackageInfoReceiver receiver;
  int position;

  /**
   * Keeps whatever the view already shows when the value is null, empty or the literal "null"; for
   * example, a missing date leaves the layout's text in place.
   */
  static void setTextIfValid(TextView tv, String text) {
    if ((TextUtils.isEmpty(text)) || (text.equals("")) || (text.equals("null")))
      return;
    tv.setText(text);
  }

  /**
   * Swaps the loading layout for the content and reveals the views that stay hidden until data
   * arrives.
   */
  public final void showContent()
  {
    loadingLayout.setVisibility(View.GONE);
    contentLayout.setVisibility(View.VISIBLE);

    downloadButton.setVisibility(View.VISIBLE);
    appDownNum.setVisibility(View.VISIBLE);

    descText.setVisibility(View.VISIBLE);
    createTimeText.setVisibility(View.VISIBLE);
    versionText.setVisibility(View.VISIBLE);
    sizeText.setVisibility(View.VISIBLE);
    languageText.setVisibility(View.VISIBLE);

    appIcon.setVisibility(View.VISIBLE);
  }

  @Override
  public final void onImageLoaded(Drawable d, String url)
  {
    if (screenshotRefs != null) {
      // Unrotated drawables are stored as delivered, null included.
      if (imageRotation == 0)
      {
        screenshotRefs.add(new SoftReference(d));
      } else {
        Drawable screenshot = d;
        // Draws the drawable onto a bitmap of its intrinsic size, using ARGB_8888 unless it
        // reports opaque, then rotates it 90 degrees counter-clockwise; for example, a 480x800
        // image becomes 800x480.
        try { Bitmap bitmapOrg = null;
          if (d != null) {
          	int w = d.getIntrinsicWidth();
            int h = d.getIntrinsicHeight();
            bitmapOrg = Bitmap.createBitmap(w, h, d.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                : Bitmap.Config.RGB_565);

            Canvas canvas = new Canvas(bitmapOrg);

            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            d.draw(canvas);
          }
          if (bitmapOrg != null)
          {
            int width = bitmapOrg.getWidth();
            int height = bitmapOrg.getHeight();
            Matrix matrix = new Matrix();

            matrix.postRotate(-90.0F);

            Bitmap rotatedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, width, height, matrix, true);

            screenshot = new BitmapDrawable(rotatedBitmap);

            bitmapOrg.recycle();
          }
        } catch (OutOfMemoryError e) {
          System.gc();
        }
        // After an out-of-memory error, screenshot still holds the unrotated original, so it is
        // stored and counted anyway.
        screenshotRefs.add(new SoftReference(screenshot));
      }

      // Stored entries are counted, not successful images, so a null image still counts toward the
      // total.
      if (screenshotRefs.size() == imageCount) {
        Message message = new Message();
        message.what = 4;
        handler.sendMessage(message);
      }
    }
  }
  public final void updateDownloadButton() {
    if (softState == 1) {
      downloadButton.setBackgroundResource(R.drawable.sdw_recommend_btn_download_style);

      downloadButton.setTextColor(AppCache.normalTextColor);
      downloadButton.setText(R.string.download);
    } else if (softState == 2) {
      downloadButton.setBackgroundResource(R.drawable.sdw_recommend_btn_background_gray_normal);

      downloadButton.setTextColor(AppCache.installedTextColor);
      downloadButton.setText(R.string.installed);
    } else if (softState == 3) {
      downloadButton.setBackgroundResource(R.drawable.sdw_recommend_btn_update_style);

      downloadButton.setTextColor(AppCache.normalTextColor);
      downloadButton.setText(R.string.update);
    }
  }

  @Override
  public final void onPackageChanged() {
    // Recomputes the install state from the record's app id and version code and restyles the
    // button; it does nothing before the record has loaded.
    if (detailInfo == null) return;
    new SoftStateHelper(this);
    softState = SoftStateHelper.getSoftState(detailInfo.getAppId(), detailInfo.getVersionCode());
    updateDownloadButton();
  }

  @Override
  public final void onPackageRemoved()
  {
    // Same refresh as onPackageChanged.
    if (detailInfo == null) return;
    new SoftStateHelper(this);
    softState = SoftStateHelper.getSoftState(detailInfo.getAppId(), detailInfo.getVersionCode());
    updateDownloadButton();
  }

  @Override
  public void onClick(View v)
  {
    switch (v.getId()) {
    case R.id.back:
      finish();
      break;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    //明确设置是Activity显示时是无标题栏的
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.sdw_recommend_soft_detail);

    loadingLayout = ((LinearLayout)findViewById(R.id.ssloading));
    contentLayout = ((LinearLayout)findViewById(R.id.content));

    loadingLayout.setVisibility(View.VISIBLE);
    contentLayout.setVisibility(View.GONE);

    receiver = new PackageInfoReceiver(this);
    PackageInfoReceiver.register(this, receiver);

    appId = getIntent().getStringExtra("appid");
    tag = getIntent().getStringExtra("tag");

    // Defaults: softState 2, the installed look, and position 0.
    softState = getIntent().getIntExtra("softstate", 2);
    position = getIntent().getIntExtra("position", 0);

    titleName = ((TextView)findViewById(R.id.titleNameView));
    appName = ((TextView)findViewById(R.id.appNameTextView));
    appDownNum = ((TextView)findViewById(R.id.appDownNumTextView));
    appDesc = ((TextView)findViewById(R.id.appDescTextView));
    appAuthor = ((TextView)findViewById(R.id.appauthorTextView));
    appCreateTime = ((TextView)findViewById(R.id.appCreateTimeTextView));
    appVersion = ((TextView)findViewById(R.id.appVersionTextView));
    appSize = ((TextView)findViewById(R.id.appSizeTextView));
    appLanguage = ((TextView)findViewById(R.id.appLanguageTextView));

    descText = ((TextView)findViewById(R.id.descTextView));
    createTimeText = ((TextView)findViewById(R.id.createTimeTextView));
    versionText = ((TextView)findViewById(R.id.versionTextView));
    sizeText = ((TextView)findViewById(R.id.sizeTextView));
    languageText = ((TextView)findViewById(R.id.languageTextView));

    gallery = ((Gallery)findViewById(R.id.gallery));
    appIcon = ((ImageView)findViewById(R.id.appIconImageView));

    downloadButton = ((Button)findViewById(R.id.downloadButton));

    backButton = ((Button)findViewById(R.id.back));
    backButton.setOnClickListener(this);

    notificationManager = ((NotificationManager)getSystemService(NOTIFICATION_SERVICE));

    // Raw pixel size, which the gallery adapter matches exactly to pick cell widths.
    DisplayMetrics dm = getResources().getDisplayMetrics();
    screenHeight = dm.heightPixels;
    screenWidth = dm.widthPixels;

    setTextIfValid(titleName, getIntent().getStringExtra("title"));
  }

  @Override
  protected void onDestroy()
  {
    // Cancels the detail and screenshot loaders with interruption, then recycles screenshot
    // bitmaps that are still reachable; references already cleared yield null, fail the instanceof
    // check and are skipped.
    if (detailLoader != null) detailLoader.cancel(true);
    for (int i = 0; i < screenshotLoaders.size(); i++) {
      ((ScreenshotLoader)screenshotLoaders.get(i)).cancel(true);
    }
    if (screenshotRefs != null) {
      for (int i = 0; i < screenshotRefs.size(); i++) {
        Drawable drawable = (Drawable)((SoftReference)screenshotRefs.get(i)).get();
        if (!(drawable instanceof BitmapDrawable))
          continue;
      	if (drawable != null) {
            BitmapDrawable bd = (BitmapDrawable)drawable;
            if (!bd.getBitmap().isRecycled())
              bd.getBitmap().recycle(); 
      	}
      }
      // Once cleared, the list makes the gallery adapter report zero items.
      screenshotRefs.clear();
    }
    screenshotLoaders.clear();
    System.gc();
    super.onDestroy();
    unregisterReceiver(receiver);
  }

  @Override
  protected void onResume()
  {
    super.onResume();

    // Loads the record only while none is held, so returning to this screen after the first load
    // does not fetch it again.
    if (detailInfo == null) {
      detailLoader = new SoftDetailLoader(this, appId);
      detailLoader.execute(new DetailLoadCallback(this));
    }
  }
}
