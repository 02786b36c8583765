/*
 * Starts BoundService through Robolectric's startCommand with a receiver that records every result
 * code. It checks the exact sequence of two running reports followed by one finished report, and
 * it relies on the service's work being complete when startCommand returns.
 */
package com.aldatec.aldatec.services;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BoundServiceTest {

    @Test
    public void reportsRunningTwiceThenFinished() {
        Context context = RuntimeEnvironment.getApplication();
        final ArrayList<Integer> codes = new ArrayList<>();
        // With a null handler, each report is delivered on the service's own thread, so codes
        // keeps the order in which they were sent.
        Intent intent = new Intent(context, BoundService.class).putExtra("receiver", new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                codes.add(resultCode);
            }
        });
        // Takes six seconds: the service waits three before each running report
        Robolectric.buildIntentService(BoundService.class, intent).create().startCommand(0, 1);

        // List equality compares element by element, so a missing, extra or reordered report fails
        // the test.
        assertEquals(Arrays.asList(BoundService.STATUS_RUNNING, BoundService.STATUS_RUNNING, BoundService.STATUS_FINISHED), codes);
    }
}
