/*
 * Holds constant int identifiers for string resources, grouped in the nested KakaoStringIds class.
 */
package unnamed;

public final class KakaoResourceIds {

    public final static class KakaoStringIds {
        public static final int com_kakao_account_cancel = 2131820649;
        public static final int com_kakao_cancel_button = 2131820652;
        public static final int com_kakao_confirm_logout = 2131820653;
        public static final int com_kakao_confirm_unlink = 2131820654;
        public static final int com_kakao_kakaostory_account = 2131820655;
        public static final int com_kakao_kakaotalk_account = 2131820656;
        public static final int com_kakao_login_button = 2131820657;
        public static final int com_kakao_logout_button = 2131820658;
        public static final int com_kakao_ok_button = 2131820659;
        public static final int com_kakao_other_kakaoaccount = 2131820660;
        public static final int com_kakao_profile_nickname = 2131820661;
        public static final int com_kakao_profile_userId = 2131820662;
        public static final int com_kakao_unlink_button = 2131820663;
        /**
         * These two are assigned in the static block instead of inline, so they are not
         * compile-time constants. Code that uses them reads the field at run time rather than
         * having the value copied in, and they cannot serve as switch case labels.
         */
        public static final int com_kakao_alert_appKey;
        public static final int com_kakao_alert_install_kakaotalk;

        static {
            com_kakao_alert_appKey = 2131820650;
            com_kakao_alert_install_kakaotalk = 2131820651;
        }
    }
}
