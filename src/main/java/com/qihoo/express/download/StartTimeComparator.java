/*
 * Orders transfers by start time, most recent first; a task whose downloadStart is still 0 sorts
 * last.
 */
package com.qihoo.express.download;

import java.util.Comparator;

final class StartTimeComparator implements Comparator {
	private static int compareByStartTime(TransferInfo d1, TransferInfo d2) {
		return Long.compare(d2.downloadStart, d1.downloadStart);
	}

	@Override
	public final int compare(Object object1, Object object2) {
		return Long.compare(((TransferInfo) object2).downloadStart, ((TransferInfo) object1).downloadStart);
	}

	StartTimeComparator() {
	}
}
