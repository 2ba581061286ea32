/*
 * Defines three temporary file types as constants; FileFactory routes them to its nested temp file
 * class.
 */
package com.dornemex.bos.qing.filesystem.manager.model;

/**
 * 临时文件类型，存放在 QingTemp 下的子目录
 */
public class QingTempFileType extends AbstractQingFileType {

    /**
     * 用户上传文件
     */
    public static final QingTempFileType UPLOAD = new QingTempFileType("upload");

    /**
     * 导出文件
     */
    public static final QingTempFileType EXPORT = new QingTempFileType("export");

    /**
     * 扩展报表运行时的报表文件
     */
    public static final QingTempFileType EXTREPORT = new QingTempFileType("extreport");

    /**
     * Private, so these three constants are the only temp types.
     */
    private QingTempFileType(String subFolder) {
        super(subFolder);
    }

    @Override
    public boolean isTemp() {
        return true;
    }
}
