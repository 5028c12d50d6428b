package com.solritia;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.Callable;

import javax.microedition.khronos.opengles.GL10;

/**
 * Drives the app as a user would: presses, waits and reads the screen on top of the stack.
 */
public class Screens {

	/** Presses an ActionButton and waits for its delayed action on the main thread. */
	public static void press(View button) throws InterruptedException {
		// Only a down event is sent; the button acts on that alone.
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// Real time for the button's delayed action to come due; the looper then runs it.
		Thread.sleep(300);
		idle();
	}

	/** Drags a finger along x from one point to another on the view. */
	public static void drag(View view, float from, float to) {
		// y stays at 10; only x moves.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, to, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, to, 10, 0));
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static View top() {
		return Container.getInstance().getViewManager().getViewFromStackTop();
	}

	public static Object topTag() {
		return top().getTag();
	}

	/** Runs the main looper until the condition holds, for two seconds at most. */
	public static boolean waitFor(Callable<Boolean> condition) throws Exception {
		// 200 rounds with a 10 ms sleep each, about two seconds.
		for (int i = 0; i < 200; i++) {
			idle();
			if (condition.call()) {
				return true;
			}
			Thread.sleep(10);
		}
		return false;
	}

	/** A GL10 that records each call as "name arg1 arg2 ..." and generates texture ids from 1. */
	public static GL10 recordingGl(final List<String> calls) {
		final int[] nextTexture = { 1 };
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				(proxy, method, args) -> {
					StringBuilder call = new StringBuilder(method.getName());
					// glGenTextures takes the id array as its second argument, and only its first
					// slot is filled.
					if (method.getName().equals("glGenTextures")) {
						((int[]) args[1])[0] = nextTexture[0]++;
					}
					for (Object arg : args == null ? new Object[0] : args) {
						// Arrays show as their first element, so texture ids read as plain
						// numbers.
						call.append(' ').append(arg instanceof int[] ? ((int[]) arg)[0] : arg);
					}
					synchronized (calls) {
						calls.add(call.toString());
					}
					// Every call returns null, so a GL method returning a primitive would throw
					// when unboxed. Only void methods can be recorded.
					return null;
				});
	}
}
