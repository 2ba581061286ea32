/*
 * Checks the Hessian endpoint of the report module. A plain GET is expected to redirect to
 * error.html. A POST carrying an encoded Hessian call is expected to get a Hessian reply whose
 * fault carries code 3010005.
 */
package kd.bos.web.extreport;

import static com.dornemex.bos.qing.test.TestHost.bytes;
import static com.dornemex.bos.qing.test.TestHost.call;
import static com.dornemex.bos.qing.test.TestHost.param;
import static com.dornemex.bos.qing.test.TestHost.redirect;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

import com.caucho.hessian.io.Hessian2Input;
import com.caucho.hessian.io.Hessian2Output;
import com.caucho.hessian.io.HessianServiceException;

public class HessionTest {

	@Test
	public void getGivesErrorPage() throws Exception {
		assertEquals("error.html", param(redirect("/extreport/hession.do?isSync=true&id=userService"), "targetUrl"));
	}

	@Test
	public void postGivesReportLicenceFault() throws Exception {
		ByteArrayOutputStream call = new ByteArrayOutputStream();
		Hessian2Output out = new Hessian2Output(call);
		// Writes the version header, then a call to getUserName with no arguments, then the call
		// end. close flushes everything into the buffer before toByteArray reads it.
		out.writeVersion();
		out.startCall("getUserName", 0);
		out.completeCall();
		out.close();
		byte[] reply = bytes(call("POST", "/extreport/hession.do?isSync=true&id=userService", call.toByteArray()));

		assertEquals('H', reply[0]);
		// The reply starts with 'H' and two version bytes, so reading starts at offset 3, and
		// readReply is called without reading a header first.
		Hessian2Input in = new Hessian2Input(new ByteArrayInputStream(reply, 3, reply.length - 3));
		// The fault arrives as an exception thrown by readReply, and the test compares its code
		// rather than its message.
		HessianServiceException fault = assertThrows(HessianServiceException.class, () -> in.readReply(Object.class));
		assertEquals("3010005", fault.getCode());
	}
}
