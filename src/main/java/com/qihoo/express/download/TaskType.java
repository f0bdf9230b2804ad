/*
 * Direction of a transfer. TaskQueue queues an Upload directly, but for a Download it first looks
 * for an active or cached one.
 */
package com.qihoo.express.download;

public enum TaskType
{
    Download, 
    Upload
}
