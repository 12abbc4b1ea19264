package sk.meldelor.qrpay;

public final class R {
    private R() {}

    public static final class array {
        private array() {}

        public static int version_list = 0x7f030000;
    }

    public static final class color {
        private color() {}

        public static int black = 0x7f060021;
        public static int ic_launcher_background = 0x7f060063;
        public static int white = 0x7f0603b6;
    }

    public static final class drawable {
        private drawable() {}

        public static int backspace = 0x7f080079;
        public static int button_blue = 0x7f080082;
        public static int check = 0x7f080083;
        public static int close = 0x7f080087;
        public static int credit_card = 0x7f080089;

        public static int ic_arrow_back_white_36dp = 0x7f080092;
        public static int ic_folder_white_36dp = 0x7f08009e;
        public static int ic_launcher_background = 0x7f0800a0;
        public static int ic_launcher_foreground = 0x7f0800a1;
        public static int license = 0x7f0800ab;
        public static int list_alt = 0x7f0800ac;
        public static int person = 0x7f0800f7;
        public static int printer = 0x7f0800f9;
        public static int qr = 0x7f0800fa;
        public static int qr_code = 0x7f0800fb;
        public static int settings = 0x7f0800fc;
    }

    public static final class id {
        private id() {}

        public static int btn0 = 0x7f09006a;
        public static int btn1 = 0x7f09006b;
        public static int btn2 = 0x7f09006c;
        public static int btn3 = 0x7f09006d;
        public static int btn4 = 0x7f09006e;
        public static int btn5 = 0x7f09006f;
        public static int btn6 = 0x7f090070;
        public static int btn7 = 0x7f090071;
        public static int btn8 = 0x7f090072;
        public static int btn9 = 0x7f090073;
        public static int btnConfirm = 0x7f090075;
        public static int btnDel = 0x7f090076;
        public static int btnList = 0x7f090077;

        public static int btnSettings = 0x7f09007a;
        public static int button_selectFolder = 0x7f09007c;
        public static int imageView_icon = 0x7f0900fe;
        public static int keyboard_container = 0x7f09010d;
        public static int listView_files = 0x7f090118;

        public static int root = 0x7f0901aa;
        public static int settings_container = 0x7f0901c7;
        public static int textView_filename = 0x7f090206;
        public static int textView_filesize = 0x7f090207;
        public static int textView_filetime = 0x7f090208;
        public static int toolbar = 0x7f090219;
        public static int tvTitle = 0x7f09022a;
    }

    public static final class layout {
        private layout() {}

        public static int activity_main = 0x7f0c001c;
        public static int activity_settings = 0x7f0c001f;
        public static int layout_fileline = 0x7f0c0038;
        public static int layout_filelist = 0x7f0c0039;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_folder_white_36dp = 0x7f0e0000;
        public static int ic_launcher = 0x7f0e0001;
        public static int ic_launcher_round = 0x7f0e0002;
    }

    public static final class string {
        private string() {}

        public static int Active_license = 0x7f110000;
        public static int Auth_password = 0x7f110002;
        public static int Authorization_data = 0x7f110003;
        public static int Authorization_data_loaded = 0x7f110004;
        public static int BLuetooth_printer = 0x7f110005;
        public static int BT_is_OFF = 0x7f110006;
        public static int BT_support_not_found = 0x7f110007;
        public static int Basic = 0x7f110008;
        public static int BussinesID = 0x7f110009;

        public static int Cancel = 0x7f11000a;

        public static int Cashdesk = 0x7f11000b;
        public static int Certificate_exception = 0x7f11000c;
        public static int Click_to_refresh_ = 0x7f11000d;
        public static int Company = 0x7f11000e;
        public static int Confirmation_required = 0x7f11000f;
        public static int Could_not_display_certificate_details = 0x7f110010;
        public static int DEL = 0x7f110011;
        public static int Do_not_use = 0x7f110013;
        public static int Do_not_use_device = 0x7f110014;
        public static int E_mail = 0x7f110015;
        public static int Error = 0x7f110017;
        public static int Error_occured_ = 0x7f110018;
        public static int Extended = 0x7f11001a;
        public static int Free_text = 0x7f11001b;
        public static int IBAN = 0x7f11001c;
        public static int IC_DPH = 0x7f11001d;
        public static int Identification_data = 0x7f11001e;
        public static int Identification_data_loaded = 0x7f11001f;
        public static int Inner_printer = 0x7f110020;
        public static int Invalid_file = 0x7f110023;
        public static int Invalid_input_parameters = 0x7f110024;
        public static int Key_store_exception = 0x7f110025;
        public static int LICENSE = 0x7f110026;
        public static int License_code = 0x7f110027;
        public static int License_data = 0x7f110028;
        public static int List_transactions = 0x7f11002b;
        public static int Missing_BT_permission = 0x7f11002c;
        public static int No_BT_device_found = 0x7f11002e;
        public static int No_such_algorithm_exception = 0x7f11002f;
        public static int None = 0x7f110030;
        public static int Number = 0x7f110031;
        public static int Ok = 0x7f110032;
        public static int Payment_confirmed = 0x7f110033;
        public static int Preparing_code_ = 0x7f110034;
        public static int Print_via_ekasa = 0x7f110036;
        public static int Printer_test = 0x7f110037;
        public static int Scan_qr_code = 0x7f110039;
        public static int Select_XML_file_with_authentication_data_ = 0x7f11003a;
        public static int Select_XML_file_with_identification_data_ = 0x7f11003b;
        public static int Select_directory = 0x7f11003c;
        public static int Select_file = 0x7f11003d;
        public static int Selected_file_does_not_contain_identification_data = 0x7f11003e;
        public static int Settings = 0x7f110040;
        public static int Shop = 0x7f110041;
        public static int TaxID = 0x7f110042;
        public static int Timeout = 0x7f110043;
        public static int To_select_current_directory = 0x7f110044;
        public static int Validity = 0x7f110045;
        public static int Version = 0x7f110046;
        public static int Waiting_for_response_ = 0x7f110047;
        public static int app_name = 0x7f110064;
    }

    public static final class style {
        private style() {}

        public static int Base_Theme_QRPay = 0x7f120077;
        public static int Theme_QRPay = 0x7f1202d9;
    }

    public static final class xml {
        private xml() {}

        public static int backup_rules = 0x7f140000;
        public static int data_extraction_rules = 0x7f140001;
        public static int settings = 0x7f140006;
    }
}
