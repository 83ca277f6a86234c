package com.evvodor.game.sdk;

import com.evvodor.game.sdk.util.Logger;

public class SDKSettings {

    /**
     * Whether the SDK is on the debug mode.
     */
    boolean isDebug;

    /**
     * Bit flags of the supported third-party logins.
     */
    int thirdSupportSpec;

    /**
     * Support the guest login.
     */
    public boolean enableGuest = true;

    /**
     * The default payment page is V4.
     */
    PaymentVersion paymentVersion = PaymentVersion.V4;


    /**
     * Whether to show debug toasts.
     */
    boolean debugToast;

    public SDKSettings() {
        isDebug = false;
        thirdSupportSpec = 0;
        debugToast = false;
    }

    public static void enableDebugLogging(boolean enable) {
        Logger.logLevel = enable ? Logger.DEBUG_LEVEL : Logger.RELEASE_LEVEL;
    }

    public PaymentVersion getPaymentVersion() {
        return paymentVersion;
    }

    /**
     * Gets the third support spec.
     *
     * @return The spec.
     */
    public int getThirdSupportSpec() {
        return thirdSupportSpec;
    }

    /**
     * Gets the number of the supported specs.
     *
     * @return The number.
     */
    public int getThirdSupportSum() {
        int num = 0;
        int spec = thirdSupportSpec;
        while (spec > 0) {
            num++;
            spec = spec & (spec - 1);
        }
        return num;
    }

    /**
     * Whether the debug mode is enabled.
     *
     * @return True or not.
     */
    public boolean isDebug() {
        return isDebug;
    }

    /**
     * Gets the debugToast property.
     * @return The value of debugToast.
     */
    public boolean isDebugToast() {
        return debugToast;
    }

    /**
     * Whether  guest is enabled.
     *
     * @return True or not.
     */
    public boolean isEnableGuest() {
        return enableGuest;
    }

    /**
     * Whether the fb is supported.
     *
     * @return True or not.
     */
    public boolean isFbEnable() {
        return (thirdSupportSpec & THIRD_SUPPORT_FB) != 0;
    }

    /**
     * Whether the google is supported.
     *
     * @return True or not.
     */
    public boolean isGoogleEnable() {
        return (thirdSupportSpec & THIRD_SUPPORT_GOOGLE) != 0;
    }

    /**
     * Whether the line is supported.
     *
     * @return True or not.
     */
    public boolean isLineEnable() {
        return (thirdSupportSpec & THIRD_SUPPORT_LINE) != 0;
    }

    /**
     * Remove supported specs.
     *
     * @param spec The spec to remove.
     */
    public void removeThirdSupport(int spec) {
        thirdSupportSpec = thirdSupportSpec & (~spec);
    }

    /**
     * Adds new supported specs.
     *
     * @param spec The new spec to add.
     */
    public void requestThirdSupport(int spec) {
        thirdSupportSpec |= spec;
    }

    /**
     * Enable or disable the debug mode.
     *
     * @param isDebug True or not.
     */
    public void setDebug(boolean isDebug) {
        this.isDebug = isDebug;
    }

    /**
     * Set the debugToast property.
     * @param debugToast Whether to show debug toasts.
     */

    public void setDebugToast(boolean debugToast) {
        this.debugToast = debugToast;
    }

    /**
     * Set if enable guest.
     *
     * @param enableGuest True or not.
     */
    public void setEnableGuest(boolean enableGuest) {
        this.enableGuest = enableGuest;
    }

    @Deprecated
    public void setFBEnable(final boolean enable) {
        if (enable) {
            requestThirdSupport(THIRD_SUPPORT_FB);
        } else {
            removeThirdSupport(THIRD_SUPPORT_FB);
        }
    }

    @Deprecated
    public void setGoogleEnable(final boolean enable) {
        if (enable) {
            requestThirdSupport(THIRD_SUPPORT_GOOGLE);
        } else {
            removeThirdSupport(THIRD_SUPPORT_GOOGLE);
        }
    }

    @Deprecated
    public void setLineEnable(final boolean enable) {
        if (enable) {
            requestThirdSupport(THIRD_SUPPORT_LINE);
        } else {
            removeThirdSupport(THIRD_SUPPORT_LINE);
        }
    }

    public void setPaymentVersion(PaymentVersion paymentVersion) {
        this.paymentVersion = paymentVersion;
    }

    public static final int THIRD_SUPPORT_FB = 1;
    public static final int THIRD_SUPPORT_GOOGLE = 1 << 3;
    public static final int THIRD_SUPPORT_LINE = 1 << 4;
}
