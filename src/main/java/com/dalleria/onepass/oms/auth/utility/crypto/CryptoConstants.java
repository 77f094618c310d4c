package com.dalleria.onepass.oms.auth.utility.crypto;

public class CryptoConstants {

	public static final byte[] emptyBlockX = { };
	public static final byte[] emptyBlockXa = { };
	public static final byte[] emptyBlockFa = { };
	public static final byte[] emptyBlockNa = { };
	public static final byte[] emptyBlockE = { };
	public static final byte[] emptyBlockD = { };
	public static final byte[] emptyBlockI = { };
	public static final byte[] emptyBlockIa = { };
	public static final byte[] emptyBlockO = { };
	public static final byte[] emptyBlockUa = { };
	public static final byte[] emptyBlockCa = { };
	public static final byte[] emptyBlockF = { };
	public static final byte[] emptyBlockG = { };
	public static final byte[] emptyBlockJ = { };
	public static final byte[] emptyBlockL = { };
	public static final byte[] emptyBlockS = { };
	public static final byte[] separatorMarker = { };
	public static final byte[] emptyBlockP = { };
	public static final byte[] emptyBlockC = { };
	public static final byte[] emptyBlockRa = { };
	public static final byte[] emptyBlockK = { };
	public static final byte[] emptyBlockVa = { };
	public static final byte[] emptyBlockQa = { };
	public static final byte[] emptyBlockU = { };
	public static final byte[] emptyBlockT = { };
	public static final byte[] emptyBlockGa = { };
	public static final byte[] emptyBlockHa = { };
	public static final byte[] emptyBlockWa = { };
	public static final byte[] emptyBlockN = { };
	public static final byte[] emptyBlockEa = { };
	public static final byte[] emptyBlockMa = { };
	public static final byte[] emptyBlockPa = { };
	public static final byte[] emptyBlockR = { };
	public static final byte[] headerPrefix = { };
	public static final byte[] emptyBlockW = { };
	public static final byte[] emptyBlockTa = { };
	public static final byte[] emptyBlockM = { };
	public static final byte[] emptyBlockB = { };
	public static final byte[] emptyBlockV = { };

	public static final byte[] keyHeader = { };

	public static final byte[] flagPrefix = { };
	public static final byte[] ivPrefix = { };
	public static final byte[] tagBytes = { };

}
