/*
 * Tests that trackers and error reports which fail to send are kept in the SDK's database and sent
 * later. Tasks are run directly on the test thread, and the local server is stopped and restarted
 * to make requests fail and then succeed.
 */
package com.zenlalio.sdk.ad;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.DatabaseUtils;

import com.zenlalio.sdk.ad.asdkBase.core.db.DatabaseManager;
import com.zenlalio.sdk.ad.asdkBase.core.repero.HjEorMsg;
import com.zenlalio.sdk.ad.asdkBase.core.repero.ReportEroTask;
import com.zenlalio.sdk.ad.asdkBase.core.track.TrackersTask;

import org.junit.Test;

import java.io.IOException;

public class TrackerAndReportTest extends AdTestBase {

    /**
     * Opens the SDK database, counts the rows of the table and closes it again, so each check
     * reads the current state.
     */
    private static long rows(String table) {
        DatabaseManager db = DatabaseManager.getInstance();
        try {
            return DatabaseUtils.queryNumEntries(db.openDatabase(), table);
        } finally {
            db.closeDatabase();
        }
    }

    @Test
    public void failedTrackerIsKeptAndSentAfterALaterSuccess() throws IOException {
        stub.stop();
        // With the server stopped the tracker fails and is expected to be kept as one row in
        // "trackers".
        new TrackersTask(0, "http://track.adsdk.example/track/kept/imp").run();
        assertEquals(1, rows("trackers"));
        restartStub();
        // A later tracker that succeeds is expected to also send the kept one and empty the table.
        new TrackersTask(0, "http://track.adsdk.example/track/next/imp").run();
        assertEquals(1, stub.hits("/track/kept/imp"));
        assertEquals(0, rows("trackers"));
    }

    @Test
    public void failedReportIsKeptAndResentNoSoonerThanThirtyMinutesApart() throws IOException {
        stub.stop();
        new ReportEroTask(new HjEorMsg()).run();
        assertEquals(1, rows("eroChache"));
        restartStub();
        new ReportEroTask(new HjEorMsg()).run();
        // Two hits are the new report and the kept one, both sent after the restart that reset the
        // counts.
        assertEquals(2, stub.hits("/RBI/error"));
        assertEquals(0, rows("eroChache"));

        stub.stop();
        new ReportEroTask(new HjEorMsg()).run();
        restartStub();
        new ReportEroTask(new HjEorMsg()).run();
        // One hit only: the new report is sent, but the report kept a moment ago stays in the
        // table, since kept reports are resent no sooner than thirty minutes apart.
        assertEquals(1, stub.hits("/RBI/error"));
        assertEquals(1, rows("eroChache"));
    }
}
