/*
 * Groups the app's fixed settings into nested holder classes: a request timeout, the package
 * identifier, numbered animation kinds, server result codes, the service base address and the
 * relative action paths, alpha levels, and local folder names.
 */
package com.daldalia.klinsurance.comm;

public class Constants {
	
	/**
	 * 120*1000 evaluates to 120000; read as milliseconds, this is two minutes.
	 */
	public static final int TIME_OUT = 120*1000;
	public static class VersionInfo {
		
		public static final String SALE = "com.daldalia.klinsurance";
	}
	
	/**
	 * Declared as a non-static inner class, but its members are compile-time constants, so they
	 * are reached as Constants.Animation.FADE without any instance. Values run from 1 to 9 with no
	 * repeats, so each can identify one kind of transition.
	 */
	public class Animation{
		public final static int PUSH_DOWN = 1;
		public final static int PUSH_UP = 2;
		public final static int ROTATION = 3;
		public final static int FADE = 4;
		public final static int SLIDE_IN = 5;
		public final static int SLIDE_OUT = 6;
		public final static int NULL = 7;
		public final static int FADE_NEW = 8;
		public final static int CENTER_IN = 9;
	}


	/**
	 * Unlike most holders here, these three codes are static but not final, so any code can
	 * reassign them at run time.
	 */
	public static class CodeFactroy {
		public static String CODE_SUCCESS = "0001";
		public static String CODE_FAILURE = "0002";
		public static String CODE_SERVER_ERROR = "0003";
	}
	public static final class SiteInfo {
		public static final String COMMON_ADDRESS = "https://app.insurer.example:8092/klinsurance-service";
	}

	public static final class APPVERSIONMESSAGE{
		public static final String VERSIONID = "1";
	}
	
	/**
	 * Three increasing levels, 100, 150 and 180. Like the result codes above, they are not final.
	 */
	public static final class UIConstant {
		public static int ALPHA = 100;
		public static int ALERT_BACKRGOUND_ALPHA = 150;
		public static int DEEP_ALPHA = 180;
	}

	/**
	 * Folder names for local storage: a root path that starts with a slash, an app directory name,
	 * and names for picture and voice folders.
	 */
	public class KlConsts {
		public static final String BASE_LOCAL_PATH = "/insurerDload";
		public static final String BASE_DIR = "klinsurance-app";
		public static final String BASE_DIR_PIC = "pic";
		public static final String BASE_DIR_VOICE = "voice";

	}

	/**
	 * Each path starts with a slash, while the base address above has no trailing slash. Each
	 * names a server action for one operation, such as login, uploads, or adding reports, losses
	 * and templates.
	 */
	public static final class BusinessNameSpace {
		public static final String APPVERSION = "/appVersionAction/getAPPVersion";
		public static final String LOGIN = "/userAction/login";
		public static final String SUBREPORT = "/reportAction/addReport";
		public static final String PUTPHONEMESSAGE = "/projectSyncLogAction/putPhoneSyncMessage";
		public static final String SYNC = "/projectSyncLogAction/getCanSyncMessage";
		public static final String PICUPLOAD = "/fileUpload/fileUploadServlet";

		public static final String SUBBRIEFING = "/briefingAction/addBriefing";

		public static final String SENDEMAIL = "/emailAction/sendEmail";

		public static final String SUBLOSS = "/lossAction/addLoss";
		public static final String SUBLOSSITEMDICT = "/lossItemDictAction/addLossItemDict";
		public static final String LOSSITEMPAGE = "/lossItemHistoryPriceAction/findlossItemHistoryPricePage";

		public static final String SUBSURVEYRECORD = "/surveyRecordAction/addSurveyRecord";
		public static final String SUBTEXTTEMPLATE = "/textTemplateAction/addTextTemplate";
		public static final String UPDATETEMPLATE = "/textTemplateAction/updateTextTemplate";


	}
}
