package apollo.hos;

import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;
import androidx.annotation.XmlRes;

public final class R {
    public static final class string {
        @StringRes
        public static int text_minor_7a = 2132018885;
        @StringRes
        public static int text_minor_8_1 = 2132018886;
        @StringRes
        public static int text_minor_8a = 2132018887;
        @StringRes
        public static int text_minor_9_1 = 2132018888;
        @StringRes
        public static int text_minor_9_2 = 2132018889;
        @StringRes
        public static int text_minor_9_3 = 2132018890;
        @StringRes
        public static int text_minor_9_4 = 2132018891;
        @StringRes
        public static int text_minor_9_5 = 2132018892;
        @StringRes
        public static int text_minor_9a = 2132018893;
        @StringRes
        public static int text_mirrors = 2132018894;
        @StringRes
        public static int text_model_identifier = 2132018895;
        @StringRes
        public static int text_move_logs_actions = 2132018896;
        @StringRes
        public static int text_muffler = 2132018897;
        @StringRes
        public static int text_name_of_inspector = 2132018898;
        @StringRes
        public static int text_none = 2132018899;
        @StringRes
        public static int text_not_allow_to_select_trailer = 2132018900;
        @StringRes
        public static int text_not_change_message = 2132018901;
        @StringRes
        public static int text_not_device_for_canada = 2132018902;
        @StringRes
        public static int text_not_exist_co_driver = 2132018903;
        @StringRes
        public static int text_not_go_driving = 2132018904;
        @StringRes
        public static int text_not_mandatory_hours = 2132018905;
        @StringRes
        public static int text_not_reports = 2132018906;
        @StringRes
        public static int text_not_return_home_bases = 2132018907;
        @StringRes
        public static int text_not_selected = 2132018908;
        @StringRes
        public static int text_not_use_vehicle_profile = 2132018909;
        @StringRes
        public static int text_notes = 2132018910;
        @StringRes
        public static int text_odometer = 2132018911;
        @StringRes
        public static int text_odometer_ifta = 2132018912;
        @StringRes
        public static int text_odometer_small = 2132018913;
        @StringRes
        public static int text_off_before_personal_use = 2132018914;
        @StringRes
        public static int text_off_duty_time = 2132018915;
        @StringRes
        public static int text_off_hours_limit = 2132018916;
        @StringRes
        public static int text_oil_pressure = 2132018917;
        @StringRes
        public static int text_on_duty_before_yard_move = 2132018918;
        @StringRes
        public static int text_other = 2132018919;
        @StringRes
        public static int text_other_2 = 2132018920;
        @StringRes
        public static int text_other_comment = 2132018921;
        @StringRes
        public static int text_other_device = 2132018922;
        @StringRes
        public static int text_other_license = 2132018923;
        @StringRes
        public static int text_other_signature = 2132018924;
        @StringRes
        public static int text_other_signature2 = 2132018925;
        @StringRes
        public static int text_others = 2132018926;
        @StringRes
        public static int text_outside_inside_doors = 2132018927;
        @StringRes
        public static int text_outside_undercarriage = 2132018928;
        @StringRes
        public static int text_overlay_permission = 2132018929;
        @StringRes
        public static int text_part_1 = 2132018930;
        @StringRes
        public static int text_part_10 = 2132018931;
        @StringRes
        public static int text_part_10_list_1 = 2132018932;
        @StringRes
        public static int text_part_10_list_2 = 2132018933;
        @StringRes
        public static int text_part_10_list_3 = 2132018934;
        @StringRes
        public static int text_part_10_s2 = 2132018935;
        @StringRes
        public static int text_part_10_s3 = 2132018936;
        @StringRes
        public static int text_part_11 = 2132018937;
        @StringRes
        public static int text_part_11_list_1 = 2132018938;
        @StringRes
        public static int text_part_11_list_2 = 2132018939;
        @StringRes
        public static int text_part_11_list_3 = 2132018940;
        @StringRes
        public static int text_part_11_s2 = 2132018941;
        @StringRes
        public static int text_part_11_s3 = 2132018942;
        @StringRes
        public static int text_part_12 = 2132018943;
        @StringRes
        public static int text_part_12_list_1 = 2132018944;
        @StringRes
        public static int text_part_12_list_2 = 2132018945;
        @StringRes
        public static int text_part_12_list_3 = 2132018946;
        @StringRes
        public static int text_part_12_s2 = 2132018947;
        @StringRes
        public static int text_part_12_s3 = 2132018948;
        @StringRes
        public static int text_part_13 = 2132018949;
        @StringRes
        public static int text_part_13_list_1 = 2132018950;
        @StringRes
        public static int text_part_13_list_2 = 2132018951;
        @StringRes
        public static int text_part_13_list_3 = 2132018952;
        @StringRes
        public static int text_part_13_s2 = 2132018953;
        @StringRes
        public static int text_part_13_s3 = 2132018954;
        @StringRes
        public static int text_part_14 = 2132018955;
        @StringRes
        public static int text_part_14_list_1 = 2132018956;
        @StringRes
        public static int text_part_14_list_2 = 2132018957;
        @StringRes
        public static int text_part_14_list_3 = 2132018958;
        @StringRes
        public static int text_part_14_s2 = 2132018959;
        @StringRes
        public static int text_part_14_s3 = 2132018960;
        @StringRes
        public static int text_part_15 = 2132018961;
        @StringRes
        public static int text_part_15_list_1 = 2132018962;
        @StringRes
        public static int text_part_15_list_2 = 2132018963;
        @StringRes
        public static int text_part_15_list_3 = 2132018964;
        @StringRes
        public static int text_part_15_s2 = 2132018965;
        @StringRes
        public static int text_part_15_s3 = 2132018966;
        @StringRes
        public static int text_part_16 = 2132018967;
        @StringRes
        public static int text_part_16_list_1 = 2132018968;
        @StringRes
        public static int text_part_16_list_2 = 2132018969;
        @StringRes
        public static int text_part_16_list_3 = 2132018970;
        @StringRes
        public static int text_part_16_s2 = 2132018971;
        @StringRes
        public static int text_part_16_s3 = 2132018972;
        @StringRes
        public static int text_part_17 = 2132018973;
        @StringRes
        public static int text_part_17_list_1 = 2132018974;
        @StringRes
        public static int text_part_17_list_2 = 2132018975;
        @StringRes
        public static int text_part_17_list_3 = 2132018976;
        @StringRes
        public static int text_part_17_s2 = 2132018977;
        @StringRes
        public static int text_part_17_s3 = 2132018978;
        @StringRes
        public static int text_part_18 = 2132018979;
        @StringRes
        public static int text_part_18_list_1 = 2132018980;
        @StringRes
        public static int text_part_18_list_2 = 2132018981;
        @StringRes
        public static int text_part_18_list_3 = 2132018982;
        @StringRes
        public static int text_part_18_s2 = 2132018983;
        @StringRes
        public static int text_part_18_s3 = 2132018984;
        @StringRes
        public static int text_part_19 = 2132018985;
        @StringRes
        public static int text_part_19_list_1 = 2132018986;
        @StringRes
        public static int text_part_19_list_2 = 2132018987;
        @StringRes
        public static int text_part_19_list_3 = 2132018988;
        @StringRes
        public static int text_part_19_s2 = 2132018989;
        @StringRes
        public static int text_part_19_s3 = 2132018990;
        @StringRes
        public static int text_part_1_list_1 = 2132018991;
        @StringRes
        public static int text_part_1_list_2 = 2132018992;
        @StringRes
        public static int text_part_1_list_3 = 2132018993;
        @StringRes
        public static int text_part_1_s2 = 2132018994;
        @StringRes
        public static int text_part_1_s3 = 2132018995;
        @StringRes
        public static int text_part_2 = 2132018996;
        @StringRes
        public static int text_part_20 = 2132018997;
        @StringRes
        public static int text_part_20_list_2 = 2132018998;
        @StringRes
        public static int text_part_20_list_3 = 2132018999;
        @StringRes
        public static int text_part_20_s2 = 2132019000;
        @StringRes
        public static int text_part_20_s3 = 2132019001;
        @StringRes
        public static int text_part_21 = 2132019002;
        @StringRes
        public static int text_part_21_s2 = 2132019003;
        @StringRes
        public static int text_part_21_s3 = 2132019004;
        @StringRes
        public static int text_part_22 = 2132019005;
        @StringRes
        public static int text_part_22_s2 = 2132019006;
        @StringRes
        public static int text_part_22_s3 = 2132019007;
        @StringRes
        public static int text_part_23 = 2132019008;
        @StringRes
        public static int text_part_23_s2 = 2132019009;
        @StringRes
        public static int text_part_24_s2 = 2132019010;
        @StringRes
        public static int text_part_25_s2 = 2132019011;
        @StringRes
        public static int text_part_2_list_1 = 2132019012;
        @StringRes
        public static int text_part_2_list_2 = 2132019013;
        @StringRes
        public static int text_part_2_list_3 = 2132019014;
        @StringRes
        public static int text_part_2_s2 = 2132019015;
        @StringRes
        public static int text_part_2_s3 = 2132019016;
        @StringRes
        public static int text_part_3 = 2132019017;
        @StringRes
        public static int text_part_3_list_1 = 2132019018;
        @StringRes
        public static int text_part_3_list_2 = 2132019019;
        @StringRes
        public static int text_part_3_list_3 = 2132019020;
        @StringRes
        public static int text_part_3_s2 = 2132019021;
        @StringRes
        public static int text_part_3_s3 = 2132019022;
        @StringRes
        public static int text_part_4 = 2132019023;
        @StringRes
        public static int text_part_4_list_1 = 2132019024;
        @StringRes
        public static int text_part_4_list_2 = 2132019025;
        @StringRes
        public static int text_part_4_list_3 = 2132019026;
        @StringRes
        public static int text_part_4_s2 = 2132019027;
        @StringRes
        public static int text_part_4_s3 = 2132019028;
        @StringRes
        public static int text_part_5 = 2132019029;
        @StringRes
        public static int text_part_5_list_1 = 2132019030;
        @StringRes
        public static int text_part_5_list_2 = 2132019031;
        @StringRes
        public static int text_part_5_list_3 = 2132019032;
        @StringRes
        public static int text_part_5_s2 = 2132019033;
        @StringRes
        public static int text_part_5_s3 = 2132019034;
        @StringRes
        public static int text_part_6 = 2132019035;
        @StringRes
        public static int text_part_6_list_1 = 2132019036;
        @StringRes
        public static int text_part_6_list_2 = 2132019037;
        @StringRes
        public static int text_part_6_list_3 = 2132019038;
        @StringRes
        public static int text_part_6_s2 = 2132019039;
        @StringRes
        public static int text_part_6_s3 = 2132019040;
        @StringRes
        public static int text_part_7 = 2132019041;
        @StringRes
        public static int text_part_7_list_1 = 2132019042;
        @StringRes
        public static int text_part_7_list_2 = 2132019043;
        @StringRes
        public static int text_part_7_list_3 = 2132019044;
        @StringRes
        public static int text_part_7_s2 = 2132019045;
        @StringRes
        public static int text_part_7_s3 = 2132019046;
        @StringRes
        public static int text_part_8 = 2132019047;
        @StringRes
        public static int text_part_8_list_1 = 2132019048;
        @StringRes
        public static int text_part_8_list_2 = 2132019049;
        @StringRes
        public static int text_part_8_list_3 = 2132019050;
        @StringRes
        public static int text_part_8_s2 = 2132019051;
        @StringRes
        public static int text_part_8_s3 = 2132019052;
        @StringRes
        public static int text_part_9 = 2132019053;
        @StringRes
        public static int text_part_9_list_1 = 2132019054;
        @StringRes
        public static int text_part_9_list_2 = 2132019055;
        @StringRes
        public static int text_part_9_list_3 = 2132019056;
        @StringRes
        public static int text_part_9_s2 = 2132019057;
        @StringRes
        public static int text_part_9_s3 = 2132019058;
        @StringRes
        public static int text_passenger_seat_remark = 2132019059;
        @StringRes
        public static int text_pictures = 2132019060;
        @StringRes
        public static int text_plate_error = 2132019061;
        @StringRes
        public static int text_product_name = 2132019062;
        @StringRes
        public static int text_proof_of_correction = 2132019063;
        @StringRes
        public static int text_propane = 2132019064;
        @StringRes
        public static int text_province = 2132019065;
        @StringRes
        public static int text_pu_disable = 2132019066;
        @StringRes
        public static int text_radiator = 2132019067;
        @StringRes
        public static int text_rear_end = 2132019068;
        @StringRes
        public static int text_reason_exemption = 2132019069;
        @StringRes
        public static int text_receipt_ifta = 2132019070;
        @StringRes
        public static int text_reference_no = 2132019071;
        @StringRes
        public static int text_reflectors = 2132019072;
        @StringRes
        public static int text_reflectors_tape = 2132019073;
        @StringRes
        public static int text_refresh_documents = 2132019074;
        @StringRes
        public static int text_refrigeration_unit = 2132019075;
        @StringRes
        public static int text_registered_with_canada = 2132019076;
        @StringRes
        public static int text_registered_with_fmcsa = 2132019077;
        @StringRes
        public static int text_registration_id = 2132019078;
        @StringRes
        public static int text_remaining_off_duty_time = 2132019079;
        @StringRes
        public static int text_remark_cycle = 2132019080;
        @StringRes
        public static int text_remark_deferral_day = 2132019081;
        @StringRes
        public static int text_remark_deferral_shift = 2132019082;
        @StringRes
        public static int text_remark_description = 2132019083;
        @StringRes
        public static int text_remark_jurisdiction = 2132019084;
        @StringRes
        public static int text_remark_logs_actions = 2132019085;
        @StringRes
        public static int text_remark_none = 2132019086;
        @StringRes
        public static int text_remarks = 2132019087;
        @StringRes
        public static int text_remove_exemption = 2132019088;
        @StringRes
        public static int text_remove_exemption_alert = 2132019089;
        @StringRes
        public static int text_remove_logs_actions = 2132019090;
        @StringRes
        public static int text_repair_made = 2132019091;
        @StringRes
        public static int text_repair_need = 2132019092;
        @StringRes
        public static int text_repair_not_need = 2132019093;
        @StringRes
        public static int text_reports = 2132019094;
        @StringRes
        public static int text_review = 2132019095;
        @StringRes
        public static int text_review_the_report = 2132019096;
        @StringRes
        public static int text_roof = 2132019097;
        @StringRes
        public static int text_ruleset_notification = 2132019098;
        @StringRes
        public static int text_safety_asset = 2132019099;
        @StringRes
        public static int text_save_change_in_logs = 2132019100;
        @StringRes
        public static int text_scale_ticket = 2132019101;
        @StringRes
        public static int text_seal_number = 2132019102;
        @StringRes
        public static int text_search_document = 2132019103;
        @StringRes
        public static int text_see_recap = 2132019104;
        @StringRes
        public static int text_select = 2132019105;
        @StringRes
        public static int text_select_inspector = 2132019106;
        @StringRes
        public static int text_select_tractor = 2132019107;
        @StringRes
        public static int text_select_tractor_number = 2132019108;
        @StringRes
        public static int text_select_trailer = 2132019109;
        @StringRes
        public static int text_select_trailer_number = 2132019110;
        @StringRes
        public static int text_select_type_form = 2132019111;
        @StringRes
        public static int text_server_dvir = 2132019112;
        @StringRes
        public static int text_server_hos = 2132019113;
        @StringRes
        public static int text_shafts = 2132019114;
        @StringRes
        public static int text_shift = 2132019115;
        @StringRes
        public static int text_shift_upper = 2132019116;
        @StringRes
        public static int text_side_walls = 2132019117;
        @StringRes
        public static int text_special_diesel = 2132019118;
        @StringRes
        public static int text_starter = 2132019119;
        @StringRes
        public static int text_steering = 2132019120;
        @StringRes
        public static int text_string_all_vehicles = 2132019121;
        @StringRes
        public static int text_suspension_system = 2132019122;
        @StringRes
        public static int text_symbols_dvir = 2132019123;
        @StringRes
        public static int text_symbols_dvir_check = 2132019124;
        @StringRes
        public static int text_system_or_user_error = 2132019125;
        @StringRes
        public static int text_taken_deferral = 2132019126;
        @StringRes
        public static int text_taken_short_haul = 2132019127;
        @StringRes
        public static int text_tarpaulin = 2132019128;
        @StringRes
        public static int text_technical_standard = 2132019129;
        @StringRes
        public static int text_template_form = 2132019130;
        @StringRes
        public static int text_tire_chains = 2132019131;
        @StringRes
        public static int text_tires = 2132019132;
        @StringRes
        public static int text_title_deferral = 2132019133;
        @StringRes
        public static int text_title_edit_actions = 2132019134;
        @StringRes
        public static int text_title_information_location = 2132019135;
        @StringRes
        public static int text_title_wrong_position = 2132019136;
        @StringRes
        public static int text_tractor_by_carrier = 2132019137;
        @StringRes
        public static int text_tractor_number = 2132019138;
        @StringRes
        public static int text_trailer_by_carrier = 2132019139;
        @StringRes
        public static int text_trailer_information = 2132019140;
        @StringRes
        public static int text_trailer_number = 2132019141;
        @StringRes
        public static int text_transmission = 2132019142;
        @StringRes
        public static int text_trip_recorder = 2132019143;
        @StringRes
        public static int text_type_form = 2132019144;
        @StringRes
        public static int text_under_exemption_mode = 2132019145;
        @StringRes
        public static int text_updating_list_assets = 2132019146;
        @StringRes
        public static int text_validate_driving_automatic = 2132019147;
        @StringRes
        public static int text_vehicle = 2132019148;
        @StringRes
        public static int text_vehicle_and_trailer_information = 2132019149;
        @StringRes
        public static int text_vehicle_information = 2132019150;
        @StringRes
        public static int text_vehicle_number = 2132019151;
        @StringRes
        public static int text_vehicle_plate = 2132019152;
        @StringRes
        public static int text_vehicle_register = 2132019153;
        @StringRes
        public static int text_vehicle_vin = 2132019154;
        @StringRes
        public static int text_version = 2132019155;
        @StringRes
        public static int text_view = 2132019156;
        @StringRes
        public static int text_violation_24h_off_daily_time = 2132019157;
        @StringRes
        public static int text_violation_72h_off_daily_time = 2132019158;
        @StringRes
        public static int text_violation_deferral_day_1 = 2132019159;
        @StringRes
        public static int text_violation_deferral_day_2 = 2132019160;
        @StringRes
        public static int text_violation_off_daily_time = 2132019161;
        @StringRes
        public static int text_violation_off_daily_time_consecutive = 2132019162;
        @StringRes
        public static int text_wheels_rims = 2132019163;
        @StringRes
        public static int text_windows = 2132019164;
        @StringRes
        public static int text_windshield_wipers = 2132019165;
        @StringRes
        public static int text_wrong_authentication = 2132019166;
        @StringRes
        public static int text_wrong_file_format_extension = 2132019167;
        @StringRes
        public static int there_are_no_certify_log = 2132019168;
        @StringRes
        public static int there_are_unidentified_logs = 2132019169;
        @StringRes
        public static int time = 2132019170;
        @StringRes
        public static int time_elapsed = 2132019171;
        @StringRes
        public static int time_elapsed_in_current_status = 2132019172;
        @StringRes
        public static int time_remaining = 2132019173;
        @StringRes
        public static int time_remaining_before_possible_violation = 2132019174;
        @StringRes
        public static int time_zone = 2132019175;
        @StringRes
        public static int title = 2132019176;
        @StringRes
        public static int title_activity_camera = 2132019177;
        @StringRes
        public static int title_activity_dashboard_dvir = 2132019178;
        @StringRes
        public static int title_activity_documents = 2132019179;
        @StringRes
        public static int title_activity_fuel_receipt = 2132019180;
        @StringRes
        public static int title_activity_inspection_reports = 2132019181;
        @StringRes
        public static int title_activity_inspection_reports_2 = 2132019182;
        @StringRes
        public static int title_activity_new_inspection = 2132019183;
        @StringRes
        public static int title_activity_pictures = 2132019184;
        @StringRes
        public static int title_activity_principal = 2132019185;
        @StringRes
        public static int title_activity_signatures = 2132019186;
        @StringRes
        public static int title_assing_log = 2132019187;
        @StringRes
        public static int title_assing_log_2 = 2132019188;
        @StringRes
        public static int to = 2132019189;
        @StringRes
        public static int to_go_off = 2132019190;
        @StringRes
        public static int total = 2132019191;
        @StringRes
        public static int total_cost = 2132019192;
        @StringRes
        public static int total_fuel = 2132019193;
        @StringRes
        public static int total_miles_driven = 2132019194;
        @StringRes
        public static int tractor = 2132019196;
        @StringRes
        public static int tractor1 = 2132019197;
        @StringRes
        public static int tractor_ecm_mac_address = 2132019198;
        @StringRes
        public static int tractor_info = 2132019199;
        @StringRes
        public static int tractor_information = 2132019200;
        @StringRes
        public static int tractor_number = 2132019201;
        @StringRes
        public static int tractor_number_2 = 2132019202;
        @StringRes
        public static int tractor_profile_was_saved = 2132019203;
        @StringRes
        public static int tractor_vin = 2132019204;
        @StringRes
        public static int trailer = 2132019205;
        @StringRes
        public static int trailer_1 = 2132019206;
        @StringRes
        public static int trailer_2 = 2132019207;
        @StringRes
        public static int trailer_3 = 2132019208;
        @StringRes
        public static int trailer_info = 2132019209;
        @StringRes
        public static int trailer_information = 2132019210;
        @StringRes
        public static int trailer_number = 2132019211;
        @StringRes
        public static int trailer_s = 2132019212;
        @StringRes
        public static int transfer_logs = 2132019213;
        @StringRes
        public static int transfer_logs_via_web_services_erods = 2132019214;
        @StringRes
        public static int troubleshoot = 2132019215;
        @StringRes
        public static int two_drivers = 2132019216;
        @StringRes
        public static int type = 2132019217;
        @StringRes
        public static int type_form = 2132019218;
        @StringRes
        public static int type_your_location_here = 2132019219;
        @StringRes
        public static int ui_operations = 2132019220;
        @StringRes
        public static int uid_transition_to_on_duty = 2132019221;
        @StringRes
        public static int unable_read_dtc_code = 2132019222;
        @StringRes
        public static int uncertified_logs = 2132019223;
        @StringRes
        public static int unidentified_logs = 2132019224;
        @StringRes
        public static int units_set = 2132019225;
        @StringRes
        public static int unknown = 2132019226;
        @StringRes
        public static int unloading = 2132019227;
        @StringRes
        public static int update = 2132019228;
        @StringRes
        public static int update_tractor = 2132019229;
        @StringRes
        public static int updating_logs = 2132019230;
        @StringRes
        public static int upgrade = 2132019231;
        @StringRes
        public static int upgrade_failed = 2132019232;
        @StringRes
        public static int upgrading_firmware = 2132019233;
        @StringRes
        public static int upload = 2132019234;
        @StringRes
        public static int upload_file_content = 2132019235;
        @StringRes
        public static int upload_file_title = 2132019236;
        @StringRes
        public static int upload_logs = 2132019237;
        @StringRes
        public static int use_ecm_vin = 2132019238;
        @StringRes
        public static int use_your_finger_to_draw_your_signature_on_the_screen = 2132019239;
        @StringRes
        public static int used = 2132019240;
        @StringRes
        public static int username = 2132019241;
        @StringRes
        public static int valid_email_required = 2132019242;
        @StringRes
        public static int validate_date_shipment = 2132019243;
        @StringRes
        public static int validating_duty_status = 2132019244;
        @StringRes
        public static int vehicle = 2132019245;
        @StringRes
        public static int vehicle_inspection_regulation = 2132019246;
        @StringRes
        public static int vehicle_moving = 2132019247;
        @StringRes
        public static int vehicle_profile = 2132019248;
        @StringRes
        public static int vehicle_profile_not_saved = 2132019249;
        @StringRes
        public static int vehicle_profile_not_saved_info = 2132019250;
        @StringRes
        public static int vehicle_profile_saved = 2132019251;
        @StringRes
        public static int vehicle_trailers_profile = 2132019252;
        @StringRes
        public static int verifying_firmware = 2132019253;
        @StringRes
        public static int version = 2132019254;
        @StringRes
        public static int version_available = 2132019255;
        @StringRes
        public static int version_initial = 2132019256;
        @StringRes
        public static int version_unstable = 2132019257;
        @StringRes
        public static int view = 2132019258;
        @StringRes
        public static int view_logs = 2132019259;
        @StringRes
        public static int view_recap = 2132019260;
        @StringRes
        public static int view_tractor = 2132019261;
        @StringRes
        public static int vin = 2132019262;
        @StringRes
        public static int vin_assigned = 2132019263;
        @StringRes
        public static int vin_length_required = 2132019264;
        @StringRes
        public static int vin_mismatch = 2132019265;
        @StringRes
        public static int vin_note = 2132019266;
        @StringRes
        public static int vin_update_failure = 2132019267;
        @StringRes
        public static int violation = 2132019268;
        @StringRes
        public static int violations = 2132019269;
        @StringRes
        public static int visual_odometer = 2132019270;
        @StringRes
        public static int visual_odometer_confirmation = 2132019271;
        @StringRes
        public static int visual_odometer_ifta = 2132019272;
        @StringRes
        public static int waiting_for_selection = 2132019273;
        @StringRes
        public static int waiting_time = 2132019274;
        @StringRes
        public static int want_upgrade_firmware = 2132019275;
        @StringRes
        public static int warning = 2132019276;
        @StringRes
        public static int working_inside_yard = 2132019277;
        @StringRes
        public static int wrong_password = 2132019278;
        @StringRes
        public static int xLocationWarningMessage = 2132019279;
        @StringRes
        public static int xLocationWarningMessage2 = 2132019280;
        @StringRes
        public static int x_hrs_cycle_onduty_limit = 2132019281;
        @StringRes
        public static int x_hrs_daily_driving_limit = 2132019282;
        @StringRes
        public static int x_hrs_daily_on_duty_limit = 2132019283;
        @StringRes
        public static int x_hrs_shift_driving_limit = 2132019284;
        @StringRes
        public static int x_hrs_shift_onduty_limit = 2132019285;
        @StringRes
        public static int yard_move = 2132019286;
        @StringRes
        public static int yard_moves = 2132019287;
        @StringRes
        public static int yes = 2132019288;
        @StringRes
        public static int ym = 2132019289;
        @StringRes
        public static int you_must_select_a_tractor = 2132019290;

        private string() {}
    }

    public static final class style {
        @StyleRes
        public static int AppTheme = 2132082697;
        @StyleRes
        public static int AppThemeDayNight = 2132082704;
        @StyleRes
        public static int AppThemeDayNight_NotActionBar = 2132082705;
        @StyleRes
        public static int AppTheme_AppBarOverlay = 2132082698;
        @StyleRes
        public static int AppTheme_DialogTheme = 2132082699;
        @StyleRes
        public static int AppTheme_NoActionBar = 2132082700;
        @StyleRes
        public static int AppTheme_NotActionBar = 2132082706;
        @StyleRes
        public static int AppTheme_PopupOverlay = 2132082701;
        @StyleRes
        public static int AppTheme_TabLayout = 2132082702;
        @StyleRes
        public static int AppTheme_Toolbar = 2132082703;
        @StyleRes
        public static int CheckboxView = 2132082982;
        @StyleRes
        public static int CustomAlertDialog = 2132082983;
        @StyleRes
        public static int CustomAlertDialog_BodyTextStyle = 2132082984;
        @StyleRes
        public static int CustomAlertDialog_EditText = 2132082985;
        @StyleRes
        public static int CustomAlertDialog_TitleTextStyle = 2132082986;
        @StyleRes
        public static int CustomInputStyle = 2132082987;
        @StyleRes
        public static int CustomSpinnerStyle = 2132082988;
        @StyleRes
        public static int DataTextView = 2132082989;
        @StyleRes
        public static int DialogAnimationFade = 2132082990;
        @StyleRes
        public static int DialogAnimationUp = 2132082991;
        @StyleRes
        public static int EditTextSpinner = 2132082992;
        @StyleRes
        public static int EditTextView = 2132082993;
        @StyleRes
        public static int LabelFont = 2132082994;
        @StyleRes
        public static int LabelFontLogbook = 2132082995;
        @StyleRes
        public static int LabelTextView = 2132082996;
        @StyleRes
        public static int LabelValueFont = 2132082997;
        @StyleRes
        public static int MoreButton = 2132083018;
        @StyleRes
        public static int MoreButtonDisabled = 2132083019;
        @StyleRes
        public static int NegativeButtonStyle = 2132083020;
        @StyleRes
        public static int PositiveButtonStyle = 2132083035;
        @StyleRes
        public static int RoundedTabLayoutStyle = 2132083036;
        @StyleRes
        public static int TextAppearance_Title = 2132083235;
        @StyleRes
        public static int Theme_BreakRanks_Widget_DialogStyle = 2132083261;
        @StyleRes
        public static int Theme_Helios_AppBarOverlay = 2132083268;
        @StyleRes
        public static int Theme_Helios_PopupOverlay = 2132083269;
        @StyleRes
        public static int Widget_TextView_Header = 2132083831;
        @StyleRes
        public static int Widget_TextView_Header_Main = 2132083832;
        @StyleRes
        public static int Widget_TextView_Header_Main_Subtitle = 2132083833;
        @StyleRes
        public static int roundedImageView = 2132083834;

        private style() {}
    }

    public static final class xml {
        @XmlRes
        public static int app_widget_info = 2132213760;
        @XmlRes
        public static int file_paths = 2132213761;

        private xml() {}
    }
}
