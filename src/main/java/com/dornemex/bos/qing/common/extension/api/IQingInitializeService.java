package com.dornemex.bos.qing.common.extension.api;

/**
 * Start-up hook of an integration: registers its strategies, services and domains into the core.
 */
public interface IQingInitializeService {
	void initialize();
}
