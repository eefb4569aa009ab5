package ddd.hands.free.widget;

public final class R {
    public static final class array {
        public static final int arr_font_size=0x7f060000;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int appwidget_shadow=0x7f070001;
        public static final int appwidget_text=0x7f070000;
        public static final int contact_item_color=0x7f070002;
    }
    public static final class dimen {
        public static final int widget_padding_bottom=0x7f080003;
        public static final int widget_padding_left=0x7f080000;
        public static final int widget_padding_right=0x7f080001;
        public static final int widget_padding_top=0x7f080002;
    }
    public static final class drawable {
        public static final int auto_read_off=0x7f020000;
        public static final int auto_read_on=0x7f020001;
        public static final int contact_back=0x7f020002;
        public static final int contact_list=0x7f020003;
        public static final int hft_icon=0x7f020004;
        public static final int icon=0x7f020005;
        public static final int img_delete=0x7f020006;
        public static final int img_forward=0x7f020007;
        public static final int img_logs=0x7f020008;
        public static final int img_read=0x7f020009;
        public static final int img_received=0x7f02000a;
        public static final int img_received_tab=0x7f02000b;
        public static final int img_save=0x7f02000c;
        public static final int img_saved_tab=0x7f02000d;
        public static final int img_sent=0x7f02000e;
        public static final int img_sent_tab=0x7f02000f;
        public static final int img_settings=0x7f020010;
        public static final int img_zoom_in=0x7f020011;
        public static final int img_zoom_out=0x7f020012;
        public static final int msg_log_type_def=0x7f020013;
        public static final int on_off_back=0x7f020014;
        public static final int type_fax=0x7f020015;
        public static final int type_generic=0x7f020016;
        public static final int type_home=0x7f020017;
        public static final int type_mobile=0x7f020018;
        public static final int type_pager=0x7f020019;
        public static final int type_work=0x7f02001a;
        public static final int widget_bg=0x7f02001b;
        public static final int widget_contacts=0x7f02001c;
        public static final int widget_contacts_focused=0x7f02001d;
        public static final int widget_contacts_normal=0x7f02001e;
        public static final int widget_contacts_pressed=0x7f02001f;
        public static final int widget_off=0x7f020020;
        public static final int widget_on=0x7f020021;
        public static final int widget_speak=0x7f020022;
        public static final int widget_speak_focused=0x7f020023;
        public static final int widget_speak_normal=0x7f020024;
        public static final int widget_speak_pressed=0x7f020025;
    }
    public static final class id {
        public static final int RelativeLayout01=0x7f0a0016;
        public static final int adView=0x7f0a0019;
        public static final int album_appwidget=0x7f0a0005;
        public static final int auto_read_config=0x7f0a002e;
        public static final int auto_wakeup_config=0x7f0a0031;
        public static final int btn_append=0x7f0a0026;
        public static final int btn_auto_read=0x7f0a0030;
        public static final int btn_auto_read_ctrl=0x7f0a003e;
        public static final int btn_auto_wakeup=0x7f0a0033;
        public static final int btn_discard=0x7f0a002a;
        public static final int btn_next=0x7f0a0020;
        public static final int btn_on_off=0x7f0a003d;
        public static final int btn_read=0x7f0a001f;
        public static final int btn_redo_last=0x7f0a0028;
        public static final int btn_reply=0x7f0a0021;
        public static final int btn_save=0x7f0a003b;
        public static final int btn_send=0x7f0a002b;
        public static final int btn_undo_last=0x7f0a0027;
        public static final int btn_zoom_in=0x7f0a001d;
        public static final int btn_zoom_out=0x7f0a001e;
        public static final int chk_manual_contact=0x7f0a0035;
        public static final int chk_manual_text=0x7f0a0036;
        public static final int contact_name=0x7f0a0040;
        public static final int contact_number=0x7f0a000d;
        public static final int contact_number_list=0x7f0a0002;
        public static final int control_contacts=0x7f0a003f;
        public static final int control_speak=0x7f0a0041;
        public static final int ctl_sms=0x7f0a0024;
        public static final int ctl_sms1=0x7f0a0025;
        public static final int ctl_sms2=0x7f0a0029;
        public static final int default_font_size=0x7f0a0037;
        public static final int icon=0x7f0a0000;
        public static final int img_contact=0x7f0a0006;
        public static final int img_contact_type=0x7f0a000a;
        public static final int img_msg_log_type=0x7f0a000f;
        public static final int label=0x7f0a0001;
        public static final int lbl_auto_read=0x7f0a002f;
        public static final int lbl_auto_wakeup=0x7f0a0032;
        public static final int lbl_config_header=0x7f0a002d;
        public static final int lbl_contact_header=0x7f0a0003;
        public static final int lbl_contact_id=0x7f0a0007;
        public static final int lbl_contact_name=0x7f0a0008;
        public static final int lbl_contact_number=0x7f0a000b;
        public static final int lbl_contact_type=0x7f0a000c;
        public static final int lbl_contact_type_id=0x7f0a0009;
        public static final int lbl_default_font_sample=0x7f0a003a;
        public static final int lbl_default_font_size=0x7f0a0038;
        public static final int lbl_log_msg=0x7f0a0014;
        public static final int lbl_log_time=0x7f0a0015;
        public static final int lbl_message_view=0x7f0a001c;
        public static final int lbl_msg_log_id=0x7f0a0012;
        public static final int lbl_no_msg_log=0x7f0a0018;
        public static final int lbl_receiver_name=0x7f0a0022;
        public static final int lbl_receiver_number=0x7f0a0023;
        public static final int lbl_sender_name=0x7f0a001a;
        public static final int lbl_sender_number=0x7f0a001b;
        public static final int lst_contact=0x7f0a0004;
        public static final int lst_msg_log=0x7f0a0017;
        public static final int manual_sett_config=0x7f0a0034;
        public static final int msg_log_row=0x7f0a000e;
        public static final int msg_log_row1=0x7f0a0010;
        public static final int msg_log_row1_line1=0x7f0a0011;
        public static final int msg_log_row2=0x7f0a0013;
        public static final int spn_default_font=0x7f0a0039;
        public static final int widget_config=0x7f0a002c;
        public static final int widget_contact=0x7f0a003c;
    }
    public static final class layout {
        public static final int contact_item=0x7f030000;
        public static final int contact_list=0x7f030001;
        public static final int contact_list_row=0x7f030002;
        public static final int contact_num_row=0x7f030003;
        public static final int contact_select=0x7f030004;
        public static final int message_log_row=0x7f030005;
        public static final int message_log_tab_view=0x7f030006;
        public static final int message_log_view=0x7f030007;
        public static final int sms_view=0x7f030008;
        public static final int sms_write=0x7f030009;
        public static final int widget_configure=0x7f03000a;
        public static final int widget_main=0x7f03000b;
    }
    public static final class raw {
        public static final int hft=0x7f050000;
        public static final int hft_release=0x7f050001;
    }
    public static final class string {
        public static final int app_name=0x7f090001;
        public static final int hello=0x7f090000;
        public static final int speak_button=0x7f090003;
        public static final int str_Aa=0x7f09002d;
        public static final int str_append=0x7f09000d;
        public static final int str_auto_read=0x7f09002a;
        public static final int str_auto_wakeup=0x7f09002b;
        public static final int str_company_main=0x7f09001f;
        public static final int str_config_header=0x7f090027;
        public static final int str_default_font_size=0x7f090028;
        public static final int str_default_size=0x7f090029;
        public static final int str_delete=0x7f090013;
        public static final int str_discard=0x7f090011;
        public static final int str_error_contact_search=0x7f09003d;
        public static final int str_error_no_speech_to_text=0x7f09003e;
        public static final int str_error_sms_sending=0x7f09003f;
        public static final int str_error_voice_engine_init=0x7f09003c;
        public static final int str_forward=0x7f090012;
        public static final int str_home=0x7f090016;
        public static final int str_home_fax=0x7f09001c;
        public static final int str_logs=0x7f090023;
        public static final int str_manual_contact_search=0x7f09002e;
        public static final int str_manual_text_inp=0x7f09002f;
        public static final int str_mobile=0x7f090017;
        public static final int str_msg_moved_to_saved=0x7f090041;
        public static final int str_next=0x7f090008;
        public static final int str_no_contact_with_name=0x7f09003a;
        public static final int str_no_log_selected=0x7f090040;
        public static final int str_no_logs=0x7f090024;
        public static final int str_no_new_message=0x7f090038;
        public static final int str_no_number=0x7f090039;
        public static final int str_other_fax=0x7f09001d;
        public static final int str_pager=0x7f09001e;
        public static final int str_read=0x7f090005;
        public static final int str_received=0x7f090022;
        public static final int str_redo=0x7f09000f;
        public static final int str_reply=0x7f090007;
        public static final int str_save=0x7f09002c;
        public static final int str_saved=0x7f090025;
        public static final int str_searching_contact=0x7f090032;
        public static final int str_select_contact=0x7f090030;
        public static final int str_select_number=0x7f090031;
        public static final int str_select_one_contact=0x7f090037;
        public static final int str_select_valid_contact=0x7f090034;
        public static final int str_send=0x7f09000c;
        public static final int str_sent=0x7f090021;
        public static final int str_settings=0x7f090042;
        public static final int str_small_save=0x7f090026;
        public static final int str_sms_sent=0x7f090033;
        public static final int str_sms_text=0x7f090014;
        public static final int str_speak_contact_name=0x7f090035;
        public static final int str_speak_sms_message=0x7f090036;
        public static final int str_stop=0x7f090006;
        public static final int str_undo=0x7f09000e;
        public static final int str_undo_all=0x7f090010;
        public static final int str_unknown=0x7f090020;
        public static final int str_unknown_sender=0x7f090015;
        public static final int str_unnamed=0x7f09003b;
        public static final int str_work=0x7f090018;
        public static final int str_work_fax=0x7f09001b;
        public static final int str_work_mobile=0x7f090019;
        public static final int str_work_pager=0x7f09001a;
        public static final int str_zoom=0x7f090009;
        public static final int str_zoom_in=0x7f09000a;
        public static final int str_zoom_out=0x7f09000b;
        public static final int voice_recognition_prompt=0x7f090002;
        public static final int voice_recognition_results=0x7f090004;
    }
    public static final class xml {
        public static final int widget_provider=0x7f040000;
    }
}
