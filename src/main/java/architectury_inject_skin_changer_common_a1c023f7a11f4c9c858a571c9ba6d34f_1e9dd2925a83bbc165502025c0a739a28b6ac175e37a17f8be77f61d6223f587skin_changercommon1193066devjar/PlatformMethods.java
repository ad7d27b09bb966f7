/*
 * Reports the platform this build targets: getCurrentTarget always returns the fixed string
 * "fabric".
 */
package architectury_inject_skin_changer_common_a1c023f7a11f4c9c858a571c9ba6d34f_1e9dd2925a83bbc165502025c0a739a28b6ac175e37a17f8be77f61d6223f587skin_changercommon1193066devjar;

public final class PlatformMethods {
    public static String getCurrentTarget() {
        return "fabric";
    }
}
