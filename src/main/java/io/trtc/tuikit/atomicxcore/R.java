package io.trtc.tuikit.atomicxcore;

public final class R {
    private R() {}

    public static final class attr {
        public static int viewType = 2130970168;

        private attr() {}
    }

    public static final class id {
        public static int playView = 2131427835;
        public static int pushView = 2131427845;

        private id() {}
    }

    public static final class styleable {
        public static int LiveCoreView_viewType;
        public static int[] LiveCoreView = new int[]{2130970168};

        private styleable() {}
    }
}
