package com.raldavio;

public final class R {
    private R() {}

    public static final class color {
        private color() {}
        public static int primary = 0x7f02000c;
        public static int primary_dark = 0x7f02000d;
        public static int accent = 0x7f020000;
        public static int white = 0x7f020010;
        public static int black = 0x7f020003;
    }

    public static final class drawable {
        private drawable() {}
        public static int ic_pentateuch = 0x7f04000e;
        public static int ic_history = 0x7f04000b;
        public static int ic_poetry = 0x7f04000f;
        public static int ic_prophets_major = 0x7f040011;
        public static int ic_prophets_minor = 0x7f040012;
        public static int ic_prophecy = 0x7f040010;
        public static int ic_gospels = 0x7f04000a;
        public static int ic_history_nt = 0x7f04000c;
        public static int ic_epistles_pauline = 0x7f040009;
        public static int ic_epistles_general = 0x7f040008;
        public static int ic_diamond = 0x7f040007;
        public static int logo = 0x7f040014;
        public static int ic_toda_escritura = 0x7f040013;
        public static int ic_medal = 0x7f04000d;
        public static int ic_celebration_reading = 0x7f040006;
    }

    public static final class string {
        private string() {}
        public static int app_name = 0x7f090001;
        public static int today_button = 0x7f09006a;
        public static int select_date = 0x7f09005a;
        public static int search_hint = 0x7f090059;
        public static int tab_calendar = 0x7f090065;
        public static int tab_progress = 0x7f090066;
        public static int tab_today = 0x7f090067;
        public static int completed_message = 0x7f09000c;
        public static int completed_congrats = 0x7f09000b;
        public static int stats_completed_days = 0x7f09005d;
        public static int stats_streak_days = 0x7f090060;
        public static int stats_progress = 0x7f09005e;
        public static int stats_streak = 0x7f09005f;
        public static int rest_day_desc = 0x7f090057;
        public static int rest_day_title = 0x7f090058;
        public static int mark_as_unread = 0x7f09004f;
        public static int mark_as_read = 0x7f09004e;
        public static int stats_chapters_count = 0x7f09005c;
        public static int read_now = 0x7f090056;
        public static int title_today_reading = 0x7f090069;
        public static int stats_title = 0x7f090061;
    }

    public static final class style {
        private style() {}
        public static int Theme_RaldaVio = 0x7f0a0008;
    }

    public static final class xml {
        private xml() {}
        public static int file_paths = 0x7f0c0000;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7f080000;
    }
}
