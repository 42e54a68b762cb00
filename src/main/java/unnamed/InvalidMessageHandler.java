/*
 * A lazily created singleton that appends each record to a shared list and logs it at error level
 * through HttpLogger.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Sets aside the socket records whose message was decoded as invalid, and logs them.
 */
public class InvalidMessageHandler {

	private static InvalidMessageHandler instance = null;

	/**
	 * The records set aside, oldest first.
	 */
	public final List<String> records = new ArrayList<String>();

	public static synchronized InvalidMessageHandler getInstance() {
		if (instance == null) {
			instance = new InvalidMessageHandler();
		}
		return instance;
	}

	/**
	 * Synchronized on the instance, so concurrent calls append one at a time. The list is a plain
	 * ArrayList that the shown code only grows, so readers need the same lock.
	 */
	public synchronized void handle(String record) {
		records.add(record);
		HttpLogger.error("socket_invalid_message", record);
	}
}
