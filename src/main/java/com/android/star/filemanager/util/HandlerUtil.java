package com.android.star.filemanager.util;

import android.os.Handler;
import android.os.Message;

/**
 * Handler utilities
 */
public final class HandlerUtil {

	/**
	 * send empty message
	 * 
	 * @param handler
	 * @param what
	 */
	public static void sendEmptyMessage(Handler handler, int what) {
		if (handler != null) {
			handler.sendEmptyMessage(what);
		}
	}

	/**
	 * send message only with arg1
	 * 
	 * @param handler
	 * @param what
	 * @param arg1
	 */
	public static void sendMessageArg1(Handler handler, int what, int arg1) {
		if (handler != null) {
			Message msg = handler.obtainMessage(what);
			msg.arg1 = arg1;
			handler.sendMessage(msg);
		}
	}

	/**
	 * send message only with arg1, arg2
	 * 
	 * @param handler
	 * @param what
	 * @param arg1
	 * @param arg2
	 */
	public static void sendMessageArgs(Handler handler, int what, int arg1,
			int arg2) {
		if (handler != null) {
			Message msg = handler.obtainMessage(what);
			msg.arg1 = arg1;
			msg.arg2 = arg2;
			handler.sendMessage(msg);
		}
	}

	/**
	 * send message with arg1 and obj
	 * 
	 * @param handler
	 * @param what
	 * @param arg1
	 * @param obj
	 */
	public static void sendMessageArg1AndObj(Handler handler, int what,
			int arg1, Object obj) {
		if (handler != null) {
			Message msg = handler.obtainMessage(what);
			msg.arg1 = arg1;
			msg.obj = obj;
			handler.sendMessage(msg);
		}
	}

	/**
	 * send message only with obj
	 * 
	 * @param handler
	 * @param what
	 * @param obj
	 */
	public static void sendMessageObj(Handler handler, int what, Object obj) {
		if (handler != null) {
			Message msg = handler.obtainMessage(what);
			msg.obj = obj;
			handler.sendMessage(msg);
		}
	}
}
