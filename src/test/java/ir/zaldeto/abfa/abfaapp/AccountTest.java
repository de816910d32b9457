/*
 * Robolectric tests that walk the account screens as a user would: Login, MainMenu, LastDebt,
 * LastBill, Payment, Status and RegisterUser. Each test runs against a local AbfaServer started
 * before it and stopped after it. The helpers click a button, wait with WebService.idleUntil for
 * the asynchronous web answer, then build the next screen from the intent the previous one
 * started. The expected texts and numbers are the server's data for the customer files 1001, 1002
 * and 1003.
 */
package ir.zaldeto.abfa.abfaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import ir.zaldeto.abfa.abfaapp.stubs.AbfaServer;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * A fresh server for each test; register() reads from it the password it holds for file 1001.
     */
    AbfaServer server;

    @Before
    public void start() throws Exception {
        server = WebService.startServer();
        // Granted on the shadow application before any activity is built, so the screens' checks
        // for these two permissions pass without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_NOTIFICATION_POLICY);
    }

    @After
    public void stop() {
        // Runs even when a test fails, so no server outlives its test.
        server.stop();
    }

    /**
     * Reads a view's current text as a String; throws ClassCastException if the id is not a
     * TextView.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Clicks the button and returns the intent it starts (waiting for the web service when needed). */
    static Intent next(Activity from, int button, Class<?> cls) throws Exception {
        // Button 0 means no click, for screens that start the next one by themselves: Login after
        // its own submit, or LastDebt when its connection fails.
        if (button != 0) from.findViewById(button).performClick();
        // The next start may wait for a web answer, so the looper is idled until one is queued.
        // Peek leaves the intent queued for the get below, which removes it so a later next() sees
        // only newer starts.
        WebService.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        // A wrong destination fails here, before the activity is built.
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return next;
    }

    static <T extends Activity> T open(Activity from, int button, Class<T> cls) throws Exception {
        // setup() drives the new activity through create, start, resume and visible, so its views
        // and any work begun in those callbacks exist when the test reads them.
        return Robolectric.buildActivity(cls, next(from, button, cls)).setup().get();
    }

    /**
     * Does not wait; callers wait either for the refusal toast or for the MainMenu start.
     */
    static Login typeLogin(String user, String pass) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((TextView) login.findViewById(R.id.txt_login_username)).setText(user);
        ((TextView) login.findViewById(R.id.txt_login_password)).setText(pass);
        login.findViewById(R.id.btn_login_submit).performClick();
        return login;
    }

    static MainMenu login(String user, String pass) throws Exception {
        // Button 0 because typeLogin already clicked submit; open waits until Login starts
        // MainMenu.
        return open(typeLogin(user, pass), 0, MainMenu.class);
    }

    /** Log in, the menu shows the customer, the next start logs in by itself (on wifi alone). */
    @Test
    public void logIn() throws Exception {
        // File 1001 with password 1234 is a valid account on the server.
        MainMenu menu = login("1001", "1234");
        assertEquals("علی رضایی\nشماره پرونده: 1001", text(menu, R.id.txt_mainmenu_information));
        // Clears the static first name the first login left behind, so the second menu's text must
        // come from a new login.
        Utility.login_firstName = "";
        ConnectivityManager cm = menu.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        // With mobile off and wifi connected, this matches the wifi-only condition the test's doc
        // sets for logging in automatically.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // A bare Login with nothing typed must start MainMenu on its own, using the credentials
        // saved by the first login.
        menu = open(Robolectric.buildActivity(Login.class).setup().get(), 0, MainMenu.class);
        assertEquals("علی رضایی\nشماره پرونده: 1001", text(menu, R.id.txt_mainmenu_information));
    }

    /** A wrong password is refused with its toast. */
    @Test
    public void wrongPassword() throws Exception {
        Login login = typeLogin("1001", "9999");
        // The refusal comes from the web answer, not from a local check, so the test waits for the
        // toast.
        WebService.idleUntil(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("شماره پرونده یا کلمه عبور صحیح نمیباشد", ShadowToast.getTextOfLatestToast());
        // Login stays open and has started nothing.
        assertTrue(!login.isFinishing() && shadowOf(login).getNextStartedActivity() == null);
    }

    /** Sign out clears the saved credentials and goes back to Login. */
    @Test
    public void signOut() throws Exception {
        MainMenu menu = login("1001", "1234");
        next(menu, R.id.btn_signout, Login.class);
        SharedPreferences sp = menu.getSharedPreferences(Utility.Sharedp_Name, 0);
        // The saved password is set to the empty string, not removed; a removed key would give the
        // null default instead.
        assertEquals("", sp.getString(Utility.Sharedp_Var_login_password, null));
        assertTrue(menu.isFinishing());
    }

    /** The debt, its ids and pay; a file with no debt sees the no-debt text. */
    @Test
    public void lastDebt() throws Exception {
        LastDebt debt = open(login("1001", "1234"), R.id.btn_mainmenu_lastdebt, LastDebt.class);
        WebService.idleUntil(() -> debt.findViewById(R.id.tbl_lastdebt_information).getVisibility() == View.VISIBLE);
        // Debt amount 307000, bill id 10010103 and payment id 3070103, joined with spaces so one
        // assertion covers all three.
        assertEquals("307000 10010103 3070103", text(debt, R.id.txt_lastdebt_debtamount) + " "
                + text(debt, R.id.txt_lastdebt_billId) + " " + text(debt, R.id.txt_lastdebt_paymentId));
        // The Payment intent's url query carries the same bill and payment ids.
        assertTrue(next(debt, R.id.btn_lastdebt_pay, Payment.class).getStringExtra("url").contains("billid=10010103&payid=3070103"));
        // File 1002 has no debt, so the no-debt text appears and the information table stays
        // INVISIBLE.
        LastDebt none = open(login("1002", "2345"), R.id.btn_mainmenu_lastdebt, LastDebt.class);
        WebService.idleUntil(() -> none.findViewById(R.id.txt_lastdebt_nodebt).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, none.findViewById(R.id.tbl_lastdebt_information).getVisibility());
    }

    /** The last bill's fields, complain with its pradif; no bill shows the no-bill text. */
    @Test
    public void lastBill() throws Exception {
        LastBill bill = open(login("1001", "1234"), R.id.btn_mainmenu_lastbill, LastBill.class);
        WebService.idleUntil(() -> bill.findViewById(R.id.tbl_bill_information).getVisibility() == View.VISIBLE);
        assertEquals("10010103 3070103 14000 113033 194319 307000", text(bill, R.id.txt_bill_ghabzshen) + " "
                + text(bill, R.id.txt_bill_pardshen) + " " + text(bill, R.id.txt_bill_masraf) + " "
                + text(bill, R.id.txt_bill_jamdov) + " " + text(bill, R.id.txt_bill_bed) + " " + text(bill, R.id.txt_bill_sjam));
        assertEquals("103", next(bill, R.id.btn_bill_complain, Complain.class).getStringExtra("pradif"));
        // File 1003 has no bill; the wait for the no-bill text is itself the check.
        LastBill none = open(login("1003", "3456"), R.id.btn_mainmenu_lastbill, LastBill.class);
        WebService.idleUntil(() -> none.findViewById(R.id.txt_bill_nobill).getVisibility() == View.VISIBLE);
    }

    /** Pay from the last bill opens the payment page; back returns to the last bill. */
    @Test
    public void payment() throws Exception {
        LastBill bill = open(login("1001", "1234"), R.id.btn_mainmenu_lastbill, LastBill.class);
        WebService.idleUntil(() -> bill.findViewById(R.id.tbl_bill_information).getVisibility() == View.VISIBLE);
        Payment pay = open(bill, R.id.btn_bill_pay, Payment.class);
        // The payment page is Utility.PaymentUrl with the bill id and payment id as query
        // parameters.
        assertEquals(Utility.PaymentUrl + "?billid=10010103&payid=3070103",
                shadowOf((WebView) pay.findViewById(R.id.webv_payment)).getLastLoadedUrl());
        next(pay, R.id.btn_payment_back, LastBill.class);
        // Both LastBill and Payment have finished by now, so back starts a new LastBill rather
        // than returning to the old one.
        assertTrue(bill.isFinishing() && pay.isFinishing());
        // A Payment built directly, with a url extra and mynameis set to lastbill, loads that url
        // exactly as given.
        Payment secure = Robolectric.buildActivity(Payment.class, new Intent().putExtra("url", "https://127.0.0.1/pay")
                .putExtra("mynameis", "lastbill")).setup().get();
        assertEquals("https://127.0.0.1/pay", shadowOf((WebView) secure.findViewById(R.id.webv_payment)).getLastLoadedUrl());
    }

    /** The history rows; a bill row opens the bill, a payment row the payment. */
    @Test
    public void history() throws Exception {
        Status status = open(login("1001", "1234"), R.id.btn_mainmenu_history, Status.class);
        ListView list = (ListView) status.findViewById(R.id.status_lstview);
        // Waits until the adapter holds all four history rows from the server.
        WebService.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        // row() joins type, date, debt, credit and balance; row 1 is a payment and row 3 a bill.
        assertEquals("پرداخت 1402/02/15 0 142000 681", row(list, 1));
        assertEquals("قبض 1402/06/05 113033 0 307352", row(list, 3));
        // Row 2 is a bill row; the click starts PrepareBill, and open with 0 picks up that intent
        // without another click.
        list.getAdapter().getView(2, null, list).performClick();
        PrepareBill bill = open(status, 0, PrepareBill.class);
        assertEquals("10010102 194000", text(bill, R.id.txt_bill_ghabzshen) + " " + text(bill, R.id.txt_bill_sjam));
        assertEquals("102", next(bill, R.id.btn_bill_complain, Complain.class).getStringExtra("pradif"));
        // Row 1 is a payment row, so its click starts ShowTransaction instead.
        list.getAdapter().getView(1, null, list).performClick();
        ShowTransaction paid = open(status, 0, ShowTransaction.class);
        assertEquals("10010101 بانک ملت 884512", text(paid, R.id.txt_transaction_ghabzId) + " "
                + text(paid, R.id.txt_transaction_bank) + " " + text(paid, R.id.txt_transaction_trackingCode));
        // This server answers with one Sorvaz row that has kcd and cd1 but no kind, so org.json
        // throws "No value for kind". Status toasts that message and still shows one row with
        // empty fields.
        HttpServer odd = WebService.answering("{\"success\":\"true\",\"Sorvaz\":[{\"kcd\":\"20\",\"cd1\":\"101\"}]}");
        ListView partial = (ListView) Robolectric.buildActivity(Status.class).setup().get().findViewById(R.id.status_lstview);
        WebService.idleUntil(() -> partial.getAdapter() != null);
        assertEquals("No value for kind", ShadowToast.getTextOfLatestToast());
        assertEquals("", row(partial, 0));
        // stop(0) closes the server at once, without waiting for open exchanges.
        odd.stop(0);
    }

    /**
     * Builds a fresh view for row i from the adapter and reads its five fields.
     */
    static String row(ListView list, int i) {
        View row = list.getAdapter().getView(i, null, list);
        String s = "";
        for (int id : new int[] {R.id.txt_status_type, R.id.txt_status_date, R.id.txt_status_amountofdebt,
                R.id.txt_status_amountofcredit, R.id.txt_status_balance}) {
            // The separator is added only once s is non-empty. Five empty fields therefore yield
            // "", as the partial-row check expects, while "a" followed by an empty field yields "a
            // ".
            s += (s.isEmpty() ? "" : " ") + ((TextView) row.findViewById(id)).getText();
        }
        return s;
    }

    /** A screen whose web service cannot be reached toasts and goes back to the menu. */
    @Test
    public void failedConnection() throws Exception {
        MainMenu menu = login("1001", "1234");
        // Port 0 binds a free port, and the try closes the socket at once, so the URL points at a
        // port nobody listens on and every request is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            Utility.Webserviceurl = "http://127.0.0.1:" + closed.getLocalPort() + "/abfaapp.aspx";
        }
        LastDebt debt = open(menu, R.id.btn_mainmenu_lastdebt, LastDebt.class);
        // After its failed request LastDebt starts MainMenu by itself, hence button 0.
        next(debt, 0, MainMenu.class);
        assertEquals("مشکل در اتصال", ShadowToast.getTextOfLatestToast());
        assertTrue(debt.isFinishing());
    }

    static void type(Activity a, String first, String last, String code, String mobile) {
        // Values go by index: first name, last name, then the fields with ids ending codemeli and
        // phonenum.
        int[] ids = {R.id.txt_reg_firstname, R.id.txt_reg_lastname, R.id.txt_reg_codemeli, R.id.txt_reg_phonenum};
        String[] values = {first, last, code, mobile};
        for (int i = 0; i < 4; i++) ((TextView) a.findViewById(ids[i])).setText(values[i]);
    }

    static String submit(Activity a) {
        // No wait follows the click, so this fits only refusals shown synchronously, as in
        // checks().
        a.findViewById(R.id.btn_reg_Submit).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Takes the card photo. */
    static void photo(Activity a) throws Exception {
        a.findViewById(R.id.btn_reg_Gallery).performClick();
        // The gallery button starts an activity for result, and WebService.photo answers that
        // request with a picture.
        WebService.photo(a, shadowOf(a).getNextStartedActivityForResult().intent);
    }

    /** Plays the zxing scanner answering with a bill's barcode. */
    static void scan(Activity a, String barcode) {
        a.findViewById(R.id.btn_reg_barcode).performClick();
        Intent scan = shadowOf(a).getNextStartedActivityForResult().intent;
        // The barcode button must start zxing's CaptureActivity for result; the reply carries the
        // code under SCAN_RESULT, the key that scanner uses.
        assertEquals("com.journeyapps.barcodescanner.CaptureActivity", scan.getComponent().getClassName());
        shadowOf(a).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", barcode));
    }

    /** Register from Login; the answer's user name and password come in a notification. */
    @Test
    public void register() throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.txt_login_createAccount).performClick();
        // The create-account text starts RegisterUser; its intent builds the screen.
        RegisterUser reg = Robolectric.buildActivity(RegisterUser.class, shadowOf(login).getNextStartedActivity()).setup().get();
        photo(reg);
        // The server refuses this barcode, and the submit below waits for the resulting error
        // toast.
        scan(reg, "999999999999999");
        type(reg, "علی", "رضایی", "0012345678", "09170000001");
        reg.findViewById(R.id.btn_reg_Submit).performClick();
        WebService.idleUntil(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("در سیستم خطایی رخ داده است", ShadowToast.getTextOfLatestToast());
        // The barcode is bill id 10010103 followed by payment id 3070103, the last bill of file
        // 1001.
        scan(reg, "100101033070103");
        reg.findViewById(R.id.btn_reg_Submit).performClick();
        NotificationManager nm = (NotificationManager) reg.getSystemService(Context.NOTIFICATION_SERVICE);
        // Success is awaited through the notification count; the success toast is already shown by
        // then.
        WebService.idleUntil(() -> shadowOf(nm).size() == 1);
        assertEquals("ثبت نام با موفقیت صورت گرفت", ShadowToast.getTextOfLatestToast());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        // The notification text holds user name 1001 and the password the server holds for that
        // file.
        assertEquals("نام کاربری: 1001\nگذرواژه: " + server.password("1001"),
                n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    /** Each missing or wrong item is refused with its own toast, in the app's order. */
    @Test
    public void checks() throws Exception {
        RegisterUser reg = Robolectric.buildActivity(RegisterUser.class).setup().get();
        // The empty last name triggers the first check, for all fields filled.
        type(reg, "علی", "", "0012345678", "09170000001");
        assertEquals("لطفا تمامی موارد را تکمیل فرمایید", submit(reg));
        // All fields are now filled, so the short code and mobile are not yet reported; the photo
        // is checked first.
        type(reg, "علی", "رضایی", "00123", "0917");
        assertEquals("لطفا از کارت ملی خود عکس بگیرید", submit(reg));
        photo(reg);
        assertEquals("لطفا بارکد خود را اسکن فرمایید", submit(reg));
        scan(reg, "100101033070103");
        // With photo and barcode present, the 5-digit code 00123 is now refused.
        assertEquals("کد ملی خود را مجددا بررسی نمایید", submit(reg));
        // A 10-digit code passes, leaving the 4-digit mobile as the last refusal.
        type(reg, "علی", "رضایی", "0012345678", "0917");
        assertEquals("شماره موبایل خود را مجددا بررسی نمایید", submit(reg));
    }
}
