/*
 * Launches the app by hand under Robolectric with native graphics. It starts the stub server on
 * the port from the system property port, or 0 if that is unset, and builds MainActivity. After
 * about two seconds of idling, it prints the visible text of the view tree, writes the rendered
 * screen to target/screen.png and stops the server.
 */
package com.dortetix.read;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import stubs.StubServer;

/**
 * 启动命令（README）：mvn -q -B test -Dtest=Start
 * 启动替身服务器，像 Android 一样创建 Application 和启动界面，打印屏幕上的文字并写出 target/screen.png。
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		StubServer stub = StubServer.start(Integer.getInteger("port", 0));
		System.out.println("stand-ins on 127.0.0.1:" + stub.getPort());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Twenty rounds of idling plus 100 ms sleeps give real background threads about two
		// seconds before the screen is captured.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		View root = activity.getWindow().getDecorView();
		print(root);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and the target directory must already
		// exist, or opening the file throws.
		FileOutputStream out = new FileOutputStream("target/screen.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen: target/screen.png");
		stub.stop();
	}

	private static void print(View view) {
		// A view that is not VISIBLE is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}
