/*
 * Registers one bean under a fixed JMX object name in the platform MBean server, at most once per
 * JVM.
 */
package com.dornemex.bos.qing.monitor.util;

import java.lang.management.ManagementFactory;

import javax.management.InstanceAlreadyExistsException;
import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import com.dornemex.bos.qing.monitor.mbean.exception.MBeanStartException;

public class QingMonitorMbeanStarter {

	public static final String MBEAN_NAME = "com.dornemex.bos.qing.monitor:type=QingCalculateService";

	/**
	 * The MXBean suffix makes JMX treat the implementing class as an MXBean. With no methods, it
	 * exposes no attributes or operations.
	 */
	public interface QingCalculateServiceMXBean {
	}

	private static class QingCalculateService implements QingCalculateServiceMXBean {
	}

	public static synchronized void startQingMonitorMbean() throws MBeanStartException {
		MBeanServer server = ManagementFactory.getPlatformMBeanServer();
		try {
			ObjectName name = new ObjectName(MBEAN_NAME);
			if (!server.isRegistered(name)) {
				server.registerMBean(new QingCalculateService(), name);
			}
		} catch (InstanceAlreadyExistsException e) {
			// A bean registered between the isRegistered check and registerMBean still counts as
			// started, so the method returns quietly.
			return;
		} catch (JMException e) {
			// Other JMX failures, such as a malformed name or a rejected bean, come out as
			// MBeanStartException, which keeps the cause.
			throw new MBeanStartException(e.getMessage(), e);
		}
	}
}
