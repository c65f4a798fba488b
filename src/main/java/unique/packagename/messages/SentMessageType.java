/*
 * Outcome of MessagesFragment's check of how an outgoing text is sent.
 */
package unique.packagename.messages;

enum SentMessageType
{
	FREE_MESSAGE, SMS_MESSAGE, FIRST_SMS_MESSAGE
}
