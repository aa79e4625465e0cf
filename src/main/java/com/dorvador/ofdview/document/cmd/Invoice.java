/*
 * Reply holder of the invoice command: the invoice read from the document.
 */
package com.dorvador.ofdview.document.cmd;

import com.dorvador.ofdview.models.InvoiceInfo;

public class Invoice {

    public static class GetInvoiceInfo {
        public static class Output {
            private InvoiceInfo Invoice;

            public InvoiceInfo getInvoice() {
                return Invoice;
            }
        }
    }
}
