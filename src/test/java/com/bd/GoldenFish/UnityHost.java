/*
 * Test that acts as a host: it launches MainActivity, then calls its public methods by name from
 * the "calls" system property. Each call is "name,arg,arg", and calls are separated by semicolons.
 * After each call it waits for new threads and pending main-looper work, then prints the result
 * and every activity the call started.
 */
package com.bd.GoldenFish;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

/**
 * 宿主示例: 像 Android 一样启动 MainActivity, 再像 Unity 脚本一样按名字调用它的公开方法。
 * mvn -q test -Dtest=UnityHost -Dcalls='GetChannel;pay,1001,Gold,6,player1'
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {

	@Test
	public void run() throws Exception {
		// Sends all log output to stdout, so the messages for the game can be seen while the host
		// runs.
		ShadowLog.stream = System.out;
		final Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		String calls = System.getProperty("calls", "");
		for (String call : calls.split(";")) {
			if (call.trim().isEmpty()) {
				continue;
			}
			// The limit -1 keeps trailing empty fields, so "init," calls init with one empty
			// string instead of with no arguments.
			String[] parts = call.trim().split(",", -1);
			// Every argument is passed as a String, so only methods whose parameters all accept
			// strings can be called this way.
			final Object[] args = new Object[parts.length - 1];
			System.arraycopy(parts, 1, args, 0, args.length);
			Method method = null;
			// Matches on name and argument count only; when several overloads match, the last one
			// found is used.
			for (Method m : activity.getClass().getMethods()) {
				if (m.getName().equals(parts[0]) && m.getParameterCount() == args.length) {
					method = m;
				}
			}
			if (method == null) {
				System.out.println("没有方法 " + call);
				continue;
			}
			final Method found = method;
			// runAndJoin waits for threads started by the call, such as report or download
			// threads, before the result is printed.
			Object result = Heard.runAndJoin(new Callable<Object>() {
				@Override
				public Object call() throws Exception {
					Object returned = found.invoke(activity, args);
					shadowOf(Looper.getMainLooper()).idle();
					return returned;
				}
			});
			System.out.println(call + " -> " + result);
			shadowOf(Looper.getMainLooper()).idle();
			Intent started = shadowOf(activity).getNextStartedActivity();
			while (started != null) {
				// Activities of this app are launched with the started intent; any other intent is
				// only printed as a request to the system.
				if (started.getComponent() != null && activity.getPackageName().equals(started.getComponent().getPackageName())) {
					Class<? extends Activity> target = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
					System.out.println("启动 " + Robolectric.buildActivity(target, started).setup().get());
				} else {
					System.out.println("请求系统 " + started);
				}
				started = shadowOf(activity).getNextStartedActivity();
			}
		}
	}
}
