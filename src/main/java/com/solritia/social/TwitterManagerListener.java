/*
 * Receives TwitterManager's login and tweet outcomes, one method for each success or failure.
 */
package com.solritia.social;

public interface TwitterManagerListener {

	public void onAuthorizationComplete();
	
	public void onAuthorizationFailed();
	
	public void onPostComplete();
	
	public void onPostFailed();
	
}
