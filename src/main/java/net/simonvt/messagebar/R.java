package net.simonvt.messagebar;

public final class R {
    private R() {
    }

    public static final class attr {
        private attr() {
        }

        public static final int messageBarButtonStyle = 0x7F0300FF;
        public static final int messageBarContainerStyle = 0x7F030100;
        public static final int messageBarTextStyle = 0x7F030101;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int mb__item_background_holo_dark = 0x7F0700D0;
        public static final int mb__list_focused_holo = 0x7F0700D1;
        public static final int mb__list_longpressed_holo = 0x7F0700D2;
        public static final int mb__list_pressed_holo_dark = 0x7F0700D3;
        public static final int mb__list_selector_background_transition_holo_dark = 0x7F0700D4;
        public static final int mb__list_selector_disabled_holo_dark = 0x7F0700D5;
        public static final int mb__messagebar_background = 0x7F0700D6;
        public static final int mb__messagebar_divider = 0x7F0700D7;
    }

    public static final class id {
        private id() {
        }

        public static final int mbButton = 0x7F080133;
        public static final int mbContainer = 0x7F080134;
        public static final int mbMessage = 0x7F080135;
    }

    public static final class layout {
        private layout() {
        }

        public static final int mb__messagebar = 0x7F0A005C;
    }

    public static final class style {
        private style() {
        }

        public static final int MessageBar = 0x7F0E00BB;
        public static final int MessageBar_Button = 0x7F0E00BC;
        public static final int MessageBar_Container = 0x7F0E00BD;
        public static final int MessageBar_Message = 0x7F0E00BE;
    }
}
