package com.priretec.lockmodule.api;

import android.content.Context;
import android.graphics.Typeface;

import com.priretec.lockmodule.CharsetNames;
import com.priretec.lockmodule.core.PatternFinishListener;
import com.dalleria.onepass.pattern.OnePassPatternSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 패턴 인증 모듈 디자인 클래스
 */
public class PatternDesign {

	/**
	 * white
	 */
	public static final int WHITE = 0;
	/**
	 * black
	 */
	public static final int BLACK = 1;
	/**
	 * 상태바 글자 색상
	 * 최상위
	 */
	public static final int TOP = 1;
	/**
	 * 상태바 글자 색상
	 * 최하위
	 */
	public static final int BOTTOM = 0;
	/**
	 * 상태바 글자 색상
	 * 최좌측
	 */
	public static final int LEFT = 2;
	/**
	 * 상태바 글자 색상
	 * 최우측
	 */
	public static final int RIGHT = 3;
	/**
	 * 상태바 글자 색상
	 * 화면에 표시 안함
	 */
	public static final int NONE = 4;
	/**
	 * 화면 타입
	 * 기본 타입
	 */
	public static final int TYPE_DEFAULT = 0;
	/**
	 * 화면 타입
	 * 전용 레이아웃 타입
	 */	
	public static final int TYPE_SHINHAN = 1;
	/**
	 * 화면 타입
	 * 인증 화면 호출
	 */
	public static final int TYPE_GETLAYOUT = -1;
	/**
	 * 데이터 저장 모드
	 * DB 모드
	 */
	public static int MODE_DB = 1;
	/**
	 * 데이터 저장 모드
	 * 파일 모드
	 */
	public static int MODE_FILE = 2;


	private static PatternDesign mInstance = null;
	private static Context mContext		   = null;

	// 패턴 콜백
	private PatternFinishListener iAuthenPatternFinish = null;

	
	/////////////////////////////////////////////////////////////////
	//// Parameter 구성
	/////////////////////////////////////////////////////////////////

	/**
	 * 인증 모듈 XML Layout Resource ID 설정
	 * 등록 화면에 적용
	 */
	private int regLayoutResId =0;
	/**
	 * 인증 모듈 XML Layout Resource ID 설정
	 * 인증 화면에 적용
	 */
	private int authLayoutResId =0;
	
	
	// Layout Resource 설정
	private int patternType = TYPE_DEFAULT; // default 타입
	private String bgColor = ""; // // # 또는 0xFF 로 시작
	private String bgTitleColor = "" ; // # 또는 0xFF 로 시작
	private String bgPatternColor = "";
	private String pointColor = "";
	private String selectedColor = "";
	private String lineColor = "";
	private String errorColor = "";
	private String titleColor = "";
	private String contentColor = "";
	private String descColor = "";

	private float titleSize = 15f;
	private float contentSize = 18f;
	private float descSize = 15f;
	private float contentAuthSize= 18f;
	private float contentRegistSize = 18f;
	private Typeface titleStyle = Typeface.DEFAULT_BOLD;
	private Typeface contentStyle = Typeface.DEFAULT;
	private Typeface descStyle = Typeface.DEFAULT;

	private boolean bHideRegistTitle = false;
	private boolean bHideAuthTitle = false;
	private boolean bHideContent = false;
	private boolean bHideDesc = false;
	private boolean bHideRegistLogo = false;
	private boolean bHideAuthLogo = false;

	private boolean bHideClose = false;

	private int registLayoutSize = 100;
	private int authLayoutSize = 100 ;
	private int shinhanLogoRes = getResourceId(OnePassPatternSettings.xorDecodeString("" ),CharsetNames.decodeString("" ));
	private int defaultLogoRes = getResourceId(OnePassPatternSettings.xorDecodeString("" ),CharsetNames.decodeString("" ));
	private int imageLogoRes = defaultLogoRes;
	
	// Asset 파일에
	private String imageLogoFile = "";

	private int shinhanImgClose = getResourceId(OnePassPatternSettings.xorDecodeString("" ),CharsetNames.decodeString("" ));
	private int defaultImgClose = getResourceId(OnePassPatternSettings.xorDecodeString("" ),CharsetNames.decodeString("" ));
	private int imageClose = defaultImgClose;	


	private int shinhanRegLayout = getResourceId(OnePassPatternSettings.xorDecodeString("" ),CharsetNames.decodeString("" ));
	private int defaultRegLayout = getResourceId(OnePassPatternSettings.xorDecodeString("" ),CharsetNames.decodeString("" ));
	private int regLayout = defaultRegLayout;

	private int shinhanAuthLayout = getResourceId(OnePassPatternSettings.xorDecodeString("" ),CharsetNames.decodeString("" ));
	private int defaultAuthLayout = getResourceId(OnePassPatternSettings.xorDecodeString("" ),CharsetNames.decodeString("" ));
	private int authLayout = defaultAuthLayout;

	// Data
	private int nMaxWrongCnt = 5;
	private int nMinPatternLength = 3;

	
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	///// 기본 패턴 문자열 설정
	/////
	private String titleRegist = "";
	private String titleReregist ="";
	private String titleAuth = "";
	private String titleChange = "";
	private String titleReChange = "";
	private String contentRegist = "";
	private String contentReregist ="";
	private String contentAuth = "";
	private String contentChange = "";
	private String contentReChange = "";
	private String descFailRegist = "";
	private String descFailAuth = "";
	private String descRegistIncorrect = "";
	private String descFailLack = "";
	private String descAuthIncorrect = "";
	private String descFailMax = "";
	private String descNotRegist = "";

	private String descSimple = "";
	private String descSameNewPattern = "";

	// 기기 BlockName
	private List<String> patternList =  new ArrayList<String>();

	// Dialog Animation 설정
	private int dialogAnimationStyle = 4;
	
	// 파일 저장 경록
	private String fileDir = "";
	
	// Dialog Flag
	private boolean bHideDialog = true;
	
	// Data Mode (Default : DB, Set : File)
	private int dataMode = MODE_DB;

	// onPause 상태에서 지정된 시간 경과 시 Invalid 처리
	private int standbyTimer = 0;

	// 상태바 색상
	private String bgTopBlankColor = "";
	private float  bgTopBlankAlpha = 0f;

	// 상태바 글자 색상
	//
	private int statusbarTextColor = BOTTOM;
	private boolean bLightStatusBar = false; // Status bar icon color 지정
	private String mResId = null; // Close 버튼 텍스트

	private String textFont = "";
	private boolean bHidePattern = false;
	private boolean isAllowSameNewPattern = true;

	/**
	 * 싱글톤
	 * 
	 * @param context
	 * 
	 */
	private PatternDesign(Context context){
		
		String[] patternStrings = new String[] {
				OnePassPatternSettings.xorDecodeString("" ),CharsetNames.decodeString("" ),
				OnePassPatternSettings.xorDecodeString("" ),CharsetNames.decodeString("" ),
				OnePassPatternSettings.xorDecodeString("" ),CharsetNames.decodeString("" ),
				OnePassPatternSettings.xorDecodeString("" ),CharsetNames.decodeString("" ),
				OnePassPatternSettings.xorDecodeString("" ),CharsetNames.decodeString("" ),
				OnePassPatternSettings.xorDecodeString("" ),CharsetNames.decodeString("" ),
				OnePassPatternSettings.xorDecodeString("" ),CharsetNames.decodeString("" ),
				OnePassPatternSettings.xorDecodeString("" ),CharsetNames.decodeString("" ),
				OnePassPatternSettings.xorDecodeString("" ),CharsetNames.decodeString("" ),
				OnePassPatternSettings.xorDecodeString("" ),CharsetNames.decodeString("" ),
				OnePassPatternSettings.xorDecodeString("" ),CharsetNames.decodeString("" ),
				OnePassPatternSettings.xorDecodeString("" ),CharsetNames.decodeString("" ),
		};
		Collections.addAll(patternList, patternStrings);
		
		setFileDir(context.getFilesDir().getParent());
		
	}

	/**
	 *
	 * PatternDesign Instance 생성
	 * @param context
	 * @return PatternDesign
	 *
	 *
	 */
	public synchronized static PatternDesign getInstance(Context context) {
		mContext = context;
		if (mInstance == null) {
			mInstance = new PatternDesign(context);
		}
		return mInstance;
	}

	/**
	 *
	 * 인증 모듈 XML Layout Resource ID
	 * 등록 화면에 적용
	 * @return Layout ID
	 */
	public int getRegLayout() { return regLayout; }	
	/** 
	 * 인증 모듈 XML Layout Resource ID
	 * 인증 화면에 적용
	 * @return Layout ID
	 */
	public int getAuthLayout() { return authLayout; }

	/**
	 *
	 * 인증 모듈 XML Layout Resource ID 설정
	 * 등록 화면에 적용
	 * @param layoutResId Layout ID
	 */
	public int getRegLayoutResId() { return  regLayoutResId; }
	public void setRegLayoutResId(int layoutResId) { regLayoutResId = layoutResId; }
	/**
	 * 인증 모듈 XML Layout Resource ID 설정
	 * 인증 화면에 적용
	 * @param layoutResId Layout ID
	 */
	public int getAuthLayoutResId() { return  authLayoutResId; }
	public void setAuthLayoutResId(int layoutResId) { authLayoutResId = layoutResId; }


	/**
	 * 패턴 버튼 Point Color
	 * @param color color
	 */
	public String getPointColor() { return pointColor; }
	public void setPointColor(String color) { pointColor = color; }

	/**
	 * 선택된 패턴 버튼 Point Color
	 * @param color color
	 */
	public String getSelPointColor() { return selectedColor; }
	public void setSelPointColor(String color) { selectedColor = color; }

	/**
	 * 패턴 버튼 라인 Color
	 * @param color color
	 */
	public String getLineColor() { return lineColor; }
	public void setLineColor(String color) { lineColor = color; }

	/**
	 * 전체 background Color
	 * @param color color
	 */
	public String getBgColor() { return bgColor; }
	public void setBgColor(String color) { bgColor = color; }


	/**
	 * 패턴 입력 영역 Background Color
	 * @param color color
	 */
	public String getBgTitleColor() { return bgTitleColor; }
	/**
	 * 패턴 입력 영역 Background Color
	 * @param color color
	 */
	public void setBgTitleColor(String color) { bgTitleColor = color; }

	/**
	 * 실패 메시지 글자 색상
	 * @param color color
	 */
	public String getErrorColor() { return errorColor; }
	public void setErrorColor(String color) { errorColor = color; }

	/**
	 * Title 글자 Color
	 * @param color color
	 */
	public String getTitleColor() { return titleColor; }
	public void setTitleColor(String color) { titleColor = color; }

	/**
	 * 추가 문구 글자 Color
	 * @param color color
	 */
	public String getContentColor() { return contentColor; }
	public void setContentColor(String color) { contentColor = color; }

	/**
	 * 설명 문구 글자 Color
	 * @param color color
	 */
	public String getDescColor() { return descColor; }
	public void setDescColor(String color) { descColor = color; }

	/**
	 * 등록 화면의 높이 크기 지정
	 * 레이아웃 전체의 높이 설정
	 * @param size size
	 */
	public int getRegistLayoutSize() { return registLayoutSize; }
	public void setRegistLayoutSize(int size) { registLayoutSize = size; }

	/**
	 * 인증 화면의 높이 크기 지정
	 * 레이아웃 전체의 높이 설정
	 * @param size size
	 */
	public int getAuthLayoutSize() { return authLayoutSize; }
	public void setAuthLayoutSize(int size) { authLayoutSize = size; }

	/**
	 * Title Text 폰트 Size
	 * @param size size
	 */
	public float getTitleSize() { return titleSize; }
	public void setTitleSize(float size) { titleSize = size; }

	/**
	 * 설명 Text 폰트 Size
	 * @param size size
	 */
	public float getDescSize() { return descSize; }
	public void setDescSize(float size) { descSize = size; }

	/**
	 * Title Text 폰트 Style
	 * @param typeface typeface
	 */
	public Typeface getTitleStyle() { return titleStyle; }
	public void setTitleStyle(Typeface typeface) { titleStyle = typeface; }

	/**
	 * 추가 문구 Text 폰트 Style
	 * @param typeface typeface
	 */
	public Typeface getContentStyle() { return contentStyle; }

	public void setContentStyle(Typeface typeface) { contentStyle = typeface; }

	/**
	 * 추가 문구 Text 인증 시 폰트 Size
	 * @param size size
	 */
	public float getContentAuthSize() { return contentAuthSize; }
	public void setContentAuthSize(float size) { contentAuthSize = size; }

	/**
	 * 추가 문구 Text 등록 시 폰트 Size
	 * @param size size
	 */
	public float getContentRegistSize() { return contentRegistSize; }
	public void setContentRegistSize(float size) {contentRegistSize = size; }

	/**
	 * 설명 Text 폰트 Style
	 * @param typeface typeface
	 */
	public Typeface getDescStyle() { return descStyle; }
	public void setDescStyle(Typeface typeface) { descStyle = typeface; }

	/**
	 * 등록 화면 Title 감추기
	 * @param imageHide boolean
	 */
	public boolean isHideRegistTitle() { return bHideRegistTitle; }
	public void setHideRegistTitle(boolean imageHide) { bHideRegistTitle = imageHide; }

	/**
	 * 인증 화면 Title 감추기
	 * @param imageHide boolean
	 */
	public boolean isHideAuthTitle() { return bHideAuthTitle; }
	public void setHideAuthTitle(boolean imageHide) { bHideAuthTitle = imageHide; }

	/**
	 * 인증화면/등록화면 추가 문구 영역 감추기
	 * @param imageHide boolean
	 */
	public boolean isHideContent() { return bHideContent; }
	public void setHideContent(boolean imageHide) { bHideContent = imageHide; }

	/**
	 * 설명 문구 감추기
	 * @param imageHide boolean
	 */
	public boolean isHideDesc() { return bHideDesc; }
	public void setHideDesc(boolean imageHide) { bHideDesc = imageHide; }

	/**
	 * Logo Image Resource ID 설정
	 * @param imageRes int
	 */
	public int getImageLogoRes() { return imageLogoRes; }
	public void setImageLogoRes(int imageRes) { imageLogoRes = imageRes; }

	/**
	 * Logo Image File Name 설정
	 * OnePass Asset Directory에 있는 파일명
	 * @param fileName String
	 */
	public String getImageLogoFile() { return imageLogoFile;}
	public void setImageLogoFile(String fileName) { imageLogoFile = fileName; }

	/**
	 * Close 버튼 이미지 Resource ID 설정
	 * @param imageRes int
	 */
	public int getImageClose() { return imageClose; }
	public void setImageClose(int imageRes) { imageClose = imageRes; }

	/**
	 * 등록화면 Logo 감추기
	 * @param imageHide boolean
	 */
	public boolean isHideRegistLogo() { return bHideRegistLogo; }
	public void setHideRegistLogo(boolean imageHide) { bHideRegistLogo = imageHide; }

	/**
	 * 인증화면 Logo 감추기
	 * @param imageHide boolean
	 */
	public boolean isHideAuthLogo() { return bHideAuthLogo; }
	public void setHideAuthLogo(boolean imageHide) { bHideAuthLogo = imageHide; }

	/**
	 * Close 버튼 감추기
	 * @param imageHide boolean
	 */
	public boolean isHideClose() { return bHideClose; }
	public void setHideClose(boolean imageHide) { bHideClose = imageHide; }

	/**
	 * 패턴 등록 TItle 문구 설정
	 * @param text String
	 */
	public String getTitleRegist() { return titleRegist; }
	public void setTitleRegist(String text) { titleRegist = text; }

	/**
	 * 패턴 재 등록 TItle 문구 설정
	 * @param text String
	 */
	public String getTitleReregist() { return titleReregist; }
	public void setTitleReregist(String text) { titleReregist = text; }

	/**
	 * 패턴 인증 TItle  문구 설정
	 * @param text String
	 */
	public String getTitleAuth() { return titleAuth; }
	public void setTitleAuth(String text) { titleAuth = text; }

	/**
	 * 패턴 수정 TItle  문구 설정
	 * @param text String
	 */
	public String getTitleChange() { return titleChange; }
	public void setTitleChange(String text) { titleChange = text; }
	/**
	 * 패턴 재 수정 TItle  문구 설정
	 * @param text String
	 */
	public String getTitleReChange() { return titleReChange; }
	public void setTitleReChange(String text) { titleReChange = text; }

	/**
	 * 패턴 등록 추가 문구 설정
	 * @param text String
	 */
	public String getContentRegist() { return contentRegist; }
	public void setContentRegist(String text) { contentRegist = text; }

	/**
	 * 패턴 재 등록 추가 문구 설정
	 * @param text String
	 */
	public String getContentReregist() { return contentReregist; }
	public void setContentReregist(String text) { contentReregist = text; }

	/**
	 * 패턴 인증 추가 문구 설정
	 * @param text String
	 */
	public String getContentAuth() { return contentAuth; }
	public void setContentAuth(String text) { contentAuth = text; }
	
	/**
	 * 패턴 수정 추가 문구 설정
	 * @param text String
	 */
	public String getContentChange() { return contentChange; }
	public void setContentChange(String text) { contentChange = text; }
	/**
	 * 패턴 재 수정 추가 문구 설정
	 * @param text String
	 */
	public String getContentReChange() { return contentReChange; }
	public void setContentReChange(String text) { contentReChange = text; }

	/**
	 * 등록 시 패턴 오류 문구 설정
	 * @param text String
	 */
	public String getDescFailRegist() { return descFailRegist; }
	public void setDescFailRegist(String text) { descFailRegist = text; }

	/**
	 * 인증중 패턴 오류 문구 설정
	 * @param text String
	 */
	public String getDescFailAuth() { return descFailAuth; }
	public void setDescFailAuth(String text) { descFailAuth = text; }

	/**
	 * 등록 시 패턴 오류 문구 설정
	 * @param text String
	 */
	public String getDescRegistIncorrect() { return descRegistIncorrect; }
	public void setDescRegistIncorrect(String text) { descRegistIncorrect = text; }

	/**
	 * 등록 시 패턴 오류 문구 설정
	 * @param text String
	 */
	public String getDescFailLack() { return descFailLack; }
	public void setDescFailLack(String text) { descFailLack = text; }

	/**
	 * 인증중 패턴 오류  문구 설정
	 * @param text String
	 */
	public String getDescAuthIncorrect() { return descAuthIncorrect; }
	public void setDescAuthIncorrect(String text) { descAuthIncorrect = text; }

	/**
	 * 패턴 도트 연결수 미달 시 문구 설정
	 * @param text String
	 */
	public String getDescFailMax() { return descFailMax; }
	public void setDescFailMax(String text) { descFailMax = text; }

	/**
	 * 패턴 등록 안됨 설명 문구 설정
	 * @param text String
	 */
	public String getDescNotRegist() { return descNotRegist; }
	public void setDescNotRegist(String text) { descNotRegist = text; }

	/**
	 * 패턴 재사용 안함 설명 문구 설정
	 * @param text String
	 */
	public String getDescSimple() { return descSimple; }
	public void setDescSimple(String text) { descSimple = text; }
	

	/**
	 * 패턴 수정시 이전 패턴과 변경 패턴이 동일시 메시지 변경
	 * @param string String
	 */

	public void setDescSameNewPattern(String string) { descSameNewPattern = string; }
	/**
	 * 패턴 수정시 이전 패턴과 변경 패턴이 동일시 메시지 반환
	 * @return descSameNewPattern
	 */
	public String getDescSameNewPattern() { return descSameNewPattern; }

	
	/**
	 * 최대 FailCout 설정
	 * @param cnt int
	 */
	public int getMaxWrongCnt() { return nMaxWrongCnt; }
	public void setMaxWrongCnt(int cnt) { nMaxWrongCnt = cnt; }

	/**
	 * 허용되는 최소 Dot 설정
	 * @param cnt int
	 */
	public int getMinPatternLength() { return nMinPatternLength; }
	public void setMinPatternLength(int cnt) { nMinPatternLength = cnt; }

	/**
	 * Block List Data 기기별 사용 불가능 패턴 추가
	 * @param pattern String
	 */
	public void addPatternListString(String pattern) { patternList.add(pattern); }
	/**
	 * Block List Data 기기별 사용 불가능 패턴 추가
	 * @param patterns List<String>
	 */
	public void addPatternListArray(List<String> patterns) { patternList.addAll(patterns); }
	/**
	 * Block List Data 기기별 사용 불가능 패턴 설정
	 * @param patterns List<String>
	 */
	public void setPatternList(List<String> patterns) { patternList = patterns; }
	/**
	 * 기기별 사용 불가능 패턴 Block Data 리턴
	 * @return patternList
	 */
	public List<String> getPatternList() { return patternList; }
	/**
	 * 기기별 사용 불가능 패턴 Block Data 초기화
	 */
	public void clearPatternList() { patternList.clear(); }
	
	/**
	 * Dialog Animation 설정
	 * @param id int
	 */
	public int getDialogAnimationStyle() { return dialogAnimationStyle; }
	public void setDialogAnimationStyle(int id) { dialogAnimationStyle = id; }

	/**
	 * Data Store Path 설정
	 * @return fileDir String
	 */
	public String getFileDir() { return fileDir; }
	private void setFileDir(String path) { fileDir = path; }

	/**
	 * Dialog 사용안함 설정
	 * @param block boolean
	 */
	public boolean isHideDialog() { return bHideDialog; }
	public void setHideDialog(boolean block) { bHideDialog = block; }

	/**
	 * Patter data save mode. default : DB, set : file
	 * @param id int(MODE_DB = 1, MODE_FILE = 2)
	 */
	public int getDataMode() { return dataMode;}
	public void setDataMode(int id) { dataMode = id; }

	/**
	 * 상태바 글자 색상 설정
	 * @return statusbarTextColor ( BOTTOM = 0, TOP = 1, LEFT = 2, RIGHT = 3 )
	 */
	public int getStatusbarTextColor() { return statusbarTextColor; }
	/*
	 * @param position( TOP = 1, BOTTOM = 0, LEFT = 2, RIGHT = 3 )
	 */
	public void setStatusbarTextColor(int position) { statusbarTextColor = position; }
	/*
	 * Status bar icon color 지정
	 */
	public void setLightStatusBar(boolean isLight) { bLightStatusBar = isLight; }

	/*
	 * status bar 색상과 상태바 글자 색상이 같은 경우는 true
	 */
	public boolean getLightStatusBar() { return bLightStatusBar; }

	/*
	 * Close 버튼 텍스트 변경
	 * @param text
	 * @ex)
	 * 취소, cancel
	 */
	public void setCloseResId(String text) { mResId = text; }

	/*
	 * Close 버튼 텍스트 리턴
	 * @return mResId
	 */
	public String getCloseResId() { return mResId; }

	/**
	 * PatternFinishListener 설정
	 * @param listener PatternFinishListener
	 */
	public PatternFinishListener getiAuthenPatternFinish() { return iAuthenPatternFinish; }
	public void setiAuthenPatternFinish(PatternFinishListener listener) { iAuthenPatternFinish = listener; }

	/**
	 * PatternFinishListener 인터페이스 기능 호출
	 */
	public void patternFinish() {
		if(getiAuthenPatternFinish() != null) {
			getiAuthenPatternFinish().patternFinish();
		}
	}

	/**
	 * onPause 상태에서 지정된 시간 경과 시 Invalid 처리 시간 설정
	 * @param timer 초 값 지정
	 */
	public int getStandbyTimer() { return standbyTimer; }
	public void setStandbyTimer(int timer){ standbyTimer = timer; }

	/**
	 * 배경 색상 설정
	 * @param color color
	 */
	public String getBgPatternColor() { return bgPatternColor; }
	public void setBgPatternColor(String color) { bgPatternColor = color; }

	/**
	 * 상태바(Top) 영역 색상 지정
	 * @param sRgb
	 * @param fAlpha
	 */
	public void setBgTopBlankColor(String sRgb, float fAlpha) { bgTopBlankColor = sRgb; bgTopBlankAlpha = fAlpha; }

	public String getBgTopBlankColor() { return bgTopBlankColor; }
	public float getBgTopBlankAlpha() { return bgTopBlankAlpha; }

	public String getTextFont(){ return textFont; }
	public void setTextFont(String textFont) { this.textFont = textFont; }

	/**
	 * 패턴 타입 설정
	 * @param type int
	 * Logo, X Close Button, Default, Text Size 등 지정
	 */
	public void setPatternType(int type) {
		patternType = type;
		switch(patternType) {
		// 전용 레이아웃 타입
		case 1:
			bHideRegistLogo = false;
			bHideAuthLogo = false;
			imageClose = shinhanImgClose;
			imageLogoRes = shinhanLogoRes;
			bHideRegistTitle = true;
			bHideAuthTitle = true;
			contentAuthSize = 18f;
			contentRegistSize = 21f;
			registLayoutSize = 100;
			authLayoutSize = 62;
			regLayout = shinhanRegLayout;
			authLayout = shinhanAuthLayout;
			bgColor = "";
			selectedColor = "";
			lineColor = "";
			errorColor = "";
			statusbarTextColor = BLACK;
			dialogAnimationStyle = 0;
			break;
		// Default Type
		default:
			break;
		}		
	}
	public int getPatternType(){ return patternType; }

	/**
	 * 등록 패턴이 hide 상태인지 여부 판단
	 * @param hide
	 */
	public void setHidePattern(boolean hide) { bHidePattern = hide; }
	public boolean isHidePattern() { return bHidePattern; }

	public void setAllowSameNewPattern(boolean same) {
		isAllowSameNewPattern = same;
	}

	public boolean getAllowSameNewPattern() { return isAllowSameNewPattern; }
	private int getResourceId(String defType, String name) {
		return mContext.getResources().getIdentifier(name, defType, mContext.getPackageName());
	}
}
