package com.dornemex.bos.qing.filesystem.stream;

/**
 * Marks the encrypted-stream operation the current thread is running.
 */
public class QingEncryptedStreamUtil {

	public enum EncryptedType {
		DELETE, IMPORT, DFSFILEREPAIR, HANDOVER
	}

	private static final ThreadLocal<EncryptedType> ENCRYPTED_FLAG = new ThreadLocal<EncryptedType>();

	public static EncryptedType getEncryptedFlag() {
		return ENCRYPTED_FLAG.get();
	}
}
