package com.autonavi.business.app.init;

import android.support.annotation.NonNull;

import com.autonavi.business.app.DailyPerfAppInitTimeRecorder;
import com.autonavi.business.wing.WingApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * One start-up step of the application. Steps are collected by {@link ProcessInitScheduling} and
 * run when it is invoked.
 */
public abstract class Initialization {

    public abstract void doInitialization(WingApplication application);

    /**
     * Name of the step, used to mark its end in the start-up timing log.
     */
    @NonNull
    abstract String getBizName();

    /**
     * Collects the start-up steps of one process. Steps added with then() run one after another
     * in the order they were added; steps added with noOrder() run after them and promise no
     * order among themselves.
     */
    public static class ProcessInitScheduling {
        private final List<Initialization> mOrdered = new ArrayList<>();
        private final List<Initialization> mUnordered = new ArrayList<>();

        public ProcessInitScheduling then(Initialization step) {
            mOrdered.add(step);
            return this;
        }

        public ProcessInitScheduling noOrder(Initialization step) {
            mUnordered.add(step);
            return this;
        }

        /**
         * Runs every collected step on the calling thread and forgets them, so a second invoke
         * only runs steps added since.
         */
        public void invoke(WingApplication application) {
            // Snapshot and clear before running, so a step that adds steps leaves them for the
            // next invoke.
            List<Initialization> steps = new ArrayList<>(mOrdered);
            steps.addAll(mUnordered);
            mOrdered.clear();
            mUnordered.clear();
            for (Initialization step : steps) {
                // An exception here skips the remaining steps. Since the lists are already
                // cleared, a later invoke does not retry them.
                step.doInitialization(application);
                // Marked after each step, so each segment covers that step.
                DailyPerfAppInitTimeRecorder.onSegmentEnd("init-" + step.getBizName());
            }
        }
    }
}
