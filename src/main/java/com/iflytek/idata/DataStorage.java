/*
 * Stores analytics records of four kinds (boot, close, error and event) as comma-prefixed JSON
 * fragments appended to separate files in the app's private files directory, and uses three
 * SharedPreferences files for state and configuration. addError and addEvent stamp each record
 * with the next value of the shared CollectorConfig.INDEX counter and save it under
 * "current_index". addEvent may then call SendTask.run() when isNeedSend decides a send is due.
 * Unfinished events are snapshotted to a temp file by updateTempEvent, and mergeTempEvent later
 * moves that snapshot into the event cache. deleteCache removes the four record caches but not the
 * temp or log files.
 */
package com.iflytek.idata;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.iflytek.idata.config.CollectorConfig;
import com.iflytek.idata.entity.BootEntity;
import com.iflytek.idata.entity.CloseEntity;
import com.iflytek.idata.entity.ErrorEntity;
import com.iflytek.idata.entity.EventEntity;
import com.iflytek.idata.task.SendTask;
import com.iflytek.idata.util.FucUtil;
import com.iflytek.idata.util.Logging;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DataStorage {

	private static final String TAG = "Collector";

	public static final String LAST_SEND_TIME = "last_send_time";

	public static void addBoot(Context context, BootEntity entity) {
		JSONObject json = JsonHelper.converBootToJson(entity);
		Logging.i(TAG, "add boot :" + json);
		if(null != json){
			// Each record is written as ",{...}", so the file grows as ",{a},{b}" with no
			// enclosing brackets. If conversion returns null, nothing is written.
			writeToFile(context, "," + json.toString(), getBootCacheFileName(), true);
		}
	}

	public static void addClose(Context context, CloseEntity entity) {
		JSONObject json = JsonHelper.converCloseToJson(entity);
		Logging.i(TAG, "add close :" + json);
		if(null != json){
			writeToFile(context, "," + json.toString(), getCloseCacheFileName(), true);
		}
	}

	public static void addError(Context context, ErrorEntity entity) {
		// These fields are filled at record time from the current device and app state,
		// overwriting whatever the caller set in them.
		entity.sid = CollectorConfig.SID;
		entity.startTp = System.currentTimeMillis();
		entity.appver = FucUtil.getAppVersion(context);
		entity.appVerCode = FucUtil.getAppVersionCode(context);
		entity.ramSize = FucUtil.getMemorySize(context);
		entity.romSize = FucUtil.getRomSize();
		entity.foreground = FucUtil.isForeground(context);
		entity.networkState = FucUtil.getNetworkState(context);
		entity.apiLevel = Build.VERSION.RELEASE;
		entity.processName = FucUtil.getProcessName(context);
		// uid is set only when binding is on and a current uid is non-empty; otherwise entity.uid
		// keeps the caller's value.
		if (CollectorConfig.BIND && !TextUtils.isEmpty(CollectorConfig.CurrentUid)) {
			entity.uid = CollectorConfig.CurrentUid;
		}
		// Pre-increment: with INDEX at 5, this record gets 6 and INDEX stays at 6. addEvent
		// advances the same counter.
		entity.index = ++CollectorConfig.INDEX;

		JSONObject json = JsonHelper.convertErrorToJson(entity);
		Logging.i(TAG, "add error :" + json);
		if(null != json){
			writeToFile(context, "," + json.toString(), getErrorCacheFileName(), true);
		}

		// The counter is saved even when the JSON was null and nothing was written. apply()
		// commits asynchronously.
		SharedPreferences.Editor stateSp = getStateSp(context).edit();
		stateSp.putInt("current_index", CollectorConfig.INDEX);
		stateSp.apply();
	}

	public static void addEvent(Context context, EventEntity entity) {
		entity.index = ++CollectorConfig.INDEX;

		JSONObject json = JsonHelper.converEventToJson(entity);
		Logging.i(TAG, "add event :"+json);
		if(null != json){
			writeToFile(context, ","+json.toString(), getEventCacheFileName(), true);
		}

		SharedPreferences.Editor stateSp = getStateSp(context).edit();
		stateSp.putInt("current_index", CollectorConfig.INDEX);
		stateSp.apply();

		// run() is called directly rather than through a Thread or executor. The check runs after
		// this event has been appended, so the size test below includes it.
		if (isNeedSend(context, entity)) {
			SendTask sendTask = new SendTask(context);
			sendTask.run();
		}
	}

	public static void deleteCache(Context context) {
		deleteFile(context, getBootCacheFileName());
		deleteFile(context, getEventCacheFileName());
		deleteFile(context, getErrorCacheFileName());
		deleteFile(context, getCloseCacheFileName());
	}

	public static void deleteFile(Context context, String filename) {
		// Null or empty names are skipped. Context.deleteFile reports a missing file by returning
		// false, and that result is not checked.
		if(!TextUtils.isEmpty(filename)){
			context.deleteFile(filename);
		}
	}

	public static String getBootCacheFileName() {
		return "iFlyCollectorBootCache";
	}

	public static String getCloseCacheFileName() {
		return "iFlyCollectorCloseCache";
	}

	public static String getErrorCacheFileName() {
		return "iFlyCollectorErrorCache";
	}

	public static String getEventCacheFileName() {
		return "iFlyCollectorEventCache";
	}

	public static long getFileLength(Context context, String filename) {
		File file = new File(context.getFilesDir(), filename);
		// A missing file counts as length 0, so an absent cache never reaches the size threshold.
		return file.exists() ? file.length() : 0L;
	}

	public static String getLogCacheName() {
		return "iFlyCollectorFreeLogCache";
	}

	public static SharedPreferences getOnlineParamtersSp(Context context) {
		// Mode 0 is Context.MODE_PRIVATE, and the same mode is used for all three preference
		// files.
		return context.getSharedPreferences("iFlyCollectorOnlineConfig", 0);
	}

	public static SharedPreferences getStateSp(Context context) {
		return context.getSharedPreferences("iFlyCollectorState", 0);
	}

	public static SharedPreferences getSysConfigSp(Context context) {
		return context.getSharedPreferences("iFlyCollectorSystemConfig", 0);
	}

	private static String getTempEventCacheFileName() {
		return "iFlyCollectorTempEventCache";
	}

	/**
	 * 每次新增event都判断是否需要发送请求
	 *
	 * @param entity
	 *            当前新增的event
	 */
	private static boolean isNeedSend(Context context, EventEntity entity) {
		// A non-positive interval disables this rule. For example, with an interval of 60000 ms
		// and no stored send time (0), any current time exceeds it, so the event triggers a send.
		// LAST_SEND_TIME is read here but never written in this class.
		if (CollectorConfig.SEND_INTERVAL > 0) {
			long lastSendTime = getStateSp(context).getLong(LAST_SEND_TIME, 0l);
			if ((System.currentTimeMillis() - lastSendTime) > CollectorConfig.SEND_INTERVAL) {
				return true;
			}
		}
		// 用户登录事件立即发送
		if ("user_login".equals(entity.idString)
				&& "account".equals(entity.type)) {
			return true;
		}
		// An event id that exactly matches (case-sensitively) any id in the realtime list is sent
		// immediately.
		if(null != CollectorConfig.REALTIME_EVENT_LIST && !CollectorConfig.REALTIME_EVENT_LIST.isEmpty()){
			//实时发送的事件id列表中匹配
			for(String id : CollectorConfig.REALTIME_EVENT_LIST){
				if(entity.idString.equals(id)){
					return true;
				}
			}
		}

		// 事件缓存文件达到一定大小
		if (getFileLength(context, getEventCacheFileName()) < CollectorConfig.SEND_THRESHOLD_SIZE) {
			return false;
		}
		return true;
	}

	public static void mergeTempEvent(Context context) {
		String value = readFile(context, getTempEventCacheFileName());
		// The temp contents are already comma-prefixed, so appending them keeps the event cache's
		// format. The temp file is deleted only after a non-empty read.
		if (!TextUtils.isEmpty(value)) {
			Logging.d(TAG, "merge unfinished events of last session " + value);
			writeToFile(context, value, getEventCacheFileName(), true);
			deleteFile(context, getTempEventCacheFileName());
		}
	}

	/**
	 * Returns null when the file is missing (that exception is swallowed silently) or when any
	 * other read error occurs. An existing empty file gives "". InputStreamReader decodes with the
	 * platform default charset.
	 */
	public static String readFile(Context context, String filename) {
		FileInputStream in = null;
		Reader reader = null;
		StringWriter writer = null;
		String result = null;
		try {
			in = context.openFileInput(filename);
			reader = new InputStreamReader(in);
			char[] buffer = new char[1024];
			writer = new StringWriter();
			int n;
			while (-1 != (n = reader.read(buffer))) {
				writer.write(buffer, 0, n);
			}
			result = writer.toString();
		} catch (FileNotFoundException e) {
		} catch (Throwable e) {
			Logging.e(TAG, "read from local file error. ", e);
		} finally {
			FucUtil.closeQuietly(in);
			FucUtil.closeQuietly(reader);
			FucUtil.closeQuietly(writer);
		}
		return result;
	}

	public static String readLogFromFile(Context context) {
		return readFile(context, getLogCacheName());
	}

	public static void updateTempEvent(Context context,
			Map<String, EventEntity> map) {
		// A null or empty map clears the snapshot. Otherwise the temp file is overwritten (append
		// false) with the whole map.
		if ((null == map) || map.isEmpty()) {
			Logging.d(TAG, "temp event map is empty, delete cache");
			deleteFile(context, getTempEventCacheFileName());
		} else {
			StringBuilder sBuilder = new StringBuilder();
			Iterator<Map.Entry<String, EventEntity>> it = map.entrySet().iterator();
			Map.Entry<String, EventEntity> entry;
			JSONObject json;
			while (it.hasNext()) {
				entry = it.next();
				json = JsonHelper.converEventToJson(entry.getValue());
				if (null != json) {
					sBuilder.append(",");
					sBuilder.append(json.toString());
				}
			}
			// If every entry fails to convert, nothing is written and any earlier snapshot stays
			// on disk.
			if (sBuilder.length() > 0) {
				writeToFile(context, sBuilder.toString(), getTempEventCacheFileName(), false);
			}
		}
	}

	private static void writeFile(File file, String value, boolean append) {
		FileWriter writter = null;
		try {
			File parent = file.getParentFile();
			// Creates any missing parent directories before FileWriter opens the file.
			if(!parent.exists()) {
				parent.mkdirs();
			}
			writter = new FileWriter(file, append);
			writter.write(value);
			writter.flush();
		}  catch (IOException e) {
			e.printStackTrace();
		} finally {
			FucUtil.closeQuietly(writter);
		}
	}

	public static void writeToFile(Context context, String value,
			String filename, boolean append) {
		// Empty or null values return early, so no file is created for them.
		if (TextUtils.isEmpty(value)) {
			 return;
		}
		try {
			File dir = context.getFilesDir();
			writeFile(new File(dir, filename), value , append);
			Logging.d(TAG, "write to file success");
		} catch (Exception e) {
			Logging.e(TAG, "write to file error.");
		}
	}
}
