/*
 * Manages on-device log collection for the app: configuring it from a JSON attribute, packing
 * finished log files into password-protected zip archives, and handing them to OPLoggerSender for
 * email or server delivery. A single shared instance holds the paths and flags, while the Context
 * and the collect/writable switches are static. Call initLogger after getInstance(Context) and
 * before sendLogFile, because it computes the directory paths and creates the sender reference.
 * Send outcomes persist in default SharedPreferences under "isSendSuccess" and "isDisagree", so a
 * later call or app run can clear archives that were already delivered.
 */
package com.dalleria.onepass.common.logger;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.json.JSONException;
import org.json.JSONObject;

/**
* @mainpage 
* <ul>
* <b>Document Overview</b>
* <li>OnePass Logger 모듈 API 정의서</li>
* <li>본 문서는 OnePass Logger 모듈의 사용법을 목적</li>
* </ul>
* 
* <b>본 문서의 구성</b>
* <li>OnePass Logger 모듈 API 를 정의한다.</li>
*/

 

@SuppressWarnings("RedundantIfStatement") public class OPLoggerManager
{
	/**
	 * Has slashes on both sides, so rootDirPath ends in "/" and file names can be appended
	 * directly; a files dir of "/data/x/files" gives "/data/x/files/LOGFILE/".
	 */
	private static final String	LOG_FILE_OUTPUT_DIRECTORY_NAME			= "/LOGFILE/"; //$NON-NLS-1$
	
	/**
	 * Has no leading slash because it is appended to rootDirPath, which already ends in one,
	 * giving ".../LOGFILE/ZIPFILE/".
	 */
	private static final String	COMPRESSED_LOG_FILE_OUTPUT_DIRECTORY_NAME	= "ZIPFILE/"; //$NON-NLS-1$
	
	private static final String	CLASS_NAME								= "OPLoggerManager"; //$NON-NLS-1$
	
	private static OPLoggerManager	opLoggerManager;
	
	/**
	 * Set by initLogger from isLogFileExist, so true means the log directory exists, even if it is
	 * empty.
	 */
	private boolean				isFileExist							= false;
	
	/**
	 * Static switch changed only through SetIsWritableLog and read through GetIsWritableLog.
	 */
	private static boolean		isLoggable;
	
	/**
	 * Cleared at the start of every initLogger and set true only after startLogger has run in the
	 * collect branch.
	 */
	private static boolean		isCollectLog;
	
	/**
	 * Stays null until setRootDir runs, which happens in initLogger and initZipDir.
	 */
	private String				rootDirPath;							// Root Directory Name for Log
	
	private String				zipDirPath;
	
	// File
	
	private File				rootDir;
	
	/**
	 * Static and overwritten by every getInstance(Context) call; resource lookups, the files dir
	 * and preferences all read it.
	 */
	private static Context		mContext;
	
	/**
	 * Assigned only inside initLogger's collect branch, and sendLogFile calls through it.
	 */
	private OPLoggerSender		opLoggerSender;
	
	private final String		zipFileExt								= ".zip";
	
	private String				agreeMsg;
	
	private String				successMsg;
	
	private String				failMsg;
	
	private String				logFileName								= "OnePassLog.txt";	// Log File Name
	
	private boolean				isSendLog								= false;
	
	private boolean				isGetAgreement							= false;
	
	/**
	 * Defaults to 3 until initLogger parses "maxSize"; startLogger passes it to LogConfigurator.
	 */
	private int					maxSize									= 3;					// Log File Size
	
	/**
	 * Holds the raw "sendConstraint" string that initLogger maps onto isSendLog, isGetAgreement
	 * and isConfirmDialog.
	 */
	private String				sendConstraint							= "";
	
	private String				sendMode								= "";
	
	private String				sendInfo								= "";
	
	private String				logLevel								= "";
	
	private boolean				isConfirmDialog							= false;
	
	// Singleton
	public static OPLoggerManager getInstance(Context context)
	{
		OnePassLogger.d(CLASS_NAME, OPLoggerSender.decode(""), OPLoggerSender.decode("")); //$NON-NLS-1$ //$NON-NLS-2$
		
		// Replaced even when the instance already exists, so the most recent caller's context is
		// the one every method uses.
		mContext = context;
		
		if (opLoggerManager == null)
		{
			opLoggerManager = new OPLoggerManager();
		}
		
		OnePassLogger.d(CLASS_NAME, OPLoggerSender.decode(""), OPLoggerSender.decode("")); //$NON-NLS-1$ //$NON-NLS-2$
		return opLoggerManager;
	}
	
	// Singleton
	public static OPLoggerManager getInstance()
	{
		// Leaves mContext untouched, so context-based methods depend on an earlier
		// getInstance(Context) call.
		OnePassLogger.d(CLASS_NAME, OPLoggerSender.decode(""), OPLoggerSender.decode("")); //$NON-NLS-1$ //$NON-NLS-2$
		if (opLoggerManager == null)
		{
			opLoggerManager = new OPLoggerManager();
		}
		
		OnePassLogger.d(CLASS_NAME, OPLoggerSender.decode(""), OPLoggerSender.decode("")); //$NON-NLS-1$ //$NON-NLS-2$
		return opLoggerManager;
	}
	
	public void setSendInfo(String sendMode, String sendInfo)
	{
		// Only forwards to the sender; the sendMode and sendInfo fields here keep the values
		// initLogger read.
		OPLoggerSender.getInstance().setSvrInfo(sendMode, sendInfo);
	}
	
	public void setDeviceId(String deviceId)
	{
		OPLoggerSender.getInstance().setDeviceMac(deviceId);
	}
	
	public void setAgreeMsg(String agreeMsg)
	{
		this.agreeMsg = agreeMsg;
	}
	
	public String getAgreeMsg()
	{
		// Falls back to a string resource looked up by name when no message was set or an empty
		// one was set.
		if (this.agreeMsg == null || this.agreeMsg.equals(""))
		{
			int id = GetResourceId(OPLoggerSender.decode(""),
					OPLoggerSender.decode(""), mContext);
			String msg = mContext.getResources().getString(id);
			return msg;
		}
		else
		{
			return this.agreeMsg;
		}
	}
	
	public void setSuccessMsg(String successMsg)
	{
		this.successMsg = successMsg;
	}
	
	/**
	 * Despite its name this no-argument overload is the reader, with the same resource fallback as
	 * getAgreeMsg.
	 */
	public String setSuccessMsg()
	{
		if (this.successMsg == null || this.successMsg.equals(""))
		{
			int id = GetResourceId(OPLoggerSender.decode(""),
					OPLoggerSender.decode(""), mContext);
			String msg = mContext.getResources().getString(id);
			return msg;
		}
		else
		{
			return this.successMsg;
		}
	}
	
	public void setFailMsg(String failMsg)
	{
		this.failMsg = failMsg;
	}
	
	public String getFailMsg()
	{
		if (this.failMsg == null || this.failMsg.equals(""))
		{
			int id = GetResourceId(OPLoggerSender.decode(""),
					OPLoggerSender.decode(""), mContext);
			String msg = mContext.getResources().getString(id);
			return msg;
		}
		else
		{
			return this.failMsg;
		}
	}
	
	public String getPositiveString()
	{
		// Always comes from resources, with no override setter.
		int id = GetResourceId(OPLoggerSender.decode(""),
				OPLoggerSender.decode(""), mContext);
		String msg = mContext.getResources().getString(id);
		return msg;
	}
	
	public String getNegativeString()
	{
		int id = GetResourceId(OPLoggerSender.decode(""),
				OPLoggerSender.decode(""), mContext);
		String msg = mContext.getResources().getString(id);
		return msg;
	}
	
	public String getBtnOkString()
	{
		int id = GetResourceId(OPLoggerSender.decode(""),
				OPLoggerSender.decode(""), mContext);
		String msg = mContext.getResources().getString(id);
		return msg;
	}
	
	private static int GetResourceId(String pVariableName, String pResourcename, Context pContext) 
	{
		// Resolves a resource by name and type inside the app's own package; getIdentifier returns
		// 0 when nothing matches, and getString(0) then throws Resources.NotFoundException.
		return pContext.getResources().getIdentifier(pResourcename, pVariableName, pContext.getPackageName());
	}
	
	// CHECKSTYLE OFF: LineLength
	public static void SetIsWritableLog(boolean pIsWritableLog)
	{ // CHECKSTYLE ON: LineLength
		isLoggable = pIsWritableLog;
	}
	
	public static boolean GetIsWritableLog()
	{
		return isLoggable;
	}
	
	public void setRootDir()
	{
		// Uses the app-private internal files directory and only builds path strings; no directory
		// is created here.
		this.rootDir = mContext.getFilesDir();
		OnePassLogger.i(CLASS_NAME, OPLoggerSender.decode(""),
				OPLoggerSender.decode("") + rootDir.getPath()); 
		this.rootDirPath = this.rootDir + LOG_FILE_OUTPUT_DIRECTORY_NAME;
		this.zipDirPath = this.rootDirPath
				+ COMPRESSED_LOG_FILE_OUTPUT_DIRECTORY_NAME;
	}
	
	public String getRootDirPath()
	{
		return this.rootDirPath;
	}
	
	public String getZipDirPath()
	{
		return this.zipDirPath;
	}
	
	// CHECKSTYLE OFF: LineLength
	public static boolean GetIsCollectLog()
	{ // CHECKSTYLE ON: LineLength
		return isCollectLog;
	}
	
	public boolean getIsSendLog()
	{
		return this.isSendLog;
	}
	
	public boolean getIsGetAgreement()
	{
		return this.isGetAgreement;
	}
	
	public int getMaxSize()
	{
		return this.maxSize;
	}
	
	public String getSendConstraint()
	{
		return this.sendConstraint;
	}
	
	public String getSendMode()
	{
		return this.sendMode;
	}
	
	public String getSendInfo()
	{
		return this.sendInfo;
	}
	
	public void setLogFileName(String logFileName)
	{
		this.logFileName = logFileName;
	}
	
	/**
	 * This no-argument overload returns the current name, "OnePassLog.txt" unless changed.
	 */
	public String setLogFileName()
	{
		return this.logFileName;
	}
	
	public boolean getIsConfirmDialog()
	{
		return this.isConfirmDialog;
	}
	
	public void setIsGetAgreement(boolean isGetAgreement)
	{
		this.isGetAgreement = isGetAgreement;
	}
	
	public boolean getIsFileExist()
	{
		return this.isFileExist;
	}
	
	public void initLogger(JSONObject logAttribute)
	{
		
		OnePassLogger.d(CLASS_NAME, OPLoggerSender.decode(""), OPLoggerSender.decode("")); 
		
		OnePassLog.d(OPLoggerSender.decode(""));
		// Both flags are reset first, so a null attribute or a parse failure leaves collection and
		// sending off.
		OPLoggerManager.isCollectLog = false;
		this.isSendLog = false;
		
		// Returns early without touching maxSize, sendConstraint or the dialog and agreement
		// flags, which keep earlier values.
		if (logAttribute == null)
		{
			OnePassLogger.e(CLASS_NAME, OPLoggerSender.decode(""),
					OPLoggerSender.decode("")); 
			
			OnePassLogger.d(CLASS_NAME, OPLoggerSender.decode(""),
					OPLoggerSender.decode("")); 
			return;
		}
		
		try
		{
			// getJSONObject and getString throw JSONException when a key is missing; the catch
			// below ends the method at that point.
			JSONObject jorResultData = logAttribute
					.getJSONObject("deviceLogConf");
			OnePassLogger.i(CLASS_NAME, OPLoggerSender.decode(""),
					OPLoggerSender.decode("") + jorResultData);
			
			if ("".equals(
					jorResultData
							.getString("deviceLogCollect"))) //$NON-NLS-1$ //$NON-NLS-2$
			{
				
				// The paths must exist before isLogFileExist, which lists rootDirPath.
				setRootDir();
				
				this.isFileExist = isLogFileExist();
				
				// Parsed before startLogger because LogConfigurator is configured with this value.
				this.maxSize = Integer.parseInt(jorResultData
						.getString("maxSize"));
				OnePassLogger.i(CLASS_NAME, OPLoggerSender.decode(""),
						OPLoggerSender.decode("") + this.maxSize);
				
				startLogger();
				// Collection is marked on only after the logger is configured, so a failure
				// earlier in the branch leaves it false.
				OPLoggerManager.isCollectLog = true;
				
				OnePassLogger.i(CLASS_NAME, OPLoggerSender.decode(""),
						OPLoggerSender.decode("") + OPLoggerManager.isCollectLog);
				
				this.sendMode = jorResultData
						.getString("sendMode");
				OnePassLogger.i(CLASS_NAME, OPLoggerSender.decode(""),
						OPLoggerSender.decode("") + this.sendMode);
				// userId and siteId are read from the top-level attribute, not from deviceLogConf.
				opLoggerSender = OPLoggerSender.getInstance();
				
				opLoggerSender.setUserId(logAttribute
						.getString("userId"));
				opLoggerSender.setSiteId(logAttribute
						.getString("siteId"));
				opLoggerSender.setSvcId(logAttribute
						.getString(""));
				
				if ("".equals(sendMode))
				{
					this.sendInfo = jorResultData
							.getString("sendInfo");
					// The sendInfo value is handed to the sender as its email address.
					opLoggerSender.setEmailAddress(this.sendInfo);
					
					OnePassLogger.i(CLASS_NAME,
							OPLoggerSender.decode(""),
							OPLoggerSender.decode("") + this.sendInfo);
				}
				
				this.sendConstraint = jorResultData
						.getString("sendConstraint");
				
				OnePassLogger
						.i(CLASS_NAME,
								OPLoggerSender
										.decode(""), OPLoggerSender.decode("") + this.sendConstraint); 
				
				// For example, "1" gives send every time with a confirm dialog, and "2" gives send
				// with agreement stored and no dialog. Any other value leaves isSendLog false from
				// the reset, while the other two flags keep their previous values.
				switch (this.sendConstraint)
				{
					case "0": // NOT_SEND_CONSTRAINT
							this.isSendLog = false;
							this.isGetAgreement = false;
							this.isConfirmDialog = false;
							break;
					case "1": // EVERY_CONSTRAINT
						this.isSendLog = true;
						this.isGetAgreement = false;
						this.isConfirmDialog = true;
						break;
					case "2": // ONCE_CONSTRAINT
						this.isSendLog = true;
						this.isGetAgreement = true;
						this.isConfirmDialog = false;
						break;
					default:
						break;
				}
			}
		} catch (JSONException e)
		{
			// Fields set before the failing key remain set; if "sendConstraint" is missing,
			// isCollectLog is already true but isSendLog stays false.
			OnePassLogger.e(CLASS_NAME, OPLoggerSender.decode(""),
					OPLoggerSender.decode("") + e.getMessage());
		}
		
		OnePassLogger.i(CLASS_NAME, OPLoggerSender.decode(""), OPLoggerSender.decode("") + OPLoggerManager.isCollectLog); 
		OnePassLogger.i(CLASS_NAME, OPLoggerSender.decode(""), OPLoggerSender.decode("") + this.isSendLog); 
		OnePassLogger.d(CLASS_NAME, OPLoggerSender.decode(""), OPLoggerSender.decode("")); 
	}
	
	public void startLogger()
	{
		LogConfigurator.getInstance().configure(this.maxSize);
	}
	
	public boolean isLogSendSucceed()
	{
		// Reports true when the preferences show either a stored send success, after which the zip
		// directory is emptied, or a pending "isDisagree" mark, which is cleared.
		OnePassLogger
				.d(CLASS_NAME,
						OPLoggerSender
								.decode(""), OPLoggerSender.decode("")); 
		
		boolean result = false;
		
		SharedPreferences opPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor opEdit = opPreferences.edit();
		
		if (opPreferences.getBoolean(
				"isSendSuccess", false))
		{
			OnePassLogger.i(CLASS_NAME,
					OPLoggerSender.decode(""),
					OPLoggerSender.decode("")); 
			this.initZipDir();
			result = true;
		}
		
		if (opPreferences.getBoolean(
				"isDisagree", false))
		{
			OnePassLogger.i(CLASS_NAME,
					OPLoggerSender.decode(""),
					OPLoggerSender.decode("")); 
			opEdit.putBoolean("isDisagree",
					false);
			result = true;
		}
		
		// "isSendSuccess" is cleared whatever was found, so a stored success is reported only
		// once; one commit writes both changes.
		opEdit.putBoolean(
				"isSendSuccess", false);
		opEdit.commit();
		
		OnePassLogger
				.i(CLASS_NAME,
						OPLoggerSender
								.decode(""), OPLoggerSender.decode("") + result); 
		OnePassLogger
				.d(CLASS_NAME,
						OPLoggerSender
								.decode(""), OPLoggerSender.decode("")); 
		
		return result;
	}
	
	public void setLogSendSucceed()
	{
		OnePassLogger
				.d(CLASS_NAME,
						OPLoggerSender
								.decode(""), OPLoggerSender.decode("")); 
		
		SharedPreferences opPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		
		SharedPreferences.Editor opEdit = opPreferences.edit();
		// Writes only "isDisagree" = true, which the next isLogSendSucceed consumes and reports as
		// true.
		opEdit.putBoolean("isDisagree",
				true);
		opEdit.commit();
		
		OnePassLogger
				.d(CLASS_NAME,
						OPLoggerSender
								.decode(""), OPLoggerSender.decode("")); 
		
	}
	public void sendLogFile(Handler handler) {
	    OnePassLogger.d(CLASS_NAME, OPLoggerSender.decode(""), OPLoggerSender.decode(""));
	    SharedPreferences opPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
	    SharedPreferences.Editor opEdit = opPreferences.edit();
	    // Archives already delivered are deleted before new ones are made, so they are not sent
	    // again.
	    if (opPreferences.getBoolean("isSendSuccess", false)) {
	        OnePassLogger.i(CLASS_NAME, OPLoggerSender.decode(""), OPLoggerSender.decode(""));
	        initZipDir();
	    }
	    opEdit.putBoolean("isSendSuccess", false);
	    opEdit.commit();
	    Bundle bundle = new Bundle();
	    Message msg = handler.obtainMessage();
	    boolean result = false;
	    // Sending goes ahead if zipping succeeded or if the zip directory exists at all; for
	    // example, if zipping fails but ZIPFILE remains from an earlier failed send, its leftover
	    // archives are still sent.
	    if (!zipLogFile() && getFileList(zipDirPath) == null) {
	        OnePassLogger.w(CLASS_NAME, OPLoggerSender.decode(""), OPLoggerSender.decode(""));
	    } else {
	        if ("".equals(sendMode)) {
	                OnePassLogger.i(CLASS_NAME, OPLoggerSender.decode(""),
	                        OPLoggerSender.decode(""));
	                result = opLoggerSender.sendToEmail(mContext);
	                if (!result) {
	                    OnePassLogger.w(CLASS_NAME, OPLoggerSender.decode(""),
	                            OPLoggerSender.decode(""));
	                }
	        } else if ("".equals(sendMode)) {
	                OnePassLogger.i(CLASS_NAME, OPLoggerSender.decode(""),
	                        OPLoggerSender.decode(""));
	                // On success the method returns right here, so it neither posts a message to
	                // the handler nor stores the result.
	                result = opLoggerSender.sendToServer(handler);
	                if (result) {
	                    OnePassLogger.i(CLASS_NAME, OPLoggerSender.decode(""),
	                            OPLoggerSender.decode("") + result);
	                    OnePassLogger.d(CLASS_NAME, OPLoggerSender.decode(""),
	                            OPLoggerSender.decode(""));
	                    return;
	                } else {
	                    OnePassLogger.w(CLASS_NAME, OPLoggerSender.decode(""),
	                            OPLoggerSender.decode(""));
	                }
	        }
	    }
	    OnePassLogger.i(CLASS_NAME, OPLoggerSender.decode(""),
	            OPLoggerSender.decode("") + result);
	    // A stored true makes the next sendLogFile or isLogSendSucceed empty the zip directory.
	    setLogSendResult(result);
	    // The handler reads the outcome from the Bundle key "sendResult".
	    bundle.putBoolean("sendResult", result);
	    msg.setData(bundle);
	    handler.sendMessage(msg);
	    OnePassLogger.d(CLASS_NAME, OPLoggerSender.decode(""), OPLoggerSender.decode(""));
	}

    public void setLogSendResult(boolean isSuccess) {
        SharedPreferences opPreferences = PreferenceManager
                .getDefaultSharedPreferences(mContext);

        SharedPreferences.Editor opEdit = opPreferences.edit();
        opEdit.putBoolean("isSendSuccess", isSuccess);
        opEdit.commit();
    }
    /**
     * Zips each entry of the log directory, except one excluded name, into its own encrypted
     * archive, moves the archive into the zip directory, and then deletes the source. It stops
     * with false at the first failure, leaving later entries untouched. An empty directory returns
     * true.
     */
    private boolean zipLogFile() {
        OnePassLogger.d(CLASS_NAME, OPLoggerSender.decode(""), OPLoggerSender.decode("")); //$NON-NLS-1$ //$NON-NLS-2$
        String[] list = getFileList(this.rootDirPath);
        if (list != null) {
            for (int i = 0; i < list.length; i++) {
                try {
                    if (!list[i].equals(OPLoggerSender.decode(""))) { //$NON-NLS-1$
                        File sourceDataFile = new File(this.rootDirPath + list[i]);
                        String zipFileName = getTime() + this.zipFileExt;
                        // The archive is built in the log directory first; the name list was taken
                        // earlier, so the loop does not pick the archive up again.
                        File zippedDataFile = new File(this.rootDirPath + zipFileName);
                        ZipFile zipFile = new ZipFile(zippedDataFile);

                        ZipParameters parameters = new ZipParameters();
                        parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE); // Method 파라메터 선언
                        parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
                        // Uses the zip format's standard encryption, so reading the archive needs
                        // the password set below.
                        parameters.setEncryptFiles(true);
                        parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
                        parameters.setPassword(OPLoggerSender.decode("")); //$NON-NLS-1$

                        zipFile.createZipFile(sourceDataFile, parameters); // zip 파일 생성

                        File file = new File(this.zipDirPath);
                        // mkdir creates only the last level; the parent exists because listing it
                        // returned non-null.
                        if (!file.exists()) {
                            file.mkdir();
                        }

                        boolean moveResult = zippedDataFile
                                .renameTo(new File(this.zipDirPath + zipFileName));
                        // When the move fails the method returns false, leaving the archive in the
                        // log directory and keeping the source file.
                        if (!moveResult) {
                            OnePassLogger.w(CLASS_NAME,
                                    OPLoggerSender
                                            .decode(""),
                                    OPLoggerSender
                                            .decode("")); //$NON-NLS-1$
                            OnePassLogger.d(CLASS_NAME,
                                    OPLoggerSender
                                            .decode(""),
                                    OPLoggerSender.decode("")); //$NON-NLS-1$ //$NON-NLS-2$
                            OnePassLog.d(OPLoggerSender.decode(""));
                            return false;
                        } else {
                            // The source is deleted only after the archive has been moved, so no
                            // failure removes a log that was not archived.
                            sourceDataFile.delete();
                        }
                    }
                } catch (Exception e) {
                    OnePassLog.e(OPLoggerSender.decode("") + e.getMessage() + OPLoggerSender.decode(""));
                    OnePassLogger.e(CLASS_NAME, OPLoggerSender.decode(""), OPLoggerSender.decode("") + e.getMessage());
                    OnePassLogger.d(CLASS_NAME, OPLoggerSender.decode(""), OPLoggerSender.decode(""));
                    return false;
                }
            }
        } else {
            OnePassLogger.w(CLASS_NAME, OPLoggerSender.decode(""), OPLoggerSender.decode(""));
            OnePassLogger.d(CLASS_NAME, OPLoggerSender.decode(""), OPLoggerSender.decode(""));
            return false;
        }
        OnePassLogger.d(CLASS_NAME, OPLoggerSender.decode(""), OPLoggerSender.decode("")); //$NON-NLS-1$ //$NON-NLS-2$
        return true;
    }
	
	private String getTime()
	{
		OnePassLogger.d(CLASS_NAME, OPLoggerSender.decode(""),
				OPLoggerSender.decode("")); //$NON-NLS-1$ //$NON-NLS-2$
		
		// The current wall-clock time, formatted with the sender-supplied pattern, becomes the
		// archive's base name.
		long CurrentTimeMillis = System.currentTimeMillis();
		Date today = new Date(CurrentTimeMillis);
		String NowDate = new SimpleDateFormat(OPLoggerSender.decode("")) //$NON-NLS-1$
				.format(today);
		
		OnePassLogger.i(CLASS_NAME, OPLoggerSender.decode(""),
				OPLoggerSender.decode("") + NowDate); 
		OnePassLogger.d(CLASS_NAME, OPLoggerSender.decode(""),
				OPLoggerSender.decode("")); //$NON-NLS-1$ //$NON-NLS-2$
		
		return NowDate;
	}
	
	public boolean isLogFileExist()
	{
		OnePassLogger.d(CLASS_NAME, OPLoggerSender.decode(""),
				OPLoggerSender.decode("")); //$NON-NLS-1$ //$NON-NLS-2$
		String[] list = getFileList(this.rootDirPath);
		// Returns true for any existing directory, including an empty one, because File.list gives
		// an empty array there rather than null.
		if (list == null)
		{
			OnePassLogger.i(CLASS_NAME,
					OPLoggerSender.decode(""),
					OPLoggerSender.decode("")); //$NON-NLS-1$ //$NON-NLS-2$
			OnePassLogger.d(CLASS_NAME,
					OPLoggerSender.decode(""),
					OPLoggerSender.decode("")); //$NON-NLS-1$ //$NON-NLS-2$
			
			return false;
		} else
		{
			OnePassLogger.i(CLASS_NAME,
					OPLoggerSender.decode(""),
					OPLoggerSender.decode("")); //$NON-NLS-1$ //$NON-NLS-2$
			OnePassLogger.d(CLASS_NAME,
					OPLoggerSender.decode(""),
					OPLoggerSender.decode("")); //$NON-NLS-1$ //$NON-NLS-2$
			
			return true;
		}
	}
	
	public String[] getFileList(String Path)
	{
		OnePassLogger.d(CLASS_NAME, OPLoggerSender.decode(""),
				OPLoggerSender.decode("")); //$NON-NLS-1$ //$NON-NLS-2$
		
		// Returns bare names, not full paths, which is why callers prefix rootDirPath or
		// zipDirPath. A null Path throws NullPointerException inside the try and also yields null.
		String[] fileList = null;
		try
		{
			File dirFile = new File(Path);
			if (dirFile.isDirectory())
			{
				// File.list can itself return null on an I/O error, and callers handle that the
				// same as a missing directory.
				fileList = dirFile.list();
				
				OnePassLogger.d(CLASS_NAME,
						OPLoggerSender.decode(""),
						OPLoggerSender.decode("")); //$NON-NLS-1$ //$NON-NLS-2$
				return fileList;
			} else
			{
				OnePassLogger.e(CLASS_NAME,
						OPLoggerSender.decode(""),
						Path + OPLoggerSender.decode("")); //$NON-NLS-1$ //$NON-NLS-2$
				
				OnePassLogger.d(CLASS_NAME,
						OPLoggerSender.decode(""),
						OPLoggerSender.decode("")); //$NON-NLS-1$ //$NON-NLS-2$
				
				return null;
			}
		} catch (Exception e)
		{
			OnePassLogger.e(CLASS_NAME,
					OPLoggerSender.decode(""),
					OPLoggerSender.decode("") + e.getMessage());
			
			OnePassLogger.d(CLASS_NAME,
					OPLoggerSender.decode(""),
					OPLoggerSender.decode("")); //$NON-NLS-1$ //$NON-NLS-2$
			
			return null;
		}
	}
	
	public void initZipDir()
	{
		OnePassLogger.d(CLASS_NAME, OPLoggerSender.decode(""),
				OPLoggerSender.decode("")); //$NON-NLS-1$ //$NON-NLS-2$
		
		// Rebuilds the paths first so this works even when initLogger never reached setRootDir.
		setRootDir();
		
		try
		{
			String strISO = OPLoggerSender.decode("");
            String strChecksumPath = zipDirPath;
            OnePassLog.d(strISO + strChecksumPath);
			File fileChecksumDir = new File(strChecksumPath);
			if (fileChecksumDir.isDirectory())
			{
				String[] strChecksumArray = fileChecksumDir.list();
				if (strChecksumArray == null)
				{
					OnePassLog.d(OPLoggerSender.decode(""));
					OnePassLogger.i(CLASS_NAME, OPLoggerSender.decode(""),
							OPLoggerSender.decode("") + zipDirPath);
				} else
				{
					OnePassLog.d(OPLoggerSender.decode("")
							+ strChecksumArray.length);
					
					// Deletes each entry but keeps the directory; File.delete fails quietly on a
					// non-empty subdirectory.
					for (int i = 0; i < strChecksumArray.length; i++)
					{
						File file = new File(fileChecksumDir,
								strChecksumArray[i]);
						
						if (file.exists())
						{
							file.delete();
							OnePassLog.d(OPLoggerSender.decode("")
									+ file.getName() + OPLoggerSender.decode(""));
						}
					}
				}
			}
			
			OnePassLogger.d(CLASS_NAME, OPLoggerSender.decode(""),
					OPLoggerSender.decode("")); //$NON-NLS-1$ //$NON-NLS-2$
			
		} catch (Exception e)
		{
			// The stack trace is printed only when OnePassLog reports logging enabled, and the
			// error is logged through OnePassLogger either way.
			if (OnePassLog.isLoggable())
			{
				OnePassLog.d(OPLoggerSender.decode("")
						+ e.getMessage() + OPLoggerSender.decode(""));
				e.printStackTrace();
			}
			
			OnePassLogger.e(CLASS_NAME, OPLoggerSender.decode(""),
					OPLoggerSender.decode("") + e.getMessage());
			
			OnePassLogger.d(CLASS_NAME, OPLoggerSender.decode(""),
					OPLoggerSender.decode("")); //$NON-NLS-1$ //$NON-NLS-2$
			
			return;
		}
	}
}
