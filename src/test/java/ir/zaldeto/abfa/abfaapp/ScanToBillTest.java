/*
 * Drives the meter-reading flow from the main menu through the scanner activity to the bill
 * screen. openScanner grants the camera permission, clicks the menu's water meter button and
 * builds the Anyline activity from the intent that click starts. finishRun then plays the engine
 * through the energy view's listener and returns the dialog the activity shows. The first test
 * confirms a reading against the web service started by WebService. The second covers a refused
 * permission, cancelling a result, the meter colour switch, and a scanner opened without the bill
 * extra.
 */
package ir.zaldeto.abfa.abfaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import at.bravalia.anyline.AnylineController;
import at.bravalia.anyline.AnylineListener;
import at.bravalia.anyline.models.AnylineImage;
import at.bravalia.anyline.models.AnylineResult;
import at.bravalia.anyline.modules.energy.EnergyScanView;
import at.bravalia.anyline.modules.energy.EnergyScanView.ScanMode;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScanToBillTest {

    static Anyline openScanner() {
        // The permission is granted first, so the click starts the scanner instead of asking for
        // the permission, as happens in the second test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        menu.findViewById(R.id.btn_mainmenu_scanningWaterMeter).performClick();
        Intent scan = shadowOf(menu).getNextStartedActivity();
        // This extra marks the scan as preparing a bill. A scanner built from the intent shows a
        // result dialog after each run, while one opened without it does not.
        assertEquals("preparingBill", scan.getStringExtra("whichFunction"));
        return Robolectric.buildActivity(Anyline.class, scan).setup().get();
    }

    /** Plays the engine: one frame, then the run's reading; returns the result dialog. */
    static AlertDialog finishRun(Anyline scanner, String reading) {
        EnergyScanView view = scanner.energyScanView;
        AnylineListener engine = view.getAnylineController().getListener();
        engine.onReportsVariable("$image", new AnylineImage(Bitmap.createBitmap(60, 14, Bitmap.Config.ARGB_8888)));
        engine.onFinishedWithOutput(new AnylineResult(Map.of("$result", reading)));
        // This is only the latest dialog; whether a new one was shown is up to the caller to
        // check.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Scan button, scanned reading confirmed, bill computed by the service shown. */
    @Test
    public void confirmedReadingShowsTheComputedBill() throws Exception {
        WebService.startServer();
        WebService.logIn("1001", "1234", true);
        Anyline scanner = openScanner();
        AlertDialog dialog = finishRun(scanner, "00315");
        assertTrue(shadowOf(dialog.getWindow().getDecorView()).innerText().replace(" ", "").contains("00315"));
        // The positive button sends the reading on. The test then waits for the web service until
        // the scanner has started the bill activity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        WebService.idleUntil(() -> shadowOf(scanner).peekNextStartedActivity() != null);
        PrepareBill bill = Robolectric.buildActivity(PrepareBill.class,
                shadowOf(scanner).getNextStartedActivity()).setup().get();
        assertEquals("305", ((TextView) bill.findViewById(R.id.txt_bill_azcn)).getText().toString());
        // 315 is the scanned reading 00315 without its leading zeros, while the other two figures
        // come from the service.
        assertEquals("315", ((TextView) bill.findViewById(R.id.txt_bill_tacn)).getText().toString());
        assertEquals("10000", ((TextView) bill.findViewById(R.id.txt_bill_masraf)).getText().toString());
        assertTrue(scanner.isFinishing());
    }

    /** Refused camera permission, cancel resuming the scan, and the white/black meter switch. */
    @Test
    public void refusedPermissionCancelAndMeterColour() throws Exception {
        WebService.startServer();
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        menu.findViewById(R.id.btn_mainmenu_scanningWaterMeter).performClick();
        // Without a granted camera permission, the click asks for it with request code 1000
        // instead of starting the scanner.
        assertEquals(1000, shadowOf(menu).getLastRequestedPermission().requestCode);
        menu.onRequestPermissionsResult(1000, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("برای استفاده از این گزینه باید دسترسی دوربین را به نرم افزار بدهید",
                ShadowToast.getTextOfLatestToast());

        Anyline scanner = openScanner();
        EnergyScanView view = scanner.energyScanView;
        AnylineController engine = view.getAnylineController();
        // The start count is read before the run, so each restart is counted relative to it.
        int starts = engine.getStartCount();
        finishRun(scanner, "00320").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The main looper is idled before counting, so a restart queued on the main thread after
        // the negative button is counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(starts + 1, engine.getStartCount());

        scanner.findViewById(R.id.rdb_anyline_isBlack).performClick();
        assertEquals(ScanMode.WATER_METER_BLACK, view.getScanMode());
        scanner.findViewById(R.id.rdb_anyline_isWhite).performClick();
        assertEquals(ScanMode.WATER_METER_WHITE, view.getScanMode());
        // Each colour switch sets the mode and starts the engine again. The two clicks plus the
        // cancel restart make three starts in all.
        assertEquals(starts + 3, engine.getStartCount());

        // Without whichFunction set to preparingBill, a finished run shows no new dialog and the
        // activity stays open.
        Anyline plain = Robolectric.buildActivity(Anyline.class, new Intent().putExtra("from", "menu")).setup().get();
        int dialogs = ShadowDialog.getShownDialogs().size();
        finishRun(plain, "00330");
        assertTrue(!plain.isFinishing() && ShadowDialog.getShownDialogs().size() == dialogs);
    }
}
