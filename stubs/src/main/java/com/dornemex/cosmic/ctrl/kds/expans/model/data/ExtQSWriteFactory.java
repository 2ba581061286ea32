// Stand-in for the report engine's QS file writers (com.dornemex.cosmic.ctrl.kds.expans.model.data.ExtQSWriteFactory).
// A QS file is a temp file of kind TEMP_QS holding the Java serialization of: the ExtMetaInfo, the row count
// (int), then each row (Object[] of JDBC values).
package com.dornemex.cosmic.ctrl.kds.expans.model.data;

import com.dornemex.cosmic.ctrl.kds.expans.model.data.filesystem.manager.FileFactory;
import com.dornemex.cosmic.ctrl.kds.expans.model.data.filesystem.manager.api.IExtFileVisitor;
import com.dornemex.cosmic.ctrl.kds.expans.model.data.filesystem.manager.model.ExtMetaInfo;
import com.dornemex.cosmic.ctrl.kds.expans.model.data.filesystem.manager.model.ExtTempFileType;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ExtQSWriteFactory {

	public static IExtQSWriter getExtQSWrite(final ExtMetaInfo metaInfo) {
		final IExtFileVisitor file = FileFactory.newTempFile(ExtTempFileType.TEMP_QS);
		return new IExtQSWriter() {
			private final List<Object[]> rows = new ArrayList<Object[]>();

			@Override
			public void write(Object[] row) {
				rows.add(row);
			}

			@Override
			public void finish() throws IOException {
				ObjectOutputStream out = new ObjectOutputStream(file.getOutputStream());
				try {
					out.writeObject(metaInfo);
					out.writeInt(rows.size());
					for (Object[] row : rows) {
						out.writeObject(row);
					}
				} finally {
					out.close();
				}
			}

			@Override
			public String getQSFileName() {
				return file.getName();
			}
		};
	}
}
