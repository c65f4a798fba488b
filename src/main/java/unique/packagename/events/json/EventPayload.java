/*
 * Gson-mapped event body carrying attachment details (content type, file name, size), a duration
 * read from the "du" key, a caption and an optional reply reference under "REPLY_TO".
 */
package unique.packagename.events.json;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EventPayload {
	@SerializedName("contentType")
	@Expose
	public String contentType;

	@SerializedName("filename")
	@Expose
	public String fileName;

	@SerializedName("size")
	@Expose
	public Long size;

	@SerializedName("du")
	@Expose
	public Integer duration;

	@SerializedName("caption")
	@Expose
	public String caption;

	@SerializedName("REPLY_TO")
	@Expose
	public MetadataReplay replyTo;
}
