/*
 * Package-private int constants distinguishing a setup request (0) from a registration request
 * (1).
 */
package com.dalleria.onepass.oms.asm.api;

class ReqType {

    public final static int
        setupReq = 0,
        regReq = 1;

}
