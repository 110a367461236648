package com.zaldeRel;

import android.app.Application;

import com.miriVo.Chat_List_Model;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application class (named in the manifest). It sets up Universal Image Loader once for the
 * whole app and holds the state that screens and the GCM service share.
 */
public class appSetter_IWK extends Application {

	// true while a banner or offer popup is shown, so Back closes it first
	public static boolean Is_popupOpen = false;
	// the open conversation, set before the chat screen is shown
	public static Chat_List_Model chat_list_model;
	// broadcast action for a chat message pushed while the chat screen is open
	public static final String INTENT_FILTER = "com.evrenex.iwaseet.CHAT_MESSAGE";
	public static String Search_Came_From;

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public static class NotificationID {
		private static int id = 0;

		// a new id each call, so one notification does not replace another
		public static synchronized int getID() {
			return ++id;
		}
	}
}
