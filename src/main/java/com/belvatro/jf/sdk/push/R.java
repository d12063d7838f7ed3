package com.belvatro.jf.sdk.push;

public final class R {
  public static final class color {
    public static final int gl_color_push_text_grey=0x7f060001;
    public static final int gl_color_push_translucent=0x7f060000;
  }
  public static final class dimen {
    public static final int gl_push_activity_portrait_bottom_heigh=0x7f07000c;
    public static final int gl_push_activity_portrait_bottom_heigh_large=0x7f07000d;
    public static final int gl_push_activity_portrait_bottom_heigh_xlarge=0x7f07000e;
    public static final int gl_push_activity_portrait_heigh=0x7f070003;
    public static final int gl_push_activity_portrait_heigh_large=0x7f070004;
    public static final int gl_push_activity_portrait_heigh_xlarge=0x7f070005;
    public static final int gl_push_activity_portrait_middle_heigh=0x7f070009;
    public static final int gl_push_activity_portrait_middle_heigh_large=0x7f07000a;
    public static final int gl_push_activity_portrait_middle_heigh_xlarge=0x7f07000b;
    public static final int gl_push_activity_portrait_top_heigh=0x7f070006;
    public static final int gl_push_activity_portrait_top_heigh_large=0x7f070007;
    public static final int gl_push_activity_portrait_top_heigh_xlarge=0x7f070008;
    public static final int gl_push_activity_portrait_width=0x7f070000;
    public static final int gl_push_activity_portrait_width_large=0x7f070001;
    public static final int gl_push_activity_portrait_width_xlarge=0x7f070002;
  }
  public static final class drawable {
    public static final int gl_activity_bottom_bg=0x7f020003;
    public static final int gl_activity_middle_bg=0x7f020004;
    public static final int gl_activity_top_bg=0x7f020005;
    public static final int gl_btn_left=0x7f02000d;
    public static final int gl_btn_left_click=0x7f02000e;
    public static final int gl_btn_left_normal=0x7f02000f;
    public static final int gl_btn_right=0x7f020014;
    public static final int gl_btn_right_click=0x7f020015;
    public static final int gl_btn_right_normal=0x7f020016;
    public static final int gl_gameplus_push_icon=0x7f020021;
    public static final int gl_icon=0x7f020022;
    public static final int ic_launcher=0x7f020048;
  }
  public static final class id {
    public static final int gl_btn_left=0x7f0b0070;
    public static final int gl_btn_push_state=0x7f0b0004;
    public static final int gl_btn_right=0x7f0b0072;
    public static final int gl_btn_set_push=0x7f0b0003;
    public static final int gl_btn_stop_push=0x7f0b0005;
    public static final int gl_img=0x7f0b0073;
    public static final int gl_init_push=0x7f0b0002;
    public static final int gl_login=0x7f0b0001;
    public static final int gl_push_icon=0x7f0b006c;
    public static final int gl_push_pages=0x7f0b0071;
    public static final int gl_push_progressbar=0x7f0b006f;
    public static final int gl_push_root=0x7f0b006b;
    public static final int gl_push_title=0x7f0b006d;
    public static final int gl_push_webview=0x7f0b006e;
    public static final int gl_user_info=0x7f0b0000;
  }
  public static final class layout {
    public static final int gl_activity_demo=0x7f030001;
    public static final int gl_push_activity_layout=0x7f030028;
    public static final int gl_push_layout=0x7f030029;
  }
  public static final class string {
    public static final int gl_app_name=0x7f080001;
    public static final int gl_gt_share=0x7f080002;
    public static final int gl_push_name=0x7f080000;
  }
  public static final class style {
    public static final int gl_activity_translucent=0x7f090000;
  }
}
