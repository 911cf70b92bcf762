package com.lormemex.planeattack;

public final class R {
    private R() {
    }

    public static final class style {
        public static final int AppListDialogTheme = 2131361793;

        private style() {
        }
    }

    public static final class string {
        public static final int app_name = 2131296256;

        private string() {
        }
    }

    public static final class layout {
        public static final int app_list = 2131165184;

        private layout() {
        }
    }

    public static final class id {
        public static final int appImage = 2131034120;
        public static final int descriptionText = 2131034137;
        public static final int mainLayout = 2131034152;
        public static final int nameText = 2131034153;
        public static final int thumbNailLayout = 2131034169;
        public static final int thumbNailScroll = 2131034170;

        private id() {
        }
    }
}
