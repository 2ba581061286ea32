/*
 * Marker interface with no members.
 */
package com.dornemex.bos.qing.data.domain.source.db;

public interface IStoredProcedure {
}
