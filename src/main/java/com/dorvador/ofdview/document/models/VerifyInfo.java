/*
 * Result of verifying one signature; VerifyRet is "true" when it holds.
 */
package com.dorvador.ofdview.document.models;

import java.io.Serializable;

public class VerifyInfo implements Serializable {
    private int SignatureID;
    private String VerifyRet;
    private String Message;

    public int getSignatureID() {
        return SignatureID;
    }

    public void setSignatureID(int signatureID) {
        SignatureID = signatureID;
    }

    public String getVerifyRet() {
        return VerifyRet;
    }

    public void setVerifyRet(String verifyRet) {
        VerifyRet = verifyRet;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }
}
