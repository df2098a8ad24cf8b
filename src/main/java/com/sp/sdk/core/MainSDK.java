/*
 * Tells callers which ad platform type is joined; the answer is a constant.
 */
package com.sp.sdk.core;

public class MainSDK {
    /**
     * The Toutiao (jrtt) ad platform type; 1 would send login reports to it. No ad platform is joined
     * to this SDK, so it is 0.
     */
    public static int getJrttType() {
        return 0;
    }
}
