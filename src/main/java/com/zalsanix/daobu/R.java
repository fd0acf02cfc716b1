package com.zalsanix.daobu;

public final class R {

    public static final class layout {
        public static int activity_main = 2131427356;
        public static int activity_settings = 2131427357;

        private layout() {}
    }

    public static final class menu {
        public static int main_menu = 2131558400;

        private menu() {}
    }

    public static final class drawable {
        public static int menu_circle = 2131165358;

        private drawable() {}
    }

    public static final class id {
        public static int webview = 2131231219;
        public static int btnMenu = 2131230819;
        public static int toolbar = 2131231189;
        public static int btnSave = 2131230820;
        public static int menu_check_update = 2131230991;
        public static int menu_settings = 2131230992;
        public static int etBaseUrl = 2131230903;
        public static int tvVersion = 2131231204;
        public static int btnCheckUpdate = 2131230818;

        private id() {}
    }

    public static final class string {
        public static int app_name = 2131689500;
        public static int hint_base_url = 2131689526;
        public static int settings_title = 2131689640;
        public static int btn_save = 2131689508;
        public static int menu_settings = 2131689568;
        public static int menu_check_update = 2131689567;

        private string() {}
    }

    public static final class style {
        public static int Theme_Daobu = 2131755553;

        private style() {}
    }

    public static final class xml {
        public static int file_paths = 2131886080;
        public static int network_security_config = 2131886081;

        private xml() {}
    }

    private R() {}
}
