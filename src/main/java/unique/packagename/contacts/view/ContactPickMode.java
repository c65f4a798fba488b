/*
 * Lists the modes a contact list can run in; the adapter reads them to choose its layout and
 * behaviour.
 */
package unique.packagename.contacts.view;

public enum ContactPickMode {
	NORMAL {
	},
	PICK_MULTIPLE_VIPPIE_NUMBER {
	},
	PICK_PHONE_NUMBER_FOR_SHARE {
	},
	PICK_PHONE_NUMBER {
	},
	PICK_CONTACT {
	},
	PICK_CONTACT_ID {
	},
	PICK_PHONE_NUMBER_FOR_TELL {
	},
	PICK_PHONE_NUMBER_FOR_TELL_SMS {
	}
}
