/*
 * Carries one exported or imported report's identity, grouping, description, type strings, import
 * strategy and related ids as plain mutable fields with no checks, and defines the import strategy
 * values with their stored text form. Data set entries in a package fill an instance from their
 * XML attributes and write it back through the same getters.
 */
package kd.bos.mservice.extreport.imexport.model;

import com.dornemex.bos.qing.util.LogUtil;

import java.util.List;

public class ImExportExtReportVO {
    private String extreportID;
    private String extreportName;
    private String description;
    private String templateType;
    private String extreportGroupID;
    private String extreportGroupName;
    private String strategy;
    private String extRptType;
    private String dataSetType;
    /**
     * Kept by reference: the setter stores the caller's list itself rather than a copy.
     */
    private List<String> relativeIds;

    public String getExtRptType() {
        return extRptType;
    }

    public void setExtRptType(String extRptType) {
        this.extRptType = extRptType;
    }

    public List<String> getRelativeIds() {
        return relativeIds;
    }

    public void setRelativeIds(List<String> relativeIds) {
        this.relativeIds = relativeIds;
    }

    public String getTemplateType() {
        return templateType;
    }

    public void setTemplateType(String templateType) {
        this.templateType = templateType;
    }

    public String getDataSetType() {
        return dataSetType;
    }

    public void setDataSetType(String dataSetType) {
        this.dataSetType = dataSetType;
    }

    public String getStrategy() {
        return strategy;
    }

    public void setStrategy(String strategy) {
        this.strategy = strategy;
    }

    public String getExtreportID() {
        return extreportID;
    }

    public void setExtreportID(String extreportID) {
        this.extreportID = extreportID;
    }

    public String getExtreportName() {
        return extreportName;
    }

    public void setExtreportName(String extreportName) {
        this.extreportName = extreportName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getExtreportGroupID() {
        return extreportGroupID;
    }

    public void setExtreportGroupID(String extreportGroupID) {
        this.extreportGroupID = extreportGroupID;
    }

    public String getExtreportGroupName() {
        return extreportGroupName;
    }

    public void setExtreportGroupName(String extreportGroupName) {
        this.extreportGroupName = extreportGroupName;
    }


    public enum ImportStrategyType {
        ignore,
        overwrite,
        rename,
        ;

        /**
         * The stored form is the constant name itself, so fromPersistance(toPersistance(x))
         * returns x.
         */
        public String toPersistance() {
            return this.name();
        }

        /**
         * Matching is exact and case-sensitive. "rename" maps to rename, but "Rename", an unknown
         * word or null makes valueOf throw; that exception is logged and turned into a null
         * result, so callers must handle null rather than an exception.
         */
        public static ImportStrategyType fromPersistance(String name) {
            try {
                return valueOf(name);
            } catch (Exception e) {
                LogUtil.error("StrategyType Error, name:" + name);
                return null;
            }
        }
    }
}
