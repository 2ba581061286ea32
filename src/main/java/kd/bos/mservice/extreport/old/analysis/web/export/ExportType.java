/*
 * Format names accepted for export: pdf, excel and excel2007.
 */
package kd.bos.mservice.extreport.old.analysis.web.export;

public class ExportType {

	public static final String TYPE_PDF = "pdf";

	public static final String TYPE_EXCEL = "excel";

	public static final String TYPE_EXCEL2007 = "excel2007";
}
