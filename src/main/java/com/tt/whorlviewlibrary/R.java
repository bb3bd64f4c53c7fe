package com.tt.whorlviewlibrary;

public final class R {

    public static final class attr {

        public static final int whorlview_circle_colors = 2130903500;
        public static final int whorlview_circle_speed = 2130903501;
        public static final int whorlview_parallax = 2130903502;
        public static final int whorlview_strokeWidth = 2130903503;
        public static final int whorlview_sweepAngle = 2130903504;
    }
    public static final class color {

        public static final int whorlview_material_blue = 2131034235;
        public static final int whorlview_material_green = 2131034236;
        public static final int whorlview_material_red = 2131034237;
    }
    public static final class string {

        public static final int app_name = 2131689501;
    }
    public static final class id {

        public static final int fast = 2131296369;
        public static final int medium = 2131296424;
        public static final int slow = 2131296526;
    }
    public static final class styleable {
        public static final int[] whorlview_style = {
          R.attr.whorlview_circle_colors, R.attr.whorlview_circle_speed,
          R.attr.whorlview_parallax, R.attr.whorlview_strokeWidth,
          R.attr.whorlview_sweepAngle
        };
        public static final int whorlview_style_whorlview_circle_colors = 0;
        public static final int whorlview_style_whorlview_circle_speed = 1;
        public static final int whorlview_style_whorlview_parallax = 2;
        public static final int whorlview_style_whorlview_strokeWidth = 3;
        public static final int whorlview_style_whorlview_sweepAngle = 4;
    }
}
