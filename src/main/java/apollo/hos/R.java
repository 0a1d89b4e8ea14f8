package apollo.hos;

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
}
