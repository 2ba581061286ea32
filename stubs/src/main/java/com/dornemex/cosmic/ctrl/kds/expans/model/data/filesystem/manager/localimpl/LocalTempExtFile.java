// Stand-in for the report engine's local temp file (com.dornemex.cosmic.ctrl.kds.expans.model.data.filesystem.manager.localimpl.LocalTempExtFile):
// QingStorage/QingTemp/ext/<kind folder>/<name> under the storage root.
package com.dornemex.cosmic.ctrl.kds.expans.model.data.filesystem.manager.localimpl;

import com.dornemex.bos.qing.filesystem.manager.localimpl.FileSysUtil;
import com.dornemex.cosmic.ctrl.kds.expans.model.data.filesystem.manager.api.IExtFileVisitor;
import com.dornemex.cosmic.ctrl.kds.expans.model.data.filesystem.manager.model.ExtTempFileType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LocalTempExtFile implements IExtFileVisitor {

	private final String name;
	private final File file;

	public LocalTempExtFile(ExtTempFileType type, String name) {
		if (name.contains("/") || name.contains("\\") || name.contains("..")) {
			throw new IllegalArgumentException("bad temp file name: " + name);
		}
		this.name = name;
		String dir = FileSysUtil.getAbsoluteFilePath(File.separator + "QingStorage" + File.separator + "QingTemp" + File.separator + "ext"
				+ File.separator + type.getFolder());
		this.file = new File(dir, name);
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public InputStream getInputStream() throws IOException {
		return new FileInputStream(file);
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		FileSysUtil.createAbsolutePathDir(file.getParent());
		return new FileOutputStream(file);
	}

	@Override
	public boolean delete() {
		return file.delete();
	}
}
