/*
 * Orders transfers alphabetically by name with a Collator for the default locale, ignoring leading
 * and trailing whitespace. Results follow that locale's rules, so they can differ from plain
 * String.compareTo.
 */
package com.qihoo.express.download;

import java.text.Collator;
import java.util.Comparator;

final class NameComparator implements Comparator {
	private final Collator collator;

	public NameComparator() {
		// The locale is fixed when the comparator is built, not on each comparison.
		this.collator = Collator.getInstance();
	}

	private int compareNames(TransferInfo object1, TransferInfo object2) {
		return this.collator.compare(object1.name.trim(),
				object2.name.trim());
	}

	@Override
	public final int compare(Object object1, Object object2) {
		TransferInfo first = (TransferInfo) object1;
		TransferInfo second = (TransferInfo) object2;
		return this.collator.compare(first.name.trim(), second.name.trim());
	}
}
