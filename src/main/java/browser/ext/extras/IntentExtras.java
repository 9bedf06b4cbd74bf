/*
 * Holds shared string keys for intent extras, plus integer codes for analytics actions and
 * scenarios; SplashActivity casts these codes to bytes when logging.
 */
package browser.ext.extras;

public class IntentExtras {

    public static String requestFlag = "flag_ext_request";
    public static String extraRequest = "extra_ext_request";
    public static String extraTarget = "extra_ext_target";
    public static String extraLaunchType = "extra_ext_launch_type";

    public static String extraInfo = "extra_ext_info";
    public static String extraParams = "extra_ext_params";

    public static String extraInfoId = "extra_ext_info_id";
    public static String extraInfoVer = "extra_ext_info_ver";
    public static String extraInfoMinCmbVer = "extra_ext_info_min_cmb_ver";
    public static String extraInfoPkg = "extra_ext_info_pkg";
    public static String extraInfoDesc = "extra_ext_info_desc";

    // action
    public static int actionShow = 1;
    /**
     * Action codes sent as the action byte of the ext_main event: show, confirm and cancel.
     */
    public static int actionConfirm = 2;
    public static int actionCancel = 3;

    // scenario
    public static int scenarioNormal = 1;
    /**
     * When logging, SplashActivity maps any scenario other than scenarioNormal to this value.
     */
    public static int scenarioAlternate = 2;
}
