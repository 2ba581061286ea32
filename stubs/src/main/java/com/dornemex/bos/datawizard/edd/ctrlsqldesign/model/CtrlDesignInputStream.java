// Stand-in for the report engine's reader of data-set definition bytes
// (com.dornemex.bos.datawizard.edd.ctrlsqldesign.model.CtrlDesignInputStream).
package com.dornemex.bos.datawizard.edd.ctrlsqldesign.model;

import com.dornemex.bos.datawizard.edd.ctrlsqldesign.exception.CtrlReportException;
import com.dornemex.bos.datawizard.edd.ctrlsqldesign.exception.CycleException;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class CtrlDesignInputStream extends ByteArrayInputStream {

	public CtrlDesignInputStream(Object ctx, byte[] content) {
		super(content);
	}

	/**
	 * Unreadable content is an IOException; the CycleException of the engine's reader is declared
	 * but the plain xml of this stand-in has no references to follow.
	 */
	public void getInputObject(CtrlDesignQueryModel model, Object cache) throws IOException, CycleException {
		byte[] content = new byte[available()];
		read(content, 0, content.length);
		try {
			model.setCommonQuery(CtrlDesignUtil.fromXml(content));
		} catch (CtrlReportException e) {
			throw new IOException(e.getMessage(), e);
		}
	}
}
