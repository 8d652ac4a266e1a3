/*
 * Browses the entries of the archive named by the intent's data URI and extracts single entries on
 * demand. onCreate builds a cancellable loading dialog and a progress dialog, picks a temp
 * directory, creates an empty entries list and starts an ArchiveBrowseTask on a new thread.
 * refreshEntries turns the flat list of full entry labels into the rows for currentPath and marks
 * folders with the selected flag. A click on a folder row descends into it, a click on any other
 * row runs an ArchiveExtractor, and the back key climbs one level at a time.
 */
package com.android.star.filemanager.gui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.star.filemanager.R;
import com.android.star.filemanager.adapter.ArchiveAdapter;
import com.android.star.filemanager.adapter.ArchiveEntry;
import com.android.star.filemanager.ui.BackKeyDialog;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class ArchiveBrowseActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	public ArchiveBrowseActivity(){
		handler = new ArchiveBrowseHandler(this);
	}
	/**
	 * The dialog's cancel button dismisses the dialog and stops the loading task; a null loader is
	 * skipped.
	 */
	public void onClick(View view){
		int id = view.getId();
		if(id == R.id.filecompressCancelButton){
			loadingDialog.dismiss();
			if(loader != null){
				loader.cancel();
			}
		}
	}

	public void onConfigurationChanged(Configuration configuration)
	{
		super.onConfigurationChanged(configuration);
		if(getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)
		{
			getResources().getConfiguration();
		}
	}
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.archivebrowselayout);
		listView = (ListView)findViewById(R.id.archiveListView);
		notFoundText = (TextView)findViewById(R.id.notfindText);
		loadingDialog = new BackKeyDialog(this);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.extracting));
		dialogView = getLayoutInflater().inflate(R.layout.archiveprogresslayout, null);
		loadingDialog.setContentView(dialogView);
		loadingDialog.getWindow().setLayout(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		messageText = (TextView)dialogView.findViewById(R.id.filecompressText);
		cancelButton = (Button)dialogView.findViewById(R.id.filecompressCancelButton);
		cancelButton.setOnClickListener(this);
		messageText.setText(R.string.extracting);
		listView.setOnItemClickListener(this);
		adapter = new ArchiveAdapter(this);	
		intent = this.getIntent();
		// tempDir is a hidden .temp folder on external storage when that directory exists, and
		// otherwise a temp folder under the app's data path; either folder is created if missing.
		tempDir = Environment.getExternalStorageDirectory();
		if(tempDir != null && tempDir.exists()){
			tempDir = new File(tempDir.getAbsolutePath()+"/.temp");
			if(tempDir != null && !tempDir.exists()){
					tempDir.mkdirs();
			}
		}else{
			tempDir = new File("/data/data/"+getPackageName()+"/temp");
			if(tempDir != null && !tempDir.exists()){
				tempDir.mkdirs();
			}
		}
		if(intent != null){
			archiveUri = intent.getData();
			if(archiveUri != null){
				entries = new Vector();
				archiveFile = new File(archiveUri.getPath());
				archiveName = archiveFile.getName().toLowerCase();
				loadingDialog.show();
				// Any earlier loader is cancelled before the new task replaces it, and the task
				// also receives back presses from the loading dialog.
				if(loader != null){
					loader.cancel();
				}
				loader = new ArchiveBrowseTask(this);
				loadingDialog.setOnBackListener(loader);
				thread = new Thread(loader);
				thread.start();
			}
		}
	}
	
	// Lists the direct children of currentPath; deeper entries collapse into folder entries
	private void refreshEntries() {
		// Worked example with entries "a/", "a/b.txt" and "c.txt". At the root, "a/" and "c.txt"
		// are shown as they are, each with its own selected flag, and "a/b.txt" becomes the folder
		// row "a/" marked selected. With currentPath "a/", the entry "a/" itself is skipped and
		// "a/b.txt" shows as "b.txt". A row is added only if the adapter does not already contain
		// an equal entry.
		adapter.clearArchives();
		for(Iterator iterator = entries.iterator(); iterator.hasNext();) {
			ArchiveEntry archiveEntry = (ArchiveEntry)iterator.next();
			String label = archiveEntry.getLabel();
				if("".equals(currentPath)) {
					int slash = label.indexOf("/");
					int lastIndex = label.length() - 1;
					if(slash < 0 || slash == lastIndex) {
						ArchiveEntry topEntry = new ArchiveEntry(archiveEntry.getLabel(), archiveEntry.getIconResId());
						topEntry.setSelected(archiveEntry.isSelected());
						if(!adapter.containsArchive(topEntry)){
							adapter.addArchiveAndRefresh(topEntry);
						}
					} else {
						String folderName = archiveEntry.getLabel().substring(0, slash + 1);
						ArchiveEntry folder = new ArchiveEntry(folderName, R.drawable.icon_folder);
						// The selected flag is how onItemClick recognises a folder row, and folder
						// labels keep their trailing slash so that currentPath stays
						// slash-terminated.
						folder.setSelected(true);
						if(!adapter.containsArchive(folder)){
							adapter.addArchiveAndRefresh(folder);
						}
					}	
				} else if(!label.equals(currentPath) && label.startsWith(currentPath)) {
					String relativeLabel = label.substring(currentPath.length());
					int slash = relativeLabel.indexOf("/");
					int lastIndex = relativeLabel.length() - 1;
					if(slash < 0 || slash == lastIndex) {
						ArchiveEntry childEntry = new ArchiveEntry(relativeLabel, archiveEntry.getIconResId());
						childEntry.setSelected(archiveEntry.isSelected());
						if(!adapter.containsArchive(childEntry)){
							adapter.addArchiveAndRefresh(childEntry);
						}
					} else {
						String folderName = relativeLabel.substring(0, slash + 1);
						ArchiveEntry folder = new ArchiveEntry(folderName, R.drawable.icon_folder);
						folder.setSelected(true);
						if(!adapter.containsArchive(folder)){
							adapter.addArchiveAndRefresh(folder);
						}
					}
				}
		}
	}

	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		selectedItem = (ArchiveEntry)adapter.getItem(position);
		if(selectedItem != null) {
			// A selected row is a folder: its label, ending in "/", is appended to currentPath,
			// and the title and rows are rebuilt. Any other row is extracted on a new thread with
			// the progress dialog shown, after an earlier extractor is cancelled.
			if(selectedItem.isSelected()) {
				currentPath = currentPath + selectedItem.getLabel();
				setTitle("  " + getString(R.string.archive_browse) + " -- " + currentPath);
				refreshEntries();
			} else {
				ArchiveEntry archiveEntry = selectedItem;
				if(extractor != null){
					extractor.cancel();
				}
				if(archiveEntry != null) {
					progressDialog.show();
					extractor = new ArchiveExtractor(this, archiveEntry);
					thread = new Thread(extractor);
					thread.start();
				}
			}
		}
	}

	/**
	 * The order of checks matters. Search is swallowed, other non-back keys go to the default
	 * handling, back during loading only closes the dialog and cancels the task, and back at the
	 * root cancels the task and lets the default back run. Deeper down, the last segment is
	 * dropped: "a/b/" becomes "a/b", and its last slash gives "a/". From "a/" no slash remains, so
	 * the path becomes "" and the title loses its suffix.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_SEARCH){
			return true;
		}else if(keyCode != KeyEvent.KEYCODE_BACK){
			return super.onKeyDown(keyCode, event);
		}else if(loadingDialog.isShowing()){
			loadingDialog.dismiss();
			if(loader != null){
				loader.cancel();
			}
			return true;
		} else if("".equals(currentPath)) {
			if(loader != null){
				loader.cancel();
			}
			return super.onKeyDown(keyCode, event);
		} else {
			String path = currentPath;
			if(currentPath.endsWith("/")) {
				path = path.substring(0, path.length() - 1);
				int slash = path.lastIndexOf("/");
				if(slash >= 0) {
					currentPath = path.substring(0, slash + 1);
					setTitle("  " + getString(R.string.archive_browse) + " -- " + currentPath);
				} else {
					currentPath = "";
					setTitle("  " + getString(R.string.archive_browse));
				}
				refreshEntries();
			}
			// A path without a trailing slash is left unchanged, but the key is still consumed.
			return true;
		}	
	}
	
	String archiveName;
	File archiveFile;
	private Uri archiveUri;
    BackKeyDialog loadingDialog;
    ProgressDialog progressDialog;
    TextView messageText;
    TextView notFoundText;
    File tempDir;
    private Button cancelButton;
    private Intent intent;
    private View dialogView;
    private ArchiveBrowseTask loader;
    private Thread thread;
    Handler handler;
    ArchiveAdapter adapter;
    ListView listView;
    /**
     * Flat list of every entry with its full label; it is created empty in onCreate before the
     * loader starts, and refreshEntries reads from it.
     */
    List entries;
	/**
	 * An empty string means the archive root; otherwise the path ends with "/" and serves as the
	 * prefix that refreshEntries matches and strips.
	 */
	String currentPath = "";
	private ArchiveEntry selectedItem;
	private ArchiveExtractor extractor;
}
