package com.mellenix.in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mellenix.in.devtools.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Login, OTP login, forgot password, register, app PIN: through the screens against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    static final String MOBILE = "9876543210";
    Host host;

    @Before
    public void start() {
        host = new Host();
        host.launch();
    }

    boolean on(Class<?> screen) {
        boolean ok = host.waitFor(() -> screen.isInstance(host.top()), 5000);
        if (!ok) System.out.println("[test] expected " + screen.getSimpleName() + ", on " + host.screen());
        return ok;
    }

    void login(String mobile, String password) {
        host.type("mob", mobile);
        host.type("pass", password);
        host.tap("Login");
    }

    void typeOtp(String mobile) {
        assertTrue(host.waitFor(() -> host.otp(mobile) != null && host.find(host.id("rsend")) != null, 5000));
        host.type("inputOtp", host.otp(mobile));
        host.tap("Verify");
    }

    @Test
    public void loginOpensPinScreen() {
        login(MOBILE, "retail@123");
        assertTrue(on(MainActivityPin.class));
        assertEquals("1001", new SessionManager(host.app).getUserDetails().get("eid"));
    }

    /** First start, before Play services has issued the push token: login still goes through. */
    @Test
    public void loginBeforePushTokenIssued() {
        host.app.getSharedPreferences("com.google.android.gms.appid", 0).edit().clear().commit();
        host.launch();
        login(MOBILE, "retail@123");
        assertTrue(on(MainActivityPin.class));
    }

    @Test
    public void otpLogin() {
        login("9876500002", "otp@123");
        typeOtp("9876500002");
        assertTrue(on(MainActivityPin.class));
        assertEquals("1002", new SessionManager(host.app).getUserDetails().get("eid"));
    }

    @Test
    public void wrongPasswordRefused() {
        login(MOBILE, "wrong");
        assertTrue(host.waitFor(() -> host.shows("Invalid Credentials"), 5000));
        assertTrue(host.top() instanceof Login);
    }

    @Test
    public void forgotPasswordThenLogin() {
        host.tap("Forgot Password?");
        host.type("inputOtp", MOBILE);
        host.tap("Submit");
        typeOtp(MOBILE);
        assertTrue(on(Forgot_Pass.class));
        host.type("pass1", "fresh@123");
        host.type("pass2", "fresh@123");
        host.tap("Change Password");
        assertTrue(on(Login.class));
        login(MOBILE, "fresh@123");
        assertTrue(on(MainActivityPin.class));
    }

    @Test
    public void registerThenLogin() {
        host.tap("New Retailer? Register");
        assertTrue(on(Register.class));
        host.type("rname", "Asha Shop");
        host.type("rmob", "9811122233");
        host.type("remail", "asha@example.com");
        host.type("rpass", "asha@123");
        host.tap("Register");
        assertTrue(on(Login.class));
        login("9811122233", "asha@123");
        assertTrue(on(MainActivityPin.class));
    }

    @Test
    public void setPinThenUnlockAndWrongPinRefused() {
        login(MOBILE, "retail@123");
        assertTrue(on(MainActivityPin.class));
        host.tap("Set / Forgot PIN");
        assertTrue(on(PinActivity.class));
        host.type("pass1", "4321");
        host.type("pass2", "4321");
        host.tap("Generate PIN");
        typeOtp(MOBILE);
        assertTrue(host.waitFor(() -> host.shows("pin generation successful"), 5000));
        assertTrue(on(MainActivityPin.class));
        host.type("pin", "1111");
        host.tap("Unlock");
        assertTrue(host.waitFor(() -> host.shows("Invalid PIN"), 5000));
        assertTrue(host.top() instanceof MainActivityPin);
        host.type("pin", "4321");
        host.tap("Unlock");
        assertTrue(on(MainActivity.class));
    }
}
