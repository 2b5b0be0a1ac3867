package caltavel.notes.gcm;

public final class R {
    public static final class string {
        public final static int common_google_play_services_enable_button=0x7f060013;
        public final static int common_google_play_services_enable_text=0x7f060014;
        public final static int common_google_play_services_enable_title=0x7f060015;
        public final static int common_google_play_services_install_button=0x7f060016;
        public final static int common_google_play_services_install_text_phone=0x7f060017;
        public final static int common_google_play_services_install_text_tablet=0x7f060018;
        public final static int common_google_play_services_install_title=0x7f060019;
        public final static int common_google_play_services_notification_ticker=0x7f06001a;
        public final static int common_google_play_services_unknown_issue=0x7f06001b;
        public final static int common_google_play_services_unsupported_text=0x7f06001c;
        public final static int common_google_play_services_unsupported_title=0x7f06001d;
        public final static int common_google_play_services_update_button=0x7f06001e;
        public final static int common_google_play_services_update_text=0x7f06001f;
        public final static int common_google_play_services_update_title=0x7f060020;
        public final static int common_google_play_services_updating_text=0x7f060021;
        public final static int common_google_play_services_updating_title=0x7f060022;
        public final static int common_google_play_services_wear_update_text=0x7f060023;
        public final static int common_open_on_phone=0x7f060024;
        public final static int common_signin_button_text=0x7f060025;
        public final static int common_signin_button_text_long=0x7f060026;
        public final static int firebase_database_url=0x7f06008c;
        public final static int default_web_client_id=0x7f06008b;
        public final static int gcm_defaultSenderId=0x7f06008d;
        public final static int google_api_key=0x7f06008e;
        public final static int google_app_id=0x7f06008f;
        public final static int google_crash_reporting_api_key=0x7f060090;
        public final static int google_storage_bucket=0x7f060091;
    }
}
