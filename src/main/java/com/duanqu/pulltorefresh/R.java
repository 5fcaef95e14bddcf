package com.duanqu.pulltorefresh;

public final class R {
    public static final class styleable {
        public static final int[] PtrClassicHeader;
        public static final int PtrClassicHeader_ptr_rotate_ani_time = 0;
        public static final int[] PtrFrameLayout;
        public static final int PtrFrameLayout_ptr_content = 1;
        public static final int PtrFrameLayout_ptr_duration_to_close = 4;
        public static final int PtrFrameLayout_ptr_duration_to_close_header = 5;
        public static final int PtrFrameLayout_ptr_header = 0;
        public static final int PtrFrameLayout_ptr_keep_header_when_refresh = 7;
        public static final int PtrFrameLayout_ptr_pull_to_fresh = 6;
        public static final int PtrFrameLayout_ptr_ratio_of_header_height_to_refresh = 3;
        public static final int PtrFrameLayout_ptr_resistance = 2;

        static {
            PtrClassicHeader = new int[]{2130772464};
            PtrFrameLayout = new int[]{2130772465, 2130772466, 2130772467, 2130772468, 2130772469, 2130772470,
                    2130772471, 2130772472};
        }
    }

    public static final class layout {
        public static final int cube_ptr_classic_default_header = 2130968682;
        public static final int cube_ptr_simple_loading = 2130968683;
    }

    public static final class id {
        public static final int action_settings = 2131756692;
        public static final int ptr_classic_header_rotate_view = 2131755611;
    }

    public static final class drawable {
        public static final int animated_home_rotate_flower = 2130837595;
        public static final int home_loading_00 = 2130838157;
        public static final int home_loading_01 = 2130838158;
        public static final int home_loading_02 = 2130838159;
        public static final int home_loading_03 = 2130838160;
        public static final int home_loading_04 = 2130838161;
        public static final int home_loading_05 = 2130838162;
        public static final int home_loading_06 = 2130838163;
        public static final int home_loading_07 = 2130838164;
        public static final int home_ptr_rotate_32 = 2130838172;
        public static final int ic_launcher = 2130838187;
        public static final int ptr_rotate_arrow = 2130838572;
        public static final int refresh_loading_0 = 2130838619;
        public static final int refresh_loading_1 = 2130838620;
        public static final int refresh_loading_10 = 2130838621;
        public static final int refresh_loading_11 = 2130838622;
        public static final int refresh_loading_12 = 2130838623;
        public static final int refresh_loading_13 = 2130838624;
        public static final int refresh_loading_14 = 2130838625;
        public static final int refresh_loading_15 = 2130838626;
        public static final int refresh_loading_16 = 2130838627;
        public static final int refresh_loading_17 = 2130838628;
        public static final int refresh_loading_18 = 2130838629;
        public static final int refresh_loading_19 = 2130838630;
        public static final int refresh_loading_2 = 2130838631;
        public static final int refresh_loading_20 = 2130838632;
        public static final int refresh_loading_21 = 2130838633;
        public static final int refresh_loading_22 = 2130838634;
        public static final int refresh_loading_23 = 2130838635;
        public static final int refresh_loading_24 = 2130838636;
        public static final int refresh_loading_25 = 2130838637;
        public static final int refresh_loading_26 = 2130838638;
        public static final int refresh_loading_27 = 2130838639;
        public static final int refresh_loading_28 = 2130838640;
        public static final int refresh_loading_29 = 2130838641;
        public static final int refresh_loading_3 = 2130838642;
        public static final int refresh_loading_30 = 2130838643;
        public static final int refresh_loading_31 = 2130838644;
        public static final int refresh_loading_32 = 2130838645;
        public static final int refresh_loading_33 = 2130838646;
        public static final int refresh_loading_34 = 2130838647;
        public static final int refresh_loading_35 = 2130838648;
        public static final int refresh_loading_36 = 2130838649;
        public static final int refresh_loading_37 = 2130838650;
        public static final int refresh_loading_38 = 2130838651;
        public static final int refresh_loading_39 = 2130838652;
        public static final int refresh_loading_4 = 2130838653;
        public static final int refresh_loading_40 = 2130838654;
        public static final int refresh_loading_41 = 2130838655;
        public static final int refresh_loading_42 = 2130838656;
        public static final int refresh_loading_43 = 2130838657;
        public static final int refresh_loading_5 = 2130838658;
        public static final int refresh_loading_6 = 2130838659;
        public static final int refresh_loading_7 = 2130838660;
        public static final int refresh_loading_8 = 2130838661;
        public static final int refresh_loading_9 = 2130838662;
        public static final int refresh_loading_begin_01 = 2130838663;
        public static final int refresh_loading_begin_02 = 2130838664;
        public static final int refresh_loading_begin_03 = 2130838665;
        public static final int refresh_loading_begin_04 = 2130838666;
        public static final int refresh_loading_beging = 2130838667;
    }
}
