/*
 * Lists the sources of file resources and maps each to the persistent file type that holds its
 * files.
 */
package com.dornemex.bos.qing.filesystem.manager.model;

/**
 * 文件资源的来源，以枚举名持久化
 */
public enum ResourceFromType {
    THEME, THEMESCHEDULE, CARDTHUMBNAIL, PUBLISHED, IMAGELIBRARY, MACRO;

    public static ResourceFromType fromPersistance(String value) {
        // valueOf needs the exact constant name: THEMESCHEDULE works, while themeschedule throws
        // IllegalArgumentException.
        return ResourceFromType.valueOf(value);
    }

    public static QingPersistentFileType resourceFromTypeToFileType(ResourceFromType fromType) {
        switch (fromType) {
            case THEME:
            case THEMESCHEDULE:
                return QingPersistentFileType.THEME;
            case CARDTHUMBNAIL:
            case PUBLISHED:
                return QingPersistentFileType.PUBLISH;
            case IMAGELIBRARY:
                return QingPersistentFileType.IMAGE_LIBRARY;
            // MACRO reaches this default and gets DATAMODELING_DS; a null argument fails at the
            // switch.
            default:
                return QingPersistentFileType.DATAMODELING_DS;
        }
    }
}
