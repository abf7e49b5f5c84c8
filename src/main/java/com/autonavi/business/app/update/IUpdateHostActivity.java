package com.autonavi.business.app.update;

/**
 * Marks the activity that hosts the app update check and may show its dialog.
 */
public interface IUpdateHostActivity {
}
