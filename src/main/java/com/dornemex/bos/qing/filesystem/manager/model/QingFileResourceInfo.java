/*
 * Plain bean whose fields FileResourceDomain stores as FDISPLAYNAME and FFROMID, with fromType
 * stored by its enum name as FFROMTYPE.
 */
package com.dornemex.bos.qing.filesystem.manager.model;

/**
 * 持久化文件的资源信息：显示名及来源
 */
public class QingFileResourceInfo {

    private String displayName;

    private String fromId;

    /**
     * A null value is stored as a null FFROMTYPE rather than causing a failure.
     */
    private ResourceFromType fromType;

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public ResourceFromType getFromType() {
        return fromType;
    }

    public void setFromType(ResourceFromType fromType) {
        this.fromType = fromType;
    }
}
