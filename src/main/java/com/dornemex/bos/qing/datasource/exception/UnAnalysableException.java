/*
 * Checked exception that carries only a message, with no cause or error code.
 */
package com.dornemex.bos.qing.datasource.exception;

/**
 * 实体关系无法分析
 */
public class UnAnalysableException extends Exception {

    private static final long serialVersionUID = 1L;

    public UnAnalysableException(String message) {
        super(message);
    }
}
