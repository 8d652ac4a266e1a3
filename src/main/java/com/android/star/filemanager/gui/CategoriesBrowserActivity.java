/*
 * Drives a grid of file categories (documents, music, video, archives, photos, install packages,
 * applications, favorites) that shows per-category counts and byte totals, plus storage and memory
 * figures. onCreate binds the views, shows zeroed values and starts a background thread on this
 * object's run method. That thread reads saved statistics from FileDatabase under
 * FileOperationLock, publishes the counts into the shared FileManagerActivity.categoryCounts and
 * registers with MediaScanner. Scanner and mount callbacks store values in fields or shared
 * statics and only post integer codes to resultHandler. Tapping a tile cancels any running scan
 * and opens that category's activity.
 */
package com.android.star.filemanager.gui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.text.format.Formatter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.star.filemanager.FileManagerActivity;
import com.android.star.filemanager.FileOperationLock;
import com.android.star.filemanager.R;
import com.android.star.filemanager.adapter.CategorySizes;
import com.android.star.filemanager.adapter.CategoryCounts;
import com.android.star.filemanager.adapter.task.MediaScanner;
import com.android.star.filemanager.adapter.task.OperationCallback;
import com.android.star.filemanager.database.FileDatabase;
import com.android.star.filemanager.receiver.ScanListenerHolder;
import com.android.star.filemanager.receiver.ScanListener;
import com.android.star.filemanager.util.HandlerUtil;
import com.quararex.sdw.woa.recommend.PublicSoftWareListActivity;

import java.io.File;

/**
 * Serves as its own click listener, scanner and mount callback, and the Runnable for the startup
 * thread, so all of these roles share the fields below.
 */
public class CategoriesBrowserActivity extends Activity implements View.OnClickListener, OperationCallback, ScanListener, Runnable {
	
	/**
	 * Set by run when every saved count except favorites is zero, then passed to
	 * MediaScanner.setListener; nothing in this class sets it back to false.
	 */
	boolean emptyStorage = false;
	/**
	 * Posted 10 seconds after each onResume and cancelled in onStop; it is built with this
	 * activity so it can reach the fields.
	 */
	private Runnable memoryRefreshTask = new MemoryRefreshTask(this);	
	/**
	 * Callbacks in this class never touch views themselves; they post integer message codes here
	 * instead.
	 */
	Handler resultHandler = new CategoriesHandler(this);
	Runnable scanRestartTask = new ScanRestartTask(this);
	private Thread scanThread;
	private final String logTag = "CategoriesBrowserActivity";
	private Intent documentIntent;
	private Intent appIntent;
	private Intent archiveIntent;
	private Intent boutiqueIntent;
	private Intent musicIntent;
	private Intent videoIntent;
	private Intent apkIntent;
	private Intent photoIntent;
	private Intent favoritesIntent;
	
	private LinearLayout documentLayout;
	private LinearLayout appLayout;
	private LinearLayout archiveLayout;
	private LinearLayout boutiqueLayout;
	private LinearLayout musicLayout;
	private LinearLayout videoLayout;
	private LinearLayout apkLayout;
	private LinearLayout photoLayout;
	private LinearLayout favoritesLayout;
	
	TextView documentGridText;
	TextView appGridText;
	TextView archiveGridText;
	TextView musicGridText;
	TextView videoGridText;	
	TextView apkGridText;
	TextView photoGridText;
	TextView favoritesGridText;
	
	private int documentCount;
	private int musicCount;
	private int videoCount;
	private int archiveCount;
	private int photoCount;
	private int apkCount;
	private int applicationCount;
	private int favoritesCount;
	
	long documentSize;
	long musicSize;
	long videoSize;
	long archiveSize;
	long photoSize;
	long apkSize;
	
	StorageBarView storageBar;
	
	private File externalStorageDir;
	
	/**
	 * Captured once in onCreate; refreshSizeTexts queries the external total again instead of
	 * reading this field.
	 */
	long totalExternalStorage;
	
	TextView sdcardStateText;
	TextView phoneStateText;
	TextView memoryStateText;
	
	ProgressBar scanProgressBar;
	
	/**
	 * Used only inside run, and closed there after the first row is read.
	 */
	private Cursor cursor;
	TextView documentText;
	TextView apkText;
	TextView archiveText;
	TextView photoText;
	TextView musicText;
	TextView videoText;
	private FileDatabase categoryDatabase;
	private ActivityManager activityManager;
	
	
	/**
	 * Uses activityManager, which is assigned in onCreate, so this must not be called before that
	 * assignment; returns the system-wide free RAM from MemoryInfo.availMem.
	 */
	final long getAvailableMemory() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(mi);
        return mi.availMem;
    }
	
	/**
	 * Free bytes on the data partition, computed as block size times available blocks; for
	 * example, 4096-byte blocks with 250000 free give 1024000000. Any exception from StatFs yields
	 * 0, so a failure reads the same as a full partition.
	 */
	static long getDataAvailableBytes(){
		long availableBlocks = 0;
		try {
			StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		
			long blockSize = stat.getBlockSize();
			availableBlocks = blockSize * stat.getAvailableBlocks();
		}catch (Exception e){
		}
		
		return availableBlocks;
	}
	
	
	/**
	 * Same calculation as getDataAvailableBytes, but for the system root partition; a failure also
	 * gives 0.
	 */
	static long getRootAvailableBytes(){
		
		long availableBlocks = 0;
		try {
			StatFs stat = new StatFs(Environment.getRootDirectory().getPath());
		
			long blockSize = stat.getBlockSize();
			availableBlocks = blockSize * stat.getAvailableBlocks();
		}catch (Exception e){
		}
		
		return availableBlocks;

	}
	
	/**
	 * Uses the total block count rather than the free blocks, so the result is capacity, not free
	 * space; it is 0 when StatFs throws, and the storage bar then receives a total of zero.
	 */
	static long getExternalTotalBytes(){		
		
		long externalTotalBytes = 0;
		try {
			StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		
			long blockSize = stat.getBlockSize();
			externalTotalBytes = blockSize * stat.getBlockCount();	
		}catch(Exception e){
		}
		return externalTotalBytes;		
	}
	
	
	/**
	 * Free external bytes, computed as block size times available blocks; 0 on any exception.
	 */
	static long getExternalAvailableBytes() {
				
		long externalAvailableBytes = 0;
		try {
			StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		
			long blockSize = stat.getBlockSize();
			externalAvailableBytes = blockSize * stat.getAvailableBlocks();
		}catch(Exception e){
		}
		
		return externalAvailableBytes;	
	}
	
	
	
	/**
	 * Modal warning shown instead of a category screen when external storage is not usable; the OK
	 * button is handled by CategoriesDialogListener.
	 */
	private void showSdcardWarning()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle(R.string.sdcard);
		builder.setMessage(R.string.make_sure_your_sdcard_mounts_to_your_mobile_phone);
		builder.setPositiveButton(android.R.string.ok, new CategoriesDialogListener(this));
		builder.show();
	}	
	
	// Shows the per-category sizes and updates the storage bar.
	static void refreshSizeTexts(CategoriesBrowserActivity activity) {
		// Takes the activity as a parameter so code outside the instance can call it; each label
		// is the localized category name followed by a size string from Formatter.formatFileSize.
		activity.documentText.setText(activity.getString( R.string.docustr ) + " " + Formatter.formatFileSize(activity, activity.documentSize));
		activity.apkText.setText(activity.getString( R.string.apk ) + " " + Formatter.formatFileSize(activity, activity.apkSize));
		activity.archiveText.setText(activity.getString( R.string.archive ) + " " + Formatter.formatFileSize(activity, activity.archiveSize));
		activity.photoText.setText(activity.getString( R.string.photo ) + " " + Formatter.formatFileSize(activity, activity.photoSize));
		activity.musicText.setText(activity.getString( R.string.music ) + " " + Formatter.formatFileSize(activity, activity.musicSize));
		activity.videoText.setText(activity.getString( R.string.video ) + " " + Formatter.formatFileSize(activity, activity.videoSize));
		// The bar gets a freshly queried external total, then six sizes in the order document,
		// apk, archive, photo, music, video.
		activity.storageBar.setSizes(getExternalTotalBytes(), activity.documentSize, activity.apkSize, activity.archiveSize, activity.photoSize, activity.musicSize, activity.videoSize );
	}
	
	// Shows the per-category file counts on the grid.
	static void refreshCountTexts(CategoriesBrowserActivity activity) {
		// Counts come from the shared CategoryCounts object, not from this activity's count fields, using
		// document=getDocumentCount, music=getMusicCount, video=getVideoCount, archive=getArchiveCount,
		// photo=getPhotoCount, apk=getApkCount, application=getApplicationCount, favorites=getFavoritesCount.
		// This pairing must match the setters in updateCounts. While the shared CategoryCounts is null, the
		// labels keep their earlier text.
		if (FileManagerActivity.categoryCounts != null) {
			activity.documentGridText.setText(activity.getString(R.string.document) + " (" + FileManagerActivity.categoryCounts.getDocumentCount() + ")");
			activity.musicGridText.setText(activity.getString(R.string.music) + " (" + FileManagerActivity.categoryCounts.getMusicCount() + ")");
			activity.videoGridText.setText(activity.getString(R.string.video) + " (" + FileManagerActivity.categoryCounts.getVideoCount() + ")");
			activity.archiveGridText.setText(activity.getString(R.string.archive) + " (" + FileManagerActivity.categoryCounts.getArchiveCount() + ")");
			activity.photoGridText.setText(activity.getString(R.string.photo) + " (" + FileManagerActivity.categoryCounts.getPhotoCount() + ")");
			activity.apkGridText.setText(activity.getString(R.string.apk) + " (" + FileManagerActivity.categoryCounts.getApkCount() + ")");
			activity.appGridText.setText(activity.getString(R.string.application) + " (" + FileManagerActivity.categoryCounts.getApplicationCount() + ")");
			activity.favoritesGridText.setText(activity.getString(R.string.favorites) + " (" + FileManagerActivity.categoryCounts.getFavoritesCount() + ")");
		}
	}
	
	@Override
	public final void onScanChanged() {
		// May be called off the UI thread, so it only posts code 1.
		HandlerUtil.sendEmptyMessage(resultHandler, 1);		
	}
	
	@Override
	public final void updateCounts(final int documentCount, final int apkCount, final int archiveCount,
			final int photoCount, final int musicCount, final int videoCount,
			final int applicationCount, final int favoritesCount) {
		// The counts are kept on the activity and mirrored into the shared CategoryCounts, which is the
		// copy refreshCountTexts reads.
		this.documentCount = documentCount;
		this.apkCount = apkCount;
		this.archiveCount = archiveCount;
		this.photoCount = photoCount;
		this.musicCount = musicCount;
		this.videoCount = videoCount;
		this.applicationCount = applicationCount;
		this.favoritesCount = favoritesCount;		
		// These setters are the inverse of the getters in refreshCountTexts; changing one side
		// without the other would show counts under the wrong category. When the shared CategoryCounts is null,
		// only the fields change.
		if (FileManagerActivity.categoryCounts != null) {
			FileManagerActivity.categoryCounts.setDocumentCount(this.documentCount);
			FileManagerActivity.categoryCounts.setFavoritesCount(this.favoritesCount);
			FileManagerActivity.categoryCounts.setVideoCount(this.videoCount);
			FileManagerActivity.categoryCounts.setMusicCount(this.musicCount);
			FileManagerActivity.categoryCounts.setArchiveCount(this.archiveCount);
			FileManagerActivity.categoryCounts.setApplicationCount(this.applicationCount);			
			FileManagerActivity.categoryCounts.setApkCount(this.apkCount);
			FileManagerActivity.categoryCounts.setPhotoCount(this.photoCount);
		}
		// Posted last, after the shared CategoryCounts holds the new counts; onResume and run send the
		// same code.
		HandlerUtil.sendEmptyMessage(resultHandler, 5);
	}
	
	@Override
	public final void updateSizes(final long documentSize, final long apkSize, final long archiveSize,
			final long photoSize, final long musicSize, final long videoSize){
		this.documentSize = documentSize;
		this.apkSize = apkSize;
		this.archiveSize = archiveSize;
		this.photoSize = photoSize;
		this.musicSize = musicSize;
		this.videoSize = videoSize;		
		// Only five sizes are copied, paired as document=documentSize, apk=apkSize, archive=archiveSize,
		// music=musicSize, video=videoSize; photoSize stays on this activity alone.
		if (FileManagerActivity.categorySizes != null) {
			FileManagerActivity.categorySizes.setDocumentSize(this.documentSize);
			FileManagerActivity.categorySizes.setApkSize(this.apkSize);
			FileManagerActivity.categorySizes.setArchiveSize(this.archiveSize);
			FileManagerActivity.categorySizes.setMusicSize(this.musicSize);
			FileManagerActivity.categorySizes.setVideoSize(this.videoSize);
		}
		// Code 4 is also the first message run posts after loading saved statistics.
		HandlerUtil.sendEmptyMessage(resultHandler, 4);
	}
	
	@Override
	public final void onCountsChanged(final CategoryCounts categories) {
		// Null entries are dropped; non-null ones reach the handler as the message object with
		// code 6.
		if (categories != null) {
			HandlerUtil.sendMessageObj(resultHandler, 6, categories);
		}
	}
	
	@Override
	public final void onSizesChanged(final CategorySizes category) {
		// Same pattern as onCountsChanged, but with code 9 and a CategorySizes object.
		if (category != null) {
			HandlerUtil.sendMessageObj(resultHandler, 9, category);
		}
	}
	
	@Override
	public final void onScanFinished() {
		// Posts code 7 when the scanner reports it has finished.
		HandlerUtil.sendEmptyMessage(resultHandler, 7);
	}	
	
	@Override
	public void onClick( View view ) {
		// Any running scan is cancelled before navigating, whichever view was tapped, including
		// ids that fall to the default branch. The log reads isCancelled before cancel is called.
		if(MediaScanner.getInstance(this).isScanning()) {
			Log.e("Scanning Stop", "Scanning Stop = "+MediaScanner.getInstance(this).isCancelled() );
			MediaScanner.getInstance(this).cancel();
		
		}else{
			Log.e("Scan is Stoped", "Scan is Stoped" );
		}
		
		switch (view.getId()) {
		case R.id.documentLinearLayout:	
			
			// Blocks only when the directory is known and not writable; a null directory falls
			// through to opening the screen. Every category screen uses request code 104.
			if (this.externalStorageDir != null && this.externalStorageDir.canWrite() == false)
			{
				this.showSdcardWarning();
			}
			 
			else
			{
				this.startActivityForResult(documentIntent, 104);
			}
			break;
		case R.id.musicLinearLayout:
			
			if (this.externalStorageDir != null && this.externalStorageDir.canWrite() == false)
			{
				this.showSdcardWarning();
			}
			
			else
			{
				this.startActivityForResult(musicIntent, 104);
			}
			break;
			
		case R.id.photoLinearLayout:
		 
			if (this.externalStorageDir != null && this.externalStorageDir.canWrite() == false)
			{
				this.showSdcardWarning();
			}
			
			else
			{
				this.startActivityForResult(photoIntent, 104);
			}
			break;	
			
		case R.id.archiveLinearLayout:
		
			if (this.externalStorageDir != null && this.externalStorageDir.canWrite() == false)
			{
				this.showSdcardWarning();
			}
			 
			else
			{
				this.startActivityForResult(archiveIntent, 104);
			}
			break;	
			
		case R.id.videoLinearLayout:
			
			if (this.externalStorageDir != null && this.externalStorageDir.canWrite() == false)
			{
				this.showSdcardWarning();
			}
			
			else
			{
				this.startActivityForResult(videoIntent, 104);
			}
			break;	
			
		case R.id.favoritesLinearLayout:
			
			if (this.externalStorageDir != null && this.externalStorageDir.canWrite() == false)
			{
				this.showSdcardWarning();
			}
			
			else
			{
				this.startActivityForResult(favoritesIntent, 104);
			}
			break;	
	
		case R.id.appLinearLayout:
			
			// This tile opens without the external storage check that the other category tiles
			// perform.
			this.startActivityForResult(appIntent, 104);
			break;
			
		case R.id.boutiqueLinearLayout:			
			// The extra is set on the same Intent object on every click. startActivity is used
			// here, so unlike the other tiles no result with code 104 comes back.
			boutiqueIntent.putExtra("appID", "YOUR_APP_ID");
			this.startActivity(boutiqueIntent);
			break;

		case R.id.apkLinearLayout:
		
			if (this.externalStorageDir != null && this.externalStorageDir.canWrite() == false)
			{
				this.showSdcardWarning();
			}
			
			else
			{
				this.startActivityForResult(apkIntent, 104);
			}
			break;	
			
	
		default:
			break;
		}
	}
	
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);			    
			    
		this.setContentView(R.layout.gridlayout);		    
	       
		// Touches the MediaScanner singleton with this activity as context before the background
		// thread and click handler call getInstance; the returned value is discarded here.
		MediaScanner.getInstance(this);
		this.externalStorageDir = Environment.getExternalStorageDirectory();
		
		scanProgressBar = (ProgressBar) findViewById(R.id.scanProgressBar);
		
		documentLayout = (LinearLayout) findViewById(R.id.documentLinearLayout);
		musicLayout = (LinearLayout) findViewById(R.id.musicLinearLayout);
		videoLayout = (LinearLayout) findViewById(R.id.videoLinearLayout);
		archiveLayout = (LinearLayout) findViewById(R.id.archiveLinearLayout);
		photoLayout = (LinearLayout) findViewById(R.id.photoLinearLayout);
		apkLayout = (LinearLayout) findViewById(R.id.apkLinearLayout);
		appLayout = (LinearLayout) findViewById(R.id.appLinearLayout);
		boutiqueLayout = (LinearLayout) findViewById(R.id.boutiqueLinearLayout);
		favoritesLayout = (LinearLayout) findViewById(R.id.favoritesLinearLayout);
		
		documentLayout.setOnClickListener(this);
		musicLayout.setOnClickListener(this);
		videoLayout.setOnClickListener(this);
		archiveLayout.setOnClickListener(this);
		photoLayout.setOnClickListener(this);
		apkLayout.setOnClickListener(this);
		appLayout.setOnClickListener(this);
		boutiqueLayout.setOnClickListener(this);
		favoritesLayout.setOnClickListener(this);

		documentGridText = (TextView) findViewById(R.id.documentGridText);
		musicGridText = (TextView) findViewById(R.id.musicGridText);
		videoGridText = (TextView) findViewById(R.id.videoGridText);
		archiveGridText = (TextView) findViewById(R.id.archiveGridText);
		photoGridText = (TextView) findViewById(R.id.photoGridText);
		apkGridText = (TextView) findViewById(R.id.apkGridText);
		appGridText = (TextView) findViewById(R.id.appGridText);
		favoritesGridText = (TextView) findViewById(R.id.favoritesGridText);
		
		storageBar = (StorageBarView) findViewById(R.id.storageBarView);

		// The database is opened and closed only inside run, on the background thread.
		categoryDatabase = new FileDatabase(this);
		activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		
		documentText = (TextView) findViewById(R.id.documentText);
		apkText = (TextView) findViewById(R.id.apkText);
		archiveText = (TextView) findViewById(R.id.archiveText);
		photoText = (TextView) findViewById(R.id.photoText);
		musicText = (TextView) findViewById(R.id.musicText);
		videoText = (TextView) findViewById(R.id.videoText);
		
		sdcardStateText = (TextView) findViewById(R.id.sdcardStorageState);
		phoneStateText = (TextView) findViewById(R.id.phoneStorageState);
		memoryStateText = (TextView) findViewById(R.id.memeryState);
		
		photoIntent = new Intent(this, PhotoActivity.class);
		musicIntent = new Intent(this, MusicActivity.class);
		videoIntent = new Intent(this, VideoActivity.class);
		documentIntent = new Intent(this, DocumentActivity.class);
		appIntent = new Intent(this, ApplicationActivity.class);
		archiveIntent = new Intent(this, ArchiveActivity.class);
		boutiqueIntent = new Intent(this, PublicSoftWareListActivity.class);
		apkIntent = new Intent(this, InstallPackageActivity.class);
		favoritesIntent = new Intent(this, FavoritesActivity.class);

		
		this.totalExternalStorage = getExternalTotalBytes();
		
		// Grid labels start at zero until run or the scanner callbacks fill the shared CategoryCounts.
		this.documentGridText.setText(getString(R.string.document) + " (" + 0 + ")");
		this.musicGridText.setText(getString(R.string.music) + " (" + 0 + ")");
		this.videoGridText.setText(getString(R.string.video) + " (" + 0 + ")");
		this.archiveGridText.setText(getString(R.string.archive) + " (" + 0 + ")");
		this.photoGridText.setText(getString(R.string.photo) + " (" + 0 + ")");
		this.apkGridText.setText(getString(R.string.apk) + " (" + 0 + ")");
		this.appGridText.setText(getString(R.string.application) + " (" + 0 + ")");
		this.favoritesGridText.setText(getString(R.string.favorites) + " (" + 0 + ")");
		
		// The size fields are still 0 at this point because run has not started yet, so these
		// labels show zero until stored values are loaded.
		this.documentText.setText(getString( R.string.docustr ) + " " + Formatter.formatFileSize(this, documentSize));
		this.apkText.setText(getString( R.string.apk ) + " " + Formatter.formatFileSize(this, apkSize));
		this.archiveText.setText(getString( R.string.archive ) + " " + Formatter.formatFileSize(this, archiveSize));
		this.photoText.setText(getString( R.string.photo ) + " " + Formatter.formatFileSize(this, photoSize));
		this.musicText.setText(getString( R.string.music ) + " " + Formatter.formatFileSize(this, musicSize));
		this.videoText.setText(getString( R.string.video ) + " " + Formatter.formatFileSize(this, videoSize));
		

		this.storageBar.setSizes(getExternalTotalBytes(), documentSize, apkSize, archiveSize, photoSize, musicSize, videoSize );
		
		// Storage state texts start as a formatted 0; only free memory is filled right away, using
		// the ActivityManager obtained above.
		this.sdcardStateText.setText(Formatter.formatFileSize(this, 0));
		this.phoneStateText.setText(Formatter.formatFileSize(this, 0));
		this.memoryStateText.setText(Formatter.formatFileSize(this, getAvailableMemory()));

		// Started last so that every field run depends on, including the database, handler and
		// storage directory, is already assigned.
		this.scanThread = new Thread(this);
		this.scanThread.start();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {		
		// Item id 4 is the one matched in onOptionsItemSelected.
		menu.add(0, 4, 0, R.string.refresh);
		
		return super.onCreateOptionsMenu( menu );
	}	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is reported as not handled and super is skipped, so Activity's default back
		// handling does not run from this method.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		switch( item.getItemId() ) {
		case 4:			
			// A manual refresh requires the directory to exist and be writable; it posts code 8,
			// the same code run sends when storage is usable and no scan is running.
			if (this.externalStorageDir != null && this.externalStorageDir.exists() == true && this.externalStorageDir.canWrite() == true)
			{
				HandlerUtil.sendEmptyMessage(resultHandler, 8);
			}
			
			else
			{
				this.showSdcardWarning();
			}
			break;	
			
		default:
			break;
		}
		// Falls through to super for every item, including item 4.
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-shows the counts when returning to the screen, but only once the shared CategoryCounts
		// exists.
		if (FileManagerActivity.categoryCounts != null)
		{
			HandlerUtil.sendEmptyMessage(this.resultHandler, 5);
		}
		
		// Registers for mount callbacks while the screen is visible; onStop clears the listener
		// again.
		ScanListenerHolder.getInstance().setListener(this);
		
		// Removing first keeps at most one memoryRefreshTask pending, so repeated resumes do not stack
		// posts; it runs 10000 ms later unless onStop cancels it.
		this.resultHandler.removeCallbacks(this.memoryRefreshTask);
		this.resultHandler.postDelayed(this.memoryRefreshTask, 10000);
		// A scan cancelled when a tile was tapped schedules no hourly scan, so it starts again here.
		if (MediaScanner.getInstance(this).isCancelled() && !MediaScanner.getInstance(this).isScanning()) {
			HandlerUtil.sendEmptyMessage(this.resultHandler, 8);
		}
	}	
	
	@Override
	protected void onStop()
	{
		super.onStop();
		Log.e("onStop", "onStop");
		// Cancelled so the delayed refresh cannot run while the screen is stopped.
		this.resultHandler.removeCallbacks(this.memoryRefreshTask);
		ScanListenerHolder.getInstance().setListener(null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The scanner singleton outlives this screen; run registered it as the listener.
		MediaScanner.getInstance(this).setListener(null, false);
	}

	// Loads the stored category statistics, then hands over to the media scanner.
	@Override
	public void run() {
		try {
			// Holds the shared file operation lock for the whole database read; the finally block
			// releases it on every path, including exceptions.
			FileOperationLock.lock.lock();
			categoryDatabase.open();
			this.cursor = categoryDatabase.getStatistics();
		
			if (this.cursor != null) {
				// moveToNext then moveToFirst reads only the first row, and only if there is one;
				// with no rows, all counts and sizes keep their current values (0 on a fresh
				// start). Column 0 is skipped: columns 1 to 6 hold sizes and 7 to 14 hold counts.
				if (this.cursor.moveToNext()) {
					this.cursor.moveToFirst();
					this.documentSize = this.cursor.getLong(1);
					this.apkSize = this.cursor.getLong(2);
					this.archiveSize = this.cursor.getLong(3);
					this.photoSize = this.cursor.getLong(4);
					this.musicSize = this.cursor.getLong(5);
					this.videoSize = this.cursor.getLong(6);
					this.documentCount = this.cursor.getInt(7);
					this.apkCount = this.cursor.getInt(8);
					this.archiveCount = this.cursor.getInt(9);
					this.photoCount = this.cursor.getInt(10);
					this.musicCount = this.cursor.getInt(11);
					this.videoCount = this.cursor.getInt(12);
					this.applicationCount = this.cursor.getInt(13);
					this.favoritesCount = this.cursor.getInt(14);
				}		
		
				this.cursor.close();
			}

			// Favorites are not part of this test, so storage that holds only favorites still
			// counts as empty.
			if (documentCount == 0 && apkCount == 0 && archiveCount == 0 && photoCount == 0 && musicCount == 0 && videoCount == 0 && applicationCount == 0) {
				emptyStorage = true;
				HandlerUtil.sendEmptyMessage(this.resultHandler, 10);
			}
			
			// Replaces the shared CategoryCounts with the loaded counts, in constructor order document,
			// apk, archive, photo, music, video, application, favorites.
			FileManagerActivity.categoryCounts = new CategoryCounts( documentCount, apkCount, archiveCount, photoCount, musicCount, videoCount, applicationCount,	favoritesCount);
			
			this.categoryDatabase.close();			
		}
	    catch (final Exception e) {
			Log.e( this.logTag, "Exception", e );
		} 
		finally 
		{
			FileOperationLock.lock.unlock();
			
			// Posted even when loading failed, in the order 4, 1, 3, 5, so the screen reflects
			// whatever values the fields hold.
			HandlerUtil.sendEmptyMessage(this.resultHandler, 4);
			HandlerUtil.sendEmptyMessage(this.resultHandler, 1);
			HandlerUtil.sendEmptyMessage(this.resultHandler, 3);
			HandlerUtil.sendEmptyMessage(this.resultHandler, 5);

			// The scanner listener is set only after the lock is released and the counts are
			// published, and it receives the emptyStorage flag computed above.
			MediaScanner.getInstance(this).setListener(this, emptyStorage);	
			// Code 8 is sent only when storage exists, is writable and MediaScanner reports that
			// no scan is running.
			if (this.externalStorageDir != null && this.externalStorageDir.exists() == true && this.externalStorageDir.canWrite() == true
							&& MediaScanner.getInstance(getBaseContext()).isScanning() == false) {
				HandlerUtil.sendEmptyMessage(this.resultHandler, 8);
			}
		}
	}	
	
}
