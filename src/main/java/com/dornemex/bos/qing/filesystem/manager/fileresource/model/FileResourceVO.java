package com.dornemex.bos.qing.filesystem.manager.fileresource.model;

/**
 * 文件资源
 */
public class FileResourceVO {
}
