// Stand-in for the Twitter service's dialog error (see Twitter.java).
package com.sugree.twitter;

public class DialogError extends Throwable {
	public DialogError(String message) {
		super(message);
	}
}
