package com.google.vr.widgets.pano;

public final class R {
    private R() {
    }

    public static final class color {
        private color() {
        }

        public static final int alignment_marker_color = 2131034140;
        public static final int white_transparent = 2131034330;
    }

    public static final class dimen {
        private dimen() {
        }

        public static final int alignment_marker_height = 2131099725;
        public static final int alignment_marker_thickness = 2131099726;
        public static final int button_padding = 2131099730;
        public static final int transition_bottom_bar_height = 2131099893;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int quantum_ic_cardboard_white_24 = 2131165554;
        public static final int quantum_ic_close_white_24 = 2131165555;
        public static final int quantum_ic_fullscreen_white_24 = 2131165556;
        public static final int quantum_ic_info_white_24 = 2131165557;
        public static final int quantum_ic_settings_white_24 = 2131165558;
        public static final int rippleable = 2131165559;
        public static final int transition = 2131165576;
    }

    public static final class id {
        private id() {
        }

        public static final int back_button = 2131230790;
        public static final int control_layout = 2131230834;
        public static final int divider = 2131230856;
        public static final int fullscreen_back_button = 2131230897;
        public static final int fullscreen_button = 2131230898;
        public static final int info_button = 2131230917;
        public static final int transition_bottom_frame = 2131231075;
        public static final int transition_frame = 2131231077;
        public static final int transition_icon = 2131231078;
        public static final int transition_question_text = 2131231082;
        public static final int transition_switch_action = 2131231084;
        public static final int transition_text = 2131231085;
        public static final int transition_top_frame = 2131231086;
        public static final int ui_alignment_marker = 2131231088;
        public static final int ui_back_button = 2131231089;
        public static final int ui_settings_button = 2131231090;
        public static final int vr_mode_button = 2131231101;
        public static final int vrwidget_inner_view = 2131231106;
    }

    public static final class layout {
        private layout() {
        }

        public static final int back_button = 2131427370;
        public static final int settings_button = 2131427438;
        public static final int transition_view = 2131427445;
        public static final int ui_layer = 2131427446;
        public static final int ui_layer_with_portrait_support = 2131427447;
        public static final int ui_view_embed = 2131427448;
    }

    public static final class string {
        private string() {
        }

        public static final int back_button_content_description = 2131558450;
        public static final int cancel_button = 2131558452;
        public static final int dialog_button_got_it = 2131558497;
        public static final int dialog_button_open_help_center = 2131558498;
        public static final int dialog_message_incompatible_phone = 2131558499;
        public static final int dialog_message_no_cardboard = 2131558500;
        public static final int dialog_title = 2131558501;
        public static final int dialog_title_incompatible_phone = 2131558502;
        public static final int dialog_title_vr_core_not_enabled = 2131558503;
        public static final int dialog_title_vr_core_not_installed = 2131558504;
        public static final int dialog_title_warning = 2131558505;
        public static final int dialog_vr_core_not_enabled = 2131558506;
        public static final int dialog_vr_core_not_installed = 2131558507;
        public static final int go_to_playstore_button = 2131558530;
        public static final int go_to_vr_listeners_settings_button = 2131558531;
        public static final int gvr_vr_mode_component = 2131558532;
        public static final int no_browser_text = 2131558540;
        public static final int place_your_phone_into_cardboard = 2131558554;
        public static final int place_your_viewer_into_viewer_format = 2131558555;
        public static final int settings_button_content_description = 2131558562;
        public static final int setup_button = 2131558580;
        public static final int switch_viewer_action = 2131558582;
        public static final int switch_viewer_prompt = 2131558583;
    }

    public static final class style {
        private style() {
        }

        public static final int ControlButton = 2131624141;
        public static final int GvrDialogTheme = 2131624143;
        public static final int NoSystemUI = 2131624146;
        public static final int UiButton = 2131624330;
        public static final int VrActivityTheme = 2131624331;
    }
}
