package stubs;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the seller service (/ZHSHInt/usermgt.do) and the file and business service
 * (/TTService), which can't be had here. It listens on 127.0.0.1:9081, where the hosts file
 * (stubs/hosts) points the hosts that the app names, and works on the sellers in stubs/host/resources/sellers.json.
 */
public class StandInServer {
	public static final int PORT = 9081;
	private static HttpServer server;
	public static Sellers sellers;

	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		try (InputStream in = StandInServer.class.getResourceAsStream("/sellers.json")) {
			sellers = new Sellers(in);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		server.createContext("/ZHSHInt/usermgt.do", new UserMgtHandler(sellers));
		server.createContext("/TTService", new TTServiceHandler(sellers));
		server.start();
	}
}
