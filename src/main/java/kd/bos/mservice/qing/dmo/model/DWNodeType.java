/*
 * Three node kinds; valueOf accepts only these exact lowercase names.
 */
package kd.bos.mservice.qing.dmo.model;

public enum DWNodeType {
	obj_folder, tag, tag_folder
}
