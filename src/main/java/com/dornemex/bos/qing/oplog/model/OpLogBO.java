/*
 * Builds one operation-log record from an action type, a message template and optional parameters.
 * The action type supplies the operation name. The template is made from the log scene, the
 * parameter text and the directory text. Each "$param" placeholder in it is filled in order, and
 * the operation name is put in front of the result to make the description.
 */
package com.dornemex.bos.qing.oplog.model;

import com.dornemex.bos.qing.oplog.IOpLogConstant;

import java.util.List;
import java.util.regex.Matcher;

public class OpLogBO {

    /**
     * 操作类型名称
     */
    private String opName;

    /**
     * 操作内容描述
     */
    private String opDesc;

    /**
     * 业务对象id
     */
    private String bizObjId;

    public OpLogBO(OpLogActionType opLogActionType, IOpLogConstant opLogConstant, String bizObjId, List<String> params) {
        build(opLogActionType, opLogConstant, bizObjId, params);
    }

    public OpLogBO(OpLogActionType opLogActionType, IOpLogConstant opLogConstant,List<String> params) {
        // Records built with this constructor have no business object id; bizObjId stays null.
        build(opLogActionType, opLogConstant, null, params);
    }

    /**
     * Each non-null parameter replaces the first "$param" still left, and a null parameter is
     * skipped without using up a placeholder. For example, with the template "a $param b $param"
     * and the parameters [null, "x"], the result is "a x b $param". quoteReplacement makes any "$"
     * or "\" in a value appear literally.
     */
    private void build(OpLogActionType opLogActionType, IOpLogConstant opLogConstant,String bizObjId, List<String> params) {
        // 日志描述
        String customDesc = opLogConstant.getLogScene() + opLogConstant.getParamsDesc() + opLogConstant.getDirDesc();

        // 手动替换参数
        if (params != null && !params.isEmpty()) {
            for (int i = 1; i <= params.size(); i++) {
                if (params.get(i - 1) != null) {
                    customDesc = customDesc.replaceFirst("\\$param", Matcher.quoteReplacement(params.get(i - 1)));
                }
            }
        }
        opName = opLogActionType.getValue();
        opDesc = opName + customDesc;
        this.bizObjId = bizObjId;
    }

    public String getOpName() {
        return opName;
    }

    public String getBizObjId() {
        return bizObjId;
    }

    public String getOpDesc() {
        return opDesc;
    }
}
