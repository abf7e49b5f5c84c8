/*
 * Contract for a log backend whose log, record, upload, mask and switch methods take the same
 * arguments as ALCManager's methods of like name, with a Context added at init and a getter for
 * the init parameters.
 */
package com.autonavi.minimap.alc.strategy;

import android.content.Context;

import com.autonavi.minimap.alc.inter.IALCCloudStrategy;
import com.autonavi.minimap.alc.model.ALCInitParam;
import com.autonavi.minimap.alc.model.ALCLogLevel;
import com.autonavi.minimap.alc.model.ALCTriggerType;

/** How logs reach the log collector. */
public interface IALCLogStrategy {

    /**
     * Takes a Context beside the parameters, which ALCManager.init does not.
     */
    void init(Context context, ALCInitParam param);

    void uninit();

    ALCInitParam getInitParam();

    String getALCEngineVersion();

    void log(ALCLogLevel level, String tag, String levelTag, String subTag, String sourcePath, String logText);

    void record(ALCLogLevel level, long recordLogGroup, String threadName, String subTag, int pid, String logText);

    void recordWithSubTag(ALCLogLevel level, int subTag, long recordLogGroup, String threadName, String logLabel,
            String functionName, int pid, String logText);

    void upload(ALCTriggerType type);

    void setRecordGroupMask(long mask);

    void setRecordLogLevelMask(int mask);

    void setCustomGroup(long group, boolean isEnable);

    void setSwitchRecordConsole(boolean needRecord);

    void setSwitchRecordStorage(boolean needSave);

    void setCloudStategy(IALCCloudStrategy strategy);

    /**
     * Named differently from ALCManager's setRecordCloudStategy though it takes the same argument
     * type.
     */
    void setRecordStategy(IALCCloudStrategy strategy);
}
