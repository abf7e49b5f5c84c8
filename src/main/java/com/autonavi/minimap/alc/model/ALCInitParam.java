/*
 * Holds the settings for the logging SDK: the version, the storage directory, file limits, masks
 * for the high-pressure (record) log, and the cloud-strategy and network implementations.
 * Instances come only from the nested Builder, whose setters write straight into one private
 * instance. build() then rejects an empty version or save directory and fills in every setting
 * left unset. Zero limits become 20 files of 150 * 1024 bytes, and null strategy or network slots
 * get the default implementations.
 */
package com.autonavi.minimap.alc.model;

import android.text.TextUtils;

import com.autonavi.minimap.alc.ALCRuntimeException;
import com.autonavi.minimap.alc.inter.IALCCloudStrategy;
import com.autonavi.minimap.alc.inter.IALCNetwork;
import com.autonavi.minimap.alc.inter.IALCRecordNetwork;
import com.autonavi.minimap.alc.inter.impl.ALCDefaultCloudStrategy;
import com.autonavi.minimap.alc.inter.impl.ALCDefaultNetwork;
import com.autonavi.minimap.alc.inter.impl.ALCDefaultRecordNetwork;

/**
 * ALC SDK初始化参数
 */
public final class ALCInitParam {
    // 默认配置
    private static int DEFAULT_MAX_FILE_SIZE = (150 * 1024);
    /**
     * These defaults apply in build only while the matching field is still 0. For example, a size
     * left unset becomes 150 * 1024 = 153600.
     */
    private static int DEFAULT_MAX_FILES = 20;

    /**
     * This starts as true, unlike the other flags. It only turns off through
     * setUploadStorageEncrypt(false).
     */
    private boolean mBEncrypt = true;    //储存是否加密
    private String version;                //版本号
    private String logSaveDir;            //日志持久化保存路径
    private int recordLogLevelMask = 0;    //高压日志输入掩码  ALCRecordLogLevelMask
    private long recordGroupMask = 0;    //高压日志的组掩码
    private int maxFiles = 0;            // 最大文件数量（默认20）
    private int maxFileSize = 0;            // 最大文件大小（默认150kb）
    private boolean useServiceMode = false;    //是否单独用service进程做日志处理
    /**
     * These four slots stay null until build fills any empty one with a default implementation.
     * They have no private modifier, so other classes in this package can reach them.
     */
    IALCCloudStrategy strategy;    //版本信息传递的方式实现方式
    IALCNetwork network;        //网络请求实现方式
    IALCCloudStrategy mRecordCloudStrategy;    //高压日志版本信息传递的方式实现方式
    IALCRecordNetwork mRecordNetwork;        //高压日志网络请求实现方式

    /**
     * The constructor is private, so the Builder is the only way to get an instance.
     */
    private ALCInitParam() {
    }

    public final String getVersion() {
        return version;
    }

    public final String getLogSaveDir() {
        return logSaveDir;
    }

    public final int getMaxFiles() {
        return maxFiles;
    }

    public final int getMaxFileSize() {
        return maxFileSize;
    }

    public final IALCCloudStrategy getStrategy() {
        return strategy;
    }

    public final IALCNetwork getNetwork() {
        return network;
    }

    public final int getRecordLogLevelMask() {
        return recordLogLevelMask;
    }

    public final long getRecordGroupMask() {
        return recordGroupMask;
    }

    public final boolean useServiceMode() {
        return useServiceMode;
    }

    public final IALCCloudStrategy getRecordCloudStrategy() {
        return mRecordCloudStrategy;
    }

    public final IALCRecordNetwork getRecordNetwork() {
        return mRecordNetwork;
    }

    public final boolean isBEncrypt() {
        return mBEncrypt;
    }

    /**
     * Builder
     */
    public final static class Builder {

        /**
         * Every setter changes this single instance, and build returns this same object rather
         * than a copy.
         */
        private ALCInitParam param;

        public Builder() {
            param = new ALCInitParam();
        }

        public final Builder setVersion(String version) {
            param.version = version;
            return this;
        }

        public final Builder setLogSaveDir(String saveDir) {
            param.logSaveDir = saveDir;
            return this;
        }

        public final Builder setRecordLogLevelMask(int recordLogLevelMask) {
            param.recordLogLevelMask = recordLogLevelMask;
            return this;
        }

        public final Builder setRecordGroupMask(long recordGroupMask) {
            param.recordGroupMask = recordGroupMask;
            return this;
        }

        public final Builder useServiceMode(boolean useServiceMode) {
            param.useServiceMode = useServiceMode;
            return this;
        }

        /**
         * Zero here means "use the default" when build runs. Other values, including negative
         * ones, are kept as given because build only tests for 0.
         */
        public final Builder setMaxFiles(int maxFiles) {
            param.maxFiles = maxFiles;
            return this;
        }

        public final Builder setMaxFileSize(int maxFileSize) {
            param.maxFileSize = maxFileSize;
            return this;
        }

        public final Builder setCloudStrategy(IALCCloudStrategy strategy) {
            param.strategy = strategy;
            return this;
        }

        public final Builder setIALCNetwork(IALCNetwork network) {
            param.network = network;
            return this;
        }

        public final Builder setRecordCloudStrategy(IALCCloudStrategy strategy) {
            param.mRecordCloudStrategy = strategy;
            return this;
        }

        public final Builder setIALCRecordNetwork(IALCRecordNetwork network) {
            param.mRecordNetwork = network;
            return this;
        }

        public final Builder setUploadStorageEncrypt(boolean isBEncrypt) {
            param.mBEncrypt = isBEncrypt;
            return this;
        }

        public final ALCInitParam build() {
            // TextUtils.isEmpty is true for both null and "", so either one fails here. Both
            // checks throw the same message.
            if (TextUtils.isEmpty(param.version)) {
                throw new ALCRuntimeException("version and logSaveDir cannot be null");

            }
            if (TextUtils.isEmpty(param.logSaveDir)) {
                throw new ALCRuntimeException("version and logSaveDir cannot be null");
            }

            // Calling setMaxFiles(0), or never calling it, ends with 20 here.
            if (param.maxFiles == 0) {
                param.maxFiles = DEFAULT_MAX_FILES;
            }

            if (param.maxFileSize == 0) {
                param.maxFileSize = DEFAULT_MAX_FILE_SIZE;
            }

            // The main and record strategies each get their own ALCDefaultCloudStrategy instance,
            // so the two slots never share a default object.
            if (param.strategy == null) {
                param.strategy = new ALCDefaultCloudStrategy();
            }

            if (param.mRecordCloudStrategy == null) {
                param.mRecordCloudStrategy = new ALCDefaultCloudStrategy();
            }

            if (param.network == null) {
                param.network = new ALCDefaultNetwork();
            }

            if (param.mRecordNetwork == null) {
                param.mRecordNetwork = new ALCDefaultRecordNetwork();
            }

            return param;
        }
    }
}
