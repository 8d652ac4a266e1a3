/*
 * Turns system package broadcasts into listener calls. register() subscribes a receiver to add,
 * remove and replace events, and onReceive sends installs and upgrades to onPackageChanged and
 * real uninstalls to onPackageRemoved.
 */
package com.quararex.sdw.woa.recommend.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class PackageInfoReceiver extends BroadcastReceiver {
    private PackageChangeListener listener;
    private static IntentFilter filter;
    
    public PackageInfoReceiver(PackageChangeListener listener) {
        this.listener = listener;
    }
    
    public static void register(final Context ctx, PackageInfoReceiver receiver) {
        // The filter is rebuilt on every register call and kept in a shared static field. The
        // package data scheme is needed because these broadcasts carry a package: URI and would
        // not match without it.
        filter = new IntentFilter();
        filter.addDataScheme("package");
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        ctx.registerReceiver(receiver, filter);
    }
    
    @Override
    public void onReceive(final Context ctx, final Intent intent) {
        final String action = intent.getAction();
        
        if(Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            if(listener != null) {
                listener.onPackageChanged();
            }
        }else if(Intent.ACTION_PACKAGE_REMOVED.equals(action) && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            if(listener != null) {
                listener.onPackageRemoved();
            }
        }else if(Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
            if(listener != null) {
                listener.onPackageChanged();
            }
        }
    }

}
