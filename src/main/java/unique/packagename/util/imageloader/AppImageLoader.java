package unique.packagename.util.imageloader;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.annotation.DimenRes;
import android.text.TextUtils;
import android.widget.ImageView;

import betlic.fortis.yungo.R;

import com.nostra13.universalimageloader.b.e;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.c;
import com.nostra13.universalimageloader.core.b.d;
import com.nostra13.universalimageloader.core.d_2;
import com.nostra13.universalimageloader.core.e_2;
import com.nostra13.universalimageloader.core.f;
import com.nostra13.universalimageloader.core.h;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

import unique.packagename.VippieApplication;

/**
 * Singleton loader. It turns paths into URIs, builds avatar options from the chosen shape, and
 * defers contact-change handling through a deadline.
 */
public class AppImageLoader extends f {

	public static final d_2 defaultOptions;
	public static final d_2 photoOptions;
	public static final d_2 exactSizeOptions;
	public static final d_2 plainOptions;
	public static final d_2 roundedOptions;
	@Deprecated
	public static final d_2 roundedCornerOptions;
	public static final d_2 cachedPhotoOptions;
	public static final d_2 chatsOptions;
	public static final d_2 profileAvatarOptions;
	public static final d_2 attachmentOptions;
	public static final d_2  transparentOptions;
	public static final d_2 smallPhotoOptions;
	public static final d_2 noFadeOptions;
	public static final d_2 noFadeCircleOptions;
	public static final d_2 contactIconOptions;
	public static final d_2 roundedSmallOptions;

	private final String cacheKeyPrefix = "photo_";

	private static String[] avatarColors;

	private static HashMap<String, Integer> colorCache;
	private static HashMap<Integer, Integer> dimensionCache = new HashMap<Integer, Integer>(); 

	/**
	 * 0 means no contacts change is pending. Otherwise this is a wall-clock deadline in
	 * milliseconds, set by ContactsChangeObserver.
	 */
	static long contactsExpiryTime = 0;

	private ContactsChangeObserver contactsObserver;

	static {
		com.nostra13.universalimageloader.core.e_2 defaultOptionsBuilder = new com.nostra13.universalimageloader.core.e_2();
		defaultOptionsBuilder.h = true;
		defaultOptionsBuilder.b = R.drawable.ic_contact_grey_round;
		defaultOptionsBuilder.m = true;
		defaultOptions = defaultOptionsBuilder.a();

		e_2 photoOptionsBuilder = new e_2().a(Bitmap.Config.RGB_565);
		photoOptionsBuilder.j = ImageScaleType.IN_SAMPLE_POWER_OF_2;
		photoOptionsBuilder.i = true;
		photoOptionsBuilder.h = true;
		photoOptionsBuilder.m = true;
		photoOptionsBuilder.g = true;
		photoOptions = photoOptionsBuilder.a();

		e_2 exactSizeOptionsBuilder = new e_2().a(Bitmap.Config.RGB_565);
		exactSizeOptionsBuilder.j = ImageScaleType.EXACTLY;
		exactSizeOptionsBuilder.i = true;
		exactSizeOptionsBuilder.h = false;
		exactSizeOptionsBuilder.m = true;
		exactSizeOptions = exactSizeOptionsBuilder.a();

		com.nostra13.universalimageloader.core.e_2 plainOptionsBuilder = new com.nostra13.universalimageloader.core.e_2();
		plainOptionsBuilder.i = true;
		plainOptionsBuilder.h = false;
		plainOptionsBuilder.m = true;
		plainOptionsBuilder.g = false;
		plainOptions = plainOptionsBuilder.a();

		com.nostra13.universalimageloader.core.e_2 roundedOptionsBuilder = new com.nostra13.universalimageloader.core.e_2().a(Bitmap.Config.RGB_565);
		roundedOptionsBuilder.j = ImageScaleType.IN_SAMPLE_POWER_OF_2;
		roundedOptionsBuilder.i = true;
		roundedOptionsBuilder.h = true;
		roundedOptionsBuilder.m = true;
		roundedOptionsBuilder.g = true;
		roundedOptions = roundedOptionsBuilder.a();

		e_2 roundedCornerOptionsBuilder = new e_2().a(Bitmap.Config.RGB_565);
		roundedCornerOptionsBuilder.q = new d(30);
		roundedCornerOptionsBuilder.j = ImageScaleType.IN_SAMPLE_POWER_OF_2;
		roundedCornerOptionsBuilder.i = true;
		roundedCornerOptionsBuilder.h = true;
		roundedCornerOptionsBuilder.m = true;
		roundedCornerOptionsBuilder.g = true;
		roundedCornerOptions = roundedCornerOptionsBuilder.a();

		e_2 cachedPhotoOptionsBuilder = new e_2().a(Bitmap.Config.RGB_565);
		cachedPhotoOptionsBuilder.j = ImageScaleType.IN_SAMPLE_POWER_OF_2;
		cachedPhotoOptionsBuilder.i = true;
		cachedPhotoOptionsBuilder.h = true;
		cachedPhotoOptionsBuilder.m = true;
		cachedPhotoOptionsBuilder.g = true;
		cachedPhotoOptions = cachedPhotoOptionsBuilder.a();

		com.nostra13.universalimageloader.core.e_2 chatsOptionsBuilder = new com.nostra13.universalimageloader.core.e_2();
		chatsOptionsBuilder.h = true;
		chatsOptionsBuilder.i = false;
		chatsOptionsBuilder.b = R.drawable.chats;
		chatsOptionsBuilder.c = R.drawable.chats;
		chatsOptions = chatsOptionsBuilder.a();

		com.nostra13.universalimageloader.core.e_2 profileAvatarOptionsBuilder = new com.nostra13.universalimageloader.core.e_2();
		profileAvatarOptionsBuilder.h = true;
		profileAvatarOptionsBuilder.i = false;
		profileAvatarOptionsBuilder.b = R.drawable.profile_avatar;
		profileAvatarOptionsBuilder.c = R.drawable.profile_avatar;
		profileAvatarOptionsBuilder.m = true;
		profileAvatarOptions = profileAvatarOptionsBuilder.a();

		com.nostra13.universalimageloader.core.e_2 attachmentOptionsBuilder = new com.nostra13.universalimageloader.core.e_2();
		attachmentOptionsBuilder.a = R.drawable.background_attachments;
		attachmentOptionsBuilder.a(Bitmap.Config.RGB_565).j = ImageScaleType.IN_SAMPLE_POWER_OF_2;
		attachmentOptionsBuilder.h = true;
		attachmentOptionsBuilder.g = true;
		attachmentOptionsBuilder.i = true;
		attachmentOptions = attachmentOptionsBuilder.a();

		com.nostra13.universalimageloader.core.e_2 transparentOptionsBuilder = new com.nostra13.universalimageloader.core.e_2();
		transparentOptionsBuilder.q = new d(90);
		transparentOptionsBuilder.a = android.R.color.transparent;
		transparentOptionsBuilder.b = R.drawable.transparent_bg;
		transparentOptionsBuilder.h = false;
		transparentOptionsBuilder.i = false;
		transparentOptions = transparentOptionsBuilder.a(Bitmap.Config.RGB_565).a();

		e_2 smallPhotoOptionsBuilder = new e_2().a(Bitmap.Config.RGB_565);
		smallPhotoOptionsBuilder.h = true;
		smallPhotoOptionsBuilder.g = true;
		smallPhotoOptions = smallPhotoOptionsBuilder.a();

		com.nostra13.universalimageloader.core.e_2 noFadeOptionsBuilder = new com.nostra13.universalimageloader.core.e_2().a(Bitmap.Config.RGB_565);
		noFadeOptionsBuilder.h = true;
		noFadeOptionsBuilder.i = true;
		noFadeOptionsBuilder.g = false;
		noFadeOptions = noFadeOptionsBuilder.a();

		com.nostra13.universalimageloader.core.e_2 noFadeCircleOptionsBuilder = new com.nostra13.universalimageloader.core.e_2().a(Bitmap.Config.RGB_565);
		noFadeCircleOptionsBuilder.h = true;
		noFadeCircleOptionsBuilder.i = true;
		noFadeCircleOptionsBuilder.g = false;
		noFadeCircleOptions = noFadeCircleOptionsBuilder.a();

		com.nostra13.universalimageloader.core.e_2 contactIconOptionsBuilder = new com.nostra13.universalimageloader.core.e_2().a(Bitmap.Config.RGB_565);
		contactIconOptionsBuilder.h = true;
		contactIconOptionsBuilder.i = true;
		contactIconOptionsBuilder.g = false;
		contactIconOptionsBuilder.b = R.drawable.ic_contact_grey_round;
		contactIconOptions = contactIconOptionsBuilder.a();

		com.nostra13.universalimageloader.core.e_2 roundedSmallOptionsBuilder = new com.nostra13.universalimageloader.core.e_2().a(Bitmap.Config.RGB_565);
		roundedSmallOptionsBuilder.j = ImageScaleType.IN_SAMPLE_POWER_OF_2;
		roundedSmallOptionsBuilder.h = true;
		roundedSmallOptionsBuilder.m = true;
		roundedSmallOptions = roundedSmallOptionsBuilder.a();
	}

	private static volatile AppImageLoader instance = null;

	/**
	 * Double-checked locking. It depends on instance being volatile, so that no thread sees a
	 * half-built object.
	 */
	public static AppImageLoader getInstance() {
		if (instance == null) {
			synchronized (AppImageLoader.class) {
				if (instance == null) {
					instance = new AppImageLoader();
				}
			}
		}
		return instance;
	}

	public AppImageLoader() {
		super();
	}

	/**
	 * Must run before loading starts. The Handler binds to the calling thread's Looper, so that
	 * thread needs one, and onChange is delivered on it.
	 */
	public final synchronized void initialize(h configuration, Context applicationContext) {
		super.a(configuration);

		contactsObserver = new ContactsChangeObserver(new Handler());

		ContentResolver contentResolver = applicationContext.getContentResolver();
		// With notifyForDescendants set to false, changes reported on descendant URIs do not reach
		// this observer.
		contentResolver.registerContentObserver(ContactsContract.Contacts.CONTENT_URI, false, contactsObserver);
	}

	public final void displayAvatar(String uri, ImageView imageView, String user) {
		displayAvatarWithSize(uri, imageView, user, 0);
	}

	/**
	 * bigAvatarSize is a dimension resource id, and 0 selects the default size. The avatar type is
	 * read from settings on every call, so a changed setting applies to the next load.
	 */
	public final void displayAvatarWithSize(String uri, ImageView imageView, String user, @DimenRes int bigAvatarSize) {
		TypePhoto type = VippieApplication.getSettings().getTypePhoto();
		loadAvatar(type, uri, imageView, user, false, bigAvatarSize);
	}

	public final void displayGroupAvatar(String uri, ImageView imageView, String user) {
		TypePhoto type = VippieApplication.getSettings().getTypePhoto();
		loadAvatar(type, uri, imageView, user, true, 0);
	}

	private void loadAvatar(TypePhoto type, String uri, ImageView imageView, String user, boolean isGroupChat, @DimenRes int bigAvatarSize) {

		d_2 opt = buildDisplayOptions(type, imageView.getContext(), user, isGroupChat, false, bigAvatarSize);

		a(uri, imageView, opt);
	}

	public final Bitmap getAvatarBitmap(String uri, Context context, String user) {
		return createAvatarBitmap(uri, context, user, false);
	}

	public final Bitmap getAvatarBitmap(String uri, Context context, String user, boolean isGroupChat) {
		return createAvatarBitmap(uri, context, user, isGroupChat);
	}

	private Bitmap createAvatarBitmap(String uri, Context context, String user, boolean isGroupChat) {
		TypePhoto type = VippieApplication.getSettings().getTypePhoto();

		d_2 opt = buildDisplayOptions(type, context, user, isGroupChat, true, 0);

		// Returns the bitmap directly, with no view or target size; null is treated as a failed
		// load.
		Bitmap bmp = a(uri, (c) null, opt);

		// fall back to the cached or freshly drawn placeholder when loading failed
		if (bmp == null) {
			// Fallback bitmaps are keyed by "photo_" plus the user string, so two users with the
			// same name share one placeholder.
			bmp = b().a(cacheKeyPrefix + user);

			if (bmp == null) {
				Drawable d = buildAvatarDrawable(type, context, user, isGroupChat, 0);

				int width = d.getIntrinsicWidth();
				int height = d.getIntrinsicHeight();

				// ARGB_8888 keeps the transparent areas of round or heart placeholders. The
				// drawable's intrinsic size decides the bitmap size.
				bmp = Bitmap.createBitmap(width, height, Config.ARGB_8888);
				Canvas canvas = new Canvas(bmp);
				d.setBounds(0, 0, width, height);
				d.draw(canvas);

				// Stored so that later calls for the same user skip the redraw.
				b().a(cacheKeyPrefix + user, bmp);
			}
		}

		return bmp;
	}

	private static String toFileUri(String p_url) {
		if (!TextUtils.isEmpty(p_url) && !p_url.contains("://")) {
			p_url = "file://" + p_url;
		}
		return p_url;
	}

	@Override
	public final void a(String uri, com.nostra13.universalimageloader.core.c.a imageAware, d_2 options, c targetSize,com.nostra13.universalimageloader.core.d.a listener, com.nostra13.universalimageloader.core.d.b progressListener) {

		// Contact changes are handled lazily, on the next load request rather than when they
		// happen. Once the deadline set by ContactsChangeObserver has passed, the contacts URI
		// prefix is passed to e.a with b() and the deadline is cleared, so this runs once per
		// burst of changes.
		if(contactsExpiryTime != 0 && (new Date().getTime() > contactsExpiryTime)){
			e.a("content://com.android.contacts", getInstance().b());
			contactsExpiryTime = 0;
		}

		// The URI is normalised before it is passed on, so bare file paths work.
		super.a(toFileUri(uri), imageAware, options, targetSize, listener, progressListener);
	}

	@Override
	public final void a(String uri, c targetImageSize, d_2 options, com.nostra13.universalimageloader.core.d.a listener, com.nostra13.universalimageloader.core.d.b progressListener) {
		super.a(toFileUri(uri), targetImageSize, options, listener, progressListener);
	}

	public final void removeCachedAvatar(String p_key) {
		// Normalised the same way as load requests, so the key matches the one used when the image
		// was loaded. The return value of delete is ignored.
		p_key = toFileUri(p_key);

		e.a(p_key, b());

		File cachedFile = c().a(p_key);
		if (cachedFile != null && cachedFile.exists()) {
			cachedFile.delete();
		}
	}

	/**
	 * Placeholder drawables are rebuilt on every call; only their color and size are cached.
	 * isBitmap selects the variant used when no ImageView is involved.
	 */
	private static d_2 buildDisplayOptions(TypePhoto type, Context context, String user, boolean isGroupChat, boolean isBitmap, @DimenRes int bigAvatarSize) {
		d_2 opt = null;

		switch (type) {

		case INITIALS_RECTANGLE:

			// The initials variants always pass isGroupChat as false, so group avatars also show
			// initials.
			Drawable defaultRectangleSmallDrawable = buildAvatarDrawable(TypePhoto.INITIALS_RECTANGLE, context, user, false, bigAvatarSize);
			com.nostra13.universalimageloader.core.e_2 optionsBuilderRectangle = new com.nostra13.universalimageloader.core.e_2();
			optionsBuilderRectangle.h = true;
			optionsBuilderRectangle.i = false;
			optionsBuilderRectangle.e = defaultRectangleSmallDrawable;
			optionsBuilderRectangle.f = defaultRectangleSmallDrawable;
			opt = optionsBuilderRectangle.a(Config.RGB_565).a();
			break;

		case INITIALS_CIRCLE:

			Drawable defaultCircleSmallDrawable = buildAvatarDrawable(TypePhoto.INITIALS_CIRCLE, context, user, false, bigAvatarSize);
			// Bitmap requests get their shape from the processor set on o. View requests set q
			// instead.
			if (isBitmap) {
				com.nostra13.universalimageloader.core.e_2 optionsCircleBuilder = new com.nostra13.universalimageloader.core.e_2();
				optionsCircleBuilder.o = new CircleBitmapProcessor((byte) 0);
				optionsCircleBuilder.h = true;
				optionsCircleBuilder.i = false;
				optionsCircleBuilder.e = defaultCircleSmallDrawable;
				optionsCircleBuilder.f = defaultCircleSmallDrawable;
				opt = optionsCircleBuilder.a(Config.RGB_565).a();
			} else {
				com.nostra13.universalimageloader.core.e_2 optionsCircleBuilder = new com.nostra13.universalimageloader.core.e_2();
				optionsCircleBuilder.q = new com.nostra13.universalimageloader.core.b.b();
				optionsCircleBuilder.h = true;
				optionsCircleBuilder.i = false;
				optionsCircleBuilder.e = defaultCircleSmallDrawable;
				optionsCircleBuilder.f = defaultCircleSmallDrawable;
				opt = optionsCircleBuilder.a(Config.RGB_565).a();
			}
			break;

		case INITIALS_HEART:

			Drawable defaultHeartSmallDrawable = buildAvatarDrawable(TypePhoto.INITIALS_HEART, context, user, false, bigAvatarSize);
			if (isBitmap) {
				com.nostra13.universalimageloader.core.e_2 optionsHeartBuilder = new com.nostra13.universalimageloader.core.e_2();
				optionsHeartBuilder.o = new AvatarMaskProcessor(context);
				optionsHeartBuilder.h = true;
				optionsHeartBuilder.i = false;
				optionsHeartBuilder.e = defaultHeartSmallDrawable;
				optionsHeartBuilder.f = defaultHeartSmallDrawable;
				opt = optionsHeartBuilder.a(Config.RGB_565).a();
			} else {
				com.nostra13.universalimageloader.core.e_2 optionsHeartBuilder = new com.nostra13.universalimageloader.core.e_2();
				optionsHeartBuilder.o = new AvatarMaskProcessor(context);
				optionsHeartBuilder.h = true;
				optionsHeartBuilder.i = false;
				optionsHeartBuilder.e = defaultHeartSmallDrawable;
				optionsHeartBuilder.f = defaultHeartSmallDrawable;
				opt = optionsHeartBuilder.a(Config.RGB_565).a();
			}
			break;

		case CIRCLE:

			Drawable defaultSmallDrawable = null;
			if (isGroupChat) {
				defaultSmallDrawable = context.getResources().getDrawable(R.drawable.chats);
			} else {
				defaultSmallDrawable = context.getResources().getDrawable(R.drawable.ic_contact_grey_round);
			}
			if (isBitmap) {
				com.nostra13.universalimageloader.core.e_2 optionsPlainBuilder = new com.nostra13.universalimageloader.core.e_2();
				optionsPlainBuilder.o = new CircleBitmapProcessor((byte) 0);
				optionsPlainBuilder.h = true;
				optionsPlainBuilder.i = false;
				opt = optionsPlainBuilder.a(Config.RGB_565).a();
			} else {
				com.nostra13.universalimageloader.core.e_2 optionsPlainBuilder = new com.nostra13.universalimageloader.core.e_2();
				optionsPlainBuilder.q = new com.nostra13.universalimageloader.core.b.b();
				optionsPlainBuilder.h = true;
				optionsPlainBuilder.i = false;
				optionsPlainBuilder.e = defaultSmallDrawable;
				optionsPlainBuilder.f = defaultSmallDrawable;
				opt = optionsPlainBuilder.a(Config.RGB_565).a();
			}
			break;

		// RECTANGLE, and any type not listed above, uses the shared static option sets.
		default:
			opt = isGroupChat ? chatsOptions : profileAvatarOptions;
			break;

		}

		return opt;
	}


	private static Drawable buildAvatarDrawable(TypePhoto type, Context context, String user, boolean isGroupChat, @DimenRes int bigAvatarSize) {

		Drawable drawable = null;

		switch (type) {

		case INITIALS_RECTANGLE:

			drawable = com.a.a.a.a().a()
			.a(getCachedDimension(context, bigAvatarSize))
			.b()
			.a(getInitials(user), pickAvatarColor(context, user));

			break;

		case INITIALS_CIRCLE:

			drawable = com.a.a.a.a().a()
			.a(getCachedDimension(context, bigAvatarSize))
			.b()
			.b(getInitials(user), pickAvatarColor(context, user));

			break;

		case INITIALS_HEART:

			// Initials are drawn in a transparent color over the default picture. Layer 0 is drawn
			// first, so it sits underneath.
			com.a.a.a builderHeart = com.a.a.a.a().a().a(getCachedDimension(context, bigAvatarSize)).b().b(getInitials(user), context.getResources().getColor(R.color.transparent));
			Drawable[] layersHeart = new Drawable[2];
			layersHeart[0] = context.getResources().getDrawable(R.drawable.ic_select_picture_contact_default);
			layersHeart[1] = builderHeart;
			drawable = new LayerDrawable(layersHeart);
			break;

		default:

			if (isGroupChat) {
				drawable = context.getResources().getDrawable(R.drawable.ic_avatar_groupchat);
			} else {
				drawable = context.getResources().getDrawable(R.drawable.profile_avatar);
			}
			break;

		}

		return drawable;
	}

	/**
	 * Pixel sizes are cached per resource id, and 0 selects initial_font_size_big. The float from
	 * getDimension is truncated, so 47.9 becomes 47.
	 */
	private static int getCachedDimension(Context context, @DimenRes int size) {

		if (size == 0) {
			size = R.dimen.initial_font_size_big;
		}

		Integer dimen;

		if (dimensionCache.containsKey(size)) {
			dimen = dimensionCache.get(size);
		} else {
			dimen = (int) context.getResources().getDimension(size);
			dimensionCache.put(size, dimen);
		}

		return dimen;
	}

	/**
	 * A random palette color is picked once per text and kept for the life of the process. A user
	 * therefore keeps one color across screens but may get a different one after a restart. The
	 * palette is read from resources on first use only.
	 */
	private static int pickAvatarColor(Context context, String text) {

		if (colorCache == null) {
			colorCache = new HashMap<String, Integer>();
		}
		Integer color = colorCache.get(text);
		if (color == null) {
			if (avatarColors == null) {
				avatarColors = context.getResources().getStringArray(R.array.avatar_default_colors);
			}
			// Pick a random color
			color = Color.parseColor(avatarColors[new Random().nextInt(avatarColors.length)]);
			colorCache.put(text, color);
		}
		return color;
	}

	/**
	 * Takes the first letter plus the first letter after the first space, otherwise the first two
	 * letters. "John Smith" gives "JS", "John" gives "Jo" and "J" gives "J". "Ann " gives "An"
	 * because nothing follows the space. Null or empty gives "".
	 */
	private static String getInitials(String user) {

		if (TextUtils.isEmpty(user)) {
			return "";
		}

		String initials = "";
		String one = "";
		String two = "";

		int idx = 0;
		int len = 1;

		if (user.length() > 0) {
			one = user.substring(idx, idx+len);
		}

		int pos = user.indexOf(" ");
		if (pos >= 0 && user.length() > pos+1) {
			idx = pos + 1;
			len = 1;
			two = user.substring(idx, idx+len);
		}else if(user.length() > 1){
			one = one + user.substring(idx+len, idx+len+len);
		}

		initials = one + two;

		return initials;
	}

	/**
	 * idName holds the string resource for the shape's label; RECTANGLE and CIRCLE have none.
	 */
	public enum TypePhoto {

		RECTANGLE(null),
		CIRCLE(null), // round avatars
		INITIALS_CIRCLE(R.string.avatar_shape_circle), // round avatars with initials
		INITIALS_RECTANGLE(R.string.avatar_shape_square), // rectangle avatars with initials
		INITIALS_HEART(R.string.avatar_shape_heart); // heart avatars with initials

		private Integer idName;

		private TypePhoto(Integer res) {
			idName = res;
		}

	}
}
