package com.mellenix.in.SpotMoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mellalix.payment.kit.PWECouponsActivity;
import com.mellalix.payment.kit.PWEProcessPaymentActivity;
import com.mellenix.in.BankSelectionActivity;
import com.mellenix.in.SpotMoney.BeneListMain.BeneficiaryListMain;
import com.mellenix.in.devtools.Host;
import com.mellenix.stub.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Credit Pay from the retailer's login: entry gate, KYC, home, sender, beneficiaries, history, card payment. */
@RunWith(RobolectricTestRunner.class)
public class CreditPayTest {
    Host host;
    JSONObject cp;

    @Before
    public void login() throws Exception {
        host = new Host();
        cp = host.server.section("creditpay");
        host.home();
    }

    boolean on(Class<?> screen) {
        boolean ok = host.waitFor(() -> screen.isInstance(host.top()) && !host.shows("Please wait..."), 8000);
        if (!ok) System.out.println("[test] expected " + screen.getSimpleName() + ", on " + host.screen());
        return ok;
    }

    boolean see(String text) {
        boolean ok = host.waitFor(() -> host.shows(text), 8000);
        if (!ok) System.out.println("[test] expected " + text + ", on " + host.screen());
        return ok;
    }

    /** Reports → Credit Pay: the gate asks its permissions (Allow) and stops; the user taps again; then its OTP. */
    void enter() {
        for (int i = 0; i < 2; i++) {
            assertTrue(on(com.mellenix.in.MainActivity.class));
            host.tap("Reports");
            host.tap("Credit Pay");
        }
        assertTrue(see("OTP has been sent to 9876543210"));
        host.type("inputOtp", host.otp("9876543210"));
        host.tap("Verify");
    }

    /** Already registered: the gate resets the Credit Pay password by OTP, logs in and opens home. */
    void home() {
        enter();
        assertTrue(on(MainActivity.class));
    }

    @Test
    public void entryRegistersThenKycOpensHome() throws Exception {
        cp.put("users", new JSONArray());
        enter();
        assertTrue(on(KYCActivity.class));
        host.type("kyc_pan", "ABCPK1234F");
        host.type("kyc_aadhaar", "234567890124");
        host.type("kyc_address", "Jaipur");
        host.tap("Submit KYC");
        assertTrue(see("Kindly Capture PAN And Aadhaar Card"));
        host.tap("Capture PAN Card");
        host.tap("Capture Aadhaar Card");
        host.tap("Submit KYC");
        assertTrue(on(MainActivity.class));
        JSONObject u = cp.getJSONArray("users").getJSONObject(0);
        assertEquals("1", u.getString("kyc"));
        assertEquals("9876543210842", u.getString("password"));
        assertEquals(u.getString("uid"), new SessionManagerSpotMoneyC(host.app).getUserDetails().get("eid"));
    }

    @Test
    public void homeShowsOfferHelpChargesContactProfile() {
        home();
        assertTrue(see("Instant settlement at 3.50% all week"));
        host.tap("How It Works");
        assertTrue(see("1. Add a beneficiary bank account."));
        host.tap("canc");
        host.tap("Charges");
        assertTrue(on(Charges.class));
        host.tap("Offer");
        assertTrue(see("Best Offer For Mumbaikar"));
        host.tap("canc");
        host.tap("Back");
        host.tap("Contact Us");
        assertTrue(on(ContactUs.class));
        host.tap("Back");
        host.tap("Profile");
        assertTrue(on(MyAccount.class));
        assertTrue(see("Credit Pay Id: CP1001"));
    }

    @Test
    public void serviceCheckDownBlockedAndDailyLimit() throws Exception {
        cp.getJSONObject("settings").put("maintenance", "0");
        cp.getJSONArray("users").getJSONObject(0).put("status", "0");
        cp.getJSONArray("transactions").put(new JSONObject(cp.getJSONArray("transactions").getJSONObject(0).toString())
                .put("id", "SP200009").put("amount", "99000").put("request_date", java.time.LocalDate.now() + " 00:00:01"));
        home();
        assertTrue(see("Application Down Time!"));
        assertTrue(see("Your Account Blocked!"));
        host.tap("Pay Loan EMI");
        assertTrue(see("Daily Limit Exceed"));
    }

    @Test
    public void senderAddedByOtpThenBeneficiaryUnderReview() throws Exception {
        home();
        host.tap("Add Beneficiary");
        assertTrue(see("Enter Sender OTP"));
        host.type("inputOtp", "000000");
        host.tap("Verify");
        assertTrue(see("Invalid OTP"));
        host.type("inputOtp", host.otp("9876543210"));
        host.tap("Verify");
        assertTrue(on(DMT_Add_Bene.class));
        host.tap("gn");
        assertTrue(see("Input Required"));
        host.tap("OK");
        host.tap("input_bank");
        assertTrue(on(BankSelectionActivity.class));
        host.pick("list_bank", 2);
        assertTrue(on(DMT_Add_Bene.class));
        host.type("input_acno", "00401777888");
        host.type("input_nam", "Suresh Mehta");
        host.tap("gn");
        host.tap("Confirm");
        assertTrue(see("Beneficiary Added Successfully"));
        JSONArray payees = cp.getJSONArray("payees");
        JSONObject p = payees.getJSONObject(payees.length() - 1);
        assertEquals("Suresh Mehta", p.getString("name"));
        assertEquals("ICIC0000456", p.getString("ifsc_code"));
        assertEquals("0", p.getString("status"));
        assertEquals(cp.getJSONArray("remitters").getJSONObject(0).getString("sender_id"), p.getString("sender_id"));
    }

    @Test
    public void beneficiaryListStatesAndSearch() {
        home();
        host.tap("Pay Loan EMI");
        assertTrue(on(BeneficiaryListMain.class));
        assertTrue(see("Rohan Das"));
        host.type("inputSearch", "sbin");
        assertTrue(see("Amit Verma"));
        assertFalse(host.shows("Neha Gupta"));
        host.tap("Amit Verma");
        assertTrue(see("Beneficiary Is Rejected"));
        host.tap("OK");
        assertTrue(on(MainActivity.class));
        host.tap("Pay Loan EMI");
        assertTrue(see("Rohan Das"));
        host.tap("Rohan Das");
        assertTrue(see("Under Review"));
    }

    @Test
    public void historyDetailsInvoiceAndCardUpload() throws Exception {
        home();
        host.tap("History");
        assertTrue(on(Transaction_History.class));
        assertTrue(see("Refunded"));
        assertTrue(see("Upload Card Hidden Image  1881"));
        host.pick("recycle", 2);
        assertTrue(on(Transaction_History_Details.class));
        assertTrue(see("UTR/REF No :UTR512300111"));
        host.back();
        host.tap("pdfimg");
        assertTrue(on(Invoice.class));
        assertTrue(see("Invoice No : SP200001"));
        host.back();
        host.tap("btncard");
        assertTrue(on(KYCActivityCard.class));
        assertTrue(see("Card Ending With 1881"));
        host.tap("Capture Card Image");
        host.tap("Upload");
        assertTrue(on(Transaction_History.class));
        assertEquals("2", cp.getJSONArray("transactions").getJSONObject(1).getString("card_status"));
        host.tap("Refresh");
        assertTrue(see("Card Verification Pending, Kindly Wait"));
    }

    /** Home → purpose tile → the approved beneficiary's pay screen. */
    void payScreen() {
        home();
        host.tap("Pay Loan EMI");
        assertTrue(see("Neha Gupta"));
        host.tap("Neha Gupta");
        assertTrue(on(Dmt_Send_Money_AGPAY.class));
    }

    /** Amount, instant settlement, then a credit card in the kit; the gateway's page answers. */
    void payByCard(String amount) {
        host.type("amount", amount);
        host.tap("settle");
        assertTrue(on(Charges_Final.class));
        host.tap("card1");
        assertTrue(see("Charges ₹ 175.0 (3.50%)"));
        host.tap("Pay By Card");
        assertTrue(on(PWECouponsActivity.class));
        assertTrue(host.waitFor(() -> {
            host.advance(10);
            return host.shows("Net Banking");
        }, 10000));
        host.pick("list_payment_options", 0);
        host.type("edit_card_number", "4111111111111111");
        host.type("edit_name_on_card", "Ravi Kumar");
        host.pick("spin_deb_exp_month", 12);
        host.pick("spin_deb_exp_yr", 2);
        host.type("edit_cvv_number", "123");
        host.tap("button_proceed_for_payment");
        assertTrue(host.waitFor(() -> host.top() instanceof PWEProcessPaymentActivity, 10000));
        host.page();
    }

    JSONObject lastPayment() throws Exception {
        JSONArray t = cp.getJSONArray("transactions");
        return t.getJSONObject(t.length() - 1);
    }

    @Test
    public void unpaidCardPaymentShownAndRecordedFailed() throws Exception {
        payScreen();
        host.type("amount", "100000");
        host.tap("Pay By Card");
        assertTrue(see("Amount Exceeds Your Daily Limit ₹ 99000.0"));
        payByCard("5000");
        assertTrue(see("Transaction Failed"));
        assertTrue(see("payment_failed"));
        assertEquals("failed", lastPayment().getString("status"));
        assertEquals("Pay Loan EMI", lastPayment().getString("purpose"));
    }

    @Test
    public void paidCardPaymentApprovedAndInHistory() throws Exception {
        StubServer.paid = true;
        payScreen();
        payByCard("5000");
        assertTrue(see("Transaction Successful"));
        host.tap("OK");
        assertTrue(on(MainActivity.class));
        host.tap("History");
        assertTrue(on(Transaction_History.class));
        assertTrue(see("Pay Loan EMI"));
        assertTrue(see("₹ 5000.0"));
        assertTrue(see("Instant Settlement"));
        assertTrue(see("Daily Used Limit\n₹ 5000.0"));
        assertEquals("1", lastPayment().getString("status"));
    }
}
