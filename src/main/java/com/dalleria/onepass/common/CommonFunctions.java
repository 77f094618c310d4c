/*
 * Builds an encoded command list from a job description: buildEncodedCommands walks the job's
 * appended jobs in order, buildJobObject turns each recognised job name into a request object, and
 * every result goes into a CustomCmdsContext whose JSON bytes are encoded with Base64URLHelper.
 * xorDecode is a standalone character-wise XOR transform that does not depend on the other two
 * methods.
 */
package com.dalleria.onepass.common;

import android.content.Context;

import com.dalleria.onepass.client.fido.uaf.asm.api.AuthenticateOut;
import com.dalleria.onepass.client.server.api.data.TokenSaveContext;
import com.dalleria.onepass.client.server.api.data.TokenSelectContext;
import com.dalleria.onepass.client.tokenmanager.OPAuthKeyManager;
import com.dalleria.onepass.client.tokenmanager.OPKeyStoreHandler;
import com.dalleria.onepass.oms.asm.utility.Base64URLHelper;
import com.dalleria.onepass.common.OnePassUtils;
import com.dalleria.onepass.common.logger.OnePassLogger;
import com.dalleria.onepass.oms.asm.context.CustomCmdsContext;
import com.dalleria.onepass.context.DeviceInfoUpdateContext;
import com.dalleria.onepass.context.InfoSecureChannelContext;
import com.dalleria.onepass.data.OPDataManager;
import com.dalleria.onepass.structs.AppendJob;
import com.dalleria.onepass.structs.InfoJob;

public class CommonFunctions {
	private final static String logTag = "RaonCommonFunction";

	/**
	 * @param job 하나의 작업 정보를 가진 job객체
	 * @param context context
	 * @param pData pData 문자열
	 * @return 작업 객체, 알 수 없는 작업이면 null
	 */
	private static Object buildJobObject(AppendJob job, Context context, Object pData) {
		Object returnObject = null;
		OnePassLogger.d(logTag, AuthenticateOut.decodeXorString(""), OnePassUtils.decodeString(""));
		String jobName = job.getJob();
		OnePassLogger.i(logTag, AuthenticateOut.decodeXorString(""), OnePassUtils.decodeString("") + jobName);
		// Switching on hashCode lets the string cases share one switch, but each case still tests
		// equals because different strings can have the same hash; any name not matched leaves
		// returnObject null.
		switch(jobName.hashCode())
		{
			case 826884560: //"deviceInfoReg"
				if (jobName.equals("deviceInfoReg")){
					DeviceInfoUpdateContext deviceInfo = new DeviceInfoUpdateContext(context, OPDataManager.GetPushID());
					returnObject = deviceInfo.getObject();
				}
				break;

			case 141445910: //"tokenSave"
				if (jobName.equals("tokenSave") ) {
					OnePassLogger.i(logTag, AuthenticateOut.decodeXorString(""), OnePassUtils.decodeString(""));
					TokenSaveContext tokenSave = new TokenSaveContext();
					OPAuthKeyManager keyManager = OPAuthKeyManager.getInstance();
					OPKeyStoreHandler opHandler = new OPKeyStoreHandler(context);

					tokenSave.setTokenSN(keyManager.getTokenKey());

					try {
						// A failure reading or encoding the device public key is only logged, so
						// the token save object is still built, just without a device key.
						tokenSave.setDevicePuk(Base64URLHelper.encodeToString(opHandler.getPublicKey().getEncoded()));
					} catch(Exception e) {
						OnePassLogger.e(logTag, AuthenticateOut.decodeXorString(""), OnePassUtils.decodeString("") + e.getMessage());
					}

					InfoSecureChannelContext secureChannel = job.getSecureChannel();
					// With no secure channel on the job no secure token is set; with one, the
					// token is built from the server public key, the token key and the channel's
					// nonce.
					if(secureChannel != null) {
						tokenSave.setSecureToken(keyManager.getSecureToken(context, secureChannel.getServerPukToByte(), keyManager.getTokenKey(), secureChannel.getNonce()));
					} else {
						OnePassLogger.i(logTag, AuthenticateOut.decodeXorString(""), OnePassUtils.decodeString(""));
					}
					tokenSave.setPackageNm(OPDataManager.getCallingPackageName());
					returnObject = tokenSave.getObject();
				}
				break;
			case -1506034603: //"tokenSelect"
				if (jobName.equals("tokenSelect") ) {
					TokenSelectContext tokenSelect = new TokenSelectContext();
					OPAuthKeyManager keyManager = OPAuthKeyManager.getInstance();
					tokenSelect.setTokenSN(keyManager.getTokenKey());
					tokenSelect.setPackageNm(OPDataManager.getCallingPackageName());
					// pData must be a non-null String here, otherwise the cast throws
					// ClassCastException or getBytes throws NullPointerException; its bytes use
					// the platform default charset before encoding.
					tokenSelect.setNonce(Base64URLHelper.encodeToString(((String)pData).getBytes()));
					returnObject = tokenSelect.getObject();
				}
				break;
		}
		OnePassLogger.d(logTag, AuthenticateOut.decodeXorString(""), OnePassUtils.decodeString(""));
		return returnObject;
	}

	/**
	 * @param infoJob 작업 정보를 가진 infoJob
	 * @return String Base64URL 인코딩된 명령 JSON
	 */
	public static String buildEncodedCommands(InfoJob infoJob, Context context, Object pData) {
		OnePassLogger.d(logTag, AuthenticateOut.decodeXorString(""), OnePassUtils.decodeString(""));
		AppendJob[] jobList = infoJob.getAppendJobList();
		CustomCmdsContext customCmd = new CustomCmdsContext();
		// With a null job list no commands are added, and the empty CustomCmdsContext is still
		// encoded and returned.
		if(jobList != null) {
			for(AppendJob job : jobList){
				Object jobObject = buildJobObject(job, context, pData);
				// Objects are added in list order, including the null that an unrecognised job
				// name produces.
				customCmd.addCommand(jobObject);
			}
		} else {
			OnePassLogger.i(logTag, AuthenticateOut.decodeXorString(""), OnePassUtils.decodeString(""));
		}
		OnePassLogger.d(logTag, AuthenticateOut.decodeXorString(""), OnePassUtils.decodeString(""));

		return Base64URLHelper.encodeToString(customCmd.toJSON().getBytes());
	}

	// 뒤에서부터 두 글자씩 0x17, 0x26 으로 번갈아 XOR 한다.
	public static String xorDecode(String xorString) {
		// The output buffer has the input's length and each position maps to itself; an empty
		// input skips the loop and returns an empty string, and a null input throws
		// NullPointerException at length().
		char xorStrBuf[] = new char[xorString.length()];
		int iLen = xorString.length() - 1;
		int iPos = iLen;

		// Worked example for length 3: index 2 is XORed with 0x17, index 1 with 0x26, index 0 with
		// 0x17 again, so the key a character gets depends on its distance from the end; the check
		// before each step lets odd lengths stop after a 0x17 step.
		do {
			if (iPos < 0)
				break;

			char ch = xorString.charAt(iPos);
			xorStrBuf[iPos--] = (char)(ch ^ '\027');

			if (iPos < 0)
				break;

			ch = xorString.charAt(iPos);
			xorStrBuf[iPos--] = (char)(ch ^ '&');
		} while(true);

		return new String(xorStrBuf);
	}
}
