package com.markupartist.android.widget.actionbar;

public final class R {
    public static final class attr {
        public static final int action_bar_title=0x7f01009a;
    }
    public static final class color {
        public static final int actionbar_background_end=0x7f0a001e;
        public static final int actionbar_background_item_pressed_end=0x7f0a0020;
        public static final int actionbar_background_item_pressed_start=0x7f0a001f;
        public static final int actionbar_background_start=0x7f0a001d;
        public static final int actionbar_separator=0x7f0a001b;
        public static final int actionbar_title=0x7f0a001c;
        public static final int aqua=0x7f0a002a;
        public static final int black=0x7f0a0030;
        public static final int blue=0x7f0a002e;
        public static final int fuchsia=0x7f0a0023;
        public static final int gray=0x7f0a0026;
        public static final int green=0x7f0a002d;
        public static final int lime=0x7f0a002b;
        public static final int maroon=0x7f0a0029;
        public static final int navy=0x7f0a002f;
        public static final int olive=0x7f0a0027;
        public static final int purple=0x7f0a0028;
        public static final int red=0x7f0a0024;
        public static final int silver=0x7f0a0025;
        public static final int teal=0x7f0a002c;
        public static final int white=0x7f0a0021;
        public static final int yellow=0x7f0a0022;
    }
    public static final class drawable {
        public static final int actionbar_back_indicator=0x7f020057;
        public static final int actionbar_background=0x7f020058;
        public static final int actionbar_btn=0x7f020059;
        public static final int actionbar_btn_normal=0x7f02005a;
        public static final int actionbar_btn_pressed=0x7f02005b;
        public static final int amazon_back=0x7f02005f;
        public static final int fresh_icon_search=0x7f02009d;
        public static final int icon=0x7f0200e8;
        public static final int up_button=0x7f020130;
    }
    public static final class dimen {
        public static final int actionbar_height=0x7f0b0011;
        public static final int actionbar_home_btn_paddingRight=0x7f0b0016;
        public static final int actionbar_home_btn_paddingleft=0x7f0b0015;
        public static final int actionbar_item_height=0x7f0b0012;
        public static final int actionbar_item_width=0x7f0b0013;
        public static final int actionbar_title_textsize=0x7f0b0014;
    }
    public static final class id {
        public static final int actionbar_actions=0x7f08006f;
        public static final int actionbar_home=0x7f080069;
        public static final int actionbar_home_bg=0x7f08006c;
        public static final int actionbar_home_btn=0x7f08006d;
        public static final int actionbar_home_is_back=0x7f08006e;
        public static final int actionbar_home_logo=0x7f08006a;
        public static final int actionbar_item=0x7f080072;
        public static final int actionbar_progress=0x7f080070;
        public static final int actionbar_title=0x7f080071;
        public static final int clearSearch=0x7f080186;
        public static final int screen=0x7f080068;
        public static final int searchBox=0x7f080183;
        public static final int searchEditTextView=0x7f080185;
        public static final int searchFreshIcon=0x7f080184;
        public static final int up_button=0x7f08006b;
    }
    public static final class layout {
        public static final int actionbar=0x7f03001b;
        public static final int actionbar_item=0x7f03001c;
        public static final int search_box=0x7f030057;
    }
    public static final class string {
        public static final int actionbar_activity_not_found=0x7f0c0033;
        public static final int app_name=0x7f0c0032;
        public static final int hello=0x7f0c0031;
        public static final int up_button=0x7f0c0034;
    }
    public static final class style {
        public static final int ActionBar=0x7f0d0085;
        public static final int ActionBarHomeItem=0x7f0d0087;
        public static final int ActionBarHomeLogo=0x7f0d0088;
        public static final int ActionBarItem=0x7f0d0086;
        public static final int ActionBarProgressBar=0x7f0d0089;
    }
    public static final class styleable {
        public static final int[] ActionBar={
            0x7f010021, 0x7f010022, 0x7f010023, 0x7f010024,
            0x7f010025, 0x7f010026, 0x7f010027, 0x7f010028,
            0x7f010029, 0x7f01002a, 0x7f01002b, 0x7f01002c,
            0x7f01002d, 0x7f01002e, 0x7f01002f, 0x7f010030,
            0x7f010031, 0x7f010032, 0x7f010033, 0x7f01009a
        };
        /** Offset of {@link attr#action_bar_title} in the {@link #ActionBar} array. */
        public static final int ActionBar_action_bar_title=19;
    }
}
