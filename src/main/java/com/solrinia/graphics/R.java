package com.solrinia.graphics;

public final class R {
    public static final class array {
        public static final int color_theme_choices=0x7f070004;
        public static final int color_theme_choices_unpaid=0x7f070005;
        public static final int parts_choices=0x7f070000;
        public static final int parts_values=0x7f070001;
        public static final int speeds_choices=0x7f070002;
        public static final int speeds_values=0x7f070003;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int bg_cyl=0x7f020000;
        public static final int cell3=0x7f020001;
        public static final int ic_launcher=0x7f020002;
        public static final int instructions_gb=0x7f020003;
        public static final int instructions_hc=0x7f020004;
        public static final int thumbnail=0x7f020005;
    }
    public static final class id {
        public static final int btn_ok=0x7f090000;
    }
    public static final class layout {
        public static final int embers_ad_pref=0x7f030000;
        public static final int main=0x7f030001;
    }
    public static final class raw {
        public static final int fps=0x7f050000;
    }
    public static final class string {
        public static final int about=0x7f060030;
        public static final int about_message=0x7f060009;
        public static final int app_name=0x7f060000;
        public static final int app_name_free=0x7f060006;
        public static final int bg_color=0x7f060017;
        public static final int cam_speed=0x7f060023;
        public static final int cancel=0x7f06000a;
        public static final int cat_about=0x7f06002f;
        public static final int cat_color=0x7f060014;
        public static final int cat_motion=0x7f06001f;
        public static final int cat_performance=0x7f060011;
        public static final int cat_settings=0x7f060028;
        public static final int cell_color=0x7f060018;
        public static final int cell_color_2=0x7f06001b;
        public static final int cell_color_3=0x7f06001d;
        public static final int choose_color=0x7f06000b;
        public static final int color_theme=0x7f060015;
        public static final int defaults=0x7f06002c;
        public static final int defaults_set=0x7f06002d;
        public static final int defaults_warning=0x7f06002e;
        public static final int description=0x7f060008;
        public static final int dialog_title_fallback=0x7f060004;
        public static final int dof=0x7f060013;
        public static final int get_embers=0x7f060010;
        public static final int get_paid=0x7f06000e;
        public static final int honeycomb_app_drawer=0x7f060026;
        public static final int jitter=0x7f060024;
        public static final int main_info=0x7f060001;
        public static final int main_info_tablet=0x7f060002;
        public static final int more_colors=0x7f060019;
        public static final int ok=0x7f060003;
        public static final int prefs_name=0x7f060007;
        public static final int reset=0x7f06002b;
        public static final int spawn=0x7f060020;
        public static final int summ_cell_color_2=0x7f06001c;
        public static final int summ_cell_color_3=0x7f06001e;
        public static final int summ_color_theme=0x7f060016;
        public static final int summ_get_paid=0x7f06000f;
        public static final int summ_honeycomb_app_drawer=0x7f060027;
        public static final int summ_jitter=0x7f060025;
        public static final int summ_more_colors=0x7f06001a;
        public static final int summ_spawn=0x7f060021;
        public static final int summ_spawn_unpaid=0x7f060022;
        public static final int summ_triple_tap=0x7f06002a;
        public static final int total_parts=0x7f060012;
        public static final int triple_tap=0x7f060029;
        public static final int unpaid=0x7f06000c;
        public static final int unpaid2=0x7f06000d;
        public static final int version=0x7f060005;
    }
    public static final class style {
        public static final int DialogThemeSelector=0x7f080001;
        public static final int StandardThemeSelector=0x7f080000;
    }
    public static final class styleable {
        public static final int[] ChildPrefAttrs={ 0x01010094 };
        public static final int ChildPrefAttrs_android_preferenceLayoutChild=0;
    }
    public static final class xml {
        public static final int wallpaper=0x7f040000;
    }
}
