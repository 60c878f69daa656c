/*
 * Robolectric unit tests for the beacon campaign SDK. campaign() builds campaign JSON, which
 * Config.parse turns into rules, regions, timing criteria and expiry. iBeaconRecord() builds raw
 * advertisement records for Beacon.parse. BeaconTracker, SmoothingFilter and BeaconSelector are
 * driven with chosen signal values. Further tests cover BeaconService launch intents, the
 * CaptureDatabase store, and EventReporter posting to a local HTTPS ContentServer. The date
 * helpers read the device clock, so every expected result is relative to the moment the test runs.
 */
package com.cyrevik.androidsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;

import com.cyrevik.androidsdk.utils.ActiveTimeChecker;
import com.cyrevik.androidsdk.utils.BeaconTracker;
import com.cyrevik.androidsdk.utils.SmoothingFilter;
import com.meldavo.main.EventsListActivity;

import contentserver.ContentServer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BeaconSdkRulesTest {

    /**
     * Lower-case here, while campaign() writes it upper-cased into the JSON, so lookups in lower
     * case show the parsed ids were normalised.
     */
    private static final String UUID = "f7826da6-4fa2-4e98-8024-bc5b71e0893e";

    /**
     * One service with one trigger that fires on entering its region at range 5 and lists major 7
     * with minors 1 and 2; the top-level region map lists only minor 1. The dates, minute window
     * and weekdays array go straight into criteria.date, and interval 10 is the repeat time in
     * minutes.
     */
    private static String campaign(String start, String end, int startMinute, int endMinute, String weekdays) {
        return "{\"services\":[{\"id\":\"c1\",\"triggers\":[{\"actions\":[{\"type\":\"notification\","
                + "\"data\":{\"text\":\"Hello\",\"target_url\":\"https://example.org\"}}],"
                + "\"beacon_regions\":{\"enter\":true,\"exit\":false,\"range\":5,\"delay\":0,"
                + "\"ids\":{\"" + UUID.toUpperCase() + "\":{\"7\":[1,2]}}}}],"
                + "\"criteria\":{\"date\":{\"start_date\":\"" + start + "\",\"end_date\":\"" + end + "\","
                + "\"start_minute\":" + startMinute + ",\"end_minute\":" + endMinute + ",\"weekdays\":" + weekdays + "},"
                + "\"platform\":{\"ios\":true,\"android\":true},\"interval\":10}}],"
                + "\"beacon_regions\":{\"" + UUID.toUpperCase() + "\":{\"7\":[1]}}}";
    }

    /**
     * Today shifted by offset days as yyyy-MM-dd in the default time zone, so day(-1) is
     * yesterday; DAY_OF_YEAR arithmetic rolls over month and year ends.
     */
    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, offset);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /**
     * Minutes since local midnight, 0 to 1439; at 14:30 it gives 14 * 60 + 30 = 870.
     */
    private static int minuteNow() {
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
    }

    /**
     * A seven-entry JSON boolean array indexed Monday first; only today's and yesterday's slots
     * can be true.
     */
    private static String weekdays(boolean today, boolean yesterday) {
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so minus 2 gives Monday 0 to
        // Saturday 5 and Sunday -1, moved to 6. On a Wednesday (4), t is 2 and y is 1, and
        // weekdays(true, false) yields [false,false,true,false,false,false,false].
        int t = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 2;
        if (t == -1) t = 6;
        int y = t == 0 ? 6 : t - 1;
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < 7; i++) {
            sb.append(i > 0 ? "," : "").append(i == t ? today : i == y && yesterday);
        }
        return sb.append("]").toString();
    }

    /**
     * Fills 62 bytes: a fixed 9-byte header, the 16 UUID bytes at 9 to 24, major and minor as
     * big-endian pairs at 25 and 27, and the signed tx power at 29; the rest stays zero. Minor 513
     * becomes the bytes 2 and 1.
     */
    private static byte[] iBeaconRecord(int major, int minor, int txPower) {
        byte[] r = new byte[62];
        byte[] head = {2, 1, 6, 26, (byte) 0xff, 76, 0, 2, 21};
        System.arraycopy(head, 0, r, 0, head.length);
        java.util.UUID u = java.util.UUID.fromString(UUID);
        java.nio.ByteBuffer.wrap(r, 9, 16).putLong(u.getMostSignificantBits()).putLong(u.getLeastSignificantBits());
        r[25] = (byte) (major >> 8); r[26] = (byte) major;
        r[27] = (byte) (minor >> 8); r[28] = (byte) minor;
        r[29] = (byte) txPower;
        return r;
    }

    @Test
    public void campaignConfigParsesIntoRulesAndCriteria() {
        Config config = Config.parse(campaign(day(-1), day(2), 0, 1440, weekdays(true, true)));
        ServiceRule rule = config.getServices()[0];
        assertEquals("c1", rule.getId());
        TriggerRule trigger = rule.getTriggers()[0];
        assertEquals("Hello", trigger.getActions()[0].data.getString("text"));
        // The JSON's range 5 yields range level 1.
        assertEquals(1, trigger.getRegion().getRangeLevel());
        assertTrue(config.getBeaconRegions().containsKey(UUID));

        // Region ids are lower-cased; a trigger matches its listed major and minors only.
        assertTrue(trigger.getRegion().matches(new Beacon(UUID, 7, 2, -59, 0)));
        assertFalse(trigger.getRegion().matches(new Beacon(UUID, 7, 3, -59, 0)));
        assertFalse(trigger.getRegion().matches(new Beacon(UUID, 8, 1, -59, 0)));

        // The interval (minutes) sets when the campaign may show again.
        rule.updateExpiry(System.currentTimeMillis());
        assertFalse(rule.isExpired());
        // Eleven minutes back is past the 10-minute interval, so the rule is expired; the earlier
        // call with the current time is within it.
        rule.updateExpiry(System.currentTimeMillis() - 11 * 60000L);
        assertTrue(rule.isExpired());

        // A service lacking id, triggers and criteria makes the whole parse return null, not a
        // partial Config.
        assertNull(Config.parse("{\"services\":[{}]}"));
    }

    @Test
    public void activeTimeFollowsDatesWeekdaysAndMinutes() {
        int now = minuteNow();
        // Minutes -1 to 1440 cover the whole day, so only the dates and weekday flags decide.
        assertTrue(ActiveTimeChecker.isActive(Config.parse(campaign(day(-1), day(2), -1, 1440, weekdays(true, false))).getServices()[0]));
        assertFalse(ActiveTimeChecker.isActive(Config.parse(campaign(day(1), day(2), -1, 1440, weekdays(true, true))).getServices()[0]));
        // With the window not crossing midnight, today's false flag decides, whatever yesterday's
        // flag says.
        assertFalse(ActiveTimeChecker.isActive(Config.parse(campaign(day(-1), day(2), -1, 1440, weekdays(false, true))).getServices()[0]));
        // The window opens a minute from now, so the current minute lies before it.
        assertFalse(ActiveTimeChecker.isActive(Config.parse(campaign(day(-1), day(2), now + 1, now + 2, weekdays(true, true))).getServices()[0]));
        // A window that crosses midnight counts its early part against yesterday's flag.
        assertTrue(ActiveTimeChecker.isActive(Config.parse(campaign(day(-1), day(2), 1500, now + 1, weekdays(false, true))).getServices()[0]));
        // The end date is active all day; the day after is not.
        assertTrue(ActiveTimeChecker.isActive(Config.parse(campaign(day(-1), day(0), -1, 1440, weekdays(true, false))).getServices()[0]));
        // Both dates lie in the past, so all weekday flags on cannot make it active.
        assertFalse(ActiveTimeChecker.isActive(Config.parse(campaign(day(-2), day(-1), -1, 1440, weekdays(true, true))).getServices()[0]));
    }

    @Test
    public void iBeaconRecordsParseAndSightingsSmooth() {
        Beacon beacon = Beacon.parse(iBeaconRecord(7, 513, -59), -70);
        assertEquals(UUID, beacon.getUuid());
        assertEquals(7, beacon.getMajor());
        assertEquals(513, beacon.getMinor());
        assertEquals(-59, beacon.txPower);
        assertEquals(-70, beacon.getRssi());
        // The key joins UUID, major and minor with commas, so sightings of one beacon share it.
        assertEquals(UUID + ",7,513", beacon.getKey());

        byte[] other = iBeaconRecord(7, 1, -59);
        // With one header byte changed the record is not recognised, and parse answers null.
        other[7] = 3;
        assertNull(Beacon.parse(other, -70));

        // A sighting at -80 moves the reading to -73, 30% of the way from -70, so one sample does
        // not replace the stored value.
        beacon.updateFrom(Beacon.parse(iBeaconRecord(7, 513, -59), -80));
        assertEquals(-73, beacon.getRssi());

        SmoothingFilter filter = new SmoothingFilter(0.5);
        // The first sample is taken as is; with weight 0.5 the next lands halfway, (-60 + -70) / 2
        // = -65.
        assertEquals(-60, filter.update(-60), 0.001);
        assertEquals(-65, filter.update(-70), 0.001);
    }

    @Test
    public void trackerAndSelectorPickTheClosestBeacon() {
        BeaconTracker tracker = new BeaconTracker();
        // power - rssi - 41 = -5: well inside 0.5 m, so it becomes the visible beacon at once.
        assertTrue(tracker.updateBeacon("a", -30, -66));
        assertEquals(0, tracker.getZone("a"));
        // Another immediate beacon must be closer by more than the hysteresis margin.
        assertFalse(tracker.updateBeacon("b", -32, -66));
        assertTrue(tracker.updateBeacon("b", -20, -66));
        // A key the tracker has never seen reports zone 2.
        assertEquals(2, tracker.getZone("unknown"));
        // A zone changes only when the smoothed gap passes the 0.5 m or 2 m cutoff by its margin.
        tracker.updateBeacon("n", -60, -18);
        assertEquals(1, tracker.getZone("n"));
        // Dropping the second value from -60 to -72 is not enough after smoothing to leave zone 1;
        // the further drop to -80 is.
        tracker.updateBeacon("n", -72, -18);
        assertEquals(1, tracker.getZone("n"));
        tracker.updateBeacon("n", -80, -18);
        assertEquals(2, tracker.getZone("n"));

        // The region lists major 7 with minors 1 and 2 at range level 1, so all three beacons
        // below match by id.
        Trigger trigger = Config.parse(campaign(day(-1), day(2), 0, 1440, weekdays(true, true)))
                .getServices()[0].getTriggers()[0].getRegion();
        Beacon weak = new Beacon(UUID, 7, 1, -59, 0);
        weak.rssi = -80;
        weak.setRange(1);
        Beacon strong = new Beacon(UUID, 7, 2, -59, 0);
        strong.rssi = -77;
        strong.setRange(1);
        Beacon far = new Beacon(UUID, 7, 2, -59, 0);
        far.setRange(2);
        Map beacons = new HashMap();
        beacons.put("w", weak);
        assertSame(weak, BeaconSelector.selectBeacon(trigger, beacons));
        // With weak as the current beacon, a switch must beat it by a margin.
        trigger.setBeacon(weak);
        beacons.put("s", strong);
        // 3 dB stronger is not enough to switch.
        assertSame(weak, BeaconSelector.selectBeacon(trigger, beacons));
        // Now 10 dB above weak's -80, enough to take over.
        strong.rssi = -70;
        assertSame(strong, BeaconSelector.selectBeacon(trigger, beacons));
        beacons.clear();
        beacons.put("f", far);
        trigger.setBeacon(null);
        // With only a range-2 beacon and no current one, nothing is selected.
        assertNull(BeaconSelector.selectBeacon(trigger, beacons));
        assertEquals(2, trigger.updateBeacon(strong));
        assertEquals(3, trigger.updateBeacon(null));
    }

    @Test
    public void aTappedCampaignOpensItsWebPageAViewOfItsLinkOrTheApp() {
        BeaconService service = Robolectric.buildService(BeaconService.class).get();
        // A web URL opens WebActivity with the URL in the url extra, a link of another scheme
        // becomes an ACTION_VIEW intent carrying it as data, and an empty string falls back to the
        // events list.
        Intent web = service.buildLaunchIntent("https://example.org/a");
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://example.org/a", web.getStringExtra("url"));
        Intent view = service.buildLaunchIntent("meglink://exhibitors/collection");
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("meglink://exhibitors/collection", view.getDataString());
        assertEquals(EventsListActivity.class.getName(), service.buildLaunchIntent("").getComponent().getClassName());
    }

    @Test
    public void captureStoreKeepsPayloadsUntilCleared() {
        CaptureDatabase db = new CaptureDatabase(RuntimeEnvironment.getApplication());
        db.insertPayload("{\"n\":\"scan\"}");
        db.insertPayload("{\"n\":\"appstart\"}");
        // Rows return in insertion order; column 0 holds the payload and column 1 a long that
        // clearCaptures takes.
        Cursor c = db.queryCaptures();
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals("{\"n\":\"scan\"}", c.getString(0));
        c.moveToLast();
        long last = c.getLong(1);
        c.close();
        // Clearing up to the last row's column-1 value removes both rows.
        db.clearCaptures(last);
        c = db.queryCaptures();
        assertEquals(0, c.getCount());
        c.close();
    }

    @Test
    public void eventsStoredWhileACaptureIsPostedAreSentWithTheNext() throws Exception {
        ContentServer server = new ContentServer(new File("target/contentserver")).startHttps(443);
        try {
            EventReporter reporter = new EventReporter(RuntimeEnvironment.getApplication());
            reporter.reportConversion("c1", "first");
            // The hook runs while the first capture is being posted, storing a second conversion
            // in the middle of that send.
            server.duringCapture = () -> reporter.reportConversion("c1", "second");
            reporter.sendCapture(RuntimeEnvironment.getApplication(), "cyr-0001", null);
            server.duringCapture = null;
            // This send carries the event stored during the first one, which that send's success
            // must not have cleared.
            reporter.sendCapture(RuntimeEnvironment.getApplication(), "cyr-0001", null);
            assertEquals(2, server.captures.size());
            assertEquals("second", server.captures.get(1).getString("trg"));
        } finally {
            // Stopping in finally frees port 443 even when an assertion fails.
            server.stop();
        }
    }
}
