/*
 * Static password checks on byte arrays: ASCII digit and letter counts, all-same bytes, whole +1
 * or -1 step runs, and runs of a given length. The int checks scan the first pwdLength bytes and
 * return a negative code on failure or 1 on success. The passwd_count family scans the whole array
 * and returns true when no run of cLen bytes appears.
 */
package com.dalleria.onepass.oms.asm.utility;

public class ASMCheckUtility {
	
	/**
	 * Returns -400 below 8 bytes, -404 when checkEngNumCombi finds no digit or no letter, and 1
	 * otherwise. Length is tested first.
	 */
	private int checkMinLengthAndCombi(byte[] pwd, int pwdLength) {
		int lang = 0;
		if(pwdLength < 8) {
			lang = -400; 
		} else if(checkEngNumCombi(pwd, pwdLength) < 0) {
			lang = -404;
		} else {
			lang = 1;
		}
		
		return lang;
	}
	
	/**
	 * Returns -1 when the first pwdLength bytes all equal pwd[0], which includes a pwdLength of 0
	 * or 1. pwd must hold at least one byte.
	 */
	public static int checkUni(byte[] pwd, int pwdLength) {
		int lang = 0;
		boolean uniFlag = false;
		
		byte firstChar = pwd[0];
		for(int i=1; i<pwdLength; i++) {
			if(pwd[i] != firstChar) {
				uniFlag = true;
				break;
			}
		}
		
		if(uniFlag == false) {
			lang = -1;
		} else {
			lang = 1;
		}
		
		return lang;
	}
	
	
	/**
	 * The flag is set at the first pair that is not a +1 step, so -1 means every pair steps up.
	 * For example, 1234, abcd and 7890 give -1, while 1243 gives 1.
	 */
	private static int isAscendingDigitSeq(byte[] pwd, int pwdLength) {
    	int retFlag = 0;
    	boolean isAscSeq = false;
    	
    	int i = 1;
    	for(i=1; i<pwdLength; i++) {
    		// a '9' followed by '0' still counts as ascending
    		if( (pwd[i]!=0x30 || pwd[i-1]!=0x39) && pwd[i] != pwd[i-1]+0x01 ) {
    			isAscSeq = true;
    			break;
    		}
    	}
    	
    	if(isAscSeq == false) {
    		retFlag = -1;
    	} else {
    		retFlag = 1;
    	}
    	
    	return retFlag;
    }
	
	/**
	 * -1 means every pair steps down by one, as in 4321 or 1098.
	 */
	private static int isDescendingDigitSeq(byte[] pwd, int pwdLength) {
    	int retFlag = 0;
    	boolean isDescSeq = false;
    	
    	int i = 1;
    	for(i=1; i<pwdLength; i++) {
    		// a '0' followed by '9' still counts as descending
    		if( (pwd[i]!=0x39 || pwd[i-1]!=0x30) && pwd[i] != pwd[i-1]-0x01 ) {
    			isDescSeq = true;
    			break;
    		}
    	}
    	
    	if(isDescSeq == false) {
    		retFlag = -1;
    	} else {
    		retFlag = 1;
    	}
    	
    	return retFlag;
    }
	
	/**
	 * A single byte counts as both runs and gives -1.
	 */
	public static int checkSeq(byte[] pwd, int pwdLength) {
		int ret = 0;
		if(isAscendingDigitSeq(pwd, pwdLength) < 0) {
			ret = -1;
		} else if(isDescendingDigitSeq(pwd, pwdLength) < 0) {
			ret = -1;
		} else {
			ret = 1;
		}
		
		return ret;
	}

	
	private static int countDigits(byte[] array, int numDigits) {
	     int numcount = 0;
	     for(int i=0; i<numDigits; i++) {
	         if(array[i] >= 0x30 && array[i] <=0x39) {
	             numcount++;
	         }
	     }  
	     
	     return numcount;
	}
	
	private static int countUpperCase(byte[] pwd, int pwdLength) { 
	     int  engCount =0; 
	     
	     for(int i=0; i<pwdLength; i++) {
	    	if(pwd[i] >= 0x41 && pwd[i] <=0x5A) {
	              engCount++;
	         } 
	   }
	   
	   return  engCount;
	}
	
	private static int countLowerCase(byte[] pwd, int pwdLength) {
	     int  engCount =0; 
	     for(int i=0; i<pwdLength; i++) {
	    	 if (pwd[i] >= 0x61 && pwd[i] <=0x7A) {
	              engCount++;
	         } 
	    }
	     
	    return  engCount;
	}
	
	public static int checkEngNumCombi(byte[] pwd, int pwdLength) {
		int ret=0;
		
	    int  totalNumCount = 0;
	    int  totalEngUpperCount = 0;
	    int  totalEngLowerCount = 0;
	    
	    // Digits are tested before letters, so !!! gives -1, 123 gives -2 and a1 gives 1.
	    totalNumCount = countDigits(pwd, pwdLength);
	    totalEngUpperCount = countUpperCase(pwd, pwdLength);
	    totalEngLowerCount = countLowerCase(pwd, pwdLength);    
	    
	    //1. 숫자 + 영어
	    if(totalNumCount == 0) {
	        ret = -1;
	    } else if(totalEngUpperCount == 0 && totalEngLowerCount == 0) {
	        ret = -2;
	    } else {
	    	ret = 1;
	    }
	    
	    return ret;
	}
	
	
	public static boolean checkSeqA(byte[] pszStr, int cLen) {
		 // An empty array gives false through passwd_count_rv, but a null array fails in
		 // passwd_count first.
		 return passwd_count(  pszStr, cLen) && passwd_count_rv( pszStr, cLen);
	}
	
	//+1씩 증가 가능성 검사
	public static boolean passwd_count(byte[] pszStr, int cLen) {
			 // cCount is the length of the current +1 run and restarts at 1 on a break. With cLen
			 // 3, x123 reaches 3 and returns false. A cLen of 1 or less always gives false.
			 int cCount = 1;
			 char buff;
			 int i = 0;
			    while(i < pszStr.length ) {
			    	buff = (char)pszStr[i++];
			        if(i == pszStr.length) {
			        	break;
			        }
			        if(  (char)(buff+1) == (char)pszStr[i]  ) {
			        	cCount++;
			        }
			        else {
			        	cCount = 1;
			        }
			        		
			        if(cCount >= cLen) {
			        	break;
			        }
			    }       
			    return (cCount < cLen);
	}
		 
	//-1씩 감소 가능성 검사
	public static boolean passwd_count_rv(byte[] pszStr, int cLen) {
			 if(pszStr != null && pszStr.length > 0) {
				   int cCount = 1;
				   char buff;
				   int i = 0;
				   while(i < pszStr.length) {
				    	buff = (char)pszStr[i++];
				        if(i == pszStr.length) {
				            	break;
				        }
				        if( (char)(buff-1) == (char)pszStr[i] ) {
				        	cCount++;
				        }
				        else {
				        	cCount = 1;
				        }
				        			
				        if(cCount >= cLen) {
				        	break;
				        }
				    }           
				    return (cCount < cLen);
			}
			else { 
				return false; 
			}
	}
		 
	//동일문자 열 검사
	public static boolean passwd_count_same(byte[] pszStr, int cLen) {
			 // With cLen 3, aab returns true and aaab returns false.
			 if(pszStr != null && pszStr.length > 0) {
				   int cCount = 1;
				   char buff;
				   int i = 0;
				   while(i < pszStr.length) {
				    	buff = (char)pszStr[i++];
				        if(i == pszStr.length) {
				            	break;
				        }
				        if( buff == (char)pszStr[i] ) {
				        	cCount++;
				        }
				        else {
				        	cCount = 1;
				        }
				        			
				        if(cCount >= cLen) {
				        	break;
				        }
				   }           
				   return (cCount < cLen);
			}
			else { 
				return false; 
			}
	}
}
