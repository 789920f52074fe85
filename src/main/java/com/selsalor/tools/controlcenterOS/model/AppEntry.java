package com.selsalor.tools.controlcenterOS.model;

/**
 * An app saved for a gesture by ActivityChooseAppDefault: package, label and launcher activity.
 */
public class AppEntry {
    public String packageName;
    public String appName;
    public String activityName;

    public AppEntry(String packageName, String appName, String activityName) {
        this.packageName = packageName;
        this.appName = appName;
        this.activityName = activityName;
    }
}
