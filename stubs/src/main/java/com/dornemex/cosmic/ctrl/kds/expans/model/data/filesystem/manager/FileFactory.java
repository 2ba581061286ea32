// Stand-in for the report engine's temp file factory (com.dornemex.cosmic.ctrl.kds.expans.model.data.filesystem.manager.FileFactory).
// The implementation class is named by the system property "ext.tempfile.impl"; it implements IExtFileVisitor
// and has a constructor (ExtTempFileType, String fileName).
package com.dornemex.cosmic.ctrl.kds.expans.model.data.filesystem.manager;

import com.dornemex.cosmic.ctrl.kds.expans.model.data.filesystem.manager.api.IExtFileVisitor;
import com.dornemex.cosmic.ctrl.kds.expans.model.data.filesystem.manager.model.ExtTempFileType;

import java.util.UUID;

public class FileFactory {

	public static final String IMPL_PROPERTY = "ext.tempfile.impl";

	public static IExtFileVisitor newFileVisitor(ExtTempFileType type, String fileName) {
		String impl = System.getProperty(IMPL_PROPERTY);
		if (impl == null) {
			throw new IllegalStateException(IMPL_PROPERTY + " is not set");
		}
		try {
			return (IExtFileVisitor) Class.forName(impl).getConstructor(ExtTempFileType.class, String.class).newInstance(type, fileName);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("cannot create " + impl, e);
		}
	}

	public static IExtFileVisitor newTempFile(ExtTempFileType type) {
		return newFileVisitor(type, UUID.randomUUID().toString().replace("-", ""));
	}

	public static void clearTempFile(ExtTempFileType type, String fileName) {
		newFileVisitor(type, fileName).delete();
	}
}
