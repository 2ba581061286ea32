/*
 * Runs storage upgrades in order, skipping any at or below the version stored in the token file.
 * The static upgrading flag lets other code check whether an upgrade is in progress.
 */
package com.dornemex.bos.qing.filesystem.manager.localimpl;

import com.dornemex.bos.qing.filesystem.manager.localimpl.updater.FileUpdater1;
import com.dornemex.bos.qing.filesystem.manager.localimpl.updater.FileUpdater2;
import com.dornemex.bos.qing.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

/**
 * 存储目录升级：读取 qing.version，按顺序执行版本更高的升级器，每个升级器执行后写入其版本号
 */
public class UpdateHelper {

    private static final String TOKEN_PATH = "qing.version";

    /**
     * Volatile, so a thread that polls isUpgrading sees the change made by the upgrading thread.
     */
    private static volatile boolean upgrading;

    public static boolean isUpgrading() {
        return upgrading;
    }

    public void update() {
        upgrading = true;
        try {
            long currentVersion = readVersion();
            Updatable[] updaters = new Updatable[] { new FileUpdater1(), new FileUpdater2() };
            for (Updatable updater : updaters) {
                if (updater.version > currentVersion) {
                    updater.update();
                    updater.updateToken();
                    // Each applied updater raises the bar, so a later entry whose version is not
                    // above it is skipped.
                    currentVersion = updater.version;
                }
            }
        } finally {
            // The flag is cleared even if an updater throws; the updaters after it then do not
            // run.
            upgrading = false;
        }
    }

    private long readVersion() {
        File tokenFile = new File(Updatable.QINGSTORAGE_PATH + TOKEN_PATH);
        // A missing token file, or one not exactly 8 bytes long, reads as version 0, so every
        // updater above 0 runs.
        if (!tokenFile.isFile() || tokenFile.length() != 8) {
            return 0;
        }
        try {
            return ByteBuffer.wrap(Files.readAllBytes(tokenFile.toPath())).order(ByteOrder.LITTLE_ENDIAN).getLong();
        } catch (IOException e) {
            LogUtil.error("read fs version token failed", e);
            return 0;
        }
    }
}
