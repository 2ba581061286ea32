/*
 * Contract for the server-side dispatcher: one synchronous and one asynchronous call, each taking
 * its dispatch model and answering with bytes.
 */
package com.dornemex.bos.qing.common.framework.server;

import com.dornemex.bos.qing.common.framework.model.QingServiceAsynDispatcherModel;
import com.dornemex.bos.qing.common.framework.model.QingServiceSynDispatcherModel;

public interface IQingServerRequestDispatcher {

	byte[] asynDispatcher(QingServiceAsynDispatcherModel model);

	byte[] synDispatcher(QingServiceSynDispatcherModel model);
}
