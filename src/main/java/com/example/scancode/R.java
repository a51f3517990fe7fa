package com.example.scancode;

public final class R {

    public static final class color {
        public static final int gold = 2131099665;
        public static final int white = 2131099663;
        public static final int gray = 2131099664;
        public static final int black = 2131099666;
        public static final int contents_text = 2131099667;
        public static final int encode_view = 2131099668;
        public static final int help_button_view = 2131099669;
        public static final int help_view = 2131099670;
        public static final int possible_result_points = 2131099671;
        public static final int result_image_border = 2131099672;
        public static final int result_minor_text = 2131099673;
        public static final int result_points = 2131099674;
        public static final int result_text = 2131099675;
        public static final int result_view = 2131099676;
        public static final int sbc_header_text = 2131099677;
        public static final int sbc_header_view = 2131099678;
        public static final int sbc_list_item = 2131099679;
        public static final int sbc_layout_view = 2131099680;
        public static final int sbc_page_number_text = 2131099681;
        public static final int sbc_snippet_text = 2131099682;
        public static final int share_text = 2131099683;
        public static final int share_view = 2131099684;
        public static final int status_view = 2131099685;
        public static final int status_text = 2131099686;
        public static final int transparent = 2131099687;
        public static final int viewfinder_frame = 2131099688;
        public static final int viewfinder_laser = 2131099689;
        public static final int viewfinder_mask = 2131099690;
    }

    public static final class drawable {
        public static final int ic_launcher = 2130837616;
        public static final int slide_top = 2130837683;
    }

    public static final class id {
        public static final int txtResult = 2131296477;
        public static final int code = 2131296478;
        public static final int restart_preview = 2131296264;
        public static final int decode = 2131296257;
        public static final int decode_failed = 2131296258;
        public static final int decode_succeeded = 2131296259;
        public static final int quit = 2131296263;
        public static final int return_scan_result = 2131296265;
        public static final int launch_product_query = 2131296262;
        public static final int search_book_contents_succeeded = 2131296267;
        public static final int search_book_contents_failed = 2131296266;
        public static final int encode_succeeded = 2131296261;
        public static final int encode_failed = 2131296260;
        public static final int textView1 = 2131296470;
        public static final int sx_img = 2131296472;
        public static final int text_sdsr = 2131296473;
        public static final int text_zpcj = 2131296474;
        public static final int preview_view = 2131296475;
        public static final int viewfinder_view = 2131296476;
        public static final int auto_focus = 2131296256;
    }

    public static final class layout {
        public static final int main = 2130903094;
        public static final int main1 = 2130903095;
        public static final int scan = 2130903097;
        public static final int sdsr = 2130903098;
    }

    public static final class raw {
        public static final int androidpn = 2131034112;
        public static final int beep = 2131034113;
    }

    public static final class string {
        public static final int app_name = 2131165198;
        public static final int hello = 2131165197;
        public static final int scan_text = 2131165199;
        public static final int capture_name = 2131165200;
    }
}
