/*
 * Pairs two independent flags, auction and sold-out, that are set together at construction and can
 * be changed afterward through setters.
 */
package com.miriVo;

public class objMasterIWK {

    boolean isAuction, isSoldOut;

    public objMasterIWK(boolean isAuction, boolean isSoldOut) {
        this.isAuction = isAuction;
        this.isSoldOut = isSoldOut;
    }

    public boolean isAuction() {
        return isAuction;
    }

    public void setIsAuction(boolean isAuction) {
        this.isAuction = isAuction;
    }

    public boolean isSoldOut() {
        return isSoldOut;
    }

    public void setIsSoldOut(boolean isSoldOut) {
        this.isSoldOut = isSoldOut;
    }
    
}
