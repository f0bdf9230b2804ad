/*
 * Sorts files newest first by last-modified time, using the sign of their time difference.
 */
package com.qihoo.express.download;

import java.io.File;
import java.util.Comparator;

final class FileModifiedComparator implements Comparator<File> {

    FileModifiedComparator(DataCacher dataCacher) {
    }

    public final int compare(File object1, File object2) {
        return Long.signum(object2.lastModified() - object1.lastModified());
    }
}
