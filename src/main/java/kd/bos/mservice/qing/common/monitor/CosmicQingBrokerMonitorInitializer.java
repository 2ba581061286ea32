/*
 * Starts the monitor MBean and then, when the environment allows, deploys and starts a cluster
 * monitor broker. initQingMonitorBroker stops early if the MBean fails to start, or if this is a
 * private cloud and qing.broker.private.cloud.supported is off. It also stops if the clusterName
 * property is missing or no local IP is found. Otherwise it collects descriptions of this
 * calculation node and of the cache Redis, builds a BrokerDeployConfig from them, and deploys
 * under a work directory derived from this class's code location.
 */
package kd.bos.mservice.qing.common.monitor;

import com.dornemex.bos.qing.monitor.BrokerDeployConfig;
import com.dornemex.bos.qing.monitor.MonitorBrokerAutoDeployer;
import com.dornemex.bos.qing.monitor.common.ClusterProduct;
import com.dornemex.bos.qing.monitor.common.QingServiceType;
import com.dornemex.bos.qing.monitor.mbean.exception.MBeanStartException;
import com.dornemex.bos.qing.monitor.model.ServiceInfo;
import com.dornemex.bos.qing.monitor.util.QingMonitorMbeanStarter;
import com.dornemex.bos.qing.util.LogUtil;
import com.dornemex.bos.qing.util.StringUtils;
import com.dornemex.bos.qing.util.SystemPropertyUtil;

import java.io.File;
import java.net.InetAddress;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.security.CodeSource;
import java.util.ArrayList;
import java.util.List;

import kd.bos.servicehelper.license.LicenseServiceHelper;

public class CosmicQingBrokerMonitorInitializer {
    /**
     * This port is reported for the calculation service when the JMX.RMI.Port property is blank.
     */
    private static final int DEFAULT_MBEAN_RMI_PORT = 9536;

    private CosmicQingBrokerMonitorInitializer() {
    }

    public static void initQingMonitorBroker() {
        try {
            // A failure here ends initialisation, so no broker is deployed without the MBean whose
            // name addCalcServiceInfo reports.
            QingMonitorMbeanStarter.startQingMonitorMbean();
        } catch (MBeanStartException e) {
            LogUtil.warn("start qing monitor mxbean error:" + e.getMessage());
            return;
        }
        boolean supportPrivateCloud = SystemPropertyUtil.getBoolean(
                "qing.broker.private.cloud.supported", false);
        // The private-cloud check runs only when support is off, so enabling the property also
        // skips the license lookup.
        if (!supportPrivateCloud && isPrivateCloud()) {
            LogUtil.warn("private cloud no need to deploy broker");
            return;
        }
        final String clusterName = System.getProperty("clusterName");
        if (null != clusterName && !clusterName.isEmpty()) {
            final String localIp = getLocalIp();
            // An empty address stops deployment here, with only a warning logged.
            if (localIp.isEmpty()) {
                LogUtil.warn("cannot load local ip for broker");
                return;
            }
            final List<ServiceInfo> serviceInfoList = new ArrayList<ServiceInfo>();
            addCalcServiceInfo(serviceInfoList);
            // Each helper appends at most one ServiceInfo and only logs on failure, so deployment
            // continues with whatever was collected, possibly nothing.
            addRedisServiceInfo(serviceInfoList);

            BrokerDeployConfig deployConfig = new BrokerDeployConfig();
            // 默认参与选举
            deployConfig.setLeaderCandidater(true);
            deployConfig.setIpFixed(false);
            deployConfig.setLocalIp(getLocalIp());
            deployConfig.setMonitoredServiceInfos(serviceInfoList);
            // The master REST endpoint comes from the qmonitor.master.rest.api.url property, with
            // a built-in default.
            String masterRestApiUrl = SystemPropertyUtil.getString("qmonitor." + "master.rest.api.url", "https://qmonitor.example/qing-monitor/rest");
            deployConfig.setMasterRestApiUrl(masterRestApiUrl);
            deployConfig.setClusterName(clusterName);
            String mserviceWorkPath = getMServiceWorkPath();
            // When no code location resolves, nothing is deployed and no message is logged here.
            if (null != mserviceWorkPath) {
                deployConfig.setPkgTmpDir(mserviceWorkPath + File.separator + "temp");
                deployConfig.setDeployPath(mserviceWorkPath + File.separator + "cluster-monitor-broker");
                MonitorBrokerAutoDeployer.deployAndStartMonitorBroker(deployConfig);
            }
        } else {
            LogUtil.warn("cluster name not found ,monitor broker can not be deployed");
        }
    }

    private static boolean isPrivateCloud() {
        try {
            String tenantType = LicenseServiceHelper.getPubTenantType();
            // The license value is parsed as a boolean: "true" means a public tenant, and anything
            // else, including null, counts as private cloud. If the call throws, the node is
            // treated as not private.
            return !Boolean.parseBoolean(tenantType);
        } catch (Exception e) {
            LogUtil.error(e.getMessage(), e);
            return false;
        }
    }

    private static String getLocalIp() {
        String localIp = "";
        try {
            // The RMI hostname property is preferred; the host's own address is used only when
            // that property is blank.
            localIp = SystemPropertyUtil.getString("java.rmi.server.hostname");
            if (StringUtils.isBlank(localIp)) {
                localIp = InetAddress.getLocalHost().getHostAddress();
            }
        } catch (UnknownHostException e) {
            // On lookup failure the property value is returned again, and the caller's empty check
            // decides whether to stop.
            localIp = SystemPropertyUtil.getString("java.rmi.server.hostname");
            LogUtil.warn("can not init monitor broker :" + e.getLocalizedMessage());
        }
        return localIp;
    }

    private static void addRedisServiceInfo(List<ServiceInfo> serviceInfoList) {
        ServiceInfo redisService = new ServiceInfo();
        redisService.setServiceType(QingServiceType.REDIS);
        String redisUrl = System.getProperty("redis.serversForCache", null);
        if (null != redisUrl && !redisUrl.isEmpty()) {
            // Sentinel form: the text between "sentinel:" and the first '/' is the node list. With
            // a '?' part, the text after '=' in the first two &-separated pairs becomes the master
            // name and password; for example ?mastername=m1&password=p gives m1 and p, and the
            // pair keys are not checked. Without '?', the master name defaults to mymaster and
            // everything after the first '/' is the password.
            if (redisUrl.startsWith("sentinel")) {
                redisService.addCustomInfo("mode", "sentinel");
                int firstIndex = "sentinel:".length();
                int lastIpIndex = redisUrl.indexOf("/");
                String ipAndPorts = redisUrl.substring(firstIndex, lastIpIndex);
                redisService.setServiceIp(ipAndPorts);
                int accountBeginIndex = redisUrl.lastIndexOf("?");
                if (accountBeginIndex > -1) {
                    String[] accounts = redisUrl.substring(accountBeginIndex + 1).split("&");
                    if (accounts.length > 0) {
                        redisService.addCustomInfo("mastername", accounts[0].substring(accounts[0].indexOf('=') + 1));
                    }
                    if (accounts.length > 1) {
                        String passWord = accounts[1].substring(accounts[1].indexOf('=') + 1);
                        redisService.addCustomInfo("pwd", passWord);
                    }
                } else {
                    redisService.addCustomInfo("mastername", "mymaster");
                    String passWord = redisUrl.substring(lastIpIndex + 1);
                    redisService.addCustomInfo("pwd", passWord);
                }
                redisService.addCustomInfo("product", ClusterProduct.COSMIC.name());
                redisService.addCustomInfo("runInLeader", "true");
            } else if (redisUrl.startsWith("redis")) {
                // Single-node form such as redis:host:6379/pw: the text between "redis:" and the
                // last '/' is split on ':' into ip and port, and the text after the last '/' is
                // the password.
                int firstIndex = "redis:".length();
                int lastIndex = redisUrl.lastIndexOf("/");
                String ipAndPort = redisUrl.substring(firstIndex, lastIndex);
                String[] addrs = ipAndPort.split(":");
                redisService.setServiceIp(addrs[0]);
                redisService.addCustomInfo("port", addrs[1]);
                redisService.addCustomInfo("pwd", redisUrl.substring(lastIndex + 1));
                redisService.addCustomInfo("runInLeader", "true");
                redisService.addCustomInfo("product", ClusterProduct.COSMIC.name());
            } else if (redisUrl.startsWith("cluster")) {
                // 集群模式不加入监控
                return;
            }
            // A URL with none of the three prefixes is still added, carrying only the REDIS
            // service type.
            serviceInfoList.add(redisService);
        } else {
            LogUtil.warn("can not find redis url from property :redis.serversForCache ");
        }
    }

    private static void addCalcServiceInfo(List<ServiceInfo> serviceInfoList) {
        ServiceInfo calcService = new ServiceInfo();
        calcService.setServiceType(QingServiceType.CALCULATE);
        try {
            // The calculation service reports the host's own address, not the RMI hostname used
            // for the broker's local IP; a lookup failure drops this entry.
            calcService.setServiceIp(InetAddress.getLocalHost().getHostAddress());
            calcService.addCustomInfo("mainClass", System.getProperty("BOOTCLASS"));
            String rmiPortStr = System.getProperty("JMX.RMI.Port");
            calcService.addCustomInfo("rmiPort", StringUtils.isNotBlank(rmiPortStr) ? rmiPortStr :
                    String.valueOf(DEFAULT_MBEAN_RMI_PORT));
            calcService.addCustomInfo("mbean", QingMonitorMbeanStarter.MBEAN_NAME);
            calcService.addCustomInfo("product", ClusterProduct.COSMIC.name());
            serviceInfoList.add(calcService);
        } catch (UnknownHostException e) {
            LogUtil.warn("can not init monitor broker :" + e.getLocalizedMessage());
        }
    }

    private static String getMServiceWorkPath() {
        CodeSource codeSource = CosmicQingBrokerMonitorInitializer.class.getProtectionDomain().getCodeSource();
        if (null != codeSource) {
            try {
                // The decoded path of the code location is climbed three levels: for a jar at
                // W/a/b/x.jar the parents are b, a and then W, so W's absolute path is returned.
                File myJarPath = new File(codeSource.getLocation().toURI().getSchemeSpecificPart());
                return myJarPath.getParentFile().getParentFile().getParentFile().getAbsolutePath();
            } catch (URISyntaxException e) {
                LogUtil.error("", e);
            }
        }
        return null;
    }
}
