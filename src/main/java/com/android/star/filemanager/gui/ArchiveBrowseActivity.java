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
		super();
		handler = new ArchiveBrowseHandler(this);
	}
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
		if(getResources().getConfiguration().orientation != 2)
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
		adapter.clearArchives();
		for(Iterator iterator = entries.iterator(); iterator.hasNext();) {
			ArchiveEntry archiveEntry = (ArchiveEntry)iterator.next();
			String s = archiveEntry.getLabel();
				if("".equals(currentPath)) {
					int i = s.indexOf("/");
					int j = s.length() - 1;
					if(i < 0 || i == j) {
						ArchiveEntry archiveEntry1 = new ArchiveEntry(archiveEntry.getLabel(), archiveEntry.getIconResId());
						archiveEntry1.setSelected(archiveEntry.isSelected());
						if(!adapter.containsArchive(archiveEntry1)){
							adapter.addArchiveAndRefresh(archiveEntry1);
						}
					} else {
						String s1 = archiveEntry.getLabel().substring(0, i + 1);
						ArchiveEntry archiveEntry2 = new ArchiveEntry(s1, R.drawable.icon_folder);
						archiveEntry2.setSelected(true);
						if(!adapter.containsArchive(archiveEntry2)){
							adapter.addArchiveAndRefresh(archiveEntry2);
						}
					}	
				} else if(!s.equals(currentPath) && s.startsWith(currentPath)) {
					String s2 = s.substring(currentPath.length());
					int k = s2.indexOf("/");
					int l = s2.length() - 1;
					if(k < 0 || k == l) {
						ArchiveEntry archiveEntry3 = new ArchiveEntry(s2, archiveEntry.getIconResId());
						archiveEntry3.setSelected(archiveEntry.isSelected());
						if(!adapter.containsArchive(archiveEntry3)){
							adapter.addArchiveAndRefresh(archiveEntry3);
						}
					} else {
						String s3 = s2.substring(0, k + 1);
						ArchiveEntry archiveEntry4 = new ArchiveEntry(s3, R.drawable.icon_folder);
						archiveEntry4.setSelected(true);
						if(!adapter.containsArchive(archiveEntry4)){
							adapter.addArchiveAndRefresh(archiveEntry4);
						}
					}
				}
		}
	}

	public void onItemClick(AdapterView adapterview, View view, int i,
			long l) {
		selectedItem = (ArchiveEntry)adapter.getItem(i);
		if(selectedItem != null) {
			if(selectedItem.isSelected()) {
				currentPath = (new StringBuilder()).append(currentPath).append(selectedItem.getLabel()).toString();
				setTitle((new StringBuilder()).append("  ").append(getString(R.string.archive_browse)).append(" -- ").append(currentPath).toString());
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
			String s = currentPath;
			if(currentPath.endsWith("/")) {
				s = s.substring(0, s.length() - 1);
				int i = s.lastIndexOf("/");
				if(i >= 0) {
					currentPath = s.substring(0, i + 1);
					setTitle((new StringBuilder()).append("  ").append(getString(R.string.archive_browse)).append(" -- ").append(currentPath).toString());
				} else {
					currentPath = "";
					setTitle((new StringBuilder()).append("  ").append(getString(R.string.archive_browse)).toString());
				}
				refreshEntries();
			}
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
    List entries;
	String currentPath = "";
	private ArchiveEntry selectedItem;
	private ArchiveExtractor extractor;
}
