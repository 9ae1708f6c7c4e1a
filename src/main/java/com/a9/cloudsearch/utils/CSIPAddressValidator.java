package com.a9.cloudsearch.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Checks IPv4 addresses ("192.0.2.7") and CIDR blocks ("192.0.2.0/24"). Leading zeros and
 * host bits set in a CIDR block are accepted; IpFormatter standardizes them.
 */
public final class CSIPAddressValidator {

    private static final Pattern IP = Pattern.compile("(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})");
    private static final Pattern CIDR = Pattern.compile("(.*)/(\\d{1,2})");

    private CSIPAddressValidator() {
    }

    public static boolean isValidIp(String ip) {
        Matcher m = IP.matcher(ip);
        if (!m.matches()) {
            return false;
        }
        for (int i = 1; i <= 4; i++) {
            if (Integer.parseInt(m.group(i)) > 255) {
                return false;
            }
        }
        return true;
    }

    public static boolean isValidCidr(String cidr) {
        Matcher m = CIDR.matcher(cidr);
        return m.matches() && isValidIp(m.group(1)) && Integer.parseInt(m.group(2)) <= 32;
    }
}
