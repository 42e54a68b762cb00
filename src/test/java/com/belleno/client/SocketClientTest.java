/*
 * Drives SocketConnection end to end against a ServerSocket on a free loopback port, with the test
 * thread playing the server through the accepted socket. Every callback made by record pushes its
 * name and then its value onto one blocking queue, so next can check callbacks from other threads
 * in the order they fire. A test must call connect before login, because login accepts the
 * client's socket and expects the success callback first. Frames are built by hand, each record
 * opened by RS with fields joined by US, and the last test checks BaseMessage's encode and split
 * rules with no socket at all.
 */
package com.belleno.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.belleno.base.BaseAppManager;
import com.belleno.base.EventBus;
import com.belleno.client.pojo.BaseMessage;
import com.belleno.client.pojo.ChatAck;
import com.belleno.client.pojo.ChatMessage;
import com.belleno.client.pojo.ChatSendMessage;
import com.belleno.client.pojo.EmptyAckMessage;
import com.belleno.client.pojo.GroupStatusMessage;
import com.belleno.client.pojo.LoginMessage;
import com.belleno.client.pojo.UserListMessage;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.InvalidMessageHandler;

/** Socket message client against a server played here on a loopback port. */
@RunWith(RobolectricTestRunner.class)
public class SocketClientTest {
	/**
	 * Taken from BaseMessage itself, so the hand-built frames use the same separators the client
	 * writes and splits on.
	 */
	private static final char RS = BaseMessage.RECORD_SEPARATOR;
	private static final char US = BaseMessage.UNIT_SEPARATOR;

	private ServerSocket server;
	private Socket peer;
	private SocketConnection connection;
	/**
	 * Filled from the connection's threads; items come in name, value pairs, so two polls read one
	 * callback.
	 */
	private final BlockingQueue<Object> got = new LinkedBlockingQueue<Object>();
	/**
	 * Incremented on the main looper, so it is only read after that looper has been idled.
	 */
	private int handlerCalls;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, with a backlog of 5, bound to loopback;
		// getLocalPort later gives the chosen port to the client.
		server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
	}

	@After
	public void tearDown() throws Exception {
		// Null when a test never connected; the client is closed before the server socket.
		if (connection != null) {
			connection.close();
		}
		server.close();
	}

	/** Records every callback value, in order, prefixed with its name. */
	@SuppressWarnings("rawtypes")
	private ResultCallback record(final String name) {
		// The raw type lets one recorder stand in for callbacks of any result type.
		return new ResultCallback<Object>() {
			public void onResult(Object obj) {
				got.add(name);
				got.add(obj);
			}
		};
	}

	/**
	 * Asserts that the next queued item is the expected name, then returns the value after it;
	 * each poll waits at most 5 seconds, so a callback that never fires fails with null instead of
	 * hanging.
	 */
	private Object next(String name) throws Exception {
		assertEquals(name, got.poll(5, TimeUnit.SECONDS));
		return got.poll(5, TimeUnit.SECONDS);
	}

	/** Connects through the app's own EventBus and waits for the success callback. */
	private EventBus connect(int port) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The cast requires the Robolectric application to be a BaseAppManager; its helper field
		// is the bus that receives decoded messages.
		EventBus bus = ((BaseAppManager) app).helper;
		// Counts messages the connection posts to the main looper; they only run once that looper
		// is idled.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				handlerCalls++;
			}
		};
		// start runs the connection on its own thread, so connect returns before the socket is
		// open and callers wait through next.
		connection = new SocketConnection(app, "127.0.0.1", port, bus, record("success"), record("error"), handler);
		connection.start();
		return bus;
	}

	/**
	 * Reads exactly as many bytes as expected has in UTF-8, looping because one read may return
	 * only part of them, and returns what arrived so the caller can compare it with expected.
	 */
	private static String read(InputStream in, String expected) throws Exception {
		byte[] buf = new byte[expected.getBytes(StandardCharsets.UTF_8).length];
		int n = 0;
		while (n < buf.length) {
			int r = in.read(buf, n, buf.length - n);
			// A read returns -1 when the client closed early; the 5 second socket timeout set in
			// login turns a stall into a failure.
			assertTrue(r > 0);
			n += r;
		}
		return new String(buf, StandardCharsets.UTF_8);
	}

	private void write(String text) throws Exception {
		OutputStream out = peer.getOutputStream();
		// UTF-8 on both sides, so multibyte chat text reaches the client as the bytes it decodes.
		out.write(text.getBytes(StandardCharsets.UTF_8));
		out.flush();
	}

	/** Logs in, so that the client reads, and answers the login. */
	private void login() throws Exception {
		// Blocks until the client started by connect reaches the server.
		peer = server.accept();
		peer.setSoTimeout(5000);
		// The success callback carries an empty string once the socket is open.
		assertEquals("", next("success"));
		LoginMessage login = new LoginMessage();
		login.setUserId("u1");
		login.setUserKey("k1");
		// The first recorder gets whether the bytes were written, the second the parsed reply.
		connection.sendMessage(login, record("written"), record("reply"));
		// The login record as the client must write it: type 10, index 1001, a 0 field, then user
		// id u1 and key k1.
		String sent = RS + "10" + US + "1001" + US + "0" + US + "u1" + US + "k1";
		assertEquals(sent, read(peer.getInputStream(), sent));
		assertEquals(true, next("written"));
		// The reply keeps type 10 and index 1001; its flag field 1 is decoded as isLogin true and
		// the last field as the user name.
		write(RS + "10" + US + "1001" + US + "u1" + US + "2024" + US + "1" + US + "Ann");
		LoginMessage reply = (LoginMessage) next("reply");
		assertTrue(reply.isLogin());
		assertEquals("Ann", reply.getUserName());
	}

	@Test
	public void connectsLogsInReceivesTypedMessagesAndAnswersHeartbeat() throws Exception {
		// Listeners are keyed by class name, so each decoded type reaches only the recorder for
		// its class.
		EventBus bus = connect(server.getLocalPort());
		bus.listen(ChatSendMessage.class.getName(), record("chat"));
		bus.listen(ChatMessage.class.getName(), record("chat40"));
		login();

		// type 25 is read as 20
		write(RS + "25" + US + "7" + US + "u1" + US + "t" + US + "bob" + US + "hi");
		ChatSendMessage chat = (ChatSendMessage) next("chat");
		assertEquals("20", chat.getMessageType());
		assertEquals("bob", chat.getSendUserId());
		assertEquals("hi", chat.getContent());

		// an invalid message is set aside; the next valid one is still posted
		String invalid = "20" + US + "8" + US + "u1" + US + "t" + US + "" + US + "hi";
		// Both records come in one write, so the client must split a single read into two records.
		write(RS + invalid + RS + "40" + US + "9" + US + "u1" + US + "t" + US + "amy" + US + "yo");
		assertEquals("yo", ((ChatMessage) next("chat40")).getContent());
		// The handler keeps the invalid record's text without its leading RS.
		assertTrue(InvalidMessageHandler.getInstance().records.contains(invalid));
		// The invalid record gave no callback at all.
		assertNull(got.poll());

		// a record longer than the read buffer comes whole, its characters intact
		String text = "你".repeat(3000);
		write(RS + "40" + US + "9" + US + "u1" + US + "t" + US + "amy" + US + text);
		assertEquals(text, ((ChatMessage) next("chat40")).getContent());

		// heartbeat
		write(RS + "1");
		// The client echoes the heartbeat as the same RS-prefixed record.
		assertEquals(RS + "1", read(peer.getInputStream(), RS + "1"));

		connection.close();
		// Waits up to 5 seconds for the connection thread to end after close.
		connection.join(5000);
		assertFalse(connection.isAlive());
	}

	@Test
	public void unreachableServerGivesErrorText() throws Exception {
		int port = server.getLocalPort();
		// With the server closed, nothing listens on the port and the client's connect fails.
		server.close();
		connect(port);
		assertEquals("接连超时，服务器未开放！", next("error"));
	}

	@Test
	public void peerResetGivesErrorCallbackAndHandlerOnce() throws Exception {
		connect(server.getLocalPort());
		login();
		// Linger on with timeout 0 makes close send a reset instead of a normal end of stream.
		peer.setSoLinger(true, 0);
		peer.close();
		assertEquals("对不起，网络中断！", next("error"));
		connection.join(5000);
		assertFalse(connection.isAlive());
		// a write on the reset channel fails without calling the handler again
		connection.sendMessage(new ChatAck(), record("written"), null);
		assertEquals(false, next("written"));
		// Runs every queued main-looper message, so the count covers both the reset and the failed
		// write.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, handlerCalls);
		assertNull(got.poll());
	}

	@Test
	public void serverClosingGivesErrorCallback() throws Exception {
		connect(server.getLocalPort());
		login();
		// A plain close ends the stream normally, and the client still reports the same error
		// text.
		peer.close();
		assertEquals("对不起，网络中断！", next("error"));
		connection.join(5000);
		assertFalse(connection.isAlive());
	}

	@Test
	public void largeMessagesSentTogetherArriveWholeAndApart() throws Exception {
		connect(server.getLocalPort());
		login();
		List<String> sent = new ArrayList<String>();
		for (char c = 'a'; c < 'e'; c++) {
			ChatSendMessage chat = new ChatSendMessage();
			// 1 << 23 is 8,388,608 characters per message, about 32 MB across the four, far more
			// than the socket buffers hold before the server reads.
			chat.setContent(String.valueOf(c).repeat(1 << 23));
			connection.sendMessage(chat, record("written"), null);
			sent.add(chat.encode());
		}
		// Reads the total size of all four; contains then checks each arrived whole without
		// assuming their order.
		String received = read(peer.getInputStream(), String.join("", sent));
		for (String record : sent) {
			assertTrue(received.contains(record));
			assertEquals(true, next("written"));
		}
	}

	@Test
	public void messageEncodeDecodeRules() {
		// The leading RS yields an empty first part, so two records split into 3.
		assertEquals(3, BaseMessage.splitRecords(RS + "a" + RS + "b").length);
		// The trailing empty field is kept, unlike with a plain String.split.
		assertEquals(2, BaseMessage.splitFields("a" + US).length);

		ChatSendMessage send = new ChatSendMessage();
		send.setMessageIndex("5");
		send.setMessageUserId("u");
		send.setSendUserId("s");
		send.setContent("c");
		assertEquals(RS + "20" + US + "5" + US + "u" + US + "s" + US + "c", send.encode());
		send.setMessageType("30");
		// Type 30 leaves out the send-user field, writing index, user id and content only.
		assertEquals(RS + "30" + US + "5" + US + "u" + US + "c", send.encode());
		// A decoded record carries a fourth field, t here, that encode never writes back.
		ChatSendMessage thirty = new ChatSendMessage("30" + US + "5" + US + "u" + US + "t" + US + "c");
		assertEquals("c", thirty.getContent());
		assertTrue(thirty.valid);
		// An empty content field makes a type 20 record invalid.
		assertFalse(new ChatSendMessage("20" + US + "5" + US + "u" + US + "t" + US + "s" + US + "").valid);

		ChatAck ack = new ChatAck("41" + US + "5" + US + "u" + US + "t" + US + "s" + US + "");
		// An empty last field counts as success and is encoded back as 1; only an explicit 0
		// fails.
		assertTrue(ack.isSuccess());
		assertEquals(RS + "41" + US + "5" + US + "u" + US + "s" + US + "1", ack.encode());
		assertFalse(new ChatAck("41" + US + "5" + US + "u" + US + "t" + US + "s" + US + "0").isSuccess());

		GroupStatusMessage status = new GroupStatusMessage("51" + US + "5" + US + "u" + US + "t" + US + "g" + US + "x" + US + "0");
		// Decoding then encoding keeps every field except the fourth, the trailing 0 included.
		assertEquals(RS + "51" + US + "5" + US + "u" + US + "g" + US + "x" + US + "0", status.encode());

		List<UserListMessage.UserEntry> users = new UserListMessage(
				"18" + US + "5" + US + "u" + US + "t" + US + "i1" + US + "n1" + US + "i2" + US + "n2").getUsers();
		assertEquals(2, users.size());
		assertEquals("n2", users.get(1).getUserNick());
		UserListMessage list = new UserListMessage();
		list.setMessageUserId("u");
		// A new user list request encodes index 0001 and the user id only.
		assertEquals(RS + "18" + US + "0001" + US + "u", list.encode());
		assertEquals("", new EmptyAckMessage().encode());
	}
}
