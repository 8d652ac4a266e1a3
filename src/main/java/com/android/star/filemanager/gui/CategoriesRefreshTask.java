package com.android.star.filemanager.gui;

import com.android.star.filemanager.util.HandlerUtil;

final class CategoriesRefreshTask implements Runnable {

    private CategoriesBrowserActivity activity;

    CategoriesRefreshTask(CategoriesBrowserActivity categoriesactivity) {
        activity = categoriesactivity;
    }

    @Override
    public final void run() {
        HandlerUtil.sendEmptyMessage(activity.resultHandler, 2);
    }
}
