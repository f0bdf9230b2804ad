/*
 * Checked exception for task queue and cache lookups. Only the no-argument constructor is public,
 * so callers can't attach a message or cause.
 */
package com.qihoo.express.download;

public final class TaskException extends Exception
{
    private static final long serialVersionUID = -2124778330422908926L;

    public TaskException() {
    }

    private TaskException(final String s) {
    	super(s);
    }

    private TaskException(final String s, final Throwable t) {
    	super(s, t);
    }

    private TaskException(final Throwable t) {
    	super(t);
    }
}
