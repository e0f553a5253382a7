package com.google.vr.widgets.common;

public final class R {
    private R() {
    }

    public static final class dimen {
        private dimen() {
        }

        public static final int button_padding = 2131099730;
    }


    public static final class drawable {
        private drawable() {
        }


        public static final int quantum_ic_cardboard_white_24 = 2131165554;
        public static final int quantum_ic_close_white_24 = 2131165555;
        public static final int quantum_ic_fullscreen_white_24 = 2131165556;
        public static final int quantum_ic_info_white_24 = 2131165557;
    }

    public static final class id {
        private id() {
        }

        public static final int control_layout = 2131230834;
        public static final int fullscreen_back_button = 2131230897;
        public static final int fullscreen_button = 2131230898;
        public static final int info_button = 2131230917;
        public static final int vr_mode_button = 2131231101;
        public static final int vrwidget_inner_view = 2131231106;
    }

    public static final class layout {
        private layout() {
        }

        public static final int ui_view_embed = 2131427448;
    }

    public static final class style {
        private style() {
        }

        public static final int ControlButton = 2131624141;
    }
}
