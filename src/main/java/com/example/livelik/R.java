package com.example.livelik;

public final class R {
    private R() {}
    
    public static final class drawable {
        private drawable() {}
        
        public static int arrow = 0x7f07007a;
        public static int dialog_background = 0x7f07009d;
        public static int ic_arrow_back = 0x7f0700a0;
        public static int ic_arrow_forward = 0x7f0700a2;
        public static int ic_launcher_background = 0x7f0700ae;
        public static int ic_launcher_foreground = 0x7f0700af;
        public static int ic_refresh = 0x7f0700b8;
        public static int logo_livelik = 0x7f0700ba;
        public static int release_notes_background = 0x7f070104;
        public static int reply = 0x7f070105;
        public static int splash_background = 0x7f070106;
        public static int upload = 0x7f07010a;
    }
    
    public static final class id {
        private id() {}

        public static int adView = 0x7f080047;
        public static int bottomNavigation = 0x7f080068;
        public static int btnBack = 0x7f080072;
        public static int btnForward = 0x7f080073;
        public static int btnRefresh = 0x7f080074;
        public static int cbBlockRedirects = 0x7f08007a;
        public static int dialog_title = 0x7f0800ab;
        public static int fullscreenContainer = 0x7f0800de;
        public static int later_button = 0x7f080103;
        public static int main = 0x7f08010f;
        public static int menu_google = 0x7f080129;
        public static int menu_user_urls = 0x7f08012a;
        public static int progressBar = 0x7f080187;
        public static int release_notes_text = 0x7f08018d;
        public static int splash_logo = 0x7f0801bf;
        public static int splash_progress = 0x7f0801c0;
        public static int splash_title = 0x7f0801c1;
        public static int toolbar = 0x7f0801fb;
        public static int update_button = 0x7f08020f;
        public static int version_text = 0x7f080211;
        public static int webView = 0x7f08021d;
    }

    public static final class menu {
        private menu() {}

        public static int navigation_menu = 0x7f0d0000;
    }

    public static final class layout {
        private layout() {}
        
        public static int activity_main = 0x7f0b001c;
        public static int activity_splash = 0x7f0b001d;
        public static int update_dialog = 0x7f0b0072;
    }
    
    public static final class color {
        private color() {}
        
        public static int black = 0x7f050021;
        public static int grey = 0x7f05006d;
        public static int ic_launcher_background = 0x7f050070;
        public static int purple_200 = 0x7f0503b4;
        public static int purple_500 = 0x7f0503b5;
        public static int purple_700 = 0x7f0503b6;
        public static int teal_200 = 0x7f0503c3;
        public static int teal_700 = 0x7f0503c4;
        public static int white = 0x7f0503c7;
    }
    
    public static final class mipmap {
        private mipmap() {}
        
        public static int ic_launcher = 0x7f0e0000;
        public static int ic_launcher_foreground = 0x7f0e0001;
        public static int ic_launcher_round = 0x7f0e0002;
    }
    
    public static final class xml {
        private xml() {}
        
        public static int backup_rules = 0x7f130000;
        public static int data_extraction_rules = 0x7f130001;
    }
    
    public static final class style {
        private style() {}
        
        public static int Base_Theme_LiveLik = 0x7f110058;
        public static int SplashTheme = 0x7f1101ba;
        public static int Theme_LiveLik = 0x7f11026e;
    }
    
    public static final class string {
        private string() {}
        
        public static int app_name = 0x7f10001c;
        
        public static int back = 0x7f10001e;
        public static int forward = 0x7f10004a;
        public static int refresh = 0x7f1000cb;
    }
}
