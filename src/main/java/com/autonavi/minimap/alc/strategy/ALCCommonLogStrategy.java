/*
 * Implements the log-strategy interface by passing each call on, arguments unchanged, to the
 * ALCManager singleton. The singleton is looked up again through getInstance() in every method.
 * The class keeps no state of its own, so all configuration and log handling live in that manager.
 */
package com.autonavi.minimap.alc.strategy;

import android.content.Context;

import com.autonavi.minimap.alc.ALCManager;
import com.autonavi.minimap.alc.inter.IALCCloudStrategy;
import com.autonavi.minimap.alc.model.ALCInitParam;
import com.autonavi.minimap.alc.model.ALCLogLevel;
import com.autonavi.minimap.alc.model.ALCTriggerType;

/**
 * 记录日志为流水的模式，不做任意处理，直接交给ALCManager
 */
public class ALCCommonLogStrategy implements IALCLogStrategy {

    @Override
    public void init(Context context, ALCInitParam param) {
        // The parameter goes to the manager with no checks here; the validation and defaults come
        // from ALCInitParam.Builder.build.
        ALCManager.getInstance().init(param);
    }

    @Override
    public void log(ALCLogLevel level, String tag, String levelTag, String subTag, String sourcePath, String logText) {
        ALCManager.getInstance().log(level, tag, levelTag, subTag, sourcePath, logText);
    }

    @Override
    public void upload(ALCTriggerType type) {
        ALCManager.getInstance().upload(type);
    }

    @Override
    public void setRecordGroupMask(long mapmask) {
        ALCManager.getInstance().setRecordGroupMask(mapmask);
    }

    @Override
    public void setRecordLogLevelMask(int mask) {
        ALCManager.getInstance().setRecordLogLevelMask(mask);
    }

    @Override
    public void setCustomGroup(long group, boolean isEnable) {
        ALCManager.getInstance().setCustomGroup(group, isEnable);
    }

    @Override
    public void record(ALCLogLevel level, long recordLogGroup, String threadName, String subTag, int pidd, String logText) {
        // The group, thread name, sub-tag and process id reach the manager exactly as received.
        ALCManager.getInstance().record(level, recordLogGroup, threadName, subTag, pidd, logText);
    }

    @Override
    public void recordWithSubTag(ALCLogLevel level, int subTag, long recordLogGroup, String threadName, String logLabel, String functionName, int pidd, String logText) {
        // The integer sub-tag and label here differ from record's string sub-tag. Both go to a
        // separate manager method.
        ALCManager.getInstance().recordWithSubTag(level, subTag, recordLogGroup, threadName, logLabel, functionName, pidd, logText);
    }

    @Override
    public void setSwitchRecordConsole(boolean needRecord) {
        ALCManager.getInstance().setSwitchRecordConsole(needRecord);
    }

    @Override
    public void setSwitchRecordStorage(boolean needSave) {
        ALCManager.getInstance().setSwitchRecordStorage(needSave);
    }

    @Override
    public void setCloudStategy(IALCCloudStrategy strategy) {
        ALCManager.getInstance().setCloudStategy(strategy);
    }

    @Override
    public void setRecordStategy(IALCCloudStrategy strategy) {
        // The record-log strategy maps to the manager's setRecordCloudStategy, not to
        // setCloudStategy. This keeps it apart from the main upload strategy.
        ALCManager.getInstance().setRecordCloudStategy(strategy);
    }

    @Override
    public void uninit() {
        ALCManager.getInstance().uninit();
    }

    @Override
    public String getALCEngineVersion() {
        // The engine version comes from the manager's getALCVersion.
        return ALCManager.getInstance().getALCVersion();
    }

    @Override
    public ALCInitParam getInitParam() {
        // The parameter passed to init is not stored by this class, so this always returns null.
        return null;
    }
}
