/*
 * Orders transfers by completion time, newest first, by comparing the second argument's
 * downloadFinish with the first's. A task never finished has downloadFinish 0 and sorts last.
 */
package com.qihoo.express.download;

import java.util.Comparator;

final class CompletedTimeComparator implements Comparator {
	private static int compareByCompletedTime(TransferInfo d1, TransferInfo d2) {
		return Long.compare(d2.downloadFinish, d1.downloadFinish);
	}

	@Override
	public final int compare(Object object1, Object object2) {
		return Long.compare(((TransferInfo) object2).downloadFinish, ((TransferInfo) object1).downloadFinish);
	}

	CompletedTimeComparator() {
	}
}
