/*
 * Holds a file type's subfolder name, fixed at construction; subclasses tell whether the type is
 * temporary.
 */
package com.dornemex.bos.qing.filesystem.manager.model;

/**
 * 文件类型：临时或持久，及其所在的子目录
 */
public abstract class AbstractQingFileType {

    private String subFolder;

    protected AbstractQingFileType(String subFolder) {
        this.subFolder = subFolder;
    }

    public abstract boolean isTemp();

    public String getSubFolder() {
        return subFolder;
    }
}
