/*
 * Appends log lines to one text file per day in a log folder under the app directory. The
 * exception overload flattens an exception to text and hands it to the string overload, which does
 * all the file work. Exceptions raised while writing are caught and dropped, so callers never see
 * them.
 */
package com.ixleto.cooke.util;

import com.ixleto.cooke.ContextData;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * LOG文件记录
 */
public class LogHelp {

	/**
	 * Read once, when the class loads.
	 */
	static String strLogDir = ContextData.AppDirctory + "/log/";

	/**
	 * 异常日志写入本地文件
	 * 
	 * @param ex
	 */
	public static void writeLog(Exception ex) {
		String strLog = ex.toString();
		// Throwable.toString normally already includes the message, so the message can appear
		// twice.
		if (ex.getMessage() != null) {
			strLog += "\n" + ex.getMessage();
		}
		writeLog(strLog);
	}

	/**
	 * 一般日志写入本地文件
	 * 
	 * @param strMsg
	 */
	public static void writeLog(String strMsg) {
		try {
			FileOperate.createFolder(strLogDir);
			Date nowtime = new Date();
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			// The date alone names the file, so all calls on one day append to the same file.
			String strFileName = df.format(nowtime) + ".txt";
			File file = new File(strLogDir, strFileName);
			if (!file.exists()) {
				file.createNewFile();
			}
			try {
				// hh gives a 12-hour clock, and the timestamp runs straight into the message with
				// no separator.
				String strLog = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss")
						.format(nowtime)
						+ strMsg;
				FileWriter filerWriter = new FileWriter(file, true);// 后面这个参数代表是不是要接上文件中原来的数据，不进行覆盖
				BufferedWriter bufWriter = new BufferedWriter(filerWriter);
				bufWriter.write(strLog);
				bufWriter.newLine();
				bufWriter.close();
				filerWriter.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (Exception ex) {
		}
	}
}
