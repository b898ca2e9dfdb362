package com.evtalor.fromtherest;

public final class R {
    private R() {}
    public static final class drawable {
        private drawable() {}
        public static int background = 0x7f07004f;
        public static int cart0 = 0x7f070058;
        public static int cart1 = 0x7f070059;
        public static int cart10 = 0x7f07005a;
        public static int cart2 = 0x7f07005b;
        public static int cart3 = 0x7f07005c;
        public static int cart4 = 0x7f07005d;
        public static int cart5 = 0x7f07005e;
        public static int cart6 = 0x7f07005f;
        public static int cart7 = 0x7f070060;
        public static int cart8 = 0x7f070061;
        public static int cart9 = 0x7f070062;
        public static int chevron_back = 0x7f070063;
        public static int delivery_clicked = 0x7f070077;
        public static int delivery_unclicked = 0x7f070078;
        public static int frame01 = 0x7f070079;
        public static int frame02 = 0x7f07007a;
        public static int frame03 = 0x7f07007b;
        public static int frame04 = 0x7f07007c;
        public static int frame05 = 0x7f07007d;
        public static int frame06 = 0x7f07007e;
        public static int frame07 = 0x7f07007f;
        public static int frame08 = 0x7f070080;
        public static int frame09 = 0x7f070081;
        public static int frame10 = 0x7f070082;
        public static int frame11 = 0x7f070083;
        public static int frame12 = 0x7f070084;
        public static int frame13 = 0x7f070085;
        public static int frame14 = 0x7f070086;
        public static int frame15 = 0x7f070087;
        public static int frame16 = 0x7f070088;
        public static int frame17 = 0x7f070089;
        public static int frame18 = 0x7f07008a;
        public static int frame19 = 0x7f07008b;
        public static int frame20 = 0x7f07008c;
        public static int frame21 = 0x7f07008d;
        public static int frame22 = 0x7f07008e;
        public static int ic_notification = 0x7f070092;
        public static int icon = 0x7f070093;
        public static int menuicon = 0x7f070094;
        public static int navbarbk = 0x7f070095;
        public static int navbarlogo = 0x7f070096;
        public static int profileicon = 0x7f0700a4;
        public static int progress = 0x7f0700a5;
        public static int skeletontop = 0x7f0700a6;
        public static int takeout_clicked = 0x7f0700a7;
        public static int takeout_unclicked = 0x7f0700a8;
    }
    public static final class id {
        private id() {}
        public static int action_settings = 0x7f080038;
        public static int back = 0x7f080045;
        public static int blowoutToSettings = 0x7f080048;
        public static int cartToBack = 0x7f080051;
        public static int cartWebView = 0x7f080052;
        public static int editText = 0x7f080065;
        public static int imageButtonDelivery = 0x7f08007b;
        public static int imageButtonPickup = 0x7f08007c;
        public static int imageView = 0x7f08007d;
        public static int introWebView = 0x7f08007f;
        public static int itemToCart = 0x7f080085;
        public static int itemToMenu = 0x7f080086;
        public static int itemWebView = 0x7f080087;
        public static int layoutOptionTitles = 0x7f080089;
        public static int linearLayout = 0x7f08008e;
        public static int map = 0x7f080093;
        public static int menuToCart = 0x7f080096;
        public static int menuToProfile = 0x7f080097;
        public static int menuWebView = 0x7f080098;
        public static int navbarLogo = 0x7f08009c;
        public static int parentView = 0x7f0800a6;
        public static int profileToMenu = 0x7f0800ab;
        public static int profileWebView = 0x7f0800ac;
        public static int progress = 0x7f0800ad;
        public static int progress_loader = 0x7f0800b0;
        public static int startOrderFire = 0x7f0800d7;
        public static int textView = 0x7f0800ee;
        public static int textViewAddress = 0x7f0800ef;
        public static int textViewDelivery = 0x7f0800f0;
        public static int textViewPickup = 0x7f0800f1;
        public static int textViewTitle = 0x7f0800f2;
        public static int viewStub = 0x7f080102;
        public static int webView = 0x7f080107;
    }
    public static final class layout {
        private layout() {}
        public static int activity_blowout_expand_view_controller = 0x7f0b001c;
        public static int activity_cart_view_controller = 0x7f0b001d;
        public static int activity_intro_view_controller = 0x7f0b001e;
        public static int activity_item_view_controller = 0x7f0b001f;
        public static int activity_location_view_controller = 0x7f0b0020;
        public static int activity_locations_view_controller = 0x7f0b0021;
        public static int activity_main_view_controller = 0x7f0b0022;
        public static int activity_modal_view_controller = 0x7f0b0023;
        public static int activity_multi_location_single_type_view_controller = 0x7f0b0024;
        public static int activity_settings_blowout_view_controller = 0x7f0b0025;
        public static int activity_settings_view_controller = 0x7f0b0026;
        public static int activity_single_location_single_type_view_controller = 0x7f0b0027;
        public static int fragment_delivery_view_controller = 0x7f0b002c;
        public static int fragment_pickup_delivery_view_controller = 0x7f0b002d;
        public static int fragment_pickup_view_controller = 0x7f0b002e;
    }
    public static final class menu {
        private menu() {}
        public static int menu_cart_view_controller = 0x7f0c0002;
        public static int menu_intro_view_controller = 0x7f0c0003;
        public static int menu_item_view_controller = 0x7f0c0004;
        public static int menu_main_view_controller = 0x7f0c0005;
        public static int menu_profile_view_controller = 0x7f0c0006;
    }
    public static final class mipmap {
        private mipmap() {}
        public static int icon = 0x7f0d0000;
    }
    public static final class raw {
        private raw() {}
        public static int coinnotification = 0x7f0e0000;
    }
    public static final class string {
        private string() {}
        public static int app_name = 0x7f0f001c;
        public static int back_button = 0x7f0f001d;
        public static int back_button_xmark = 0x7f0f001e;
        public static int baseURL = 0x7f0f001f;
        public static int broadcaster_refresh = 0x7f0f0020;
        public static int color = 0x7f0f0021;
        public static int default_web_client_id = 0x7f0f0036;
        public static int gcm_defaultSenderId = 0x7f0f003c;
        public static int go_back = 0x7f0f003d;
        public static int go_to_cart = 0x7f0f003e;
        public static int go_to_menu = 0x7f0f003f;
        public static int go_to_nav = 0x7f0f0040;
        public static int google_api_key = 0x7f0f0041;
        public static int google_app_id = 0x7f0f0042;
        public static int google_crash_reporting_api_key = 0x7f0f0043;
        public static int google_storage_bucket = 0x7f0f0044;
        public static int project_id = 0x7f0f0047;
        public static int set_delivery = 0x7f0f0049;
        public static int set_pickup = 0x7f0f004a;
        public static int thisAcct = 0x7f0f004d;
        public static int title_activity_cart_view_controller = 0x7f0f004e;
        public static int title_activity_intro_view_controller = 0x7f0f004f;
        public static int title_activity_item_view_controller = 0x7f0f0050;
        public static int title_activity_main_view_controller = 0x7f0f0051;
        public static int title_activity_profile_view_controller = 0x7f0f0052;
        public static int title_activity_settings_view_controller = 0x7f0f0053;
        public static int v = 0x7f0f0054;
    }
    public static final class style {
        private style() {}
        public static int AppTheme = 0x7f100005;
        public static int Theme_AppCompat_Translucent = 0x7f100130;
    }
    public static final class dimen {
        private dimen() {}
        public static int activity_horizontal_margin = 0x7f060051;
        public static int activity_vertical_margin = 0x7f060052;
    }
}
