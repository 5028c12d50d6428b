/*
 * Receives FacebookManager's login and feed-post outcomes, one method for each success or failure.
 */
package com.solritia.social;

public interface FacebookManagerListener {

	public void onAuthorizationComplete();
	
	public void onAuthorizationFailed();
	
	public void onPostComplete();
	
	public void onPostFailed();
	
}
