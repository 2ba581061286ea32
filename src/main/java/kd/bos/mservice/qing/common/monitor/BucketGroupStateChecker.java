/*
 * Checks whether each bucket group's client file path is mounted, running the checks on a fixed
 * pool of four threads and handing results back across calls. batchCheckBucketGroup first submits
 * a check for every group with none pending, then polls every pending check. The pending checks
 * live in checkedResultMap, keyed by group name and server ip, which submitIfNotChecking shares
 * under the map's own lock. Each check is a CheckRuntime whose latch the worker releases when it
 * stores a result, so a poller can wait briefly on it. The class is one process-wide instance.
 */
package kd.bos.mservice.qing.common.monitor;

import com.dornemex.bos.qing.dfs.common.model.BucketGroupInfo;
import com.dornemex.bos.qing.dfs.common.service.MountServie;
import com.dornemex.bos.qing.monitor.model.dfs.BucketGroupStateInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class BucketGroupStateChecker {
    private static final BucketGroupStateChecker instance = new BucketGroupStateChecker();
    /**
     * An entry is added when a check is submitted and removed when its result is collected. While
     * the entry is present, no new check is submitted for the same key. All access synchronizes on
     * the map itself.
     */
    private Map<String, CheckRuntime> checkedResultMap = new HashMap<String, CheckRuntime>();
    /**
     * At most four mount checks run at once; further submissions wait in the pool's queue.
     */
    private ExecutorService threadPool = Executors.newFixedThreadPool(4);

    private BucketGroupStateChecker() {
    }

    public static BucketGroupStateChecker getInstance() {
        return instance;
    }

    private Runnable newWorker(
            final CheckRuntime checkRuntime,
            final BucketGroupInfo bucketGroupInfo
    ) {
        return new Runnable() {
            public void run() {
                // A mounted path gives NORMAL and anything else gives UNREADABLE; the remaining
                // setters copy the group's identity into the report.
                boolean isMounted = MountServie.isMounted(bucketGroupInfo.getClientFilePath());
                BucketGroupStateInfo mountInfo = new BucketGroupStateInfo();
                mountInfo.setMountState(isMounted ? "NORMAL" : "UNREADABLE");
                mountInfo.setServerIp(bucketGroupInfo.getServerIp());
                mountInfo.setServerFilePath(bucketGroupInfo.getServerFilePath());
                mountInfo.setGroupName(bucketGroupInfo.getName());
                mountInfo.setServerNFSFilePath(bucketGroupInfo.getServerNFSFilePath());
                // setResult comes last because it publishes the filled info and releases the latch
                // a poller waits on.
                checkRuntime.setResult(mountInfo);
            }
        };
    }

    /**
     * 异步检测，确保该方法等待结果的总耗时不超过5秒<br>
     * 尚未返回的检测留待下次调用获取结果；若检测已超过3分钟仍未返回，则定为不可用（UNREADABLE）。<br>
     */
    public List<BucketGroupStateInfo> batchCheckBucketGroup(List<BucketGroupInfo> bucketGroupInfos) {
        // Submitting first puts the groups passed in this call into the snapshot taken below.
        for (BucketGroupInfo bgi : bucketGroupInfos) {
            submitIfNotChecking(bgi);
        }
        List<BucketGroupStateInfo> result = new ArrayList<BucketGroupStateInfo>();
        List<CheckRuntime> checkRuntimes = new ArrayList<CheckRuntime>();
        // Polling runs on a copy, so the lock is not held during waits. Checks left from earlier
        // calls are polled too, even for groups missing from this list.
        synchronized (checkedResultMap) {
            checkRuntimes.addAll(checkedResultMap.values());
        }
        final long beginTime = System.currentTimeMillis();
        Iterator<CheckRuntime> iterator = checkRuntimes.iterator();
        // The loop ends when the copy is exhausted or when more than 5000 ms have passed at the
        // top of a pass. Each pass waits at most 100 ms, so with many unfinished checks about 51
        // waits happen, a little over 5 seconds. Checks not reached are polled on a later call.
        for (long spentTime = 0; spentTime <= 5000 && iterator.hasNext(); spentTime = System.currentTimeMillis() - beginTime) {
            CheckRuntime checkRuntime = iterator.next();
            BucketGroupInfo meta = checkRuntime.getBucketGroupMeta();
            BucketGroupStateInfo stateInfo = checkRuntime.getResult(100);//wait at most 100 milli-seconds
            if (null != stateInfo) {
                // The key is built the same way as in submitIfNotChecking; removing it lets the
                // next call submit a fresh check for this group.
                String key = meta.getName() + "_" + meta.getServerIp();
                synchronized (checkedResultMap) {
                    checkedResultMap.remove(key);
                }
                iterator.remove();
                result.add(stateInfo);
            } else {//check whether run over 3 minutes?
                // Age counts from submission, so time spent queued behind the four pool threads
                // counts as well.
                long duration = System.currentTimeMillis() - checkRuntime.getBeginTime();
                // Three minutes is 180,000 ms; past that an UNREADABLE report is built from the
                // stored metadata instead of a real result.
                if (duration >= 3 * 60 * 1000) {
                    stateInfo = new BucketGroupStateInfo();
                    stateInfo.setMountState("UNREADABLE");
                    stateInfo.setGroupName(meta.getName());
                    stateInfo.setServerIp(meta.getServerIp());
                    stateInfo.setServerFilePath(meta.getServerFilePath());
                    stateInfo.setServerNFSFilePath(meta.getServerNFSFilePath());
                    iterator.remove();
                    result.add(stateInfo);
                }
            }
        }
        return result;
    }

    private void submitIfNotChecking(BucketGroupInfo bucketGroupInfo) {
        String key = bucketGroupInfo.getName() + "_" + bucketGroupInfo.getServerIp();
        CheckRuntime checkRuntime = null;
        // Lookup, insert and submit happen in one synchronized block, so two concurrent callers
        // cannot both submit a check for the same key.
        synchronized (checkedResultMap) {
            checkRuntime = checkedResultMap.get(key);
            if (null == checkRuntime) {
                checkRuntime = new CheckRuntime(bucketGroupInfo);
                // The begin time is set before submission, so the three-minute limit measures from
                // here.
                checkRuntime.setBeginTime(System.currentTimeMillis());
                checkedResultMap.put(key, checkRuntime);
                this.threadPool.submit(newWorker(checkRuntime, bucketGroupInfo));
            }
        }
    }

    /**
     * Represents one outstanding check: its group metadata, its result and a one-shot latch. The
     * worker thread writes the result, and the polling thread reads it after waiting on the latch.
     */
    private class CheckRuntime {
        private BucketGroupInfo bucketGroupMeta;
        private BucketGroupStateInfo bucketGroupStateInfo;
        private long beginTime;
        private CountDownLatch latch = new CountDownLatch(1);

        public CheckRuntime(BucketGroupInfo bucketGroupMeta) {
            this.bucketGroupMeta = bucketGroupMeta;
        }

        public BucketGroupStateInfo getResult(long timeOut) {
            try {
                // The await outcome is ignored, so a null return means not ready yet; an interrupt
                // also gives null.
                latch.await(timeOut, TimeUnit.MILLISECONDS);
                return bucketGroupStateInfo;
            } catch (InterruptedException e) {
                return null;
            }
        }

        public BucketGroupInfo getBucketGroupMeta() {
            return bucketGroupMeta;
        }

        public void setResult(BucketGroupStateInfo result) {
            this.bucketGroupStateInfo = result;
            this.latch.countDown();
        }

        public long getBeginTime() {
            return beginTime;
        }

        public void setBeginTime(long beginTime) {
            this.beginTime = beginTime;
        }
    }
}
