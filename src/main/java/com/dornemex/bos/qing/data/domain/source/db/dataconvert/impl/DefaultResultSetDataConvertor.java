/*
 * Implements IResultSetDataConvertor with no fields or methods of its own.
 */
package com.dornemex.bos.qing.data.domain.source.db.dataconvert.impl;

import com.dornemex.bos.qing.data.domain.source.db.dataconvert.IResultSetDataConvertor;

public class DefaultResultSetDataConvertor implements IResultSetDataConvertor {
}
