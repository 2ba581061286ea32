// Stand-in for the platform's message queue consumer: handed each message body of its queue.
package kd.bos.mq;

public interface MessageConsumer {

	void onMessage(byte[] body);
}
