/*
 * Turns plain message text into HTML in four passes run in this order. URLs become links, email
 * addresses become mailto links, newlines become br tags, and emoticon codes become img tags whose
 * src is encoded by StringUtils.
 */
package unique.packagename.messages;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.jalvatra.logging.Logger;

import unique.packagename.util.StringUtils;

public final class MessageHtmlFormatter
{
	private static final String URL_REGEX = "((?:(?:http|https):\\/\\/|)(?<![@\\.])(?:\\b(?:(?:(?:[\\w\\-]+)\\.)+[a-zA-Z]{2,3})\\b)" + "(?![@])(?::[0-9]{1,5})?(?:(?:(?:\\/\\w+)(?=\\/))+)?(?:\\/?(?:[\\w#!:,\\.\\?@\\+=&%!\\-\\/\\(\\)]+)?)?)";

	private final static String EMAIL_REGEX = "([\\w\\-\\.]+@(?:[\\w\\-\\.]+\\.[a-zA-Z]{2,3}))";

	public static final Pattern URL_PATTERN = Pattern.compile(URL_REGEX);

	public static String formatMessage(String message)
	{

		StringBuffer sb = new StringBuffer();
		Pattern pattern = Pattern.compile(URL_REGEX);
		Matcher matcher = pattern.matcher(message);
		while (matcher.find())
		{
			String url = matcher.group(1);
			if (!url.contains("://")) url = "http://" + url;
			matcher.appendReplacement(sb, String.format("<a href=\"%s\">%s</a>", url, matcher.group(1)));
		}
		matcher.appendTail(sb);

		message = sb.toString();
		message = linkifyEmails(message);
		message = convertNewlines(message);

		message = embedImages(message);

		return message;
	}

	private static String linkifyEmails(String message)
	{
		StringBuffer sb = new StringBuffer();
		Pattern pattern = Pattern.compile(EMAIL_REGEX);
		Matcher matcher = pattern.matcher(message);
		while (matcher.find())
		{
			String email = matcher.group(1);
			matcher.appendReplacement(sb, String.format("<a href=\"mailto:%s\">%s</a>", email, email));
		}
		matcher.appendTail(sb);

		return sb.toString();
	}

	private static String convertNewlines(String message)
	{
		StringBuffer sb = new StringBuffer();
		Pattern pattern = Pattern.compile("\n");
		Matcher matcher = pattern.matcher(message);
		while (matcher.find())
		{
			matcher.appendReplacement(sb, "<br>");
		}
		matcher.appendTail(sb);

		return sb.toString();
	}

	private static String embedImages(String message)
	{
		StringBuffer sb = new StringBuffer();
		Pattern pattern = Emoticons.pattern;
		Matcher matcher = pattern.matcher(message);
		while (matcher.find())
		{
			// Group 1 of Emoticons.pattern is the emoticon code, and it is encoded into the img
			// src.
			String emot = encodeImageSource(matcher.group(1));
			matcher.appendReplacement(sb, String.format("<img src=\"%s\"/>", emot));
		}
		matcher.appendTail(sb);

		return sb.toString();
	}

	private static String encodeImageSource(String src)
	{
		// If encoding fails in any way, the src is empty and the img tag is still written.
		String encodedImage = "";
		try
		{
			encodedImage = StringUtils.encode(src);
		}
		catch (Throwable tr)
		{
			new StringBuilder("MessageHtmlFormatter error encoding img tag: ").append(tr);
			Logger.d();
			encodedImage = "";
		}

		return encodedImage;
	}

}
