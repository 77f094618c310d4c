package com.dalleria.onepass.oms.asm.utility;

abstract class Base64Coder
{
    // Output buffer and the number of bytes written to it by the last call.
    public byte[] outputBytes;
    public int outLength;

    /*
     * @param input the input bytes
     * @param offset the input offset of where to start reading
     * @param byteCount the number of bytes to read
     * @param isEnd true if this is the end of input (no more 'process' calls)
     * @return false if the input could not be processed
     */
    public abstract boolean process(byte[] input, int offset,
            int byteCount, boolean isEnd);

    // Returns the maximum size output that might result
    // when encoding or decoding an input of inputByteCount.
    public abstract int getMaxOutputSize(int inputByteCount);
}
