package com.dornemex.bos.qing.schedule;

/**
 * Schedule engine handed to the domains that may delete scheduled publishes.
 */
public interface IScheduleEngine {
}
