package jp.obnotia.sc2.inappmessage;

/**
 * Sc2 InAppMessage SDK がデフォルトで提供しているリソースへの参照をまとめたクラスです。
 */
@SuppressWarnings({"all", "unused"})
public final class R {
    private R() {
    }

    public static final class anim {
        private anim() {
        }

        public static final int sc2_slide_down = 0x7f010049;
        public static final int sc2_slide_up = 0x7f01004a;
    }

    public static final class color {
        private color() {
        }

        public static final int sc2_white = 0x7f06039f;
    }

    public static final class dimen {
        private dimen() {
        }

        public static final int sc2_large_padding = 0x7f0703c3;
        public static final int sc2_padding_16 = 0x7f0703c4;
        public static final int sc2_padding_5 = 0x7f0703c5;
        public static final int sc2_padding_8 = 0x7f0703c6;
        public static final int sc2_text_size_body = 0x7f0703c7;
        public static final int sc2_text_size_header = 0x7f0703c8;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int sc2_bg_button = 0x7f080274;
        public static final int sc2_ic_close_24px = 0x7f080275;
        public static final int sc2_ic_close_in_app_message = 0x7f080276;
    }

    public static final class id {
        private id() {
        }

        public static final int background = 0x7f0a0072;
        public static final int btnClose = 0x7f0a008b;
        public static final int btnCustom = 0x7f0a008c;
        public static final int image = 0x7f0a01b0;
        public static final int imageContainer = 0x7f0a01b1;
        public static final int tvBody = 0x7f0a043b;
        public static final int tvHeader = 0x7f0a043c;
        public static final int webContent = 0x7f0a0463;
    }

    public static final class layout {
        private layout() {
        }

        public static final int dialog_image_message = 0x7f0d0121;
        public static final int sc2_dialog_html_message = 0x7f0d0122;
        public static final int sc2_dialog_image_message = 0x7f0d0123;
        public static final int sc2_dialog_pattern_2_message = 0x7f0d0124;
        public static final int sc2_dialog_text_button_message = 0x7f0d0125;
    }

    public static final class string {
        private string() {
        }

        public static final int sc2_close = 0x7f1202db;
    }

    public static final class style {
        private style() {
        }

        public static final int Sc2ButtonDialogStyle = 0x7f1301a9;
        public static final int Sc2DialogAnimation = 0x7f1301aa;
        public static final int Sc2InAppMessageFullScreenStyle = 0x7f1301ab;
        public static final int Sc2InAppMessageStyle = 0x7f1301ac;
        public static final int Sc2SlideDialogAnimation = 0x7f1301ad;
        public static final int Sc2TextButtonDialogStyle = 0x7f1301ae;
    }
}
