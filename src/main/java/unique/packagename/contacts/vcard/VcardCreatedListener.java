/*
 * Callback through which ShareContactFragment hands the finished vCard text to its host activity.
 */
package unique.packagename.contacts.vcard;

interface VcardCreatedListener {
    void onVcardCreated(String vcardContents);
}
