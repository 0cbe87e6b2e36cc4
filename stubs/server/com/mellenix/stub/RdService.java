/*
 * Stand-in for a fingerprint RD service app on the device (the Morpho one, com.scl.rdservice): answers
 * the capture intent in.gov.uidai.rdservice.fp.CAPTURE with PID XML built from its PID_OPTIONS.
 */
package com.mellenix.stub;

import android.content.Intent;

import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RdService {

    public static final String PACKAGE = "com.scl.rdservice";

    public static final Function<Intent, Intent> CAPTURE = request -> {
        if (!"in.gov.uidai.rdservice.fp.CAPTURE".equals(request.getAction()) || !PACKAGE.equals(request.getPackage())) {
            return null;
        }
        String options = request.getStringExtra("PID_OPTIONS");
        Map<String, String> o = new HashMap<>();
        Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(options == null ? "" : options);
        while (m.find()) o.putIfAbsent(m.group(1), m.group(2));
        String resp = options == null ? "errCode=\"710\" errInfo=\"Missing PID options\""
                : "errCode=\"0\" errInfo=\"Success\" fCount=\"" + o.get("fCount") + "\" fType=\"" + o.get("fType")
                + "\" nmPoints=\"34\" qScore=\"78\"";
        String data = Base64.getEncoder().encodeToString(("pid " + System.nanoTime()).getBytes());
        return new Intent().putExtra("PID_DATA", "<?xml version=\"1.0\"?><PidData><Resp " + resp + "/>"
                + "<DeviceInfo dpId=\"STUB.DP\" rdsId=\"STUB.RD.001\" rdsVer=\"1.0\" mi=\"STUB1300\" mc=\"\" dc=\"stub-device\"/>"
                + "<Skey ci=\"20291231\">" + data + "</Skey><Hmac>" + data + "</Hmac>"
                + "<Data type=\"" + ("1".equals(o.get("format")) ? "P" : "X") + "\">" + data + "</Data></PidData>");
    };
}
