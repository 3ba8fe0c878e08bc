/*
 * Robolectric tests of the application object. The first test logs a user in and simulates a
 * process restart with restart(). It then checks that the login state, the per-user database name
 * and the crash handler survive, and that logging out survives another restart. The second test
 * checks that the client delivers callback messages on the main looper and runs queued tasks on
 * another thread. The first test installs a process-wide uncaught-exception handler, so the @After
 * hook clears it.
 */
package com.dortetix.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dortetix.read.config.ClientUser;
import com.dortetix.read.task.CallBackTask;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppDataTest {

	@After
	public void dropRecordingHandler() {
		// Resetting to null keeps the recording handler, and anything the app chained onto it, out
		// of later tests in the same JVM.
		Thread.setDefaultUncaughtExceptionHandler(null);
	}

	/** 进程重启：关掉数据库，新的 AppData 实例挂在同一个 Context 上再走一遍 onCreate */
	private static void restart() {
		((AppData) RuntimeEnvironment.getApplication()).onTerminate();
		// onTerminate runs first so the old instance closes its database before the new instance
		// opens it again.
		AppData app = new AppData();
		Context base = RuntimeEnvironment.getApplication().getBaseContext();
		// attachBaseContext is protected on ContextWrapper, so it is called reflectively; without
		// a base context onCreate could not reach files, preferences or databases.
		ReflectionHelpers.callInstanceMethod(ContextWrapper.class, app, "attachBaseContext",
				ClassParameter.from(Context.class, base));
		app.onCreate();
	}

	@Test
	public void startsAndComesBackAsTheLoggedInUser() throws Exception {
		assertTrue(RuntimeEnvironment.getApplication() instanceof AppData);
		assertNotNull(AppData.getConfig().getUrl("apiindex"));
		assertNotNull(AppData.getRequestQueue());
		assertSame(RuntimeEnvironment.getApplication(), AppData.getApplicationInstance());
		ClientUser user = AppData.getClientUser();
		assertEquals("0", user.getID());
		assertFalse(user.isLogin());

		// 登录流程的写法：先令牌，再 ID
		user.setToken("tk");
		user.setID("42");
		user.setPassword("pw");
		user.setUserPlatform(3);
		user.setLogin(true);
		user.setSynchroTime("1700");

		final List<Throwable> passedOn = new ArrayList<Throwable>();
		// The handler is installed before restart() so that the handler the app sets up during
		// onCreate finds this one as the previous handler; the crash assertions below depend on
		// that.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				passedOn.add(e);
			}
		});
		restart();
		user = AppData.getClientUser();
		assertEquals("42", user.getID());
		assertTrue(user.isLogin());
		assertEquals("tk", user.getToken());
		assertEquals("1700", user.getSynchroTime());
		// The database file is named from the user ID, so ID 42 gives data_42.db.
		assertEquals("data_42.db", AppData.getDataHelper().getDatabaseName());

		// 崩溃写日志，再交给原来的处理器
		RuntimeException crash = new RuntimeException("boom");
		// Calls the app's handler directly; it is expected to write exactly one file into the
		// crash log directory and then pass the same exception object on.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
		assertSame(crash, passedOn.get(0));
		File[] logs = new File(AppData.getConfig().getCrashLogDir()).listFiles();
		assertEquals(1, logs.length);

		// 退出登录回到游客，重启后仍是游客
		user.clearUserInfo();
		assertFalse(user.isLogin());
		restart();
		assertEquals("0", AppData.getClientUser().getID());
		assertFalse(AppData.getClientUser().isLogin());
	}

	@Test
	public void clientDeliversMessagesAndRunsTasksOffTheMainThread() throws Exception {
		final List<Integer> got = new ArrayList<Integer>();
		AppData.getClient().setCallBackHander(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				got.add(msg.what);
			}
		});
		// Nothing reaches the handler set above until the main looper is idled on the next line.
		AppData.getClient().sendCallBackMsg(393219);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(393219, (int) got.get(0));

		final CountDownLatch done = new CountDownLatch(1);
		final Thread[] ranOn = new Thread[1];
		AppData.getClient().getTaskManager().addTask(new CallBackTask("t") {
			@Override
			protected void doTask() {
				ranOn[0] = Thread.currentThread();
				done.countDown();
			}
		});
		// The task runs asynchronously, so the latch bounds the wait at five seconds. Comparing
		// with the main looper's thread then shows the task ran elsewhere.
		assertTrue(done.await(5, TimeUnit.SECONDS));
		assertFalse(ranOn[0] == Looper.getMainLooper().getThread());
	}
}
