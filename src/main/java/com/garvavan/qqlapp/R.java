package com.garvavan.qqlapp;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int android_begin=0x7f020000;
        public static final int app=0x7f020001;
        public static final int app_choose=0x7f020002;
        public static final int bottom=0x7f020003;
        public static final int bottom_choose=0x7f020004;
        public static final int circle_progressbar=0x7f020005;
        public static final int game=0x7f020006;
        public static final int game_choose=0x7f020007;
        public static final int home=0x7f020008;
        public static final int home_choose=0x7f020009;
        public static final int icon=0x7f02000a;
        public static final int loading=0x7f02000b;
        public static final int logo=0x7f02000c;
        public static final int menu_about=0x7f02000d;
        public static final int menu_back=0x7f02000e;
        public static final int menu_bg=0x7f02000f;
        public static final int menu_exit=0x7f020010;
        public static final int menu_forward=0x7f020011;
        public static final int menu_refresh=0x7f020012;
        public static final int menu_update=0x7f020013;
        public static final int netgame=0x7f020014;
        public static final int netgame_choose=0x7f020015;
        public static final int news=0x7f020016;
        public static final int news_choose=0x7f020017;
        public static final int refresh=0x7f020018;
        public static final int refresh_focused=0x7f020019;
        public static final int refresh_normal=0x7f02001a;
        public static final int refresh_pressed=0x7f02001b;
        public static final int search=0x7f02001c;
        public static final int search_bg=0x7f02001d;
        public static final int search_choose=0x7f02001e;
        public static final int title=0x7f02001f;
    }
    public static final class id {
        public static final int app=0x7f06000e;
        public static final int app_img=0x7f06000f;
        public static final int failLayout=0x7f060003;
        public static final int game=0x7f06000a;
        public static final int game_img=0x7f06000b;
        public static final int gps_now=0x7f060012;
        public static final int gps_tracker=0x7f060013;
        public static final int home=0x7f060008;
        public static final int home_img=0x7f060009;
        public static final int loadingProgress=0x7f060007;
        public static final int mainLayout=0x7f060005;
        public static final int netgame=0x7f06000c;
        public static final int netgame_img=0x7f06000d;
        public static final int news=0x7f060010;
        public static final int news_img=0x7f060011;
        public static final int refresh=0x7f060004;
        public static final int search=0x7f060002;
        public static final int search_bg=0x7f060001;
        public static final int webview=0x7f060006;
        public static final int welcomeLayout=0x7f060000;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class menu {
        public static final int menu=0x7f050000;
    }
    public static final class string {
        public static final int app_name=0x7f040001;
        public static final int app_name2=0x7f040002;
        public static final int hello=0x7f040000;
    }
}
