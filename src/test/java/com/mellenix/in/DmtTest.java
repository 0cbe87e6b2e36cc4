package com.mellenix.in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mellenix.in.BeneListMain.BeneficiaryListMain;
import com.mellenix.in.devtools.Host;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Money transfer: sender check and registration, beneficiaries, transfer in parts and its rules. */
@RunWith(RobolectricTestRunner.class)
public class DmtTest {
    final Host host = new Host();

    /** Taps a home tile, logging in from the start (Login, PIN) when not at home. */
    static void tile(Host host, String tile) throws Exception {
        if (!(host.top() instanceof MainActivity)) {
            host.home();
        }
        host.waitFor(() -> !host.shows("Please wait..."), 5000);
        host.tap(tile);
    }

    static void waitTop(Host host, Class<? extends Activity> cls) {
        assertTrue(host.screen(), host.waitFor(() -> cls.isInstance(host.top()) && !host.busy(), 10000));
    }

    String text(String id) {
        return ((TextView) host.find(host.id(id))).getText().toString();
    }

    boolean shown(String id) {
        View v = host.find(host.id(id));
        return v != null && v.getVisibility() == View.VISIBLE;
    }

    /** Home → DMT tile → the sender's beneficiary list. */
    void beneficiaries(String mobile) throws Exception {
        tile(host, "Money Transfer");
        host.type("input_mob", mobile);
        host.tap("Continue");
        waitTop(host, BeneficiaryListMain.class);
    }

    JSONObject user() throws Exception {
        return host.server.section("retailer").getJSONArray("users").getJSONObject(0);
    }

    @Test
    public void unknownSenderRegistersWithOtp() throws Exception {
        tile(host, "Money Transfer");
        host.type("input_mob", "9000000001");
        host.tap("Continue");
        waitTop(host, Dmt_Number_Add.class);
        assertEquals("9000000001", text("input_mob"));
        host.type("input_fname", "Kiran");
        host.type("input_lname", "Rao");
        host.type("input_pcode", "302001");
        host.tap("Add Sender");
        assertTrue(host.waitFor(() -> host.find(host.id("inputOtp")) != null, 5000));
        host.type("inputOtp", "000000");
        host.tap("btn_verify_otp");
        assertTrue(host.waitFor(() -> host.shows("Invalid OTP") && host.find(host.id("inputOtp")) != null, 5000));
        host.type("inputOtp", host.otp("9000000001"));
        host.tap("btn_verify_otp");
        assertTrue(host.waitFor(() -> host.shows("Sender Added Successfully"), 5000));
        host.tap("btnok");
        waitTop(host, Dmt_Number_Check.class);
        host.tap("Continue");
        waitTop(host, BeneficiaryListMain.class);
        assertEquals("25000", Dmt_Number_Check.funclimit());
        assertTrue(shown("nodata"));
    }

    @Test
    public void addSearchAndDeleteBeneficiary() throws Exception {
        beneficiaries("9123456780");
        assertTrue(host.shows("Neha Gupta"));
        host.tap("＋ Add");
        waitTop(host, DMT_Add_Bene.class);
        host.tap("input_bank");
        waitTop(host, BankSelectionActivity.class);
        host.pick("list_bank", 0);
        waitTop(host, DMT_Add_Bene.class);
        assertEquals("SBIN0001234", text("input_ifsc"));
        host.type("input_acno", "30112233445");
        host.tap("gn");
        host.tap("btnpay");
        assertTrue(host.waitFor(() -> shown("ab"), 5000));
        assertEquals("Amit Verma", text("input_nam"));
        assertEquals(24997, user().getDouble("balance"), 0.001);
        host.tap("ab");
        assertTrue(host.waitFor(() -> host.shows("Benificiary Added Successfully"), 5000));
        host.tap("btnok");
        waitTop(host, BeneficiaryListMain.class);
        assertTrue(host.shows("Amit Verma") && host.shows("Neha Gupta"));
        host.type("inputSearch", "amit");
        assertEquals(1, ((ListView) host.find(host.id("recycle"))).getAdapter().getCount());
        host.tap("delete");
        waitTop(host, Dmt_BeniDelete_Otp.class);
        host.type("inputOtp", host.otp("9123456780"));
        host.tap("btn_verify_otp");
        waitTop(host, BeneficiaryListMain.class);
        host.tap("⟳");
        assertTrue(host.waitFor(() -> !host.busy(), 5000));
        assertFalse(host.shows("Amit Verma"));
        assertTrue(host.shows("Neha Gupta"));
    }

    @Test
    public void sendMoneyInPartsShowsEachPart() throws Exception {
        beneficiaries("9123456780");
        host.tap("Neha Gupta");
        waitTop(host, Dmt_Send_Money.class);
        assertTrue(host.shows("₹25,000") && host.shows("Available Limit:- ₹ 25000"));
        host.tap("input_bank");
        host.tap("IMPS");
        host.type("input_amt", "12000");
        host.tap("Send");
        assertEquals("₹12,000", text("txtconfirmamt"));
        host.tap("buttonOk");
        waitTop(host, Dmt_SendMoney_Status.class);
        assertEquals("Amount:- ₹ 5000", text("amt"));
        assertEquals("Amount:- ₹ 5000", text("amt2"));
        assertEquals("Amount:- ₹ 2000", text("amt3"));
        assertEquals("Charges:- ₹ 20", text("charge3"));
        assertTrue(shown("cdv13") && !shown("cdv4"));
        assertEquals(25000 - 12000 - 120, user().getDouble("balance"), 0.001);
        host.tap("Close");
        waitTop(host, MainActivity.class);
        beneficiaries("9123456780");
        assertEquals("13000", Dmt_Number_Check.funclimit());
    }

    @Test
    public void sendMoneyRules() throws Exception {
        user().put("balance", 1500.0);
        beneficiaries("9123456780");
        host.tap("Neha Gupta");
        waitTop(host, Dmt_Send_Money.class);
        host.type("input_amt", "200");
        host.tap("Send");
        assertTrue(host.shows("Kindly Select Payment Mode"));
        host.tap("input_bank");
        host.tap("NEFT");
        host.type("input_amt", "50");
        host.tap("Send");
        assertTrue(host.shows("Amount Should be Greater than 100"));
        host.type("input_amt", "30000");
        host.tap("Send");
        assertTrue(host.shows("amount should be less than available limit"));
        host.type("input_amt", "2000");
        host.tap("Send");
        assertTrue(host.shows("Low Balance"));
        host.type("input_amt", "1200");
        host.tap("Send");
        host.tap("buttonOk");
        waitTop(host, Dmt_SendMoney_Status.class);
        assertEquals("Amount:- ₹ 1200", text("amt"));
        assertFalse(shown("cdv2"));
        assertEquals(1500 - 1200 - 12, user().getDouble("balance"), 0.001);
    }
}
