/*
 * Looks up a service by object id and, when it declares the matching interfaces, hands it the
 * caller's QingContext, the shared database executor and the transaction manager. A
 * HessianSkeleton then decodes the request bytes, calls the method and writes the reply into a new
 * export temp file. The returned bytes are a success response wrapping only that file's name, so
 * the client must fetch the reply from the file.
 */
package kd.bos.mservice.qingshared.common.dispatcher;

import com.caucho.hessian.server.HessianSkeleton;
import com.dornemex.bos.qing.common.context.IQingContextable;
import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBAccessable;
import com.dornemex.bos.qing.common.framework.server.dependency.QingHessianServiceFactory;
import com.dornemex.bos.qing.filesystem.manager.FileFactory;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFile;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFileWriter;
import com.dornemex.bos.qing.filesystem.manager.model.QingTempFileType;
import com.dornemex.bos.qing.response.ResponseSuccessWrap;
import com.dornemex.bos.qing.response.ResponseUtil;

import java.io.ByteArrayInputStream;

import kd.bos.mservice.qingshared.common.db.DBExcuterImpl;
import kd.bos.mservice.qingshared.common.db.TransactionManagementImpl;

/**
 * The service behind path "Hessian": runs one Hessian call on the service registered under the
 * object id and keeps the Hessian reply in an export temp file, whose name is the result.
 */
public class HessianServiceInvoker implements IQingContextable {

	public static final String SERVICE_TYPE = "Hessian";

	/**
	 * Set through setQingContext; if that was never called, services receive null.
	 */
	private QingContext qingContext;

	@Override
	public void setQingContext(QingContext qingContext) {
		this.qingContext = qingContext;
	}

	public byte[] invoke(String objectID, byte[] request) throws Exception {
		Object service = QingHessianServiceFactory.getServiceImpl(objectID);
		if (service == null) {
			throw new IllegalArgumentException("no hessian service: " + objectID);
		}
		if (service instanceof IQingContextable) {
			((IQingContextable) service).setQingContext(qingContext);
		}
		if (service instanceof IDBAccessable) {
			((IDBAccessable) service).setDbExcuter(DBExcuterImpl.getInstance());
			((IDBAccessable) service).setTx(TransactionManagementImpl.getInstance());
		}
		// Dispatch uses the service's concrete class, so its public methods form the callable API.
		HessianSkeleton skeleton = new HessianSkeleton(service, service.getClass());
		IQingFile replyFile = FileFactory.newTempFile(QingTempFileType.EXPORT);
		IQingFileWriter writer = replyFile.createWriter();
		try {
			skeleton.invoke(new ByteArrayInputStream(request), writer.getOutputStream());
			// Closing with null marks success; on failure the exception is passed to close and
			// rethrown, so no success response is built.
			writer.close(null);
		} catch (Exception e) {
			writer.close(e);
			throw e;
		}
		return ResponseUtil.output(new ResponseSuccessWrap(replyFile.getName()));
	}
}
