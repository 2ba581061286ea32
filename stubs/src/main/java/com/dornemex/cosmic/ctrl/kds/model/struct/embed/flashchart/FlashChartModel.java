// Stand-in for the report engine's chart model: its definition xml and the data node reading the chart's data set.
package com.dornemex.cosmic.ctrl.kds.model.struct.embed.flashchart;

import java.io.Serializable;

public class FlashChartModel implements Serializable {
	private static final long serialVersionUID = 1L;

	private String xml;
	private DataNode dataNode;

	public String getXml() {
		return xml;
	}

	public DataNode getDataNode() {
		return dataNode;
	}

	public static class DataNode implements Serializable {
		private static final long serialVersionUID = 1L;

		private FromDataset fromDataset;
		private boolean dirty;

		public void setDirty(boolean dirty) {
			this.dirty = dirty;
		}

		public FromDataset getFromDataset() {
			return fromDataset;
		}
	}

	public static class FromDataset implements Serializable {
		private static final long serialVersionUID = 1L;

		private String datasetName;

		public String getDatasetName() {
			return datasetName;
		}
	}
}
