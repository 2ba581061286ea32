/*
 * Defines six persistent file types as constants; ResourceFromType maps resource sources onto
 * them, and isTemp always answers false.
 */
package com.dornemex.bos.qing.filesystem.manager.model;

/**
 * 持久化文件类型，存放在 QingPersistent 下的子目录
 */
public class QingPersistentFileType extends AbstractQingFileType {

    /**
     * 数据建模上传文件
     */
    public static final QingPersistentFileType DATAMODELING_DS = new QingPersistentFileType("dm-ds");
    /**
     * 数据抽取文件
     */
    public static final QingPersistentFileType DATAMODELING_QS = new QingPersistentFileType("dm-qs");
    /**
     * 嵌入式发布文件
     */
    public static final QingPersistentFileType EMBEDDED_PUB_QS = new QingPersistentFileType("embd-pub-qs");
    /**
     * 主题文件
     */
    public static final QingPersistentFileType THEME = new QingPersistentFileType("theme");
    /**
     * 发布文件
     */
    public static final QingPersistentFileType PUBLISH = new QingPersistentFileType("publish");
    /**
     * 图片库文件
     */
    public static final QingPersistentFileType IMAGE_LIBRARY = new QingPersistentFileType("img-lib");

    /**
     * Private, so the six constants are the only instances and can be compared by identity, as the
     * values returned by the ResourceFromType mapping are.
     */
    private QingPersistentFileType(String subFolder) {
        super(subFolder);
    }

    /**
     * FileFactory routes by instanceof QingTempFileType, not by isTemp, so this flag does not
     * decide routing there.
     */
    @Override
    public boolean isTemp() {
        return false;
    }
}
