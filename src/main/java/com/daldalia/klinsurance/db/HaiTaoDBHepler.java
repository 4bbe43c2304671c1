/*
 * Opens the app database through one process-wide SQLiteOpenHelper and creates a table for each
 * model class in TABLES when the database file is first created. getDatabase is synchronized and
 * rebuilds the helper only when given a different application context; the constructor just calls
 * it to open the database early.
 */
package com.daldalia.klinsurance.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.daldalia.klinsurance.model.Briefing;
import com.daldalia.klinsurance.model.BriefingLoss;
import com.daldalia.klinsurance.model.BriefingLossImage;
import com.daldalia.klinsurance.model.BriefingLossItem;
import com.daldalia.klinsurance.model.Customer;
import com.daldalia.klinsurance.model.LocalMessage;
import com.daldalia.klinsurance.model.Loss;
import com.daldalia.klinsurance.model.LossItem;
import com.daldalia.klinsurance.model.LossItemDict;
import com.daldalia.klinsurance.model.LossItemImage;
import com.daldalia.klinsurance.model.MobileAppVersion;
import com.daldalia.klinsurance.model.Project;
import com.daldalia.klinsurance.model.ProjectSyncLog;
import com.daldalia.klinsurance.model.Report;
import com.daldalia.klinsurance.model.ReportBriefing;
import com.daldalia.klinsurance.model.SurveyRecord;
import com.daldalia.klinsurance.model.SurveyRecordLoss;
import com.daldalia.klinsurance.model.TextTemplate;
import com.daldalia.klinsurance.model.TextTemplateTag;
import com.daldalia.klinsurance.model.User;
import com.daldalia.klinsurance.model.WordTemplate;

/**
 * 打开本地数据库，首次使用时按模型类建表；全局共用一个连接
 */
public class HaiTaoDBHepler {
	private static final String DB_NAME = "klinsurance.db";
	private static final int DB_VERSION = 1;
	// 需要落库的模型，一类一表
	static final Class<?>[] TABLES = { User.class, Customer.class, Project.class, Loss.class, LossItem.class,
			LossItemImage.class, LossItemDict.class, Briefing.class, BriefingLoss.class, BriefingLossItem.class,
			BriefingLossImage.class, Report.class, ReportBriefing.class, WordTemplate.class, TextTemplate.class,
			TextTemplateTag.class, LocalMessage.class, SurveyRecord.class, SurveyRecordLoss.class,
			ProjectSyncLog.class, MobileAppVersion.class };

	private static SQLiteOpenHelper helper;
	private static Context helperContext;

	public HaiTaoDBHepler(Context context) {
		getDatabase(context);
	}

	static synchronized SQLiteDatabase getDatabase(Context context) {
		// This context is kept in a static field and outlives any calling activity; the given
		// context is used when getApplicationContext() returns null.
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		// Compared by reference: a new helper is made only when none exists or when the context
		// object differs.
		if (helper == null || helperContext != app) {
			helperContext = app;
			helper = new SQLiteOpenHelper(app, DB_NAME, null, DB_VERSION) {
				@Override
				public void onCreate(SQLiteDatabase db) {
					// Runs only when no database file exists yet, so a class added to TABLES gets
					// no table on existing installs unless DB_VERSION is raised.
					for (Class<?> cls : TABLES) {
						db.execSQL(HaiTaoDBService.createTableSQL(cls));
					}
				}

				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
					// Re-runs the same table creation without dropping anything; reached only
					// after DB_VERSION is raised above the stored version.
					onCreate(db);
				}
			};
		}
		return helper.getWritableDatabase();
	}
}
