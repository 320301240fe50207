/*
 * Checks a metered key pair and passes it to a new MeteringService, and reads the processed
 * quantity and credits from MeteringService.getInstance(); setMeteredKey reports every failure by
 * throwing an exception.
 */
package com.aspose.threed;

/**
 * Set the public key and private key of metered license
 */
public class Metered {
    public void setMeteredKey(String publicKey, String privateKey) throws java.lang.Exception {
        if ((publicKey == null) || (privateKey == null)) {
            throw new java.lang.Exception("Public key and private key should not be empty.");
        }
        if ((publicKey.length() == 0) || (privateKey.length() == 0)) {
            throw new java.lang.Exception("Public key and private key should not be empty.");
        }
        // A false result from the service becomes an "Authentication failed." exception, so a
        // normal return means the service accepted the keys.
        boolean result = new MeteringService().setMeteredKey(publicKey, privateKey);
        if (!result) {
            throw new java.lang.Exception("Authentication failed.");
        }
    }

    /**
     * Get the total consumption quantity
     */
    public static double getConsumptionQuantity() throws java.lang.Exception {
        return MeteringService.getInstance().getProcessedQuantity();
    }

    /**
     * Get the total consumption credit
     */
    public static double getConsumptionCredit() throws java.lang.Exception {
        return MeteringService.getInstance().getCredits();
    }
}
