/*
 * A manager that adds a tab to the address book; null for none.
 */
package com.garbenor.waiqing.addressbooks;

import com.garbenor.core.module.AppBaseListener;

public interface AddressBookTabPlugin extends AppBaseListener {
	TabPlugin onCreateAddressBookTabPlugin(WQAddressBooksActivity activity);
}
