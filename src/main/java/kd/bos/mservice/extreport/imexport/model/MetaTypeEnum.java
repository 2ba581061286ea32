package kd.bos.mservice.extreport.imexport.model;

/**
 * Kind of a package's package-meta.xml (the Meta element's type attribute).
 */
public enum MetaTypeEnum {
	ext
}
