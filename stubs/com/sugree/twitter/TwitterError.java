// Stand-in for the Twitter service's error (see Twitter.java).
package com.sugree.twitter;

public class TwitterError extends RuntimeException {
	public TwitterError(String message) {
		super(message);
	}
}
