/*
 * Contract with three text getters that each operation-log scene implements.
 */
package com.dornemex.bos.qing.oplog;

/**
 * 操作日志场景：场景描述、参数描述（含 $param 占位符）、目录描述
 */
public interface IOpLogConstant {

    String getLogScene();

    String getParamsDesc();

    String getDirDesc();
}
