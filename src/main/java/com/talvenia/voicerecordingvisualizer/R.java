package com.talvenia.voicerecordingvisualizer;

public final class R {
    public static final class anim {
        public static final int anim_wave = 2131034118;
    }

    public static final class attr {
        public static final int numColumns = 2130772078;
        public static final int renderColor = 2130772079;
        public static final int renderRange = 2130772080;
        public static final int renderType = 2130772081;
    }

    public static final class dimen {
        public static final int spacing_large = 2131230743;
        public static final int spacing_medium = 2131230744;
        public static final int spacing_small = 2131230745;
        public static final int spacing_xlarge = 2131230746;
        public static final int spacing_xsmall = 2131230747;
    }

    public static final class id {
        public static final int bar = 2131492893;
        public static final int both = 2131492890;
        public static final int bottom = 2131492891;
        public static final int fade = 2131492894;
        public static final int pixel = 2131492895;
        public static final int top = 2131492892;
    }

    public static final class styleable {
        public static final int visualizerView_numColumns = 0;
        public static final int visualizerView_renderColor = 1;
        public static final int visualizerView_renderRange = 2;
        public static final int visualizerView_renderType = 3;
        public static final int[] visualizerView = {R.attr.numColumns, R.attr.renderColor, R.attr.renderRange, R.attr.renderType};
    }
}
