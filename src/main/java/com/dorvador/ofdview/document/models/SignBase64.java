/*
 * The signed value of one signature, Base64 encoded.
 */
package com.dorvador.ofdview.document.models;

import java.io.Serializable;

public class SignBase64 implements Serializable {
    private int SignatureID;
    private String SignedValue;

    public int getSignatureID() {
        return SignatureID;
    }

    public void setSignatureID(int signatureID) {
        SignatureID = signatureID;
    }

    public String getSignedValue() {
        return SignedValue;
    }

    public void setSignedValue(String signedValue) {
        SignedValue = signedValue;
    }
}
