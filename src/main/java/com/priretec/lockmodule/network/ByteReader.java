package com.priretec.lockmodule.network;

/**
 * 바이트 배열 버퍼와 오프셋을 가지는 읽기용 추상 클래스.
 */
abstract class ByteReader {
    public byte[] buffer;
    public int offset;

    public abstract int skip(int len);

    public abstract boolean readFully(byte[] buf, int offset, int len, boolean clear);
}
