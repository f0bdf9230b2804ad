/*
 * versionCode decides whether an update exists. url, md5 and versionCode also fetch, name and
 * verify the downloaded package file.
 */
package com.qihoo.appupdate;

/**
 * The newest package as the update host describes it; UpdateChecker fills it from the answer.
 */
public class UpdateInfo {
    public int versionCode;
    public String versionName;
    public String url;
    public String description;
    public String md5;
    public int minVersionCode;
}
