package com.zalralix.Lines;

public final class R {
    public static final class array {
        public static final int line_size=0x7f060002;
        public static final int line_size_values=0x7f060003;
        public static final int theme_values=0x7f060001;
        public static final int themes=0x7f060000;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int aqua=0x7f020000;
        public static final int blue=0x7f020001;
        public static final int bm_aqua=0x7f020002;
        public static final int bm_aqua_selected=0x7f020003;
        public static final int bm_blue=0x7f020004;
        public static final int bm_blue_selected=0x7f020005;
        public static final int bm_green=0x7f020006;
        public static final int bm_green_selected=0x7f020007;
        public static final int bm_magenta=0x7f020008;
        public static final int bm_magenta_selected=0x7f020009;
        public static final int bm_orange=0x7f02000a;
        public static final int bm_orange_selected=0x7f02000b;
        public static final int bm_red=0x7f02000c;
        public static final int bm_red_selected=0x7f02000d;
        public static final int bm_shapes1=0x7f02000e;
        public static final int bm_shapes1_selected=0x7f02000f;
        public static final int bm_shapes2=0x7f020010;
        public static final int bm_shapes2_selected=0x7f020011;
        public static final int bm_shapes3=0x7f020012;
        public static final int bm_shapes3_selected=0x7f020013;
        public static final int bm_shapes4=0x7f020014;
        public static final int bm_shapes4_selected=0x7f020015;
        public static final int bm_shapes5=0x7f020016;
        public static final int bm_shapes5_selected=0x7f020017;
        public static final int bm_shapes6=0x7f020018;
        public static final int bm_shapes6_selected=0x7f020019;
        public static final int bm_shapes7=0x7f02001a;
        public static final int bm_shapes7_selected=0x7f02001b;
        public static final int bm_xmas1=0x7f02001c;
        public static final int bm_xmas1_selected=0x7f02001d;
        public static final int bm_xmas2=0x7f02001e;
        public static final int bm_xmas2_selected=0x7f02001f;
        public static final int bm_xmas3=0x7f020020;
        public static final int bm_xmas3_selected=0x7f020021;
        public static final int bm_xmas4=0x7f020022;
        public static final int bm_xmas4_selected=0x7f020023;
        public static final int bm_xmas5=0x7f020024;
        public static final int bm_xmas5_selected=0x7f020025;
        public static final int bm_xmas6=0x7f020026;
        public static final int bm_xmas6_selected=0x7f020027;
        public static final int bm_xmas7=0x7f020028;
        public static final int bm_xmas7_selected=0x7f020029;
        public static final int bm_yellow=0x7f02002a;
        public static final int bm_yellow_selected=0x7f02002b;
        public static final int board=0x7f02002c;
        public static final int green=0x7f02002d;
        public static final int hscore_blue=0x7f02002e;
        public static final int hscore_green=0x7f02002f;
        public static final int hscore_orange=0x7f020030;
        public static final int hscore_yellow=0x7f020031;
        public static final int icon=0x7f020032;
        public static final int line_size_4=0x7f020033;
        public static final int line_size_5=0x7f020034;
        public static final int line_size_6=0x7f020035;
        public static final int magenta=0x7f020036;
        public static final int menu_exit=0x7f020037;
        public static final int menu_high_scores=0x7f020038;
        public static final int menu_new_game=0x7f020039;
        public static final int menu_preferences=0x7f02003a;
        public static final int orange=0x7f02003b;
        public static final int red=0x7f02003c;
        public static final int shapes1=0x7f02003d;
        public static final int shapes2=0x7f02003e;
        public static final int shapes3=0x7f02003f;
        public static final int shapes4=0x7f020040;
        public static final int shapes5=0x7f020041;
        public static final int shapes6=0x7f020042;
        public static final int shapes7=0x7f020043;
        public static final int tray=0x7f020044;
        public static final int xmas1=0x7f020045;
        public static final int xmas2=0x7f020046;
        public static final int xmas3=0x7f020047;
        public static final int xmas4=0x7f020048;
        public static final int xmas5=0x7f020049;
        public static final int xmas6=0x7f02004a;
        public static final int xmas7=0x7f02004b;
        public static final int yellow=0x7f02004c;
    }
    public static final class id {
        public static final int admob=0x7f0a0006;
        public static final int boardView=0x7f0a000b;
        public static final int footer=0x7f0a0004;
        public static final int image=0x7f0a0000;
        public static final int line_size_image=0x7f0a0001;
        public static final int menu_exit=0x7f0a0014;
        public static final int menu_high_scores=0x7f0a0012;
        public static final int menu_new_game=0x7f0a0011;
        public static final int menu_preferences=0x7f0a0013;
        public static final int message=0x7f0a000d;
        public static final int no=0x7f0a000f;
        public static final int not_now=0x7f0a0010;
        public static final int notice=0x7f0a0005;
        public static final int rootLayout=0x7f0a000c;
        public static final int score=0x7f0a000a;
        public static final int score_date_text=0x7f0a0003;
        public static final int score_text=0x7f0a0002;
        public static final int trayToken1=0x7f0a0007;
        public static final int trayToken2=0x7f0a0008;
        public static final int trayToken3=0x7f0a0009;
        public static final int yes=0x7f0a000e;
    }
    public static final class layout {
        public static final int high_score_item=0x7f030000;
        public static final int high_scores=0x7f030001;
        public static final int main=0x7f030002;
        public static final int scores_export=0x7f030003;
    }
    public static final class menu {
        public static final int main_menu=0x7f090000;
    }
    public static final class raw {
        public static final int game_over=0x7f050000;
        public static final int no_path=0x7f050001;
    }
    public static final class string {
        public static final int app_name=0x7f070000;
        public static final int cancel=0x7f070001;
        public static final int click_preference=0x7f070002;
        public static final int enable_clicks=0x7f070003;
        public static final int enable_clicks_summary=0x7f070004;
        public static final int enable_sounds=0x7f070005;
        public static final int enable_sounds_summary=0x7f070006;
        public static final int exit=0x7f070007;
        public static final int game_over_hight_score_message=0x7f070008;
        public static final int game_over_hight_score_title=0x7f070009;
        public static final int game_over_message=0x7f07000a;
        public static final int game_over_title=0x7f07000b;
        public static final int get_full_version=0x7f07000c;
        public static final int high_scores=0x7f07000d;
        public static final int high_scores_empty=0x7f07000e;
        public static final int line_size=0x7f07000f;
        public static final int line_size_message=0x7f070010;
        public static final int line_size_preference=0x7f070011;
        public static final int line_size_summary=0x7f070012;
        public static final int line_size_title=0x7f070013;
        public static final int new_game=0x7f070014;
        public static final int no=0x7f070015;
        public static final int not_now=0x7f070016;
        public static final int ok=0x7f070017;
        public static final int preferences=0x7f070018;
        public static final int preferences_name=0x7f070019;
        public static final int score_export_message=0x7f07001a;
        public static final int scores_export_name=0x7f07001b;
        public static final int scores_name=0x7f07001c;
        public static final int sound_preference=0x7f07001d;
        public static final int theme=0x7f07001e;
        public static final int theme_preference=0x7f07001f;
        public static final int theme_summary=0x7f070020;
        public static final int today=0x7f070021;
        public static final int yes=0x7f070022;
        public static final int yesterday=0x7f070023;
        public static final int zero=0x7f070024;
    }
    public static final class style {
        public static final int Lines=0x7f080000;
    }
    public static final class xml {
        public static final int preferences=0x7f040000;
    }
}
