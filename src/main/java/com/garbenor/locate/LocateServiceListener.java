/*
 * Callbacks a locate service reports to app listeners when it is created, when it starts locating
 * and when it is destroyed, each given the service instance.
 */
package com.garbenor.locate;

import android.app.Service;

import com.garbenor.core.module.AppBaseListener;

public interface LocateServiceListener extends AppBaseListener{

	public void onLocateServiceCreated(Service service);

	public void onLocateServiceDestroyed(Service service);
	
	public void onLocateStarted(Service service);
}
