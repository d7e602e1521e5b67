/*
 * Runs the four message codes posted by GarlanoUtils on the thread whose looper this handler was
 * created on, calling the matching GarlanoUtils method for each. Codes outside 1 to 4 are ignored.
 */
package com.garlano.utils.lib;

import android.os.Handler;
import android.os.Message;

public class GarlanoHandler extends Handler {
	 public static final int APPGEN_HANDLER_CHANGE_TO_BOOK_COMPLETE = 1;
	 public static final int APPGEN_HANDLER_CHANGE_FROM_BOOK_COMPLETE = 2;
	 public static final int APPGEN_HANDLER_STOP_READING_CURRENT_BOOK = 3;
	 public static final int APPGEN_HANDLER_DID_MOVE_TO_PAGE = 4;
	 
	 @Override
     public void handleMessage(Message msg) {
		 switch (msg.what) {
		 	case APPGEN_HANDLER_CHANGE_TO_BOOK_COMPLETE:
		 		GarlanoUtils.onBookPathChangeIsComplete(true);
		 		break;
		 		
		 	case APPGEN_HANDLER_CHANGE_FROM_BOOK_COMPLETE:
		 		GarlanoUtils.onBookPathChangeIsComplete(false);
		 		break;
		 		
		 	case APPGEN_HANDLER_STOP_READING_CURRENT_BOOK:
		 		GarlanoUtils.stopReadingCurrentBookInUIThread();
		 		break;
		 		
		 	case APPGEN_HANDLER_DID_MOVE_TO_PAGE:
		 		// obj carries the page GUID string that didMoveToBookPageWithGUID attached.
		 		GarlanoUtils.didMoveToBookPageWithGUIDInUIThread((String) msg.obj);
		 		break;
		 }
	 }
}
