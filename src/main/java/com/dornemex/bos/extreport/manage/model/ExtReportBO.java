package com.dornemex.bos.extreport.manage.model;

import java.io.Serializable;

/**
 * A report as the designer saves it: its catalogue entry and the packed book bytes.
 */
public class ExtReportBO implements Serializable {
	private static final long serialVersionUID = 1L;

	private ExtReportVO extReportVO;
	private byte[] data;

	public ExtReportVO getExtReportVO() {
		return extReportVO;
	}

	public void setExtReportVO(ExtReportVO extReportVO) {
		this.extReportVO = extReportVO;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}
}
