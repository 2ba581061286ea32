/*
 * A class with no members beyond the implicit default constructor.
 */
package kd.bos.mservice.qing.imexport.service;

public class QHFDMService {
}
