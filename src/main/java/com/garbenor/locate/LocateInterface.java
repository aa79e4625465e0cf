/*
 * A package-private contract for anything that supplies the Notification a foreground service
 * shows.
 */
package com.garbenor.locate;

import android.app.Notification;

interface LocateInterface {
	
	Notification buildFocegroundNotification();
	
}
