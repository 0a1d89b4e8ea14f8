package apollo.hos;

import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;
import androidx.annotation.XmlRes;
public final class R {

  public static final class id {

    public static int cbCrossingBorder = 0x7f0a013b;

    public static int cbDeferral = 0x7f0a013c;

    public static int cbDotInspection = 0x7f0a013d;

    public static int cbDropping = 0x7f0a013e;

    public static int cbFueling = 0x7f0a013f;

    public static int cbHooking = 0x7f0a0140;

    public static int cbLoading = 0x7f0a0141;

    public static int cbLogDate = 0x7f0a0142;

    public static int cbNotTractor = 0x7f0a0143;

    public static int cbPostTi = 0x7f0a0144;

    public static int cbPreTi = 0x7f0a0145;

    public static int cbRepairing = 0x7f0a0146;

    public static int cbRow = 0x7f0a0147;

    public static int cbUnloading = 0x7f0a0148;

    public static int cbWaitingTime = 0x7f0a0149;

    public static int cb_driving_bobtail = 0x7f0a014a;

    public static int cb_going_rest_area = 0x7f0a014b;

    public static int cb_going_work_location = 0x7f0a014c;

    public static int cb_inside_yard = 0x7f0a014d;

    public static int cb_loading = 0x7f0a014e;

    public static int cb_returning_home = 0x7f0a014f;

    public static int cb_unloading = 0x7f0a0150;

    public static int chart = 0x7f0a0159;

    public static int chart1 = 0x7f0a015a;

    public static int chartDriving = 0x7f0a015b;

    public static int chartOnDuty = 0x7f0a015c;

    public static int chartPie = 0x7f0a015d;

    public static int chartWeekOnDuty = 0x7f0a015e;

    public static int chart_duties = 0x7f0a015f;

    public static int chart_layout = 0x7f0a0160;

    public static int chart_unidentified = 0x7f0a0161;

    public static int checkbox_major = 0x7f0a0163;

    public static int checkbox_minor = 0x7f0a0164;

    public static int clContainer = 0x7f0a0168;

    public static int clDocument = 0x7f0a0169;

    public static int close_btn = 0x7f0a016e;

    public static int close_btn_2 = 0x7f0a016f;

    public static int coDriverLoginMenu = 0x7f0a0171;

    public static int collapse_view = 0x7f0a0173;

    public static int collapsed_iv = 0x7f0a0174;

    public static int constraintLayout = 0x7f0a0178;

    public static int container = 0x7f0a0179;

    public static int container_major = 0x7f0a017a;

    public static int container_minor = 0x7f0a017b;

    public static int content_scroll_view = 0x7f0a017e;

    public static int count = 0x7f0a0183;

    public static int count_driver = 0x7f0a0184;

    public static int count_shipments = 0x7f0a0185;

    public static int counterPanel = 0x7f0a0186;

    public static int counter_value = 0x7f0a0187;

    public static int counter_value_driver = 0x7f0a0188;

    public static int counter_value_shipments = 0x7f0a0189;

    public static int current_status_text_view = 0x7f0a018d;

    public static int custom_location_selection_relative_layout = 0x7f0a0190;

    public static int cvDataTransfer = 0x7f0a0192;

    public static int cvDocument = 0x7f0a0193;

    public static int cvShipment = 0x7f0a0194;

    public static int cvTractorCollapse = 0x7f0a0195;

    public static int cvTrailerCollapse = 0x7f0a0196;

    public static int cvTrailerCollapse2 = 0x7f0a0197;

    public static int cvTrailerCollapse3 = 0x7f0a0198;

    public static int cv_delivery_date = 0x7f0a0199;

    public static int cv_info = 0x7f0a019a;

    public static int cv_inspection = 0x7f0a019b;

    public static int cv_pickup_date = 0x7f0a019c;

    public static int cv_reports = 0x7f0a019d;

    public static int cv_shipment_information = 0x7f0a019e;

    public static int delete_button = 0x7f0a01a5;

    public static int delivery_card_view = 0x7f0a01a6;

    public static int delivery_status = 0x7f0a01a7;

    public static int device_image = 0x7f0a01af;

    public static int device_list_linear_layout = 0x7f0a01b0;

    public static int device_mac = 0x7f0a01b1;

    public static int device_name = 0x7f0a01b2;

    public static int device_status = 0x7f0a01b3;

    public static int diagnostic = 0x7f0a01b4;

    public static int divider6 = 0x7f0a01bc;

    public static int documentButtonLayout = 0x7f0a01bd;

    public static int drawer_layout = 0x7f0a01c7;

    public static int driver_profile_relative_layout = 0x7f0a01c8;

    public static int ecmMacLabel = 0x7f0a01ce;

    public static int ecm_data_checkbox = 0x7f0a01cf;

    public static int editLog = 0x7f0a01d1;

    public static int edit_location = 0x7f0a01d2;

    public static int edit_name = 0x7f0a01d3;

    public static int edit_odometer = 0x7f0a01d4;

    public static int edit_remarks = 0x7f0a01d6;

    public static int edit_seal_number = 0x7f0a01d7;

    public static int end_date_picker_layout = 0x7f0a01dd;

    public static int end_hour_picker_layout = 0x7f0a01de;

    public static int environment_linear_layout = 0x7f0a01e2;

    public static int etAddress = 0x7f0a01e3;

    public static int etCity = 0x7f0a01e4;

    public static int etCustomLocation = 0x7f0a01e5;

    public static int etDistanceUnit = 0x7f0a01e6;

    public static int etDriverLicence = 0x7f0a01e7;

    public static int etExpense = 0x7f0a01e8;

    public static int etFuel = 0x7f0a01e9;

    public static int etFuelPurchased = 0x7f0a01ea;

    public static int etGas = 0x7f0a01eb;

    public static int etLocation = 0x7f0a01ec;

    public static int etLocationSearch = 0x7f0a01ed;

    public static int etNameInspector = 0x7f0a01ee;

    public static int etNotes = 0x7f0a01ef;

    public static int etOdometer = 0x7f0a01f0;

    public static int etOdometerConfirmation = 0x7f0a01f1;

    public static int etOther = 0x7f0a01f2;

    public static int etPass = 0x7f0a01f3;

    public static int etPassConfirmation = 0x7f0a01f4;

    public static int etReasonExemption = 0x7f0a01f5;

    public static int etReasonTextArea = 0x7f0a01f6;

    public static int etReferenceNumber = 0x7f0a01f7;

    public static int etSearch = 0x7f0a01f8;

    public static int etTimeValue = 0x7f0a01f9;

    public static int etTractorNumber = 0x7f0a01fa;

    public static int etTractorPlate = 0x7f0a01fb;

    public static int etTractorSearch = 0x7f0a01fc;

    public static int etTractorVIN = 0x7f0a01fd;

    public static int etTractorVin = 0x7f0a01fe;

    public static int etTrailerNumber = 0x7f0a01ff;

    public static int etTrailerNumbers = 0x7f0a0200;

    public static int etTrailerSearch = 0x7f0a0201;

    public static int etTruckNumber = 0x7f0a0202;

    public static int etUser = 0x7f0a0203;

    public static int et_commodity = 0x7f0a0204;

    public static int et_description = 0x7f0a0205;

    public static int et_number = 0x7f0a0206;

    public static int et_shipper = 0x7f0a0207;

    public static int expanded_container = 0x7f0a020a;

    public static int fab = 0x7f0a020c;

    public static int fab_add_log = 0x7f0a020d;

    public static int fab_cancel = 0x7f0a020e;

    public static int fab_draw = 0x7f0a020f;

    public static int fab_save_and_finish = 0x7f0a0211;

    public static int flDivider = 0x7f0a021d;

    public static int floatingActionButton = 0x7f0a0220;

    public static int footer_container = 0x7f0a0221;

    public static int format = 0x7f0a0223;

    public static int fragment = 0x7f0a0224;

    public static int fragment_new_logbook_relative_layout = 0x7f0a0226;

    public static int general_card_view = 0x7f0a0229;

    public static int general_layout = 0x7f0a022a;

    public static int gridview = 0x7f0a0230;

    public static int helpAndSupport = 0x7f0a0235;

    public static int ibInspection = 0x7f0a023c;

    public static int ibStartTimeStamp = 0x7f0a023d;

    public static int idImage = 0x7f0a0241;

    public static int imageView = 0x7f0a0246;

    public static int imageView14 = 0x7f0a0247;

    public static int image_button = 0x7f0a0248;

    public static int image_thumbnail = 0x7f0a0249;

    public static int img_camera = 0x7f0a024a;

    public static int img_info2 = 0x7f0a024b;

    public static int img_info3 = 0x7f0a024c;

    public static int img_signs = 0x7f0a024d;

    public static int img_upload = 0x7f0a024e;

    public static int info_card_view = 0x7f0a0253;

    public static int inspection_activity = 0x7f0a0254;

    public static int inspection_subtitle = 0x7f0a0255;

    public static int item_container = 0x7f0a0259;

    public static int item_container_assets = 0x7f0a025a;

    public static int item_container_carrier = 0x7f0a025b;

    public static int item_container_driver = 0x7f0a025c;

    public static int item_container_shipment = 0x7f0a025d;

    public static int item_device_connected = 0x7f0a025e;

    public static int item_draft_instance_layout = 0x7f0a025f;

    public static int item_shipment = 0x7f0a0260;

    public static int ivAddAnnotation = 0x7f0a0262;

    public static int ivAddRemarkMajor = 0x7f0a0263;

    public static int ivAddRemarkMinor = 0x7f0a0264;

    public static int ivAppIcon = 0x7f0a0265;

    public static int ivAssignLog = 0x7f0a0266;

    public static int ivBatteryLevel = 0x7f0a0267;

    public static int ivBluetooth = 0x7f0a0268;

    public static int ivClose = 0x7f0a0269;

    public static int ivCloseDeferral = 0x7f0a026a;

    public static int ivCurrentStatus = 0x7f0a026b;

    public static int ivDate = 0x7f0a026c;

    public static int ivDateLogo = 0x7f0a026d;

    public static int ivDelete = 0x7f0a026e;

    public static int ivDeleteReport = 0x7f0a026f;

    public static int ivDocument = 0x7f0a0270;

    public static int ivECM = 0x7f0a0271;

    public static int ivEdit = 0x7f0a0272;

    public static int ivEditLog = 0x7f0a0273;

    public static int ivEnd_date_picker = 0x7f0a0274;

    public static int ivEnd_time_picker = 0x7f0a0275;

    public static int ivEngineState = 0x7f0a0276;

    public static int ivErrorSystem = 0x7f0a0277;

    public static int ivExemption = 0x7f0a0278;

    public static int ivFlag = 0x7f0a0279;

    public static int ivFooterRadioButton = 0x7f0a027a;

    public static int ivImageStatus = 0x7f0a027b;

    public static int ivInbox = 0x7f0a027c;

    public static int ivLeft = 0x7f0a027d;

    public static int ivLocation = 0x7f0a027e;

    public static int ivLocationSearch = 0x7f0a027f;

    public static int ivLogo = 0x7f0a0280;

    public static int ivLogoPermission = 0x7f0a0281;

    public static int ivMain = 0x7f0a0282;

    public static int ivNumberLogo = 0x7f0a0283;

    public static int ivPhotoMajor = 0x7f0a0284;

    public static int ivPhotoMinor = 0x7f0a0285;

    public static int ivPuCheck = 0x7f0a0286;

    public static int ivRadioButton = 0x7f0a0287;

    public static int ivReceipt = 0x7f0a0288;

    public static int ivRegistrationMarket = 0x7f0a0289;

    public static int ivRemove = 0x7f0a028a;

    public static int ivRemoveLog = 0x7f0a028b;

    public static int ivRight = 0x7f0a028c;

    public static int ivRpm = 0x7f0a028d;

    public static int ivSearch = 0x7f0a028e;

    public static int ivSearchLocation = 0x7f0a028f;

    public static int ivSearchTractor = 0x7f0a0290;

    public static int ivSearchTrailers = 0x7f0a0291;

    public static int ivSignature = 0x7f0a0292;

    public static int ivSped = 0x7f0a0293;

    public static int ivStart_date_picker = 0x7f0a0294;

    public static int ivStart_time_picker = 0x7f0a0295;

    public static int ivStorage = 0x7f0a0296;

    public static int ivTractor = 0x7f0a0297;

    public static int ivTractorSearch = 0x7f0a0298;

    public static int ivTrailer = 0x7f0a0299;

    public static int ivTrailerSearch = 0x7f0a029a;

    public static int ivTypeDocument = 0x7f0a029b;

    public static int ivView = 0x7f0a029c;

    public static int ivViewDownload = 0x7f0a029d;

    public static int ivYmCheck = 0x7f0a029e;

    public static int iv_download_report = 0x7f0a029f;

    public static int lenguages_spinner = 0x7f0a02a8;

    public static int linearLayout = 0x7f0a02ad;

    public static int linearLayout1 = 0x7f0a02ae;

    public static int linearLayout2 = 0x7f0a02af;

    public static int linearLayout3 = 0x7f0a02b0;

    public static int linearLayout4 = 0x7f0a02b1;

    public static int linearLayout5 = 0x7f0a02b2;

    public static int linearLayoutButtons = 0x7f0a02b3;

    public static int linearLayoutCompat = 0x7f0a02b4;

    public static int linearLayoutCompat10 = 0x7f0a02b5;

    public static int linearLayoutCompat11 = 0x7f0a02b6;

    public static int linearLayoutCompat2 = 0x7f0a02b7;

    public static int linearLayoutCompat3 = 0x7f0a02b8;

    public static int linearLayoutCompat4 = 0x7f0a02b9;

    public static int linearLayoutCompat5 = 0x7f0a02ba;

    public static int linearLayoutCompat6 = 0x7f0a02bb;

    public static int linearLayoutCompat7 = 0x7f0a02bc;

    public static int linearLayoutCompat8 = 0x7f0a02bd;

    public static int linearLayoutCompat9 = 0x7f0a02be;

    public static int llAddNotes = 0x7f0a02c1;

    public static int llAddStatus = 0x7f0a02c2;

    public static int llAppLogo = 0x7f0a02c3;

    public static int llAssetSubtype = 0x7f0a02c4;

    public static int llAssets = 0x7f0a02c5;

    public static int llAssignLogs = 0x7f0a02c6;

    public static int llBack = 0x7f0a02c7;

    public static int llBackgroundStatus = 0x7f0a02c8;

    public static int llBtnD = 0x7f0a02c9;

    public static int llBtnLoginContainer = 0x7f0a02ca;

    public static int llBtnOFF = 0x7f0a02cb;

    public static int llBtnOn = 0x7f0a02cc;

    public static int llBtnPS = 0x7f0a02cd;

    public static int llBtnPU = 0x7f0a02ce;

    public static int llBtnSB = 0x7f0a02cf;

    public static int llBtnYM = 0x7f0a02d0;

    public static int llButtons = 0x7f0a02d1;

    public static int llCarrier = 0x7f0a02d2;

    public static int llCarrierCard = 0x7f0a02d3;

    public static int llCompat = 0x7f0a02d4;

    public static int llConnections = 0x7f0a02d5;

    public static int llContainer = 0x7f0a02d6;

    public static int llContainerButtons = 0x7f0a02d7;

    public static int llContainerDelete = 0x7f0a02d8;

    public static int llContainerEdit = 0x7f0a02d9;

    public static int llContainerFooterRadioButton = 0x7f0a02da;

    public static int llContainerItem = 0x7f0a02db;

    public static int llContainerItem2 = 0x7f0a02dc;

    public static int llContainerItem3 = 0x7f0a02dd;

    public static int llContainerItemTrailer = 0x7f0a02de;

    public static int llContainerRadioButton = 0x7f0a02df;

    public static int llContainerTractor = 0x7f0a02e0;

    public static int llContainerTrailer = 0x7f0a02e1;

    public static int llCoordinates = 0x7f0a02e2;

    public static int llCredentials = 0x7f0a02e3;

    public static int llCurrentBtn = 0x7f0a02e4;

    public static int llCurrentStatus = 0x7f0a02e5;

    public static int llCustomOptions = 0x7f0a02e6;

    public static int llCustomReasonExemption = 0x7f0a02e7;

    public static int llCycleChange = 0x7f0a02e8;

    public static int llCycleColumn = 0x7f0a02e9;

    public static int llCycleDonat = 0x7f0a02ea;

    public static int llCycleInfo = 0x7f0a02eb;

    public static int llCycleRecap = 0x7f0a02ec;

    public static int llDVIR = 0x7f0a02ed;

    public static int llDashOdometer = 0x7f0a02ee;

    public static int llDashOdometerConfirmation = 0x7f0a02ef;

    public static int llDataTransfer = 0x7f0a02f0;

    public static int llDate = 0x7f0a02f1;

    public static int llDateTime = 0x7f0a02f2;

    public static int llDefectStatus = 0x7f0a02f3;

    public static int llDefectsCorrected = 0x7f0a02f4;

    public static int llDefectsDoNotNeedToBeCorrected = 0x7f0a02f5;

    public static int llDefectsNeedToBeCorrected = 0x7f0a02f6;

    public static int llDeferral = 0x7f0a02f7;

    public static int llDeliveryContainer = 0x7f0a02f8;

    public static int llDeliverySubTitle = 0x7f0a02f9;

    public static int llDeviceName = 0x7f0a02fa;

    public static int llDeviceSelected = 0x7f0a02fb;

    public static int llDevices = 0x7f0a02fc;

    public static int llDocument = 0x7f0a02fd;

    public static int llDrivenDistance = 0x7f0a02fe;

    public static int llDrivenMiles = 0x7f0a02ff;

    public static int llDriverData = 0x7f0a0300;

    public static int llDriving = 0x7f0a0301;

    public static int llELDCopyToUSB = 0x7f0a0302;

    public static int llELDEmailAgent = 0x7f0a0303;

    public static int llELDEmailShare = 0x7f0a0304;

    public static int llELDExportLocalFile = 0x7f0a0305;

    public static int llELDTransferLogs = 0x7f0a0306;

    public static int llEcmMac = 0x7f0a0307;

    public static int llElapseTime = 0x7f0a0308;

    public static int llElapsedTime = 0x7f0a0309;

    public static int llEldAuthentication = 0x7f0a030a;

    public static int llEmailAgentPD = 0x7f0a030b;

    public static int llEmailShare = 0x7f0a030c;

    public static int llEndDateTime = 0x7f0a030d;

    public static int llEndTime = 0x7f0a030e;

    public static int llEngineText = 0x7f0a030f;

    public static int llError = 0x7f0a0310;

    public static int llEventsHeader = 0x7f0a0311;

    public static int llExemption = 0x7f0a0312;

    public static int llExemptionReason = 0x7f0a0313;

    public static int llExpense = 0x7f0a0314;

    public static int llExpenses = 0x7f0a0315;

    public static int llExportEmail = 0x7f0a0316;

    public static int llExportEmailAgent = 0x7f0a0317;

    public static int llExportEmailPD = 0x7f0a0318;

    public static int llExportFMCSAEmail = 0x7f0a0319;

    public static int llExportLocal = 0x7f0a031a;

    public static int llExportLocalPD = 0x7f0a031b;

    public static int llExportUSB = 0x7f0a031c;

    public static int llExportWS = 0x7f0a031d;

    public static int llFile = 0x7f0a031e;

    public static int llFooterInformation = 0x7f0a031f;

    public static int llForceEcmLink = 0x7f0a0320;

    public static int llFormTemplate = 0x7f0a0321;

    public static int llFuel = 0x7f0a0322;

    public static int llFuelCards = 0x7f0a0323;

    public static int llFuelType = 0x7f0a0324;

    public static int llGas = 0x7f0a0325;

    public static int llGenericTerm = 0x7f0a0326;

    public static int llGraphContainer = 0x7f0a0327;

    public static int llHOSClients = 0x7f0a0328;

    public static int llHasErrors = 0x7f0a0329;

    public static int llHeader = 0x7f0a032a;

    public static int llImageContainer = 0x7f0a032b;

    public static int llIndicator1 = 0x7f0a032c;

    public static int llIndicator2 = 0x7f0a032d;

    public static int llInspection = 0x7f0a032e;

    public static int llJurisdiction = 0x7f0a032f;

    public static int llJurisdictionChange = 0x7f0a0330;

    public static int llLeyend = 0x7f0a0331;

    public static int llListEmpty = 0x7f0a0332;

    public static int llLocation = 0x7f0a0333;

    public static int llLocationSearch = 0x7f0a0334;

    public static int llLocationTitle = 0x7f0a0335;

    public static int llLogBook = 0x7f0a0336;

    public static int llLogs = 0x7f0a0337;

    public static int llModelIdentifier = 0x7f0a0338;

    public static int llMove = 0x7f0a0339;

    public static int llNameInspector = 0x7f0a033a;

    public static int llNearbyAndAll = 0x7f0a033b;

    public static int llNotTractor = 0x7f0a033c;

    public static int llNumber = 0x7f0a033d;

    public static int llOdometer = 0x7f0a033e;

    public static int llOdometerText = 0x7f0a033f;

    public static int llOffDuty = 0x7f0a0340;

    public static int llOffTime = 0x7f0a0341;

    public static int llOnDuty = 0x7f0a0342;

    public static int llOnDutyBackgroundStatus = 0x7f0a0343;

    public static int llOpenCamera = 0x7f0a0344;

    public static int llPU = 0x7f0a0345;

    public static int llParentParentParentParentR1 = 0x7f0a0346;

    public static int llParentParentParentR2 = 0x7f0a0347;

    public static int llParentParentR3 = 0x7f0a0348;

    public static int llParentR4 = 0x7f0a0349;

    public static int llPassenger = 0x7f0a034a;

    public static int llPersonalUse = 0x7f0a034b;

    public static int llPhoto = 0x7f0a034c;

    public static int llPhotos = 0x7f0a034d;

    public static int llPickupContainer = 0x7f0a034e;

    public static int llPickupSubTitle = 0x7f0a034f;

    public static int llPlate = 0x7f0a0350;

    public static int llProvince = 0x7f0a0351;

    public static int llQuebecOptions = 0x7f0a0352;

    public static int llReasonExemption = 0x7f0a0353;

    public static int llReasonStatus = 0x7f0a0354;

    public static int llReceipt = 0x7f0a0355;

    public static int llRegistrationId = 0x7f0a0356;

    public static int llRemark = 0x7f0a0357;

    public static int llRemove = 0x7f0a0358;

    public static int llReports = 0x7f0a0359;

    public static int llReviewMajor = 0x7f0a035a;

    public static int llReviewMinor = 0x7f0a035b;

    public static int llRoadInspection = 0x7f0a035c;

    public static int llRpmText = 0x7f0a035d;

    public static int llRuleSet = 0x7f0a035e;

    public static int llSavePdf = 0x7f0a035f;

    public static int llSelectAll = 0x7f0a0360;

    public static int llSelectTractor = 0x7f0a0361;

    public static int llSelectTrailer = 0x7f0a0362;

    public static int llSelectTrailers = 0x7f0a0363;

    public static int llSelectVehicle = 0x7f0a0364;

    public static int llSeparator = 0x7f0a0365;

    public static int llShipment = 0x7f0a0366;

    public static int llShipmentsHeader = 0x7f0a0367;

    public static int llShortHaulExemption = 0x7f0a0368;

    public static int llSignDVIR = 0x7f0a0369;

    public static int llSignature = 0x7f0a036a;

    public static int llSignaturePad = 0x7f0a036b;

    public static int llSleeper = 0x7f0a036c;

    public static int llSpeedText = 0x7f0a036d;

    public static int llSplitSleeper = 0x7f0a036e;

    public static int llStartBreak = 0x7f0a036f;

    public static int llStartDateTime = 0x7f0a0370;

    public static int llStartReviewLogs = 0x7f0a0371;

    public static int llState = 0x7f0a0372;

    public static int llStatusEH = 0x7f0a0373;

    public static int llStatusEngine = 0x7f0a0374;

    public static int llStatusOdometer = 0x7f0a0375;

    public static int llStatusRpm = 0x7f0a0376;

    public static int llStatusSpeed = 0x7f0a0377;

    public static int llSubtitle = 0x7f0a0378;

    public static int llSupport = 0x7f0a0379;

    public static int llSymbols = 0x7f0a037a;

    public static int llTabLogbook = 0x7f0a037b;

    public static int llTabLogs = 0x7f0a037c;

    public static int llTakePicture = 0x7f0a037d;

    public static int llText = 0x7f0a037e;

    public static int llTextInformation = 0x7f0a037f;

    public static int llTextReason = 0x7f0a0380;

    public static int llTime = 0x7f0a0381;

    public static int llTimeRemainingPossibleViolation = 0x7f0a0382;

    public static int llTimes = 0x7f0a0383;

    public static int llTitlesContainer = 0x7f0a0384;

    public static int llTop = 0x7f0a0385;

    public static int llTractor = 0x7f0a0386;

    public static int llTractorNumber = 0x7f0a0387;

    public static int llTrailer1Template = 0x7f0a0388;

    public static int llTrailer2Template = 0x7f0a0389;

    public static int llTrailer3Template = 0x7f0a038a;

    public static int llTrailers = 0x7f0a038b;

    public static int llUpload = 0x7f0a038c;

    public static int llVIN = 0x7f0a038d;

    public static int llVehicleAndTrailersProfile = 0x7f0a038e;

    public static int llVehicleTemplate = 0x7f0a038f;

    public static int llViewLog = 0x7f0a0390;

    public static int llViewLogs = 0x7f0a0391;

    public static int llVin = 0x7f0a0392;

    public static int llYM = 0x7f0a0393;

    public static int llYardMoves = 0x7f0a0394;

    public static int ll_condition_defects_corrected = 0x7f0a0395;

    public static int ll_condition_defects_not_corrected = 0x7f0a0396;

    public static int ll_condition_good = 0x7f0a0397;

    public static int ll_condition_need_be_corrected = 0x7f0a0398;

    public static int ll_major = 0x7f0a0399;

    public static int ll_minor = 0x7f0a039a;

    public static int llcLegend = 0x7f0a039b;

    public static int llcPhotosListEmpty = 0x7f0a039c;

    public static int llcSatisfatoryCondition = 0x7f0a039d;

    public static int llcSubtitle = 0x7f0a039e;

    public static int llchart1 = 0x7f0a039f;

    public static int llseekBar = 0x7f0a03a0;

    public static int log_ecm_data_support_layout = 0x7f0a03a2;

    public static int logo = 0x7f0a03a3;

    public static int logs_item_relative_layout = 0x7f0a03a4;

    public static int lpProgressUpgrade = 0x7f0a03a5;

    public static int lvAnnotations = 0x7f0a03a7;

    public static int lvCarrierdLogs = 0x7f0a03a8;

    public static int lvHOSClients = 0x7f0a03a9;

    public static int lvLogs = 0x7f0a03aa;

    public static int lvNotifications = 0x7f0a03ab;

    public static int lvRecords = 0x7f0a03ac;

    public static int lvShipments = 0x7f0a03ad;

    public static int lvUnidentifiedLogs = 0x7f0a03ae;

    public static int lvUnidentifiedLogsMov = 0x7f0a03af;
  }

  public static final class layout {
    private layout() {}
    public static int activity_about_eld = 2131558428;
    public static int activity_alert_dialog = 2131558429;
    public static int activity_annotation_list = 2131558430;
    public static int activity_carrier_edit_list = 2131558431;
    public static int activity_certification = 2131558432;
    public static int activity_certify_record_list = 2131558433;
    public static int activity_change_password = 2131558434;
    public static int activity_co_driver = 2131558435;
    public static int activity_co_driver_old = 2131558436;
    public static int activity_daily_logs = 2131558437;
    public static int activity_dash_cam = 2131558438;
    public static int activity_devices_list = 2131558439;
    public static int activity_diagnostic = 2131558440;
    public static int activity_diagnostic_dashboard = 2131558441;
    public static int activity_document_list = 2131558442;
    public static int activity_driver_profile = 2131558443;
    public static int activity_dtc_codes = 2131558444;
    public static int activity_dvir_report = 2131558445;
    public static int activity_edit_log = 2131558446;
    public static int activity_firmware_upgrade = 2131558447;
    public static int activity_fuel_receipt = 2131558448;
    public static int activity_generic = 2131558449;
    public static int activity_help_and_support = 2131558450;
    public static int activity_inbox = 2131558451;
    public static int activity_inspection = 2131558452;
    public static int activity_logbook_temp = 2131558453;
    public static int activity_login = 2131558454;
    public static int activity_login_support = 2131558455;
    public static int activity_main = 2131558456;
    public static int activity_notification_list = 2131558457;
    public static int activity_pictures = 2131558458;
    public static int activity_principal = 2131558459;
    public static int activity_reports = 2131558460;
    public static int activity_road_inspection = 2131558461;
    public static int activity_shipment = 2131558462;
    public static int activity_shipment_list = 2131558463;
    public static int activity_splash = 2131558464;
    public static int activity_storage_settings = 2131558465;
    public static int activity_tab_logbook = 2131558466;
    public static int activity_tab_logbook_v2 = 2131558467;
    public static int activity_tractor = 2131558468;
    public static int activity_trailer = 2131558469;
    public static int activity_troubleshoot = 2131558470;
    public static int activity_unidentified_list = 2131558471;
    public static int activity_vehicle_profile = 2131558472;
    public static int activity_violation_list = 2131558473;
    public static int activity_vs_add_and_edit_fuel_receipt = 2131558474;
    public static int activity_vs_add_edit_status = 2131558475;
    public static int activity_vs_asset_form = 2131558476;
    public static int activity_vs_carrier_edit_list = 2131558477;
    public static int activity_vs_change_password = 2131558478;
    public static int activity_vs_change_status = 2131558479;
    public static int activity_vs_device_list = 2131558480;
    public static int activity_vs_diagnostic = 2131558481;
    public static int activity_vs_documents = 2131558482;
    public static int activity_vs_driver_profile = 2131558483;
    public static int activity_vs_edit_shipment = 2131558484;
    public static int activity_vs_fuel_receipts = 2131558485;
    public static int activity_vs_geolocation = 2131558486;
    public static int activity_vs_inspection = 2131558487;
    public static int activity_vs_log_book_recap = 2131558488;
    public static int activity_vs_log_details = 2131558489;
    public static int activity_vs_login = 2131558490;
    public static int activity_vs_login_support = 2131558491;
    public static int activity_vs_main = 2131558492;
    public static int activity_vs_manage_trailers = 2131558493;
    public static int activity_vs_manage_vehicles = 2131558494;
    public static int activity_vs_photos = 2131558495;
    public static int activity_vs_reports = 2131558496;
    public static int activity_vs_road_inspection = 2131558497;
    public static int activity_vs_shipments = 2131558498;
    public static int activity_vs_time_remaining = 2131558499;
    public static int activity_vs_unidentified_list = 2131558500;
    public static int activity_vs_vehicle_profile = 2131558501;
    public static int app_bar_main = 2131558502;
    public static int app_bar_vs_main = 2131558503;
    public static int app_vs_widget = 2131558504;
    public static int app_widget = 2131558505;
    public static int content_camera = 2131558508;
    public static int content_pictures = 2131558509;
    public static int content_signature = 2131558510;
    public static int content_signatures = 2131558511;
    public static int content_vs_main = 2131558512;
    public static int counter_menuitem_layout = 2131558513;
    public static int custom_add_document = 2131558514;
    public static int custom_add_ifta = 2131558515;
    public static int custom_add_ifta_2 = 2131558516;
    public static int custom_ask_password = 2131558517;
    public static int custom_cycle_change = 2131558518;
    public static int custom_date_logbook = 2131558519;
    public static int custom_dialog = 2131558520;
    public static int custom_dvir_review = 2131558521;
    public static int custom_ecm_data = 2131558522;
    public static int custom_edit_ifta = 2131558523;
    public static int custom_edit_log = 2131558524;
    public static int custom_edit_tractor = 2131558525;
    public static int custom_export_file = 2131558526;
    public static int custom_export_file_old = 2131558527;
    public static int custom_export_print_display_file = 2131558528;
    public static int custom_file_comment = 2131558529;
    public static int custom_information_view = 2131558530;
    public static int custom_language_dvir = 2131558531;
    public static int custom_layout_symbols = 2131558532;
    public static int custom_list_dvir = 2131558533;
    public static int custom_list_dvir_new = 2131558534;
    public static int custom_list_onduty = 2131558535;
    public static int custom_list_pu = 2131558536;
    public static int custom_list_ym = 2131558537;
    public static int custom_loading = 2131558538;
    public static int custom_location_odometer = 2131558539;
    public static int custom_location_selection = 2131558540;
    public static int custom_off_duty_time_deferred = 2131558541;
    public static int custom_off_duty_time_deferred_alberta = 2131558542;
    public static int custom_remark = 2131558543;
    public static int custom_remark_dvir = 2131558544;
    public static int custom_select_driver = 2131558545;
    public static int custom_select_jurisdiction = 2131558546;
    public static int custom_signature = 2131558547;
    public static int custom_spinner_item = 2131558548;
    public static int custom_spinner_layout = 2131558549;
    public static int custom_vehicle_profile = 2131558550;
    public static int dialog_login_progress = 2131558566;
    public static int dialog_vs_certifing_log = 2131558567;
    public static int dialog_vs_certify_log = 2131558568;
    public static int dialog_vs_co_driver_login = 2131558569;
    public static int dialog_vs_comments_and_email = 2131558570;
    public static int dialog_vs_connect_to_device = 2131558571;
    public static int dialog_vs_create_shipment = 2131558572;
    public static int dialog_vs_cycle_change = 2131558573;
    public static int dialog_vs_cycle_recap = 2131558574;
    public static int dialog_vs_document = 2131558575;
    public static int dialog_vs_dvir_review = 2131558576;
    public static int dialog_vs_emails_logs = 2131558577;
    public static int dialog_vs_information = 2131558578;
    public static int dialog_vs_insert_comments = 2131558579;
    public static int dialog_vs_list_onduty = 2131558580;
    public static int dialog_vs_list_pu = 2131558581;
    public static int dialog_vs_list_ym = 2131558582;
    public static int dialog_vs_loading = 2131558583;
    public static int dialog_vs_location_selection = 2131558584;
    public static int dialog_vs_new_dvir = 2131558585;
    public static int dialog_vs_odometer = 2131558586;
    public static int dialog_vs_off_duty_time_deferred = 2131558587;
    public static int dialog_vs_password = 2131558588;
    public static int dialog_vs_permissions = 2131558589;
    public static int dialog_vs_remark_dvir = 2131558590;
    public static int dialog_vs_select_device = 2131558591;
    public static int dialog_vs_select_driver = 2131558592;
    public static int dialog_vs_signature = 2131558593;
    public static int dialog_vs_start_break = 2131558594;
    public static int dialog_vs_start_reviews_options = 2131558595;
    public static int dialog_vs_uncertified_logs = 2131558596;
    public static int fragment_inspection_remarks = 2131558597;
    public static int fragment_inspection_tractor = 2131558598;
    public static int fragment_inspection_trailer = 2131558599;
    public static int fragment_logbook = 2131558600;
    public static int fragment_logs = 2131558601;
    public static int fragment_new_logbook = 2131558602;
    public static int fragment_vs_about_eld = 2131558603;
    public static int fragment_vs_dtc_codes = 2131558604;
    public static int fragment_vs_edit_shipment = 2131558605;
    public static int fragment_vs_eld_certification = 2131558606;
    public static int fragment_vs_firmware = 2131558607;
    public static int fragment_vs_help_and_support = 2131558608;
    public static int fragment_vs_home = 2131558609;
    public static int fragment_vs_inspection_finish = 2131558610;
    public static int fragment_vs_notifications = 2131558611;
    public static int fragment_vs_shipment_general_info = 2131558612;
    public static int fragment_vs_shipment_pickup_delivery_info = 2131558613;
    public static int fragment_vs_tractor_inspection = 2131558614;
    public static int fragment_vs_trailer_inspection = 2131558615;
    public static int fragment_vs_violations = 2131558616;
    public static int horizontal_progress_bar = 2131558617;
    public static int inbox_layout = 2131558620;
    public static int include_card_header = 2131558621;
    public static int include_card_header_with_button = 2131558622;
    public static int include_more_button = 2131558623;
    public static int indicator_view = 2131558624;
    public static int item_line_horizontal = 2131558625;
    public static int item_line_vertical = 2131558626;
    public static int item_list_inspection_element = 2131558627;
    public static int item_list_inspection_point = 2131558628;
    public static int item_list_inspection_point2 = 2131558629;
    public static int item_list_inspection_point3 = 2131558630;
    public static int item_location = 2131558631;
    public static int item_location_footer = 2131558632;
    public static int item_spinner = 2131558633;
    public static int item_tractor = 2131558634;
    public static int item_trailer = 2131558635;
    public static int item_vs_fuel_receipt = 2131558636;
    public static int item_vs_list_dtc_code = 2131558637;
    public static int item_vs_list_notification = 2131558638;
    public static int item_vs_list_unidentified = 2131558639;
    public static int item_vs_list_unidentified_mov = 2131558640;
    public static int item_vs_list_violation = 2131558641;
    public static int item_vs_photo_grid = 2131558642;
    public static int item_vs_recyclerview_certify_date_log = 2131558643;
    public static int item_vs_recyclerview_current_trailers = 2131558644;
    public static int item_vs_recyclerview_device = 2131558645;
    public static int item_vs_recyclerview_document = 2131558646;
    public static int item_vs_recyclerview_fuel_receipt = 2131558647;
    public static int item_vs_recyclerview_geolocation = 2131558648;
    public static int item_vs_recyclerview_inspection = 2131558649;
    public static int item_vs_recyclerview_inspection_point = 2131558650;
    public static int item_vs_recyclerview_log_events = 2131558651;
    public static int item_vs_recyclerview_log_shipments = 2131558652;
    public static int item_vs_recyclerview_logbook_dates = 2131558653;
    public static int item_vs_recyclerview_logbook_to_send_dates = 2131558654;
    public static int item_vs_recyclerview_manage_trailers = 2131558655;
    public static int item_vs_recyclerview_manage_vehicles = 2131558656;
    public static int item_vs_recyclerview_reports = 2131558657;
    public static int item_vs_recyclerview_shipments = 2131558658;
    public static int item_vs_signature_grid = 2131558659;
    public static int item_vs_vehicle = 2131558660;
    public static int layout_floating_widget = 2131558661;
    public static int layout_floating_widget_small = 2131558662;
    public static int layout_tab_logbook = 2131558663;
    public static int layout_tab_logs = 2131558664;
    public static int list_item_annotation = 2131558665;
    public static int list_item_carrier_edit = 2131558666;
    public static int list_item_certify_record = 2131558667;
    public static int list_item_device = 2131558668;
    public static int list_item_device_conected = 2131558669;
    public static int list_item_document = 2131558670;
    public static int list_item_document2 = 2131558671;
    public static int list_item_drivers = 2131558672;
    public static int list_item_dtc_code = 2131558673;
    public static int list_item_equipment = 2131558674;
    public static int list_item_hos_client = 2131558675;
    public static int list_item_ifta_horizontal = 2131558676;
    public static int list_item_ifta_vertical = 2131558677;
    public static int list_item_inbox = 2131558678;
    public static int list_item_inbox_vertical = 2131558679;
    public static int list_item_log = 2131558680;
    public static int list_item_log_new = 2131558681;
    public static int list_item_notification = 2131558682;
    public static int list_item_report = 2131558683;
    public static int list_item_report_new = 2131558684;
    public static int list_item_shipment = 2131558685;
    public static int list_item_unidentified = 2131558686;
    public static int list_item_unidentified_mov = 2131558687;
    public static int list_item_violation = 2131558688;
    public static int logbook_hours = 2131558689;
    public static int logbook_vs_hours = 2131558690;
    public static int menu_counter = 2131558710;
    public static int nav_header_main = 2131558743;
    public static int nav_header_vs_main = 2131558744;
    public static int picture_grid_item = 2131558760;
    public static int rpm_indicator_view = 2131558761;
    public static int select_vs_singlechoice = 2131558765;
    public static int signature_grid_report_item = 2131558766;
    public static int tooltip_custom = 2131558768;
    public static int view_alert_dialog = 2131558769;
    public static int view_alert_dialog_driver = 2131558770;
    public static int view_diagnostic_dashboard = 2131558771;
    public static int view_edit_actions = 2131558772;
    public static int view_login_stage = 2131558773;
    public static int view_time_deferred = 2131558774;
    public static int view_time_deferred_collapse = 2131558775;
    public static int view_vs_time_deferred = 2131558776;
    public static int view_vs_time_deferred_collapse = 2131558777;
  }

  public static final class menu {
    private menu() {}
    public static int diagnostic = 2131689472;
    public static int login = 2131689473;
    public static int menu_asset = 2131689474;
    public static int menu_daily_logs = 2131689475;
    public static int menu_documents = 2131689476;
    public static int menu_main_drawer = 2131689477;
    public static int menu_report = 2131689478;
    public static int menu_search = 2131689479;
    public static int principal = 2131689480;
    public static int vs_menu_diagnostic = 2131689481;
    public static int vs_menu_documents = 2131689482;
    public static int vs_menu_drawer = 2131689483;
    public static int vs_menu_fuel_receipts = 2131689484;
    public static int vs_menu_main = 2131689485;
    public static int vs_menu_manage_trailers = 2131689486;
    public static int vs_menu_manage_vehicles = 2131689487;
  }

  public static final class mipmap {
    private mipmap() {}
    public static int ic_launcher = 2131755008;
    public static int ic_launcher_foreground = 2131755009;
    public static int ic_launcher_round = 2131755010;
  }

  public static final class navigation {
    private navigation() {}
    public static int mobile_navigation = 2131820544;
  }

  public static final class raw {
    private raw() {}
    public static int alarm = 2131951616;
    public static int silence = 2131951619;
  }

  public static final class string {
    public static int CheckTimer = 2132017152;
    public static int D = 2132017153;
    public static int HOS_Driver_Id = 2132017155;
    public static int MandatoryMissingDataAlertmessage = 2132017156;
    public static int MandatoryMissingDataAlertmessageWhenConnected = 2132017157;
    public static int ON = 2132017158;
    public static int PS = 2132017159;
    public static int PU = 2132017160;
    public static int SB = 2132017162;
    public static int StorageSettingSnackbar = 2132017163;
    public static int YM = 2132017164;
    public static int _0 = 2132017165;
    public static int _24_hr_start_time = 2132017166;
    public static int _text_apollo = 2132017167;
    public static int about_eld = 2132017195;
    public static int accept = 2132017196;
    public static int account_locked = 2132017197;
    public static int action_required = 2132017198;
    public static int action_settings = 2132017199;
    public static int actions = 2132017200;
    public static int add_fuel_receipt = 2132017201;
    public static int add_notes = 2132017202;
    public static int add_photos = 2132017203;
    public static int add_remark = 2132017204;
    public static int add_status = 2132017205;
    public static int add_tractor = 2132017206;
    public static int add_trailer = 2132017207;
    public static int address = 2132017208;
    public static int adverse_conditions = 2132017209;
    public static int agent = 2132017210;
    public static int agree = 2132017211;
    public static int alert = 2132017212;
    public static int alert_for_driver = 2132017213;
    public static int all = 2132017214;
    public static int and = 2132017215;
    public static int annotation = 2132017219;
    public static int annotations = 2132017220;
    public static int aobrds = 2132017221;
    public static int app_messages_delete_image = 2132017222;
    public static int app_name = 2132017223;
    public static int app_name_large = 2132017224;
    public static int app_new_inspection_e_sign = 2132017225;
    public static int app_new_inspection_pictures = 2132017226;
    public static int app_new_inspection_upload = 2132017227;
    public static int app_pictures_empty_photos = 2132017228;
    public static int app_pictures_empty_signatures = 2132017229;
    public static int app_placeholder_action = 2132017230;
    public static int app_placeholder_lorem_ipsum = 2132017231;
    public static int app_version = 2132017232;
    public static int assume_unidentified_logs = 2132017234;
    public static int assuming_unidentified = 2132017235;
    public static int authenticating = 2132017236;
    public static int authenticating_user = 2132017237;
    public static int authentication_failure = 2132017238;
    public static int automatic_location_off_info = 2132017239;
    public static int automatic_location_on_info = 2132017240;
    public static int back = 2132017241;
    public static int back_to_home = 2132017242;
    public static int back_to_logs = 2132017243;
    public static int battery_level = 2132017244;
    public static int bay_assignment = 2132017245;
    public static int bluetooth_connection = 2132017246;
    public static int bluetooth_message_logout = 2132017247;
    public static int break_minutes = 2132017254;
    public static int bt_adapter_disabled = 2132017255;
    public static int bt_connection = 2132017256;
    public static int bt_pair_requiered = 2132017257;
    public static int bus_type = 2132017258;
    public static int cancel = 2132017266;
    public static int cannot_edit_shipment = 2132017267;
    public static int cannot_logout = 2132017268;
    public static int carrier = 2132017269;
    public static int carrier_dot = 2132017270;
    public static int carrier_id = 2132017271;
    public static int carrier_name = 2132017272;
    public static int carrier_proposed_edits = 2132017273;
    public static int carrier_selected_confirmation_message = 2132017274;
    public static int carrier_signature = 2132017275;
    public static int carrier_time_zone = 2132017276;
    public static int certification = 2132017277;
    public static int certified = 2132017278;
    public static int certify = 2132017279;
    public static int certify_log = 2132017280;
    public static int certify_log_message = 2132017281;
    public static int certify_logs = 2132017282;
    public static int certify_now = 2132017283;
    public static int certify_records = 2132017284;
    public static int change_driver = 2132017285;
    public static int change_status = 2132017286;
    public static int change_status_question = 2132017287;
    public static int change_tractor = 2132017288;
    public static int check_any_defective_item_and_give_details_under_remarks = 2132017292;
    public static int check_engine = 2132017293;
    public static int checking_new_firmware = 2132017294;
    public static int choose_detected_vin = 2132017295;
    public static int choose_range_date = 2132017296;
    public static int city = 2132017297;
    public static int clear = 2132017298;
    public static int clear_driving_message = 2132017299;
    public static int clear_exemption_enabled_message = 2132017300;
    public static int co_driver_login = 2132017302;
    public static int co_driver_logout = 2132017303;
    public static int code = 2132017304;
    public static int codriver_login = 2132017305;
    public static int com_google_firebase_crashlytics_mapping_file_id = 2132017306;
    public static int comments = 2132017307;
    public static int comments_and_email = 2132017308;
    public static int commodity = 2132017309;
    public static int condition_of_the_vehicle_is_satisfactory = 2132017328;
    public static int configure = 2132017329;
    public static int configuring_dvir = 2132017330;
    public static int configuring_eld = 2132017331;
    public static int confirm = 2132017332;
    public static int confirm_carrier_edit_changes_rule_set = 2132017333;
    public static int confirm_changes = 2132017334;
    public static int confirm_changes_cycle_set = 2132017335;
    public static int confirm_changes_jurisdiction = 2132017336;
    public static int confirm_changes_rule_set = 2132017337;
    public static int confirm_export_without_ecm = 2132017338;
    public static int confirm_password = 2132017339;
    public static int confirmation = 2132017340;
    public static int connect = 2132017341;
    public static int connect_device_charger = 2132017342;
    public static int connect_ecm_link = 2132017343;
    public static int connect_to_vehicle = 2132017344;
    public static int connected_device_channel_id = 2132017345;
    public static int connected_device_foreground_service_running_content = 2132017346;
    public static int connection_status = 2132017347;
    public static int continue_tag = 2132017348;
    public static int continue_with_last_status = 2132017349;
    public static int continue_without_odometer = 2132017350;
    public static int copy = 2132017351;
    public static int copy_to_delivery = 2132017352;
    public static int copy_to_usb = 2132017353;
    public static int crane_driver_vehicle_inspection = 2132017355;
    public static int crane_information = 2132017356;
    public static int crane_information_upper = 2132017357;
    public static int create_driving_message = 2132017358;
    public static int create_driving_title = 2132017359;
    public static int create_inspection = 2132017360;
    public static int current_status = 2132017361;
    public static int current_status_driving = 2132017362;
    public static int current_tractor = 2132017363;
    public static int current_trailers = 2132017364;
    public static int cycle = 2132017365;
    public static int cycle_recap = 2132017366;
    public static int cycle_us_60hr_7_days = 2132017367;
    public static int daily = 2132017368;
    public static int dash_camera = 2132017369;
    public static int data_processing = 2132017370;
    public static int data_sync_channel_id = 2132017371;
    public static int data_sync_foreground_service_running_content = 2132017372;
    public static int data_to_transfer = 2132017373;
    public static int data_to_transfer_dvir = 2132017374;
    public static int date = 2132017375;
    public static int date_range_exceeds_limit = 2132017376;
    public static int date_time_wrong = 2132017377;
    public static int days = 2132017378;
    public static int default_inspection_form = 2132017379;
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
