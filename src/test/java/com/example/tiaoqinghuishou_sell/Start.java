/*
 * Launches MainActivity against the test backend, waits for the activity it hands over to, builds
 * that activity with the handed intent and prints the texts of its visible views, so the first
 * screen can be read from the console.
 */
package com.example.tiaoqinghuishou_sell;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The README's start command (mvn -Pstart test): the app from MainActivity against the backend. */
public class Start extends AppTestBase {
	@Test
	public void start() {
		System.out.println("backend: " + server.baseUrl());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Runs the main looper two seconds ahead so that work MainActivity posts with a delay gets
		// to run before the wait.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = nextStarted(main)) != null);
		Activity screen = Robolectric.buildActivity(activityClass(next[0]), next[0]).setup().get();
		System.out.println("screen: " + screen.getClass().getSimpleName());
		print(screen.getWindow().getDecorView());
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Walks the view tree depth first; an invisible view is skipped with its whole subtree, and an
	 * empty TextView shows its hint in brackets, if it has one.
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			if (text.getText().length() > 0) {
				System.out.println("  " + text.getText());
			} else if (text.getHint() != null) {
				System.out.println("  [" + text.getHint() + "]");
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
