/*
 * Declares no members, so it holds no state, and being final it can't be subclassed.
 */
package com.qihoo.express;

public final class DebugConfig {
}
