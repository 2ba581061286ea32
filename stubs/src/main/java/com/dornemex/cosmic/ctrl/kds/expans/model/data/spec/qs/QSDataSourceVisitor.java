// Stand-in for the report engine's QS file reader (com.dornemex.cosmic.ctrl.kds.expans.model.data.spec.qs.QSDataSourceVisitor);
// the format is the one ExtQSWriteFactory writes.
package com.dornemex.cosmic.ctrl.kds.expans.model.data.spec.qs;

import com.dornemex.cosmic.ctrl.kds.expans.model.data.filesystem.manager.api.IExtFileVisitor;
import com.dornemex.cosmic.ctrl.kds.expans.model.data.filesystem.manager.model.ExtMetaInfo;
import com.dornemex.cosmic.ctrl.kds.expans.model.data.spec.api.IExtDataIterator;
import com.dornemex.cosmic.ctrl.kds.expans.model.data.spec.exception.AbstractExtDataException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class QSDataSourceVisitor {

	private final IExtFileVisitor file;
	private ObjectInputStream in;
	private ExtMetaInfo metaInfo;
	private int rowCount;

	public QSDataSourceVisitor(IExtFileVisitor file) throws AbstractExtDataException {
		this.file = file;
		try {
			in = new ObjectInputStream(file.getInputStream());
			metaInfo = (ExtMetaInfo) in.readObject();
			rowCount = in.readInt();
		} catch (IOException | ClassNotFoundException e) {
			close();
			throw new AbstractExtDataException("QS文件[" + file.getName() + "]读取失败", e);
		}
	}

	public ExtMetaInfo getMetaInfo() {
		return metaInfo;
	}

	public long getRowCount() {
		return rowCount;
	}

	private void close() {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				in = null;
			}
		}
	}

	public IExtDataIterator iterator() {
		return new IExtDataIterator() {
			private int[] indexes;
			private int read;

			@Override
			public void init(Set<String> fieldNames) {
				List<Integer> list = new ArrayList<Integer>();
				List<String> names = metaInfo.getFieldNames();
				for (int i = 0; i < names.size(); i++) {
					if (fieldNames.contains(names.get(i))) {
						list.add(i);
					}
				}
				indexes = new int[list.size()];
				for (int i = 0; i < indexes.length; i++) {
					indexes[i] = list.get(i);
				}
			}

			@Override
			public boolean hasNextRow() {
				return read < rowCount;
			}

			@Override
			public Object[] nextRow() throws AbstractExtDataException {
				try {
					Object[] row = (Object[]) in.readObject();
					read++;
					Object[] result = new Object[indexes.length];
					for (int i = 0; i < indexes.length; i++) {
						result[i] = row[indexes[i]];
					}
					return result;
				} catch (IOException | ClassNotFoundException e) {
					throw new AbstractExtDataException("QS文件[" + file.getName() + "]读取失败", e);
				}
			}

			@Override
			public void close() {
				QSDataSourceVisitor.this.close();
			}
		};
	}
}
