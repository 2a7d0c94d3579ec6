package com.zalravio.wilda;

public final class R {
    public static final class attr {
        public static final int backgroundTypeLight=0x7f010015;
        public static final int errorDrawable=0x7f010014;
        public static final int noImageDrawable=0x7f010013;
        public static final int progressDrawable=0x7f010012;
    }
    public static final class drawable {
        public static final int action_item_btn=0x7f020000;
        public static final int action_item_selected=0x7f020001;
        public static final int arrow_down=0x7f020004;
        public static final int arrow_up=0x7f020005;
        public static final int bg_picture_list=0x7f020006;
        public static final int budget=0x7f02001f;
        public static final int camera_crop_height=0x7f020027;
        public static final int camera_crop_width=0x7f020028;
        public static final int chart=0x7f020029;
        public static final int dashboard=0x7f02004a;
        public static final int ic_menu_refresh=0x7f02004f;
        public static final int icon=0x7f020051;
        public static final int indicator_autocrop=0x7f020052;
        public static final int popup=0x7f020068;
        public static final int production=0x7f02006a;
        public static final int quickcontact_arrow_down=0x7f02006c;
        public static final int quickcontact_arrow_up=0x7f02006d;
        public static final int quickcontact_bottom_frame=0x7f02006e;
        public static final int quickcontact_disambig_bottom_bg=0x7f02006f;
        public static final int quickcontact_disambig_divider=0x7f020070;
        public static final int quickcontact_drop_shadow=0x7f020071;
        public static final int quickcontact_photo_frame=0x7f020072;
        public static final int quickcontact_slider_background=0x7f020073;
        public static final int quickcontact_slider_btn=0x7f020074;
        public static final int quickcontact_slider_btn_normal=0x7f020075;
        public static final int quickcontact_slider_btn_on=0x7f020076;
        public static final int quickcontact_slider_btn_pressed=0x7f020077;
        public static final int quickcontact_slider_btn_selected=0x7f020078;
        public static final int quickcontact_slider_grip_left=0x7f020079;
        public static final int quickcontact_slider_grip_right=0x7f02007a;
        public static final int quickcontact_top_frame=0x7f02007b;
        public static final int sym_action_add=0x7f02008f;
        public static final int sym_action_map=0x7f020090;
        public static final int timepicker_down_btn=0x7f020091;
        public static final int timepicker_down_disabled=0x7f020092;
        public static final int timepicker_down_disabled_focused=0x7f020093;
        public static final int timepicker_down_normal=0x7f020094;
        public static final int timepicker_down_pressed=0x7f020095;
        public static final int timepicker_down_selected=0x7f020096;
        public static final int timepicker_input=0x7f020097;
        public static final int timepicker_input_disabled=0x7f020098;
        public static final int timepicker_input_normal=0x7f020099;
        public static final int timepicker_input_pressed=0x7f02009a;
        public static final int timepicker_input_selected=0x7f02009b;
        public static final int timepicker_up_btn=0x7f02009c;
        public static final int timepicker_up_disabled=0x7f02009d;
        public static final int timepicker_up_disabled_focused=0x7f02009e;
        public static final int timepicker_up_normal=0x7f02009f;
        public static final int timepicker_up_pressed=0x7f0200a0;
        public static final int timepicker_up_selected=0x7f0200a1;
        public static final int users=0x7f0200a3;
    }
    public static final class styleable {
        /** Attributes that can be used with a PictureView.
           @see #PictureView_backgroundTypeLight
           @see #PictureView_errorDrawable
           @see #PictureView_noImageDrawable
           @see #PictureView_progressDrawable
         */
        public static final int[] PictureView = {
            0x7f010012, 0x7f010013, 0x7f010014, 0x7f010015
        };
        /**
          <p>This symbol is the offset where the {@link com.zalravio.wilda.R.attr#backgroundTypeLight}
          attribute's value can be found in the {@link #PictureView} array.
        */
        public static final int PictureView_backgroundTypeLight = 3;
        /**
          <p>This symbol is the offset where the {@link com.zalravio.wilda.R.attr#errorDrawable}
          attribute's value can be found in the {@link #PictureView} array.
        */
        public static final int PictureView_errorDrawable = 2;
        /**
          <p>This symbol is the offset where the {@link com.zalravio.wilda.R.attr#noImageDrawable}
          attribute's value can be found in the {@link #PictureView} array.
        */
        public static final int PictureView_noImageDrawable = 1;
        /**
          <p>This symbol is the offset where the {@link com.zalravio.wilda.R.attr#progressDrawable}
          attribute's value can be found in the {@link #PictureView} array.
        */
        public static final int PictureView_progressDrawable = 0;
    };
    public static final class layout {
        public static final int action_item=0x7f030000;
        public static final int cropimage=0x7f030011;
        public static final int number_picker=0x7f030018;
        public static final int number_picker_pref=0x7f030019;
        public static final int picture_view=0x7f03001a;
        public static final int popup=0x7f03001e;
        public static final int quickaction=0x7f030020;
    }
    public static final class string {
        public static final int cropimage_discard=0x7f07001a;
        public static final int cropimage_pleaseWait=0x7f07001b;
        public static final int cropimage_save=0x7f070019;
        public static final int cropimage_saving=0x7f07001c;
    }
    public static final class style {
        public static final int Animations=0x7f0a0002;
        public static final int Animations_PopDownMenu=0x7f0a0003;
        public static final int Animations_PopDownMenu_Center=0x7f0a0006;
        public static final int Animations_PopDownMenu_Left=0x7f0a0004;
        public static final int Animations_PopDownMenu_Right=0x7f0a0005;
        public static final int Animations_PopUpMenu=0x7f0a0007;
        public static final int Animations_PopUpMenu_Center=0x7f0a000a;
        public static final int Animations_PopUpMenu_Left=0x7f0a0008;
        public static final int Animations_PopUpMenu_Right=0x7f0a0009;
    }
    public static final class anim {
        public static final int appear_from_bottom=0x7f040000;
        public static final int appear_from_left=0x7f040001;
        public static final int appear_from_right=0x7f040002;
        public static final int appear_from_top=0x7f040003;
        public static final int disappear=0x7f040004;
        public static final int disappear_to_bottom=0x7f040005;
        public static final int disappear_to_left=0x7f040006;
        public static final int disappear_to_right=0x7f040007;
        public static final int disappear_to_top=0x7f040008;
        public static final int fade_in=0x7f040009;
        public static final int grow_from_bottom=0x7f04000a;
        public static final int grow_from_bottomleft_to_topright=0x7f04000b;
        public static final int grow_from_bottomright_to_topleft=0x7f04000c;
        public static final int grow_from_top=0x7f04000d;
        public static final int grow_from_topleft_to_bottomright=0x7f04000e;
        public static final int grow_from_topright_to_bottomleft=0x7f04000f;
        public static final int hyperspace_appear=0x7f040010;
        public static final int hyperspace_jump=0x7f040011;
        public static final int no_animation=0x7f040012;
        public static final int pump_bottom=0x7f040013;
        public static final int pump_top=0x7f040014;
        public static final int rail=0x7f040015;
        public static final int shrink_from_bottom=0x7f040016;
        public static final int shrink_from_bottomleft_to_topright=0x7f040017;
        public static final int shrink_from_bottomright_to_topleft=0x7f040018;
        public static final int shrink_from_top=0x7f040019;
        public static final int shrink_from_topleft_to_bottomright=0x7f04001a;
        public static final int shrink_from_topright_to_bottomleft=0x7f04001b;
        public static final int slide_out_left=0x7f04001e;
    }
    public static final class id {
        public static final int arrow_down=0x7f060056;
        public static final int arrow_up=0x7f060055;
        public static final int decrement=0x7f06003d;
        public static final int discard=0x7f06002c;
        public static final int footer=0x7f060059;
        public static final int header2=0x7f060057;
        public static final int icon=0x7f060007;
        public static final int image=0x7f06002a;
        public static final int increment=0x7f06003b;
        public static final int picture=0x7f060040;
        public static final int pictureView=0x7f06003f;
        public static final int pref_num_picker=0x7f06003e;
        public static final int progressBar=0x7f060042;
        public static final int save=0x7f06002b;
        public static final int scroll=0x7f060058;
        public static final int scroller=0x7f060053;
        public static final int spinner=0x7f060041;
        public static final int spinnerDark=0x7f060043;
        public static final int timepicker_input=0x7f06003c;
        public static final int title=0x7f060008;
        public static final int tracks=0x7f060054;
    }
}
