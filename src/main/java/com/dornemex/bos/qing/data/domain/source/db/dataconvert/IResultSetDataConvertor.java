/*
 * Declares no methods; DefaultResultSetDataConvertor implements it without adding any members.
 */
package com.dornemex.bos.qing.data.domain.source.db.dataconvert;

public interface IResultSetDataConvertor {
}
