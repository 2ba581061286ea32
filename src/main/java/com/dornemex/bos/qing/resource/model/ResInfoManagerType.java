/*
 * Resource kinds used as keys of the resource-manager domain registry.
 */
package com.dornemex.bos.qing.resource.model;

public enum ResInfoManagerType {
	THEME, PUBLISH, IMAGE_LIBRARY
}
