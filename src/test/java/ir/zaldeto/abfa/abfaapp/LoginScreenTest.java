/*
 * Builds Login, submits with nothing typed, and expects the empty-fields toast at once with the
 * screen still open. No server is started and nothing is awaited, so the refusal must be local.
 */
package ir.zaldeto.abfa.abfaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

    @Test
    public void launcherOpensAndAnEmptyUserNameIsRefused() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((Button) login.findViewById(R.id.btn_login_submit)).performClick();
        assertEquals("نام کاربری یا گذرواژه وارد نشده است", ShadowToast.getTextOfLatestToast());
        assertTrue(!login.isFinishing());
    }
}
