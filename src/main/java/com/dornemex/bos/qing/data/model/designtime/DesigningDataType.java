/*
 * The four data types a Property can be given.
 */
package com.dornemex.bos.qing.data.model.designtime;

public enum DesigningDataType {
	INT, NUMBER, DATETIME, STRING
}
