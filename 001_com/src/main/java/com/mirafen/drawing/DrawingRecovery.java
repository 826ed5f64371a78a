/*
 * RunawaySpids is a file-recovery cookie mapping spid numbers to ShapeCopyTask records; a record
 * is obtained from the given HandleFactory on first request, and later requests for the same spid
 * get that same record.
 */
package com.mirafen.drawing;

import com.mirafen.util.FileRecoverable;

import java.util.HashMap;
import java.util.Map;

class DrawingRecovery {
    static class RunawaySpids {
        static boolean isRunawayCookie(FileRecoverable holder) {
            return holder.getFileRecoveryCookie() instanceof RunawaySpids;
        }

        static ShapeCopyTask getOrCreateRecord(
                HandleFactory recordAllocator, int spid, FileRecoverable holder) {
            // The holder's cookie must be a RunawaySpids (see isRunawayCookie), or the cast
            // throws.
            final RunawaySpids recoveryContext = (RunawaySpids)holder.getFileRecoveryCookie();
            final Integer spidKey = new Integer(spid);
            ShapeCopyTask shapeRecord = (ShapeCopyTask)recoveryContext.spidRecords.get(spidKey);
            if (shapeRecord == null) {
                recoveryContext.spidRecords.put(spidKey, shapeRecord = recordAllocator.allocate());
            }
            return shapeRecord;
        }

        private final Map spidRecords = new HashMap();
    }
}
