/*
 * Robolectric tests of the Complain screen. Two tests start a server with file 1001 logged in,
 * reach Complain, and check the complaint the server recorded. The third only checks the toasts
 * that refuse an incomplete complaint. submit() drives the last step: it waits for TrackingCode
 * and returns the code shown, which tests compare with the code the server stored.
 */
package ir.zaldeto.abfa.abfaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.widget.RadioButton;
import android.widget.TextView;

import ir.zaldeto.abfa.abfaapp.stubs.AbfaServer;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ComplainTest {

    /**
     * Logs 1001 in through WebService rather than the Login screen, and returns the server so the
     * test can read the complaints it received.
     */
    static AbfaServer login() throws Exception {
        AbfaServer server = WebService.startServer();
        WebService.logIn("1001", "1234", true);
        return server;
    }

    /** Submits the complaint and returns the tracking code TrackingCode shows. */
    static String submit(Complain complain) throws Exception {
        complain.findViewById(R.id.btn_complain_submit).performClick();
        // TrackingCode starts only after the web answer, so the looper is idled until it is
        // queued.
        WebService.idleUntil(() -> shadowOf(complain).peekNextStartedActivity() != null);
        TrackingCode shown = Robolectric.buildActivity(TrackingCode.class,
                shadowOf(complain).getNextStartedActivity()).setup().get();
        return ((TextView) shown.findViewById(R.id.txt_trackingCode)).getText().toString();
    }

    /** From the last bill, a type 1 complaint with a photo tagged with the GPS fix. */
    @Test
    public void photoComplaintFromLastBillGetsATrackingCode() throws Exception {
        AbfaServer server = login();
        // Without this permission GPSTracker's getLastKnownLocation throws SecurityException, and
        // latitude and longitude fall back to 0.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LastBill lastBill = Robolectric.buildActivity(LastBill.class).setup().get();
        // Waits for LastBill to hold its pradif from the web answer; the complain intent carries
        // it, expected as 103 below.
        WebService.idleUntil(() -> lastBill.pradif != null);
        lastBill.findViewById(R.id.btn_bill_complain).performClick();
        Complain complain = Robolectric.buildActivity(Complain.class,
                shadowOf(lastBill).getNextStartedActivity()).setup().get();
        complain.findViewById(R.id.rdb_complain_typeBust).performClick();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(28.92);
        fix.setLongitude(50.83);
        // Set on Complain's own location manager before the photo is taken, when the fix is read.
        shadowOf((LocationManager) complain.getBaseContext().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        complain.findViewById(R.id.btn_complain_Gallery).performClick();
        File photo = WebService.photo(complain, shadowOf(complain).getNextStartedActivity());
        float[] latLong = new float[2];
        // The values match GPSTracker.writeTo's encoding: 28.92 is written as
        // 28920000/1000000,0/1,0/1 with reference N, which getLatLong reads back as a float within
        // 1e-4.
        assertTrue(new ExifInterface(photo.getPath()).getLatLong(latLong));
        assertEquals(28.92, latLong[0], 1e-4);
        assertEquals(50.83, latLong[1], 1e-4);

        String code = submit(complain);
        Map<String, String> sent = server.complaints().get(0);
        assertEquals(sent.get("code"), code);
        assertEquals("103", sent.get("pradif"));
        // The typeBust choice is sent as type 1.
        assertEquals("1", sent.get("type"));
    }

    /** Type 2: the scanner's reading and image come back to a new Complain and go out as cntr. */
    @Test
    public void scannedReadingComplaint() throws Exception {
        AbfaServer server = login();
        Complain complain = open();
        complain.findViewById(R.id.rdb_complain_typeScanning).performClick();
        complain.findViewById(R.id.btn_complain_Gallery).performClick();
        // With scanning chosen, the gallery button finishes Complain and starts the Anyline
        // scanner instead of taking a photo.
        assertTrue(complain.isFinishing());
        Anyline scanner = Robolectric.buildActivity(Anyline.class,
                shadowOf(complain).getNextStartedActivity()).setup().get();
        ScanToBillTest.finishRun(scanner, "00330");
        // The scanner starts a new Complain with the scanning type already checked, rather than
        // returning to the finished one.
        Complain back = Robolectric.buildActivity(Complain.class,
                shadowOf(scanner).getNextStartedActivity()).setup().get();
        assertTrue(((RadioButton) back.findViewById(R.id.rdb_complain_typeScanning)).isChecked());
        String code = submit(back);
        Map<String, String> sent = server.complaints().get(0);
        assertEquals(code, sent.get("code"));
        assertEquals("103", sent.get("pradif"));
        assertEquals("2", sent.get("type"));
        // The reading 00330 passed to finishRun goes out as cntr, together with a non-empty scan
        // image.
        assertEquals("00330", sent.get("cntr"));
        assertTrue(sent.get("image").length() > 0);
    }

    /** No type, then a type without its photo or scan: each is refused with its toast. */
    @Test
    public void missingTypeOrPhotoIsRefused() {
        Complain complain = open();
        String[] toasts = {"لطفا نوع اعتراض را انتخاب فرمایید", "شما هنوز عکسی نگرفته اید", "شما هنوز عکسی نگرفته اید"};
        // 0 means submit with no type chosen; the meter and scanning types each still lack their
        // photo or scan.
        int[] types = {0, R.id.rdb_complain_typeMeter, R.id.rdb_complain_typeScanning};
        for (int i = 0; i < types.length; i++) {
            if (types[i] != 0) {
                complain.findViewById(types[i]).performClick();
            }
            complain.findViewById(R.id.btn_complain_submit).performClick();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
        }
        // Three submits produced exactly three toasts, so no submit showed an extra one.
        assertEquals(3, ShadowToast.shownToastCount());
    }

    static Complain open() {
        // Complain needs only the pradif extra; 103 matches file 1001's last bill.
        return Robolectric.buildActivity(Complain.class, new Intent().putExtra("pradif", "103")).setup().get();
    }
}
