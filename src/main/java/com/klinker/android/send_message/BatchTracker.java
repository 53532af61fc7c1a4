package com.klinker.android.send_message;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import app.common.AppHelper;
import app.common.DebugLog;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Tracks the per-recipient results of a batch send and posts a single
 * summary toast once every result of the batch has been recorded.
 */
public final class BatchTracker {

    /**
     * batchId -> pending batch state. Access is synchronized per-entry;
     * an entry is removed once its batch is complete.
     */
    private static final Map<Long, PendingBatch> batches = new ConcurrentHashMap<Long, PendingBatch>();

    /**
     * Batches of one or fewer are not tracked and get id 0, which recordResult treats as unknown.
     */
    public static long startBatch(final int total) {
        if (total <= 1) {
            return 0;
        }
        // never collide with 0 (reserved for "not batched")
        long id;
        do {
            // Retried only when nanoTime is exactly 0, keeping 0 free for "not batched".
            id = System.nanoTime();
        } while (id == 0);
        batches.put(id, new PendingBatch(total));
        return id;
    }

    /**
     * Records one per-recipient outcome for {@code batchId}. When the final
     * expected result lands, posts a single summary toast through
     * {@code handler}. A {@code recipientKey} that was already counted is
     * ignored.
     */
    public static boolean recordResult(final Context context, final long batchId,
                                       final String recipientKey, final boolean success, final Handler handler) {
        // An unknown or already finished batch reports false. Every other call returns true.
        PendingBatch batch = batches.get(batchId);
        if (batch == null) {
            return false;
        }

        int delivered, failed, total;
        synchronized (batch) {
            String key = recipientKey;
            if (key != null && !key.isEmpty()) {
                // A repeated key is ignored without touching the counts.
                if (!batch.seenKeys.add(key)) {
                    return true;
                }
            } else {
                // anonymous results get a synthetic key and are always counted
                key = "_anon_" + batch.anonymousCount++;
            }

            // Successes and failures both count toward completion, e.g. total 3 with results ok,
            // fail, ok ends as 3, 2, 1.
            if (success) {
                batch.successCount++;
            } else {
                batch.failureCount++;
            }
            final int handledThisRound = batch.successCount + batch.failureCount;
            DebugLog.logError("Util_", "[recordResult]------done:"+handledThisRound+ " , total:"+batch.total);
            if (handledThisRound < batch.total) {
                return true;
            }
            delivered = batch.successCount;
            failed = batch.failureCount;
            total = batch.total;
            // Removed under the lock so any later result for this id finds no batch.
            batches.remove(batchId);
        }

        // The summary goes out once, outside the lock. handler must be non-null.
        notifyBatchSummary(context.getApplicationContext(), total, delivered, failed, handler);
        return true;
    }

    private static void notifyBatchSummary(final Context appContext, final int total,
                                           final int delivered, final int failed, final Handler handler) {

        final String summary = appContext.getString(StringResources.send_batch_summary, total, delivered, failed);
        ((AppHelper) null).speak(summary);
        // The toast is posted through the handler so it shows on that handler's thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(appContext, summary, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Counts and keys are guarded by this object's monitor.
     */
    private static final class PendingBatch {
        final int total;
        final Set<String> seenKeys = new HashSet<String>();
        int successCount;
        int failureCount;
        int anonymousCount;

        PendingBatch(final int total) {
            this.total = total;
        }
    }
}
