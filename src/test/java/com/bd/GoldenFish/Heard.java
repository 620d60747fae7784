/*
 * Test helpers shared by the other test classes: they read messages logged for the game, wait for
 * threads started by a call, rewrite manifest meta-data, and run a local HTTP server. Server
 * records each request URI in a blocking queue, so tests can wait for requests sent from worker
 * threads.
 */
package com.bd.GoldenFish;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.shadows.ShadowLog;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import static org.robolectric.Shadows.shadowOf;

/** 测试用: 读 Unity 收到的消息, 在本机起一个 HTTP 服务 */
public class Heard {

	/** Unity 收到的消息, 形如 GameManager.方法(参数) */
	public static List<String> unity() {
		// Keeps only messages that start with "GameManager." and strips that prefix, so
		// "GameManager.SetPayChannel(6)" is returned as "SetPayChannel(6)".
		List<String> heard = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			if (item.msg.startsWith("GameManager.")) {
				heard.add(item.msg.substring("GameManager.".length()));
			}
		}
		return heard;
	}

	/** 运行 call, 再等它开出的线程做完, 返回 call 的结果 */
	public static <T> T runAndJoin(Callable<T> call) throws Exception {
		// Snapshot of the live threads before the call; a thread that is absent from it but alive
		// afterwards was started during the call.
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		T result = call.call();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Daemon threads are skipped, and each new thread is given at most 30 seconds. A
			// thread that has already finished before the second snapshot needs no wait.
			if (!before.contains(thread) && !thread.isDaemon()) {
				thread.join(30000);
			}
		}
		return result;
	}

	/** 把清单里的一项 meta-data 改成别的值 */
	public static void setMetaData(Context context, String name, String value) {
		// Changes the package info in place, so it only affects code that reads the meta-data
		// afterwards. It needs the manifest to already have a meta-data bundle.
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
				.applicationInfo.metaData.putString(name, value);
	}

	/** 本机的 HTTP 服务: 对每个请求回 status 和 body, 并把请求的 URI 放进 requests */
	public static class Server implements AutoCloseable {
		public final BlockingQueue<String> requests = new LinkedBlockingQueue<String>();
		private final HttpServer server;

		public Server(final int status, final byte[] body) throws Exception {
			// Port 0 lets the system pick a free port; url() reads back the one it picked.
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", exchange -> {
				// The URI is queued before the reply is sent, so a client that has its response
				// will always find its request in the queue.
				requests.add(exchange.getRequestURI().toString());
				// For HttpServer, length -1 means no body, while 0 would mean a chunked body of
				// unknown length, so an empty body must be sent as -1.
				exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			});
			server.start();
		}

		public String url(String path) {
			return "http://127.0.0.1:" + server.getAddress().getPort() + path;
		}

		@Override
		public void close() {
			// A delay of 0 stops the server without waiting for exchanges that are still open.
			server.stop(0);
		}
	}
}
