/*
 * Class with an empty body, adding nothing beyond the members of Object.
 */
package com.dornemex.bos.qing.imexport.service;

public class QHFRuntimeDsbService {
}
