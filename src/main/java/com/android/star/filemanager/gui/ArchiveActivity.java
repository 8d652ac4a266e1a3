/*
 * Lists archive files gathered by a background ArchiveLoadTask, reusing the list, adapter,
 * spinner, bars and cachedItems that BaseActivity supplies. onCreate fills the format spinner and
 * starts the scan on its own thread. The refresh option replaces the scan, while stopping the
 * activity or backing out of it cancels the scan. Choosing a spinner position shows only the
 * cached items whose type equals that position, sorted with sortComparator. Tapping a file posts
 * it to one of two handlers by type, and reloadFileList keeps the empty-list text and the count
 * shown by FileManagerActivity current.
 */
package com.android.star.filemanager.gui;

import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.android.star.filemanager.FileManagerActivity;
import com.android.star.filemanager.R;
import com.android.star.filemanager.adapter.FileInfo;
import com.android.star.filemanager.adapter.SpinnerItem;
import com.android.star.filemanager.ui.BaseActivity;
import com.android.star.filemanager.util.HandlerUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ArchiveActivity extends BaseActivity implements AdapterView.OnItemClickListener,AdapterView.OnItemSelectedListener {
	
	private final String logTag = "ArchiveActivity";
	private ArchiveLoadTask scanner;
	private Thread scanThread;
	
	int archiveCount;
	
	/**
	 * The handler is built in the constructor, so it already exists when onItemClick posts archive
	 * files to it.
	 */
	public ArchiveActivity(){
		handler = new ArchiveActivityHandler(this);
	}
	
	/**
	 * The empty-list text follows the adapter, which may hold a filtered subset. The count sent to
	 * FileManagerActivity is the size of cachedItems, the unfiltered list, and that update is
	 * skipped when no FileManagerActivity instance is set.
	 */
	protected final void reloadFileList(){
		if(fileAdapter.getCount() == 0){
			foundText.setVisibility(View.VISIBLE);
		}else{
			foundText.setVisibility(View.GONE);
		}
		if(FileManagerActivity.instance != null){
			FileManagerActivity.instance.updateArchiveCount(cachedItems.size());
		}
		
	}
	/**
	 * super.onClick runs first for every click; the two bar buttons then act on the whole
	 * selection with action code 1 for cut and 2 for copy.
	 */
	public void onClick(View v){
		super.onClick(v);
		switch(v.getId()){
		case R.id.cutBarButton:
			startListFileAction(1,true);
			break;
		case R.id.copyBarButton:
			startListFileAction(2,true);
			break;
		}
	}

	/**
	 * Menu ids are not action codes: id 5 (copy) maps to code 2 and id 6 (cut) maps to code 1,
	 * matching onClick, and ids 10 to 14 map in order to compress modes 1 to 5. Every id, handled
	 * here or not, is then passed to the base class.
	 */
	public boolean onContextItemSelected(MenuItem item){
		switch(item.getItemId()){
		
		case 5:
			startSingleFileAction(2,true);
			break;
		case 6:
			startSingleFileAction(1,true);
			break;

		case 10:
			startCompress(1);
			break;
		case 11:
			startCompress(2);
			break;
		case 12:
			startCompress(3);
			break;
		case 13:
			startCompress(4);
			break;
		case 14:
			startCompress(5);
			break;
		}
		return super.onContextItemSelected(item);
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        setTitleResource(R.string.archive);
        // Spinner order is significant because onItemSelected compares a position directly with
        // FileInfo.getType(): position 1 (zip) selects type 1, position 4 (rar) selects type 4,
        // and position 0 means all formats.
        spinnerItems = new ArrayList();
        spinnerItems.add(new SpinnerItem(getString(R.string.all_format)));
        spinnerItems.add(new SpinnerItem(getString(R.string.zip)));
        spinnerItems.add(new SpinnerItem(getString(R.string.tar)));
        spinnerItems.add(new SpinnerItem(getString(R.string.jar)));
        spinnerItems.add(new SpinnerItem(getString(R.string.rar)));
        spinnerItems.add(new SpinnerItem(getString(R.string.gz)));
        spinnerItems.add(new SpinnerItem(getString(R.string.bz)));
        spinnerItems.add(new SpinnerItem(getString(R.string.sevenzip)));
        selectionAdapter.setItems(spinnerItems);
        fileListView.setAdapter(fileAdapter);
        fileListView.setOnItemClickListener(this);
        fileSpinner.setOnItemSelectedListener(this);
        fileSpinner.setAdapter(selectionAdapter);
		// The first scan starts here on a plain thread; scanner is kept so that refresh, onStop or
		// back can cancel it.
		scanner = new ArchiveLoadTask(this);
		scanThread = new Thread(scanner);
		scanThread.start();
		
	}
	
	public void onCreateContextMenu(ContextMenu contextMenu, View view,ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(contextMenu, view, menuInfo);
        // Entries are offered only when none of the paste, bottom and save bars is showing and a
        // file with a non-null File is selected; ids without a case in onContextItemSelected go
        // only to the base class.
        if(pasteBar.getVisibility() == View.GONE && bottomBar.getVisibility() == View.GONE && 
        		saveBar.getVisibility() == View.GONE){
	        if(selectedFile != null && selectedFile.getFile() != null){
		        contextMenu.setHeaderTitle(R.string.contextmenu);
		        contextMenu.add(0, 4, 0, R.string.delete);//删除
		        contextMenu.add(0, 6, 0, R.string.cut);//剪切
		        contextMenu.add(0, 5, 0, R.string.copy);//复制
		        contextMenu.add(0, 7, 0, R.string.send);//发送
		        contextMenu.add(0, 1, 0, R.string.collection);//设为收藏
		        contextMenu.add(0, 3, 0, R.string.property);
		        contextMenu.add(0, 2, 0, R.string.cancel);
	        }
        }     
    }
	public boolean onCreateOptionsMenu(Menu menu){
		menu.add(0, 4, 1, R.string.refresh);//刷新

		return super.onCreateOptionsMenu(menu);
	}
	
	public void onItemClick(AdapterView parent, View view, int position,long id)
	{
		selectedFile = (FileInfo)fileAdapter.getItem(position);
		FileInfo fileInfo = selectedFile;
		if(fileInfo == null || !fileInfo.getFile().isFile())
		return;
		int viewType = fileInfo.getType();
		// zip, tar and jar archives are browsed in the app, other files are opened externally
		if(viewType == 1 || viewType == 2 || viewType == 3){
			HandlerUtil.sendMessageObj(handler, 1, selectedFile.getFile());
		}else{
			HandlerUtil.sendMessageObj(messageHandler, 1, selectedFile.getFile());
		}
		
	}
	
	public void onItemSelected(AdapterView parent, View view, int position, long id) {
		// Runs only when the position changes. Position 0 sorts cachedItems in place and shows
		// them. Any other position builds a new sorted list of matching items, so cachedItems
		// stays complete for later filters. For example, moving to position 2 keeps only type 2
		// items, and an empty result shows the not-found text.
		if(listMode != position){
			listMode = position;
			List tempList;
			if(listMode != 0){
				tempList = new ArrayList();
	        	for(Iterator iter = cachedItems.iterator(); iter.hasNext();){
	        		FileInfo file = (FileInfo)iter.next();
	        		if(file.getType() == listMode){
	        			tempList.add(file);
	        		}	
	        	}
	        	Collections.sort(tempList, sortComparator);
	        	fileAdapter.setItems(tempList);
	            fileListView.setAdapter(fileAdapter);
	            if(fileAdapter.getCount() == 0){
	            	showFoundText();
	            }else{
	            	hideFoundText();
	            }
			}else{
				Collections.sort(cachedItems, sortComparator);
				fileAdapter.setItems(cachedItems);
	            fileListView.setAdapter(fileAdapter);
	            if(fileAdapter.getCount() == 0){
	            	showFoundText();
	            }else{
	            	hideFoundText();
	            }
			}
		}else if(position == 0){
			listMode = 0;
		}
    }

    public void onNothingSelected(AdapterView parent){
    	
    }
    
    public boolean onOptionsItemSelected(MenuItem menuItem){
    	switch(menuItem.getItemId()){
    	
    	case 4:
    		// The old scan is cancelled before a new task and thread replace it, so only the
    		// latest scanner stays referenced; the selection is cleared before the new scan
    		// starts.
    		if(scanner != null){
    			scanner.cancel();
    		}
    		clearSelectionIfVisible();
    		scanner = new ArchiveLoadTask(this);
    		scanThread = new Thread(scanner);
    		scanThread.start();
    		break;
    	}
    	return super.onOptionsItemSelected(menuItem);
    }
    
    protected void onStop() {
    	super.onStop();
    	// Stopping cancels the scan, and it does not restart on its own; only the refresh option
    	// starts a new one.
    	if(scanner != null){
			scanner.cancel();
		}
        
    }
    
	public boolean onKeyDown(int keyCode,KeyEvent event)
	{
		switch(keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
            // When the bottom bar shows, back first leaves selection mode: it hides the scroll
            // hints, deselects all items, resets the list's bottom margin to 0 and consumes the
            // key. Otherwise it cancels the scan and lets the default back handling run.
            if(bottomBar.getVisibility() == View.VISIBLE){
            	scrollLeftImage.setVisibility(View.GONE);
            	scrollRightImage.setVisibility(View.GONE);
                fileAdapter.deselectAll();
				listLayoutParams.bottomMargin = 0;
				fileListView.setLayoutParams(listLayoutParams);
				bottomBar.setVisibility(View.GONE);
				return true;
            }else{
            	if(scanner != null){
        			scanner.cancel();
        		}
            }
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	Handler handler;
}
