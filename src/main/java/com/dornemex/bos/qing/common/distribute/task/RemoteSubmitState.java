/*
 * Outcomes of submitting a task to a remote server: one success value and several error reasons.
 */
package com.dornemex.bos.qing.common.distribute.task;

public enum RemoteSubmitState {

    ERR_MSG_TOO_BIG, // 消息体太大
    ERR_MSG_DATA_INVALID, // 数据无效
    SUCCEED, // 任务发送成功
    ERR_SUBMIT_FAILED, // 任务发送失败
    ERR_NOT_OPEN, // 任务分发没有开启
    ERR_NO_AVAILABLE_CHANNEL, ERR_APPID_NOT_MATCH

}
