/*
 * A plain value holder that reaches UpdateMessageHandler as a Message's obj.
 */
package com.qihoo.app.update;

/**
 * The found update as UpdateMessageHandler shows it.
 */
final class UpdateInfo {
	String versionName;
	String changeLog;

	UpdateInfo() {
	}
}
