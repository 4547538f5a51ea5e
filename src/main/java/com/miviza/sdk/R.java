package com.miviza.sdk;

public final class R {
    private R() { }

    public static final class string {
        public static final int about = 2131820571;
        public static final int activate_file = 2131820572;
        public static final int app_name = 2131820597;
        public static final int clear = 2131820639;
        public static final int complete_registration = 2131820673;
        public static final int deactivate_all_files = 2131820675;
        public static final int enter_phone_number = 2131820683;
        public static final int enter_token_from_sms = 2131820684;
        public static final int error_113 = 2131820687;
        public static final int error_117 = 2131820688;
        public static final int error_122 = 2131820689;
        public static final int error_123 = 2131820690;
        public static final int error_127 = 2131820691;
        public static final int error_128 = 2131820692;
        public static final int error_129 = 2131820693;
        public static final int error_134 = 2131820694;
        public static final int error_135 = 2131820695;
        public static final int error_136 = 2131820696;
        public static final int error_137 = 2131820697;
        public static final int error_141 = 2131820698;
        public static final int error_149 = 2131820699;
        public static final int error_150 = 2131820700;
        public static final int error_152 = 2131820701;
        public static final int error_154 = 2131820702;
        public static final int error_178 = 2131820703;
        public static final int error_255 = 2131820704;
        public static final int get_all_files = 2131820734;
        public static final int mobile_App_Id = 2131820889;
        public static final int notification_channel_name_informative =
                2131820933;
        public static final int register = 2131820952;
        public static final int seos_hce_aid_description = 2131820970;
        public static final int seos_hce_description = 2131820971;
        public static final int synchronise = 2131820981;
        public static final int unlock_notification_title = 2131820984;
        public static final int unregister = 2131820985;
        public static final int wrong_door = 2131820991;
        public static final int ble_registration_device_Id = 2131820601;
        public static final int ble_status_msg = 2131820602;

        private string() { }
    }
    }
