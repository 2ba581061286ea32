// Stand-in for the platform's message queue: named queues kept as rows of T_MQ_MESSAGE in the
// repository database, so that a message crosses to whichever process consumes that queue; one
// consumer thread per queue takes the messages in the order they were published.
package kd.bos.mq;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;

public class MessageQueue {

	private static final Logger LOGGER = Logger.getLogger(MessageQueue.class);

	private static final long POLL_INTERVAL = 200;

	public static void publish(String queue, byte[] body) {
		DB.execute(DBRoute.meta, "INSERT INTO T_MQ_MESSAGE (FQUEUE, FBODY) VALUES (?, ?)", new Object[] { queue, body });
	}

	public static void subscribe(final String queue, final MessageConsumer consumer) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					List<byte[]> bodies;
					try {
						bodies = take(queue);
					} catch (RuntimeException e) {
						LOGGER.error("read queue " + queue + " failed", e);
						bodies = new ArrayList<byte[]>();
					}
					for (byte[] body : bodies) {
						try {
							consumer.onMessage(body);
						} catch (RuntimeException e) {
							LOGGER.error("consume message of queue " + queue + " failed", e);
						}
					}
					if (bodies.isEmpty()) {
						try {
							Thread.sleep(POLL_INTERVAL);
						} catch (InterruptedException e) {
							return;
						}
					}
				}
			}
		}, "mq-consumer-" + queue);
		thread.setDaemon(true);
		thread.start();
	}

	private static List<byte[]> take(String queue) {
		return DB.query(DBRoute.meta, "WITH TAKEN AS (DELETE FROM T_MQ_MESSAGE WHERE FID IN (SELECT FID FROM T_MQ_MESSAGE"
				+ " WHERE FQUEUE = ? ORDER BY FID LIMIT 100 FOR UPDATE SKIP LOCKED) RETURNING FID, FBODY)"
				+ " SELECT FBODY FROM TAKEN ORDER BY FID", new Object[] { queue }, new ResultSetHandler<List<byte[]>>() {
					@Override
					public List<byte[]> handle(ResultSet rs) throws SQLException {
						List<byte[]> bodies = new ArrayList<byte[]>();
						while (rs.next()) {
							bodies.add(rs.getBytes(1));
						}
						return bodies;
					}
				});
	}
}
