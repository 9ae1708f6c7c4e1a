/*
 * Turns an IPv4 address or CIDR block that the validator accepts into its standard text, built
 * once in parse and given back by toString. The address is packed into a number and written out
 * again, octet by octet, so leading zeros fall away. Any prefix clears the host bits.
 */
package com.a9.cloudsearch.access.util;

import com.a9.cloudsearch.exception.CSInvalidArgumentException;
import com.a9.cloudsearch.utils.CSIPAddressValidator;

/**
 * Standard form of an IPv4 address or CIDR block: no leading zeros, and the host bits of a
 * CIDR block cleared. For example, "010.0.0.7/08" becomes "10.0.0.0/8".
 */
public final class IpFormatter {

    private final String standardForm;

    private IpFormatter(String standardForm) {
        this.standardForm = standardForm;
    }

    public static IpFormatter parse(String ip) throws CSInvalidArgumentException {
        if (!CSIPAddressValidator.isValidIp(ip) && !CSIPAddressValidator.isValidCidr(ip)) {
            throw new CSInvalidArgumentException(ip + " is not a valid IP or CIDR");
        }
        String[] parts = ip.split("/");
        // A long keeps the packed address positive; an int would turn negative once the first
        // octet reaches 128, and the shift by 24 below would then carry the sign.
        long address = 0;
        for (String octet : parts[0].split("\\.")) {
            // Integer.parseInt reads "010" as decimal ten, which is how leading zeros are dropped.
            address = (address << 8) | Integer.parseInt(octet);
        }
        String suffix = "";
        if (parts.length == 2) {
            int prefix = Integer.parseInt(parts[1]);
            address &= (0xFFFFFFFFL << (32 - prefix)) & 0xFFFFFFFFL;
            suffix = "/" + prefix;
        }
        // The address holds 32 bits, so the first octet needs no mask after the shift by 24.
        return new IpFormatter((address >> 24) + "." + ((address >> 16) & 255) + "."
                + ((address >> 8) & 255) + "." + (address & 255) + suffix);
    }

    @Override
    public String toString() {
        return standardForm;
    }
}
