/*
 * A class with no members beyond the implicit default constructor.
 */
package kd.bos.mservice.qing.preparedata;

public class PrepareDataService {
}
