/*
 * Serves the browser entry points for external reports and relays Hessian remote calls. The three
 * entrance methods check the report license and then redirect to a static page through a safety
 * URL built by the parent action. The manage entrance also checks app permission and replicated
 * login, and the report preview entrance first asks the runtime service to initialize the report.
 * Hessian calls arrive by POST at doHession, which dispatches them synchronously or
 * asynchronously, and doHessionPolling fetches later results of asynchronous calls. Both feed
 * handleHessianResult, which writes a Hessian fault or streams an export temp file.
 */
package kd.bos.web.extreport;

import com.caucho.hessian.io.Hessian2Output;
import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.exception.AbstractQingException;
import com.dornemex.bos.qing.common.exception.QingReportLicenseException;
import com.dornemex.bos.qing.common.framework.manage.ClientCallManager;
import com.dornemex.bos.qing.common.framework.model.server.ServerRemoteCallMessage;
import com.dornemex.bos.qing.common.framework.server.task.ServerRequestInvokeContext;
import com.dornemex.bos.qing.common.framework.web.AbstractQingAction;
import com.dornemex.bos.qing.common.framework.web.dependency.QingWebRequestDispatcher;
import com.dornemex.bos.qing.filesystem.manager.model.QingTempFileType;
import com.dornemex.bos.qing.response.AbstractResponseWrap;
import com.dornemex.bos.qing.response.ResponseErrorWrap;
import com.dornemex.bos.qing.response.ResponseSuccessWrap;
import com.dornemex.bos.qing.util.IOUtil;
import com.dornemex.bos.qing.util.JsonUtil;
import com.dornemex.bos.qing.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kd.bos.context.RequestContext;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.mservice.qingshared.common.context.QingIntegratedContext;
import kd.bos.mservice.qingshared.common.login.LoginUtil;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.web.qing.QingSharedAction;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;

public class ExtReportAction extends QingSharedAction {

    /**
     * Application ID used for the metadata lookup, the permission check and every dispatch in this
     * class; it is static and not final, so all instances share one value.
     */
    private static String appID = "qing_rpt";

    @Override
    protected String getAppID() {
        return appID;
    }

    /**
     * Opens the management page. The order matters: the license is checked first, then the app
     * must exist and the current user must hold it, and only after that does the replicated-login
     * check run. A user without the app gets the noPermission error before any login check. Any
     * Throwable, license failures included, goes to handlerException.
     */
    public void doExtReportManageEntrance(HttpServletRequest request, HttpServletResponse response) {
        try {
            checkQingReportLicense();

            QingIntegratedContext qingIntegratedContext = new QingIntegratedContext();

            AppInfo app = AppMetadataCache.getAppInfo(appID);
            if (app == null || !PermissionServiceHelper.checkUserBizApp(Long.valueOf(qingIntegratedContext.getUserId()), app.getId())) {
                handlerError(request, response, "noPermission", "");
                return;
            }

            LoginUtil.checkReplicatedLogin(qingIntegratedContext);

            AbstractQingAction.ISafetyURL safetyURL = createSafetyURL(request, "轻报表", "extreport-manage.html");
            // The global session ID of the current request is appended as the access_token
            // parameter of the redirect URL.
            safetyURL.appendParamToUrl("access_token", RequestContext.get().getGlobalSessionId());

            safetyURL.sendRedirect(response);
        } catch (Throwable e) {
            handlerException(request, response, e);
        }
    }

    /**
     * Opens the runtime page for one report once initExtReport on the runtime service has accepted
     * it. checkPermission is always sent as true. The reply is read as UTF-8 JSON, and a numeric
     * errorCode stops the redirect and is reported instead.
     */
    public void doPreviewExtReportEntrance(HttpServletRequest request, HttpServletResponse response) {
        try {
            checkQingReportLicense();
            String extReportName = request.getParameter("extReportName");
            String extReportId = request.getParameter("extReportId");
            String isHyperlink = request.getParameter("isHyperlink");
            String paramCacheId = request.getParameter("paramCacheId");

            Map<String, String> parameters = new HashMap<>();
            parameters.put("extReportId", extReportId);
            parameters.put("isHyperlink", isHyperlink);
            parameters.put("paramCacheId", paramCacheId);
            parameters.put("checkPermission", "true");
            QingContext qingContext = new QingIntegratedContext();

            Object data = QingWebRequestDispatcher.synDispatcher(qingContext, appID, "/qing_rpt/runtime.do", "initExtReport", new Object[]{parameters});
            // A null or empty reply counts as success and goes straight to the redirect.
            if(data != null && ((byte[])data).length > 0){
                String res = new String((byte[])data, StandardCharsets.UTF_8);
                Map<String, Object> resultMap = JsonUtil.decodeFromString(res, Map.class);
                Object errCodeObj = resultMap.get("errorCode");
                // The decoder yields JSON numbers as Double here, so an errorCode of 403 arrives
                // as 403.0 and intValue turns it into the string "403". Any other type, or a
                // missing key, is ignored.
                if(errCodeObj instanceof Double){
                    String errorCode = String.valueOf(((Double) errCodeObj).intValue());
                    handlerError(request, response, errorCode);
                    return;
                }
            }

            // Only extReportId and paramCacheId are carried on to the page; isHyperlink is used
            // only for the initialization call.
            AbstractQingAction.ISafetyURL safetyURL = createSafetyURL(request, extReportName, "extreport-runtime.html");
            safetyURL.appendParamToUrl("extReportId", extReportId);
            safetyURL.appendParamToUrl("paramCacheId", paramCacheId);
            safetyURL.sendRedirect(response);
        } catch (Throwable e) {
            handlerException(request, response, e);
        }
    }

    /**
     * Redirects to the data set preview page without any permission check or service call beyond
     * the license check. The name is passed both to createSafetyURL and as a URL parameter.
     */
    public void doPreviewDataSetEntrance(HttpServletRequest request, HttpServletResponse response) {
        try {
            checkQingReportLicense();
            String dataSetName = request.getParameter("dataSetName");
            String dataSetId = request.getParameter("dataSetId");

            AbstractQingAction.ISafetyURL safetyURL = createSafetyURL(request, dataSetName, "dataset-preview.html");
            safetyURL.appendParamToUrl("dataSetId", dataSetId);
            safetyURL.appendParamToUrl("dataSetName", dataSetName);
            safetyURL.sendRedirect(response);
        } catch (Throwable e) {
            handlerException(request, response, e);
        }
    }

    /**
     * Hands only the first uploaded item to protectedUpload, so further items are ignored and an
     * empty upload writes nothing. I/O and upload parsing failures become a JSON error response
     * instead of propagating.
     */
    public void upload(HttpServletRequest request, HttpServletResponse response) throws IOException,
            FileUploadException {
        try {
            QingContext qingContext = new QingIntegratedContext();

            List<FileItem> fileItems = getFileItem(request);
            if (!fileItems.isEmpty()) {
                FileItem fileItem = fileItems.get(0);
                protectedUpload(qingContext, appID, fileItem, request, response);
            }
        } catch (IOException e) {
            writeErrorJsonResponse(e, response);
        } catch (FileUploadException e) {
            writeErrorJsonResponse(e, response);
        }
    }

    /**
     * Relays one Hessian call. Non-POST requests are rejected before the body is read. The whole
     * body is buffered into memory because the dispatcher takes the raw bytes together with the
     * object ID. Only the text true in isSync, in any case, selects the synchronous path; a
     * missing parameter means asynchronous.
     */
    public void doHession(HttpServletRequest request, HttpServletResponse response)
            throws IOException {
        if (!request.getMethod().equals("POST")) {
            handlerError(request, response, "");
            return;
        }

        QingContext qingContext = new QingIntegratedContext();

        String objectID = request.getParameter("id");
        String clientID = request.getParameter("clientID");
        String callID = request.getParameter("callID");
        String isSyncStr = request.getParameter("isSync");

        // Set before anything is written, because both results and faults are Hessian-encoded.
        response.setContentType("x-application/hessian");

        InputStream in = request.getInputStream();
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        IOUtil.copy(in, byteArrayOutputStream);
        byte[] requestBytes = byteArrayOutputStream.toByteArray();

        try {
            // Placed inside the try so that an AbstractQingException from the license check
            // becomes a Hessian fault instead of an error page.
            checkQingReportLicense();

            Object result = null;
            if (Boolean.parseBoolean(isSyncStr)) {
                result = QingWebRequestDispatcher.synDispatcher(qingContext, appID, "Hessian", "invoke",
                        new Object[]{objectID, requestBytes});
                // The synchronous reply is a serialized response wrap, decoded straight from its
                // bytes.
                AbstractResponseWrap data = AbstractResponseWrap.decodeFromBytes((byte[])result);
                handleHessianResult(response, qingContext, data);
            } else {
                // The asynchronous call is keyed by clientID and callID. On a null reply nothing
                // is written here, and doHessionPolling looks results up by the same pair.
                result = QingWebRequestDispatcher.asynDispatcher(qingContext, appID, "Hessian", clientID,
                        callID, "invoke", new Object[]{objectID, requestBytes});
                if (result != null) {
                    ServerRemoteCallMessage serverMessage = new ServerRemoteCallMessage();
                    // A non-null reply is the UTF-8 JSON of a server message that carries the
                    // response wrap as its data.
                    serverMessage.fromJson(new String((byte[])result, StandardCharsets.UTF_8));
                    handleHessianResult(response, qingContext, serverMessage.getData());
                }
            }

        } catch (AbstractQingException e) {
            handleHessianException(response, e);
        }

    }

    /**
     * Polls for the result of an asynchronous Hessian call identified by clientID and callID; like
     * doHession it accepts only POST.
     */
    public void doHessionPolling(HttpServletRequest request, HttpServletResponse response)
            throws IOException {
        if (!request.getMethod().equals("POST")) {
            handlerError(request, response, "");
            return;
        }
        QingContext qingContext = new QingIntegratedContext();

        String clientID = request.getParameter("clientID");
        String callID = request.getParameter("callID");

        response.setContentType("x-application/hessian");
        Object result = null;
        // A finished result is preferred. Otherwise the web side and then the RPC side are asked
        // whether the call is still running. If both say yes, result stays null and nothing is
        // written, so the client polls again.
        ServerRemoteCallMessage serverMessageWraper = ClientCallManager
                .getCallResult(clientID, callID);
		if (serverMessageWraper != null) {
            result = serverMessageWraper.getData();
		} else if (!ClientCallManager.isCallWorkingInServer(ServerRequestInvokeContext.CheckerName.Web,
                clientID, callID, true)) {
            // Error code 0 with a fixed message reports that the call ended without a result;
            // handleHessianResult writes it as a fault with code "0".
            result = new ResponseErrorWrap(0, "web server stop call");
        } else if (!ClientCallManager.isCallWorkingInServer(ServerRequestInvokeContext.CheckerName.RPCServer,
                clientID, callID, true)) {
            result = new ResponseErrorWrap(0, "rpc server stop call");
        }
        handleHessianResult(response, qingContext, result);
    }

    /**
     * Logs the exception and writes it as a Hessian fault. A license exception uses its numeric
     * error code as the fault code, and any other exception uses its message as both code and
     * message.
     */
    private void handleHessianException(HttpServletResponse response, Exception e) throws IOException {
        OutputStream out = response.getOutputStream();
        LogUtil.error(e.getMessage(), e);
        Hessian2Output hessian2Output = new Hessian2Output(out);
        if (e instanceof QingReportLicenseException) {
            hessian2Output.writeFault(String.valueOf(((QingReportLicenseException) e).getErrorCode()), e.getMessage(), null);
        } else {
            hessian2Output.writeFault(e.getMessage(), e.getMessage(), null);
        }
        // Closing the Hessian output flushes the fault to the response stream.
        hessian2Output.close();
    }

    /**
     * Turns a response wrap into the HTTP body. An error wrap becomes a Hessian fault whose code
     * is the numeric error code as text, so 0 becomes "0". For a success wrap, the string form of
     * its data is passed to loadFile with the EXPORT temp file type. Null or any other type writes
     * nothing.
     */
    private void handleHessianResult(HttpServletResponse response, QingContext qingContext, Object data) throws IOException {
        if (data != null) {
            if (data instanceof ResponseErrorWrap) {
                ResponseErrorWrap responseErrorWrap = (ResponseErrorWrap) data;
                String errorCode = (responseErrorWrap.getErrorCode()) + "";
                OutputStream out = response.getOutputStream();
                String errorMessage = responseErrorWrap.getErrorMessage();
                Hessian2Output hessian2Output = new Hessian2Output(out);
                hessian2Output.writeFault(errorCode, errorMessage, null);
                hessian2Output.close();
            } else if (data instanceof ResponseSuccessWrap) {
                ResponseSuccessWrap successWrap = (ResponseSuccessWrap) data;
                Object dataObj = successWrap.getData();
                loadFile(qingContext, appID, response, dataObj.toString(),
                        QingTempFileType.EXPORT);
            }
        }
    }

}
