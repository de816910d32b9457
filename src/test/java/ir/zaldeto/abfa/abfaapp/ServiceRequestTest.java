/*
 * Walks service request forms end to end against an AbfaServer that is started and logged into
 * before each test and stopped after it. Split shows the account's current data and takes the
 * change, and Documents lists the papers, with required ones marked by '*'. Submitting sends one
 * request, whose fields the server records. The helpers chain in that order: split waits for the
 * form to fill, documents submits it and builds Documents from the started intent, photo attaches
 * a picture to one entry, and submit returns the request recorded for that click.
 */
package ir.zaldeto.abfa.abfaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.zaldeto.abfa.abfaapp.stubs.AbfaServer;

import java.util.Map;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ServiceRequestTest {
    private AbfaServer server;

    @Before
    public void logIn() throws Exception {
        server = WebService.startServer();
        WebService.logIn("1001", "1234", true);
    }

    @After
    public void stop() {
        server.stop();
    }

    /** MainMenu -> change of diameter form -> documents and photos -> tracking code. */
    @Test
    public void changeOfDiameterRequestEndsWithTrackingCode() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(28.92);
        fix.setLongitude(50.83);
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        menu.findViewById(R.id.btn_mainmenu_changeghotr).performClick();
        Split s = split(shadowOf(menu).getNextStartedActivity());
        // The previous holder's data comes from the service response for the logged-in account.
        assertEquals("رضایی", s.txt_frmsplit_previous_lastname.getText().toString());
        assertEquals("1/2", s.txt_frmspliter_previous_ghotr.getText().toString());
        s.spinner_frmspliter_ghotr.setSelection(2);
        Documents d = documents(s);
        // Labels are read in list order and joined by '|'; a '*' marks a required document.
        assertEquals("تصویر کارت ملی *|آخرین قبض *", labels(d));
        d.findViewById(R.id.btn_documents_Submit).performClick();
        // Submitting with no photos names the first required document that is still missing.
        assertEquals("عکس تصویر کارت ملی * وارد نشده است", ShadowToast.getTextOfLatestToast());
        photo(d, 0);
        photo(d, 1);
        Map<String, String> r = submit(d);
        assertEquals("32", r.get("function"));
        assertEquals("12", r.get("frmcd"));
        // The card and bill photos arrive as image1 and image4, so the field follows the document
        // and not its list position. In requiredDocumentsNeedPhotos, the card and deed give image1
        // and image2.
        assertFalse(r.get("image1").isEmpty() || r.get("image4").isEmpty());
        TrackingCode t = Robolectric.buildActivity(TrackingCode.class, shadowOf(d).getNextStartedActivity()).setup().get();
        // The screen shows the code field of the request just sent.
        assertEquals(r.get("code"), ((TextView) t.findViewById(R.id.txt_trackingCode)).getText().toString());
    }

    /** Frmset: 2 hides a control with its label, 1 locks it, 0 leaves it open (forms 8 and 11). */
    @Test
    public void frmsetHidesAndLocksControls() throws Exception {
        Split inquiry = split("inquiry");
        // The words follow the order of the views passed in; form 8 hides the priority label
        // together with its spinner.
        assertEquals("locked locked hidden hidden hidden", states(inquiry.spinner_frmspliter_gender,
                inquiry.txt_frmsplit_previous_melicode, inquiry.lbl_frmspliter_priority,
                inquiry.spinner_frmspliter_priority, inquiry.txt_frmsplit_melicode));
        Split name = split("changeName");
        assertEquals("open locked open hidden hidden", states(name.spinner_frmspliter_gender,
                name.txt_frmsplit_previous_melicode, name.txt_frmsplit_melicode,
                name.lbl_frmspliter_previous_ghotr, name.txt_frmspliter_previous_ghotr));
        // A locked field is still filled with the previous holder's national code from the
        // service.
        assertEquals("0012345678", name.txt_frmsplit_previous_melicode.getText().toString());
    }

    /** Every '*' document needs a photo, also one listed after an optional one; optional ones do not. */
    @Test
    public void requiredDocumentsNeedPhotos() throws Exception {
        Documents d = documents(split("changeKarbari"));
        // The optional document is listed first, so the check proves that the requirement follows
        // the '*' and not the position.
        assertEquals("آخرین قبض|تصویر کارت ملی *|تصویر سند مالکیت *", labels(d));
        d.findViewById(R.id.btn_documents_Submit).performClick();
        assertEquals("عکس تصویر کارت ملی * وارد نشده است", ShadowToast.getTextOfLatestToast());
        // Once the first required photo is taken, the complaint moves on to the next required
        // document further down the list.
        photo(d, 1);
        d.findViewById(R.id.btn_documents_Submit).performClick();
        assertEquals("عکس تصویر سند مالکیت * وارد نشده است", ShadowToast.getTextOfLatestToast());
        photo(d, 2);
        Map<String, String> r = submit(d);
        assertTrue(r.containsKey("image1") && r.containsKey("image2"));
        // The optional bill was skipped, so its field is absent from the request.
        assertNull(r.get("image4"));
    }

    /** The new holder's national code and the new diameter reach function 32. */
    @Test
    public void newHolderCodeAndNewDiameterAreSent() throws Exception {
        Map<String, String> r = send("changeName", s -> s.txt_frmsplit_melicode.setText("0098765432"));
        // The code typed into txt_frmsplit_melicode is sent as mlij.
        assertEquals("0098765432", r.get("mlij"));
        r = send("changeGhotr", s -> s.spinner_frmspliter_ghotr.setSelection(3));
        // The previous diameter is sent as ghotg, and selecting position 3 sends 4 as ghotrj.
        assertEquals("1/2", r.get("ghotg"));
        assertEquals("4", r.get("ghotrj"));
    }

    private Split split(String which) throws Exception {
        return split(new Intent(RuntimeEnvironment.getApplication(), Split.class).putExtra("whichFunction", which));
    }

    private Split split(Intent intent) throws Exception {
        Split s = Robolectric.buildActivity(Split.class, intent).setup().get();
        // The form is ready only after the service data arrives, which the filled first-name field
        // marks.
        WebService.idleUntil(() -> s.txt_frmsplit_previous_fristname.length() > 0);
        return s;
    }

    private Documents documents(Split s) throws Exception {
        s.findViewById(R.id.btn_frmspliter_Submit).performClick();
        // Split finishes once its submit has been handled, and only then is its next started
        // intent read.
        WebService.idleUntil(s::isFinishing);
        return Robolectric.buildActivity(Documents.class, shadowOf(s).getNextStartedActivity()).setup().get();
    }

    private static LinearLayout list(Documents d) {
        return (LinearLayout) d.findViewById(R.id.linear_documents_list);
    }

    private static String labels(Documents d) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list(d).getChildCount(); i++) {
            // Every child of the list is read as a Button, and its text is its label.
            b.append(i > 0 ? "|" : "").append(((Button) list(d).getChildAt(i)).getText());
        }
        return b.toString();
    }

    /** Taps document i and takes its photo. */
    private static void photo(Documents d, int i) throws Exception {
        list(d).getChildAt(i).performClick();
        // The camera intent started by the tap is handed to WebService.photo, which answers it
        // with a picture.
        WebService.photo(d, shadowOf(d).getNextStartedActivity());
    }

    private Map<String, String> submit(Documents d) throws Exception {
        // The index of the next request is taken first, so the map returned is the one this submit
        // sent, even after earlier requests.
        int n = server.requests().size();
        d.findViewById(R.id.btn_documents_Submit).performClick();
        WebService.idleUntil(d::isFinishing);
        return server.requests().get(n);
    }

    private Map<String, String> send(String which, Consumer<Split> fill) throws Exception {
        Split s = split(which);
        fill.accept(s);
        Documents d = documents(s);
        // A photo is taken for every listed document, required or optional.
        for (int i = 0; i < list(d).getChildCount(); i++) {
            photo(d, i);
        }
        return submit(d);
    }

    private static String states(View... views) {
        StringBuilder b = new StringBuilder();
        for (View v : views) {
            // GONE is checked before the enabled state; any other visibility is reported as open
            // or locked.
            b.append(b.length() > 0 ? " " : "")
                    .append(v.getVisibility() == View.GONE ? "hidden" : v.isEnabled() ? "open" : "locked");
        }
        return b.toString();
    }
}
